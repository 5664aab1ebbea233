/*
 * Entry point that menu screens use to navigate. Most calls are passed straight to the
 * NavigationBehaviour given at construction. Item detail is handled here with its own fragment
 * transaction, which can animate a shared dish image. navigateBack reads the fragment manager
 * state left by the behaviour: the group fragment tag and the "TAS" back stack name. It either
 * unwinds the item lists or finishes the activity.
 */
package com.lorlalin.core.new_arch.menu.navigation;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.new_arch.data.MenuItemNew;
import com.lorlalin.core.new_arch.menu.DetailsTransition;
import com.lorlalin.core.new_arch.menu.MenuActivityNew;
import com.lorlalin.core.new_arch.menu.MenuItemDetailFragment;

/**
 * Built from a MenuActivityNew, which serves as the Activity, the fragment manager source and the
 * ActivityStarter.
 */
public class NavigationController {
    private static final String TAG = NavigationController.class.getSimpleName();

    private final FragmentManager fragmentManager;
    private final int containerId;
    /**
     * Set to the same id as containerId, so isTwoPaneMode returns false with this constructor.
     */
    private final int contentId;
    private final Activity mActivity;
    private final ActivityNav.ActivityStarter starter;
    private final NavigationBehaviour navigationBehaviour;
    /**
     * Must equal the tag the behaviour uses when adding the group fragment, or navigateBack will
     * never find it.
     */
    private static final String MENU_GROUP_FRAGMENT_TAG = "MenuGroupFragment";

    public NavigationController(MenuActivityNew activity
            , NavigationBehaviour navigationBehaviour) {
        this.navigationBehaviour = navigationBehaviour;
        this.containerId = R.id.fragment_container;
        this.contentId = R.id.fragment_container;
        fragmentManager = activity.getSupportFragmentManager();
        mActivity = activity;
        starter = activity;
    }

    public void navigateToMenuGroupList(int restaurantId, String restaurantLastUpdateTime, int menuType) {
        navigationBehaviour.navigateToMenuGroupList(restaurantId, restaurantLastUpdateTime, menuType);
    }

    public void navigateToAnotherGroup(int restaurantId, int menuId, int groupInternalId, int groupExternalId, boolean isUpdateBacStack) {
        navigationBehaviour.navigateToAnotherGroup(restaurantId, menuId, groupInternalId, groupExternalId, isUpdateBacStack);
    }

    public void navigateToMenuItemList(int restaurantId, int menuId, int groupInternalId, int groupExternalId, boolean addToBackStack) {
        navigationBehaviour.navigateToMenuItemList(restaurantId, menuId, groupInternalId, groupExternalId, addToBackStack);
    }

    public void navigateToMenuItemList(int containerId, int restaurantId, int menuId, int groupInternalId, int groupExternalId, boolean addToBackStack) {
        navigationBehaviour.navigateToMenuItemList(containerId, restaurantId, menuId, groupInternalId, groupExternalId, addToBackStack);
    }

    public void navigateToItem(int restaurantId, int menuId, int itemId, MenuItemNew data, MenuItemDetails mid) {
        // No source fragment and no image view, so no transitions or shared element are set up.
        navigateToItem((Fragment) null, restaurantId, menuId, itemId, data, mid, null);
    }

    public void navigateToItem(Fragment fragmentFrom, int restaurantId, int menuId, int itemId, MenuItemNew data, MenuItemDetails mid, View dishImageView) {
        MenuItemDetailFragment detailFragment = MenuItemDetailFragment.newInstance(restaurantId, menuId, itemId, data, mid);
        // Transitions exist only from Lollipop on, and a source fragment is needed to give it an
        // exit fade.
        if (fragmentFrom != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            detailFragment.setSharedElementEnterTransition(new DetailsTransition());
            detailFragment.setEnterTransition(new android.transition.Fade());
            fragmentFrom.setExitTransition(new android.transition.Fade());
            detailFragment.setSharedElementReturnTransition(new DetailsTransition());
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        String tag = "itemDetail";

        // dishImageView must be an ImageView or the cast fails. The shared element is added only
        // once the image has a drawable, so an image still loading gets no shared animation. The
        // name "tDishIv" must match the transition name on the detail view.
        if (dishImageView != null && ((ImageView) dishImageView).getDrawable() != null) {
            transaction.addSharedElement(dishImageView, "tDishIv");
        }
        transaction.replace(contentId, detailFragment, tag);
        // Because isTwoPaneMode is false here, the detail goes on the back stack only when entries
        // already exist. Example: opened straight from a group list with an empty stack, it
        // replaces the content without an entry.
        if (isTwoPaneMode() || fragmentManager.getBackStackEntryCount() != 0) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    private boolean isTwoPaneMode() {
        return this.containerId != this.contentId;
    }

    public void navigateBack() {
        // If the group fragment exists but is hidden behind an item list, entries are popped down
        // to and including the "TAS" entry to go back to it. If it is visible or missing, the
        // activity is closed.
        Fragment menuGroupFragment = fragmentManager.findFragmentByTag(MENU_GROUP_FRAGMENT_TAG);
        if (menuGroupFragment != null) {
            if (!menuGroupFragment.isVisible()) {
                fragmentManager.popBackStack("TAS", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                mActivity.finish();
            }
        } else {
            mActivity.finish();
        }
    }

    public void navigateAddToOrder(int i) {

    }

    public void navigateToMenuItemOptions(OrderMenuItem oi, Restaurant restaurant, int menuType, MenuItem mi) {
        // The argument order changes here: the OrderMenuItem moves last, and menuType fills the
        // behaviour's menuId parameter.
        navigationBehaviour.navigateToMenuItemOptions(starter, restaurant, menuType, mi, oi);
    }

    public void navigateMenuItemDetail(MenuItem menuItem, Menu menu, Restaurant restaurant, int activeMenuType, boolean isOrderDisabled) {
        // Opens the detail as a separate activity through ActivityNav and passes the item's id and
        // discount flag instead of the item itself.
        ActivityNav.gotoMenuItemDetail(starter, menu, menuItem.getId(), restaurant, activeMenuType, isOrderDisabled, menuItem.hasDiscount());
    }

    public void navigateToOverviewOrder() {
        navigationBehaviour.navigateToOverviewOrder();
    }
}
