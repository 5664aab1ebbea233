/*
 * Searches restaurants by name, reusing the parent's location handling with caching turned off and
 * no brand filter. searchRestaurants stores the query and reloads at once, skipping the cache and
 * notifying listeners. An empty or null query returns a shared result already holding an empty
 * array, and no request is made.
 */
package com.lorlalin.core.managers.datasource;

import android.text.TextUtils;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.util.AsyncResultProxy;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ManagerContext;

public class SearchRestaurantsDataSource extends RestaurantsDataSource {

    private String mSearchName;

    /**
     * Created once and shared by all instances; it wraps a response built from a zero-length
     * array.
     */
    private static final AsyncResultProxy<Restaurant[]> EMPTY_ASYNC_RESULT = new AsyncResultProxy<>(Response.fromResult(new Restaurant[0]));

    public SearchRestaurantsDataSource(ManagerContext managerContext, int limit, int offset) {
        super(managerContext, limit, offset, null);
        setCacheEnabled(false);
    }

    public void searchRestaurants(String searchName) {
        mSearchName = searchName;
        reloadData(false, true);
    }

    @Override
    protected AsyncResult<Restaurant[]> executeDataRequest(ResponseListener<Restaurant[]> listener) {
        if (TextUtils.isEmpty(mSearchName)) {
            return EMPTY_ASYNC_RESULT;
        }
        // Unlike the parent, this passes the given listener through, and getLocation may be null
        // here.
        return mManagerContext.getRestaurantManager().searchRestaurantsByName(mSearchName, getLocation(), listener);
    }
}
