/*
 * Loads the full details of one restaurant id through the restaurant manager. The cache file is
 * keyed by that id, and the base class decides when executeDataRequest runs.
 */
package com.lorlalin.core.managers.datasource;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.ResponseListener;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ManagerContext;

public class RestaurantDetailDataSource extends AbstractDataSourceV2<Restaurant> {
    private int mRestaurantId;

    public RestaurantDetailDataSource(ManagerContext managerContext, int restaurantId) {
        super(managerContext, managerContext.getCacheManager().getCacheFile(Restaurant.class, restaurantId));
        mRestaurantId = restaurantId;
    }

    @Override
    protected AsyncResult<Restaurant> executeDataRequest(ResponseListener<Restaurant> listener) {
        return mManagerContext.getRestaurantManager().loadRestaurantDetails(mRestaurantId, listener);
    }
}
