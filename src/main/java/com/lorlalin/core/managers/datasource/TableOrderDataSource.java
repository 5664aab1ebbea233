/*
 * Loads one table order of a restaurant through the order manager, cached per restaurant id and
 * order id. The static saveInCache writes an order into the same file that an instance built with
 * those ids is given. This lets an order obtained elsewhere be stored ahead of loading. Both paths
 * build the file through getCacheFile.
 */
package com.lorlalin.core.managers.datasource;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.util.DiskCacheUtils;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.TableOrder;
import com.lorlalin.core.app.ManagerContext;

import java.io.File;

public class TableOrderDataSource extends AbstractDataSourceV2<TableOrder> {

    public static void saveInCache(ManagerContext managerContext, int restaurantId, TableOrder tableOrder) {
        // The order's own id is used as the key, so it must equal the orderId later passed to the
        // constructor for that source to use the stored file.
        File cacheFile = getCacheFile(managerContext, restaurantId, tableOrder.getId());
        DiskCacheUtils.storeDataInCacheAsync(cacheFile, tableOrder);
    }

    private static File getCacheFile(ManagerContext managerContext, int restaurantId, int orderId) {
        return managerContext.getCacheManager().getCacheFile(TableOrder.class, restaurantId, orderId);
    }

    private Restaurant mRestaurant;
    private int mOrderId;

    public TableOrderDataSource(ManagerContext managerContext, Restaurant restaurant, int orderId) {
        super(managerContext, getCacheFile(managerContext, restaurant.getId(), orderId));
        mRestaurant = restaurant;
        mOrderId = orderId;
    }

    @Override
    protected AsyncResult<TableOrder> executeDataRequest(ResponseListener<TableOrder> listener) {
        return mManagerContext.getOrderManager().getTableOrder(mRestaurant, mOrderId, listener);
    }
}
