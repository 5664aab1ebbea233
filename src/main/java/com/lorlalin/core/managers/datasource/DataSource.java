/*
 * Contract for a loadable value with status queries, reload, cancel and clear, reporting failures
 * as ResponseError.
 */
package com.lorlalin.core.managers.datasource;

import com.ellaza.asyncrequest.errors.ResponseError;

public interface DataSource<T> {
	boolean isLoading();
	boolean isLoaded();
    boolean isDataRequested();
	boolean isRequestExecuting();
	void reloadData(boolean cacheData, boolean force);
	void cancel();
	T getData();
	ResponseError getError();
	void clear();
}
