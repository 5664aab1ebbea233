/*
 * Callbacks for DataSource: a pair around loading and a pair around each update.
 */
package com.lorlalin.core.managers.datasource;

public interface DataSourceListener<T> {
	void onLoadingStarted(DataSource<T> dataSource);
	void onLoadingFinished(DataSource<T> dataSource);
	void onDataSourceUpdateStarted(DataSource<T> dataSource);
	void onDataSourceUpdated(DataSource<T> dataSource);
}
