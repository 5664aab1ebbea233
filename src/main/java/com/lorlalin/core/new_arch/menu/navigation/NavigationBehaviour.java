package com.lorlalin.core.new_arch.menu.navigation;

import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;

/**
 * The strategy NavigationController hands menu navigation to. Each implementation picks the
 * containers and how the back stack is handled.
 */
public interface NavigationBehaviour {

    public void navigateToMenuItemList(int recyclerViewId, int restaurantId, int menuId, int groupId, int menuStyleId, boolean addToBackStack);

    /**
     * The last flag is named isTwoPaneMode, but CoreNavigationBehaviour treats it as
     * addToBackStack.
     */
    public void navigateToMenuItemList(int restaurantId, int menuId, int groupId, int menuStyleId, boolean isTwoPaneMode);

    public void navigateToAnotherGroup(int restaurantId, int menuId, int menuStyle, int itemId, boolean isTwoPaneMode);

    public void navigateToMenuGroupList(int restaurantId, String MenuId, int menuStyleId);

    // Option list
    public void navigateToMenuItemOptions(ActivityNav.ActivityStarter starter, Restaurant restaurant, int menuId, MenuItem mi, OrderMenuItem oi);

    public void navigateToOverviewOrder();
}
