/*
 * Declares callbacks for adding a menu item with a quantity to the order and for caching an item
 * asynchronously.
 */
package com.lorlalin.core.new_arch.menu.adapter;

import android.view.View;

import com.ellaza.asyncrequest.AsyncResult;
import com.lorlalin.core.api.model.MenuItem;

public interface BaseItemsRestaurantCommunication {
    void addToOrder(MenuItem menuItem , int quantity,View v);
    AsyncResult<Boolean> storeMenuItemInCacheAsync(MenuItem menuItem);
}
