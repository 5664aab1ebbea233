/*
 * Fragment-based menu navigation: it swaps menu group and menu item fragments in the activity's
 * fragment container and starts the option screen through ActivityNav. The item-list methods all
 * end in the overload that takes a container id, which builds and commits the replace transaction.
 * Item-list transactions pushed to the back stack are named "TAS", which
 * NavigationController.navigateBack later pops by that name.
 */
package com.lorlalin.core.new_arch.menu.navigation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.RequestCodes;
import com.lorlalin.core.new_arch.menu.MenuGroupFragment;
import com.lorlalin.core.new_arch.menu.MenuItemFragment;

/**
 * Holds the fragment manager and the container ids. contentId and containerId are both set to the
 * same fragment_container resource.
 */
public class CoreNavigationBehaviour implements NavigationBehaviour {

    private final FragmentManager fragmentManager;
    private final int contentId;
    private final int containerId;
    private static final String MENU_GROUP_FRAGMENT_TAG = "MenuGroupFragment";

    public CoreNavigationBehaviour(Context context, FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        this.contentId = R.id.fragment_container;
        this.containerId = R.id.fragment_container;
    }

    @Override
    public void navigateToMenuItemList(int containerViewId, int restaurantId, int menuId, int groupInternalId, int groupExternalId, boolean addToBackStack) {
        MenuItemFragment menuItemFragment = MenuItemFragment.newInstance(restaurantId, menuId, groupInternalId, groupExternalId);
        String menuItemTag = "group/" + groupInternalId + "/";
        if (addToBackStack) {
            fragmentManager
                    .beginTransaction()
                    .replace(containerViewId, menuItemFragment, menuItemTag)
                    .addToBackStack("TAS")
                    .commitAllowingStateLoss();
        } else {
            fragmentManager
                    .beginTransaction()
                    .replace(containerViewId, menuItemFragment, menuItemTag)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void navigateToMenuItemList(int restaurantId, int menuId, int groupInternalId, int groupExternalId, boolean addToBackStack) {
        // Uses contentId, the shared fragment_container, as the target view.
        this.navigateToMenuItemList(contentId, restaurantId, menuId, groupInternalId, groupExternalId, addToBackStack);
    }

    @Override
    public void navigateToAnotherGroup(int restaurantId, int menuId, int groupInternalId, int groupExternalId, boolean isTwoPaneMode) {
        // The two-pane flag is passed on as addToBackStack, so only in two-pane mode does
        // switching groups leave a back stack entry.
        navigateToMenuItemList(restaurantId, menuId, groupInternalId, groupExternalId, isTwoPaneMode);
    }

    @Override
    public void navigateToMenuGroupList(int restaurantId, String restaurantLastUpdateTime, int menuType) {
        // An existing group fragment is reused if one is found by tag. In that case the restaurant
        // id, update time and menu type passed here are not applied to it.
        Fragment menuGroupFragment = fragmentManager.findFragmentByTag(MENU_GROUP_FRAGMENT_TAG);
        if (menuGroupFragment == null) {
            menuGroupFragment = MenuGroupFragment.newInstance(restaurantId, restaurantLastUpdateTime, menuType);
        }
        // The same tag is applied again on replace, so later lookups here and in navigateBack
        // still find this fragment.
        fragmentManager.beginTransaction().replace(containerId, menuGroupFragment, MENU_GROUP_FRAGMENT_TAG).commitAllowingStateLoss();

    }

    @Override
    public void navigateToMenuItemOptions(ActivityNav.ActivityStarter starter, Restaurant restaurant, int menuId, MenuItem mi, OrderMenuItem oi) {
        // REQUEST_CODE_CHOOSE_OPTION is passed so the starter can match the result when the option
        // screen returns. The two null arguments and false are fixed for this path.
        ActivityNav.gotoMenuItemOptions2(starter, RequestCodes.REQUEST_CODE_CHOOSE_OPTION, restaurant, menuId, mi, null, null, oi, false);
    }

    @Override
    public void navigateToOverviewOrder() {
    }

}
