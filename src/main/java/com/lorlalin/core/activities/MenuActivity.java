/*
 * Shows a restaurant's menus for one menu type as an expandable list of menus and their item
 * groups, or goes straight to the items screen when there is exactly one menu with one group.
 * onCreate builds the toolbar, the title and the click handlers. onResume and restaurant updates
 * call showRestaurantMenus, which picks a menu list and passes it to continueFlow, which builds or
 * updates the adapter and the item preloader. Groups flagged not to display are moved out of each
 * menu into mNotVisibleGroup before display, and getFullMenu puts them back just before
 * navigating. The preloader is suspended and resumed along with the activity.
 */
package com.lorlalin.core.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.idunnololz.widgets.AnimatedExpandableListView;
import com.squareup.picasso.Picasso;
import com.lorlalin.core.R;
import com.lorlalin.core.adapters.MenusAdapter;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItemGroup;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.managers.RestaurantServiceManager;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.managers.preload.MenuItemGroupDataPreloader;
import com.lorlalin.core.new_arch.data.source.RestaurantsDataSource;
import com.lorlalin.core.ui.FontFactory;
import com.lorlalin.core.ui.ripple.RippleView;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.RestaurantUtils;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the menus-load listener so a finished load is handled the same way as a restaurant
 * update.
 */
public class MenuActivity extends BaseRestaurantActivity implements RestaurantServiceManager.MenusLoadListener {

    private AnimatedExpandableListView mListView;

    private MenusAdapter mMenusAdapter;

    /**
     * Keeps the ordering-not-available toast to one showing per activity instance, although
     * continueFlow runs on every resume and update.
     */
    private boolean mToastShown;

    /**
     * The list last handed to continueFlow; both click handlers index into it by group position,
     * so it must stay the list the adapter shows.
     */
    private List<Menu> mRestaurantMenus;

    private TextView mTitleView;

    private RestaurantsDataSource mRestaurantRepository;

    /**
     * Keyed by menu id; holds the groups that filterByFlagDoNotDisplay removed from each menu, and
     * is rebuilt on every call to it.
     */
    private SparseArray<List<MenuItemGroup>> mNotVisibleGroup;
    private MenuItemGroupDataPreloader mMenuItemGroupDataPreloader;
    /**
     * Read once here for the title switch; the rest of the class calls getMenuType() again.
     */
    private int mMenuType;


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        mRestaurantRepository = getDataManager().getRestaurantsDataSource();

        final Restaurant restaurant = getRestaurant();

        mMenuType = getMenuType();

        String menu = null;
        // Runs before the switch so that mTitleView exists and the setTitle calls below write into
        // the toolbar's title view instead of the framework title.
        initToolbar();
        switch (mMenuType) {
            case MENU_TYPE_TAKE_OUT: {
                menu = getString(R.string.label_take_out);
                setTitle(getString(R.string.title_take_out_menu));
                break;
            }
            case MENU_TYPE_DELIVERY: {
                menu = getString(R.string.label_delivery);
                setTitle(getString(R.string.title_delivery_menu));
                break;
            }
            // Dine-in gets a label and title only when the restaurant allows in-restaurant
            // ordering; otherwise, as with any type not listed, menu stays null and the empty view
            // shows the generic text.
            case MENU_TYPE_DINE_IN: {
                if (restaurant.getPreferences().getInRestaurantOrderFlag()) {
                    menu = getString(R.string.label_dine_in);
                    setTitle(getString(R.string.title_dine_in_menu));
                }
            }
        }

        mListView = findViewById(R.id.menu_list);
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // A menu with exactly one item group opens that group directly; returning false
                // still lets the list expand or collapse the row as usual.
                Menu menu = mRestaurantMenus.get(groupPosition);
                List<MenuItemGroup> menuGroups = menu.getMenuItemGroups();
                if (menuGroups.size() == 1) {
                    gotoMenuItems(getFullMenu(menu), menuGroups.get(0));
                }

