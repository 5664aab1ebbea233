/*
 * Preloads restaurant details for a list of restaurants, seven at a time from the start, by
 * reloading each restaurant's detail data source. The data manager supplies that source. Freshness
 * is judged by the restaurant's own cache file.
 */
package com.lorlalin.core.managers.preload;

import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ManagerContext;
import com.lorlalin.core.managers.datasource.DataSourceListenerV2;
import com.lorlalin.core.managers.datasource.DataSourceV2;
import com.lorlalin.core.managers.datasource.RestaurantDetailDataSource;

import java.io.File;
import java.util.List;

public class RestaurantsDataPreloader extends AbstractDataPreloader<Restaurant> {

    public RestaurantsDataPreloader(ManagerContext managerContext, List<Restaurant> items) {
        super(managerContext, items, 7, 0);
    }

    @Override
    protected void preloadItem(final Restaurant item) {
        RestaurantDetailDataSource restaurantDetailDataSource = mManagerContext.getDataManager().getRestaurantDetailDataSource(item.getId());
        restaurantDetailDataSource.addListener(new DataSourceListenerV2<Restaurant>() {
            @Override
            public void onLoadingStarted(DataSourceV2<Restaurant> dataSource) {}

            @Override
            public void onLoadingFinished(DataSourceV2<Restaurant> dataSource) {}

            @Override
            public void onUpdateStarted(DataSourceV2<Restaurant> dataSource) {}

            @Override
            public void onUpdateFinished(DataSourceV2<Restaurant> dataSource, boolean cacheData) {
                // Detaching keeps this listener from firing on later reloads of the shared data
                // source.
                dataSource.removeListener(this);
                onItemPreloaded(item);
            }
        });
        restaurantDetailDataSource.reloadData(false, true);
    }

    @Override
    protected File getCacheFile(Restaurant item) {
        return mManagerContext.getCacheManager().getCacheFile(Restaurant.class, item.getId());
    }

    @Override
    protected String getItemUniqueId(Restaurant item) {
        // The restaurant id alone identifies the item.
        return Integer.toString(item.getId());
    }

}
