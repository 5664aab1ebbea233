/*
 * Deprecated source of a restaurant's menus of one type, cached per restaurant id and menu type.
 * The availability time is sent with every request, so after updateAvailabilityTime the next
 * reload queries with the new time. The cache file, fixed in the constructor, stays the same.
 */
package com.lorlalin.core.managers.datasource;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.ResponseListener;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.app.ManagerContext;

import java.util.Date;

@Deprecated()
public class MenusDataSource extends AbstractDataSourceV2<Menu[]> implements Consts {

    private Restaurant mRestaurant;
    private int mMenuType;
    private Date mAvailabilityTime;

    public MenusDataSource(ManagerContext managerContext, Restaurant restaurant, int menuType, Date availabilityTime) {
        super(managerContext, managerContext.getCacheManager().getCacheFile(Menu[].class, restaurant.getId(), menuType));
        mRestaurant = restaurant;
        mMenuType = menuType;
        mAvailabilityTime = availabilityTime;
    }

    public Date getAvailabilityTime() {
        return mAvailabilityTime;
    }

    /**
     * Only changes the value used by later requests and does not start a reload itself.
     */
    public void updateAvailabilityTime(Date availabilityTime) {
        mAvailabilityTime = availabilityTime;
    }

    @Override
    protected AsyncResult<Menu[]> executeDataRequest(ResponseListener<Menu[]> listener) {
        return mManagerContext.getRestaurantManager().loadRestaurantMenus(mRestaurant, mMenuType, mAvailabilityTime, listener);
    }

    @Override
    public Menu[] getEmptyData() {
        return new Menu[0];
    }
}
