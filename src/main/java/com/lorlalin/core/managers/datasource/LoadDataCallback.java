/*
 * Receives either the loaded value or a text describing why none is available.
 */
package com.lorlalin.core.managers.datasource;

public interface LoadDataCallback<V> {
    void onDataLoaded(V data);

    void onDataNotAvailable(String errorDescription);

}