                return false;
            }
        });

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The first child row maps to no group, so child n opens group n - 1; for example
                // childPosition 2 opens group index 1. Returning true marks the click as handled.
                if (childPosition > 0) {
                    Menu menu = mRestaurantMenus.get(groupPosition);
                    gotoMenuItems(getFullMenu(menu), menu.getMenuItemGroups().get(childPosition - 1));
                }

                return true;
            }
        });

        TextView emptyMenuTxt = (TextView) findViewById(R.id.menu_empty);
        emptyMenuTxt.setText(menu == null ? getString(R.string.label_no_menu_available) : getString(R.string.label_no_menu_available_for, menu));
        mListView.setEmptyView(emptyMenuTxt);
    }

    /**
     * Appends this menu's hidden groups back onto its own group list, changing the menu in place,
     * so the items screen receives every group.
     */
    private Menu getFullMenu(Menu menu) {
        if ((mNotVisibleGroup != null) && (mNotVisibleGroup.get(menu.getId()) != null)) {
            menu.getMenuItemGroups().addAll(mNotVisibleGroup.get(menu.getId()));
        }

        return menu;
    }

    @Override protected void onResume() {
        super.onResume();

        // Menus are refreshed on every resume, and the preloader resumes after that refresh.
        showRestaurantMenus();
        if (mMenuItemGroupDataPreloader != null) {
            mMenuItemGroupDataPreloader.resume();
        }
    }

    @Override protected void onPause() {
        super.onPause();

        if (mMenuItemGroupDataPreloader != null) {
            mMenuItemGroupDataPreloader.suspend();
        }
    }

    @Override public void onRestaurantUpdated(Restaurant restaurant) {
        super.onRestaurantUpdated(restaurant);

        showRestaurantMenus();
    }

    @Override public boolean isBrowseOnly() {
        // Browse-only also applies when no menu of this type passes the filter called with false.
        return super.isBrowseOnly() || RestaurantUtils.getFilteredMenus(getOrderManager(), getRestaurant(), getMenuType(), false).isEmpty();
    }

    private void showRestaurantMenus() {
        OrderServiceManager orderManager = getOrderManager();
        final Restaurant restaurant = getRestaurant();
        final int menuType = getMenuType();

        final List<Menu> restaurantMenus = RestaurantUtils.getFilteredMenus(orderManager, restaurant, menuType, false);
        /* The ordering-not-available toast is shown only when every available menu is browse-only.
         */
        boolean displayToast = true;
        // The toast stays requested only when every menu is browse-only; for example, one
        // browse-only menu plus one orderable menu gives false.
        if (!restaurantMenus.isEmpty()) {
            for (Menu restaurantMenu : restaurantMenus) {
                if (!restaurantMenu.getBrowseOnlyFlag()) {
                    displayToast = false;
                    break;
                }
            }

            continueFlow(restaurant, displayToast, restaurantMenus);
            return;
        }

        // No menu available
        displayToast = false;
        // Retry with the filter flag set to true, with the toast off.
        final List<Menu> finalRestaurantMenus = RestaurantUtils.getFilteredMenus(orderManager, restaurant, menuType, true);
        if (finalRestaurantMenus.isEmpty()) {
            // Still empty, so menus are fetched from the repository asynchronously. The first
            // returned menu whose type matches is shown alone; otherwise every returned menu is
            // passed on.
            mRestaurantRepository.getMenus(restaurant.getId(), new LoadDataCallback<Menu[]>() {
                @Override public void onDataLoaded(Menu[] returnObject) {
                    for (Menu menu : returnObject) {
                        if (menu.getMenuType() == menuType) {
                            continueFlow(restaurant, false, Collections.singletonList(menu));
                            return;
                        }
                    }
                    continueFlow(restaurant, false, Arrays.asList(returnObject));
                }

                @Override public void onDataNotAvailable(String errorMessage) {
                    // On failure the empty list goes on with the toast requested, so continueFlow
                    // shows the empty state and the message.
                    continueFlow(restaurant, true, finalRestaurantMenus);
                }
            });
            return;
        }
        continueFlow(restaurant, displayToast, finalRestaurantMenus);
    }

    private void continueFlow(final Restaurant restaurant, boolean displayToast, List<Menu> restaurantMenus) {

        // One menu with one group skips the list: it opens that group's items and closes this
        // screen.
        if ((restaurantMenus.size() == 1) && (restaurantMenus.get(0).getMenuItemGroups().size() == 1)) {

            Menu menu = restaurantMenus.get(0);

            MenuItemGroup mig = menu.getMenuItemGroups().get(0);
            ActivityNav.gotoMenuItems(this, getRestaurant(), getMenuType(), getFullMenu(menu), mig, mig.getName(), isBrowseOnly() || menu.getBrowseOnlyFlag() || mig.isBrowseOnly());

            getIntent().removeExtra("PENDING_TRANSITION");

            finish();

        } else {
            mRestaurantMenus = restaurantMenus;
            // An empty list clears the adapter and stops and drops the preloader; the toast is
            // forced on, and the list's empty view takes over.
            if (restaurantMenus.isEmpty()) {
                mMenusAdapter = null;
                displayToast = true;
                mListView.setAdapter((ExpandableListAdapter) null);
                if (mMenuItemGroupDataPreloader != null) {
                    mMenuItemGroupDataPreloader.suspend();
                }
                mMenuItemGroupDataPreloader = null;
            } else {
                if (mMenusAdapter == null) {
                    // filterByFlagDoNotDisplay edits restaurantMenus in place, so the adapter and
                    // mRestaurantMenus share the same filtered menus.
                    mMenusAdapter = new MenusAdapter(this, restaurant, filterByFlagDoNotDisplay(restaurantMenus), getRestaurant().getDiscount(getMenuType()));
                    mListView.setAdapter(mMenusAdapter);
                } else {
                    mMenusAdapter.update(filterByFlagDoNotDisplay(restaurantMenus));
                }

                // Expands the last group, or index 0 when there are none; with a single menu the
                // first group is expanded as well.
                mListView.expandGroup(mMenusAdapter.getGroupCount() == 0 ? 0 : mMenusAdapter.getGroupCount() - 1);

                if (restaurantMenus.size() == 1) {
                    mListView.expandGroup(0);
                }

                // The preloader is created once per activity, and later refreshes only hand it the
                // new menus.
                if (mMenuItemGroupDataPreloader == null) {
                    mMenuItemGroupDataPreloader = new MenuItemGroupDataPreloader(mTacitApp, getRestaurant(), getMenuType(), restaurantMenus);
                } else {
                    mMenuItemGroupDataPreloader.preloadItems(restaurantMenus);
                }

            }

            // Shown once, centered, and only when displayToast is still true here.
            if (!mToastShown && displayToast) {
                Toast toast = Toast.makeText(this, Utils.formatWithAppName(this, getString(R.string.msg_ordering_not_available, restaurant.getName()), false), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                mToastShown = true;
            }
        }
    }

    /**
     * Rebuilds mNotVisibleGroup and removes each flagged group through the iterator, which allows
     * removal during the loop. The same list is returned after being changed in place. For
     * example, a menu with groups A, B and C where B is flagged keeps A and C, and gets an entry
     * of [B] under its id.
     */
    private List<Menu> filterByFlagDoNotDisplay(List<Menu> menus) {

        mNotVisibleGroup = new SparseArray<>();
        for (Menu menu : menus) {
            List<MenuItemGroup> menuItemGroups = menu.getMenuItemGroups();
            for (Iterator<MenuItemGroup> iterator = menuItemGroups.iterator(); iterator.hasNext(); ) {
                MenuItemGroup menuItemGroup = iterator.next();
                if (menuItemGroup.isDontDisplayFlag()) {
                    List<MenuItemGroup> listToAdd;
                    if (mNotVisibleGroup.get(menu.getId()) == null) {
                        listToAdd = new ArrayList<>();
                    } else {
                        listToAdd = mNotVisibleGroup.get(menu.getId());
                    }
                    listToAdd.add(menuItemGroup);
                    mNotVisibleGroup.put(menu.getId(), listToAdd);

                    iterator.remove();
                }
            }
        }

        return menus;
    }

    @Override public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    private void gotoMenuItems(Menu menu, MenuItemGroup menuGroup) {
        // The items screen is browse-only when the activity, the menu or the group says so.
        ActivityNav.gotoMenuItems(this, getRestaurant(), getMenuType(), menu, menuGroup, menuGroup.getName(), isBrowseOnly() || menu.getBrowseOnlyFlag() || menuGroup.isBrowseOnly());
    }

    @Override public String getTrackableName() {
        return "Menus";
    }

    /**
     * Left empty so the base class does not restyle the toolbar.
     */
    @Override protected void setActionBarStyle() {
        //Toolbar is styled in initToolbar()
    }

    private void initToolbar() {
        Toolbar toolBar = findViewById(R.id.toolbar);
        toolBar.setBackgroundColor(getPrimaryColor());

        ImageView mOrderIcon = findViewById(R.id.order_icon_detailes);
        ImageView logoImg = findViewById(R.id.logo_icon_left);
        ImageView mBrandIcon = findViewById(R.id.brand_icon_detailes);

        mTitleView = findViewById(R.id.restaurant_name_title);
        mTitleView.setTypeface(FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT));
        mTitleView.setText(getTitle());

        RippleView ripple = findViewById(R.id.ripple);

        RelativeLayout back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });

        if (mOrderIcon != null) {
            // The tap only starts the order screen for the current menu type once the ripple
            // animation completes, and the listener is set only when the order icon exists in the
            // layout.
            ripple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override public void onComplete(RippleView rippleView) {
                    showOrder(getMenuType(), false, false);
                }
            });

        }

        // With in-restaurant ordering on, dine-in and no-type menus show the checked-in icon.
        // Otherwise the brand's shopping-bag image replaces the order icon when it has a link.
        if (getRestaurant().getPreferences().getInRestaurantOrderFlag() && ((getMenuType() == MENU_TYPE_DINE_IN) || (getMenuType() == MENU_TYPE_NONE))) {
            mOrderIcon.setVisibility(View.VISIBLE);
            mOrderIcon.setImageResource(R.drawable.checked_in_right_icon);
        } else {
            String imageLink = ImageUtils.getImage2XFullPath(this, getRestaurant().getCompanyBrand().getShoppingBagImageLink());;

            if (imageLink != null && !imageLink.isEmpty()) {
                mBrandIcon.setVisibility(View.VISIBLE);
                mOrderIcon.setVisibility(View.GONE);
                Picasso.with(this).load(imageLink).fit().into(mBrandIcon);
            } else {
                mOrderIcon.setVisibility(View.VISIBLE);
            }
        }

        // The brand logo is loaded at its 2x path when a link is present; otherwise the logo view
        // is hidden.
        String imageLogoLink = getRestaurant().getCompanyBrand().getLogoImageLink();
        if (imageLogoLink != null && !imageLogoLink.isEmpty()) {
            imageLogoLink = ImageUtils.getImage2XFullPath(this, imageLogoLink);

            logoImg.setVisibility(View.VISIBLE);
            Picasso.with(this).load(imageLogoLink).fit().into(logoImg);
        } else {
            logoImg.setVisibility(View.GONE);
        }

        setSupportActionBar(toolBar);
    }

    /**
     * Until initToolbar sets mTitleView, titles go to the framework; after that they go to the
     * toolbar's text view, which is also made visible.
     */
    @Override public void setTitle(CharSequence title) {
        if (null != mTitleView) {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(title);
        } else {
            super.setTitle(title);
        }
    }

    /**
     * Reuses the update path, which refreshes the menus shown.
     */
    @Override public void onMenusLoaded(Restaurant restaurant) {
        onRestaurantUpdated(restaurant);
    }
}
