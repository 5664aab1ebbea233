/*
 * Callbacks the V2 and V3 data sources send: a loading pair around the first retrieval and an
 * update pair around each refresh.
 */
package com.lorlalin.core.managers.datasource;

public interface DataSourceListenerV2<T> {

    void onLoadingStarted(DataSourceV2<T> dataSource);
    void onLoadingFinished(DataSourceV2<T> dataSource);
    void onUpdateStarted(DataSourceV2<T> dataSource);
    /**
     * The data sources pass true when the cache callback or cache-only state triggered the event.
     */
    void onUpdateFinished(DataSourceV2<T> dataSource, boolean fromCache);
}
