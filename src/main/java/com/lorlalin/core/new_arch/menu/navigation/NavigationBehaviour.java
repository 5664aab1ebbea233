/*
 * Contract for menu navigation. It covers moving between the group list, item lists and the option
 * screen. NavigationController sends its calls through it, so the way each screen is shown can be
 * swapped.
 */
package com.lorlalin.core.new_arch.menu.navigation;

import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;

public interface NavigationBehaviour {

    /**
     * Shows the item list of one group in the given view container. addToBackStack decides whether
     * Back can return to the previous screen.
     */
    public void navigateToMenuItemList(int containerViewId, int restaurantId, int menuId, int groupInternalId, int groupExternalId, boolean addToBackStack);

    /**
     * Same as the overload above but uses the implementation's default container.
     */
    public void navigateToMenuItemList(int restaurantId, int menuId, int groupInternalId, int groupExternalId, boolean isTwoPaneMode);

    public void navigateToAnotherGroup(int restaurantId, int menuId, int groupInternalId, int groupExternalId, boolean isTwoPaneMode);

    public void navigateToMenuGroupList(int restaurantId, String restaurantLastUpdateTime, int menuType);

    // Option list
    public void navigateToMenuItemOptions(ActivityNav.ActivityStarter starter, Restaurant restaurant, int menuId, MenuItem mi, OrderMenuItem oi);

    public void navigateToOverviewOrder();
}
