/*
 * Contract for a source of T that reports its state, last error and empty value, can be reloaded,
 * cancelled or cleared, and notifies listeners.
 */
package com.lorlalin.core.managers.datasource;

import com.ellaza.asyncrequest.errors.ResponseError;

public interface DataSourceV2<T> {
    DataSourceState getState();

    T getData();

    T getEmptyData();

    ResponseError getLastError();

    void reloadData(boolean useCache, boolean notifyListeners);

    void cancel();

    void clear();

    void addListener(DataSourceListenerV2<T> listener);

    void removeListener(DataSourceListenerV2<T> listener);
}
