/*
 * Contract that menu screens use to reach their host activity: restaurant, menu and menu type,
 * cache lookups, the order manager and adding to the order, the order item being edited with its
 * flags, and the order-type picker callbacks. MenuActivityNew implements it by delegating to its
 * managers or returning its own fields.
 */
package com.lorlalin.core.new_arch.menu;

import android.net.Uri;
import android.view.View;

import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.fragments.dialogs.OrderTypePickerFragment;
import com.lorlalin.core.managers.OrderServiceManager;

import java.util.ArrayList;

public interface BaseRestaurantCommunication {

    OrderMenuItem getExtraOrderMenuItem();

    Restaurant getRestaurant();

    int getMenuType();

    ArrayList<MenuItem> loadMenuItemGroupsFromCache(int id);

    /**
     * In MenuActivityNew this delegates to the restaurant manager's cached lookup with the given
     * id.
     */
    MenuItem loadMenuItemInCacheAsyncPairings(int multipliedId);

    boolean supportsMembershipPayments(Restaurant restaurant, int menuType);

    boolean isBrowseOnly();

    OrderServiceManager getOrderManager();

    void addToOrder(MenuItem menuItem, OrderMenuItem orderMenuItem, View view);

    Menu getMenu();

    boolean getDiscount();

    BaseActivity getBaseActivity();

    void onOrderTypeChosen(OrderTypePickerFragment fragment, int orderType);

    void onCancel(OrderTypePickerFragment fragment);

    Uri getPhotoUri();

    OrderMenuItem getOrderItem();

    /**
     * The remove, update and order-update flags describe how the current order item is being
     * edited; MenuActivityNew sets them once in onCreate.
     */
    boolean isRemovedItem();

    boolean isUpdateItem();

    boolean isOrderUpdate();

    /**
     * Stores the order item without refreshing any screen, whereas setOrderItem in MenuActivityNew
     * also invalidates the item-detail fragment.
     */
    void setOrderItemSilent(OrderMenuItem orderItem);

    int getCompanyColor();
}
