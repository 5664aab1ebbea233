/*
 * Hosts the restaurant menu flow. onCreate reads intent extras, applies brand colors and logos,
 * and, on first creation only, opens a starting screen through NavigationController: item detail,
 * an item list for a given group, or the group list, with the order overview on top in kiosk mode.
 * It then observes MenuViewModel's menus for the requested type and opens one group's item list at
 * most once. The order item being edited, its flags and a photo URI stay in fields that fragments
 * read through the communication interfaces; the order item, photo URI and auto-open flag are
 * saved across recreation.
 */
package com.lorlalin.core.new_arch.menu;

import android.arch.lifecycle.ViewModelProviders;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.transition.Explode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.BaseRestaurantActivity;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.MenuItemGroup;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.databinding.ActivityMenuNewBinding;
import com.lorlalin.core.fragments.OrderHolder;
import com.lorlalin.core.new_arch.ViewModelFactory;
import com.lorlalin.core.new_arch.binding.BrandBinding;
import com.lorlalin.core.new_arch.data.MenuItemNew;
import com.lorlalin.core.new_arch.data.source.vo.Status;
import com.lorlalin.core.new_arch.menu.adapter.BaseItemsRestaurantCommunication;
import com.lorlalin.core.new_arch.menu.navigation.NavigationController;
import com.lorlalin.core.ui.FontFactory;
import com.lorlalin.core.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu activity was written with using MVVM pattern (platform architecture components).
 * <p>
 * UI logic inside {@link MenuViewModel}.
 */
public class MenuActivityNew extends BaseRestaurantActivity implements FragmentInteraction, BaseRestaurantCommunication,
        BaseItemsRestaurantCommunication, OrderHolder {
    private static final String TAG = MenuActivityNew.class.getSimpleName();

    /**
     * Keys for the instance-state bundle written in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_ORDER_ITEM = "ORDER_ITEM";
    private static final String KEY_PHOTO_URI = "PHOTO_URI";
    private static final String KEY_CONTENT_PANE_EMPTY = "CONTENT_PANE_EMPTY";

    /**
     * Intent extra keys read in onCreate; other extras such as the restaurant id and menu type are
     * read with literal keys.
     */
    public static final String COMPANY_BRAND_EXTRA = "company_brand_extra";
    public static final String MENU_ID_EXTRA = "menu_id_extra";

    public static final String MENU_INTERNAL_GROUP_ID = "menu_internal_group_id";
    public static final String MENU_EXTERNAL_GROUP_ID = "menu_external_group_id";
    public static final String MENU_ITEM_SHORT_DATA_EXTRA = "menu_item_short_data_extra";
    public static final String MENU_ITEM_FULL_DATA_EXTRA = "menu_item_full_data_extra";
    public static final String DELIVERY_TYPES_EXTRA = "delivery_types_extra";
    public static final String IN_RESTAURANT_ORDER_FLAG_EXTRA = "in_restaurant_order_flag_extra";
    public static final String RESTAURANT_LAST_UPDATE_TIME = "restaurant_last_update_time";

    /**
     * Created on first use by obtainNavigationController, which onCreate calls before any
     * navigation.
     */
    private NavigationController mNavigationController;
    private ActivityMenuNewBinding mBinding;

    private Uri mPhotoUri;
    private Menu mMenu;

    /**
     * When this short item has digital assets, the app bar is made fully transparent instead of
     * taking the brand color.
     */
    private MenuItemNew mMenuItemShort;
    /**
     * Order item being edited: taken from the "orderItem" extra or from restored state, and set to
     * null once it has been added to the order.
     */
    private OrderMenuItem mOrderItem;

    private boolean mIsUpdatedItem;
    private boolean mIsRemovedItem;
    /**
     * True when an order item existed at creation, either from the intent or from restored state.
     */
    private boolean mOrderUpdate;
    private boolean mIsDiscount;
    /**
     * The first entry picks which order icon is shown; when null, no toolbar title is set.
     */
    private int[] mDeliveryTypes;
    /**
     * Stays true until the first automatic group navigation, and is kept across recreation. It
     * limits that auto-open to one time.
     */
    private boolean mIsContentPaneEmpty = true;

    private MenuViewModel mViewModel;

    /**
     * Group internal id from the intent, -1 when absent; findCurrentGroup searches for it.
     */
    private int mGroupInternalId;

    /**
     * Obtain view model that related with this activity
     */
    @NonNull
    public static MenuViewModel obtainViewModel(FragmentActivity activity) {
        // Use a factory to inject MenuViewModel
        ViewModelFactory factory = ViewModelFactory.getInstance(activity.getApplication(),
                TacitApp.getInstance(activity));
        // ViewModelProviders scopes the model to the activity, so every caller that passes the
        // same activity gets the same instance.
        return ViewModelProviders.of(activity, factory).get(MenuViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Data binding container
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_menu_new);

        // Hide system UI for kiosk mode
        if (mKioskMode) {
            // Sticky immersive mode hides both system bars and brings them back only briefly on a
            // swipe.
            mBinding.getRoot().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        //Get data from intents
        mMenuItemShort = getIntent().getParcelableExtra(MENU_ITEM_SHORT_DATA_EXTRA);
        // Full details are passed on to navigateToItem together with the short item.
        MenuItemDetails menuItemFull = getIntent().getParcelableExtra(MENU_ITEM_FULL_DATA_EXTRA);

        // Read here as well as later because setCompanyBrandData needs it before the extras block
        // runs.
        mDeliveryTypes = getIntent().getIntArrayExtra(DELIVERY_TYPES_EXTRA);

        // Reads mBinding, mMenuItemShort and mDeliveryTypes, so it must stay after all are set.
        setCompanyBrandData();

        setupWindowAnimation();

        //Obtain navigation controller and current data
        obtainNavigationController();

        // An intent without extras makes the activity throw below.
        if (getIntent().getExtras() != null) {
            mGroupInternalId = getIntent().getIntExtra(MENU_INTERNAL_GROUP_ID, -1);
            int groupExternalId = getIntent().getIntExtra(MENU_EXTERNAL_GROUP_ID, -1);
            // Bundle.getInt returns 0 when the key is absent.
            int restaurantId = getIntent().getExtras().getInt("restaurant_id_extra");
            String restaurantLastUpdateTime = getIntent().getExtras().getString(RESTAURANT_LAST_UPDATE_TIME);
            mDeliveryTypes = getIntent().getExtras().getIntArray(DELIVERY_TYPES_EXTRA);
            int menuType = getIntent().getExtras().getInt("menuType");
            // Kiosk mode shows the take-out menu instead of the dine-in one
            menuType = mKioskMode && menuType == MENU_TYPE_DINE_IN ? MENU_TYPE_TAKE_OUT : menuType;
            int menuId = getIntent().getIntExtra(MENU_ID_EXTRA, -1);

            // Navigation runs only on first creation; after recreation the fragment manager
            // restores the existing fragments and back stack.
            if (savedInstanceState == null) {
                // The item screen opens when a short item or an "orderItem" extra is present, and
                // then a "menuItemSummaryId" extra is required.
                if (mMenuItemShort != null || getIntent().getExtras().containsKey("orderItem")) {
                    int menuItemId = getIntent().getIntExtra("menuItemSummaryId", -1);
                    if (menuItemId == -1) {
                        throw new RuntimeException("Menu item id cannot be -1");
                    }
                    mNavigationController.navigateToItem(restaurantId, menuId, menuItemId, mMenuItemShort, menuItemFull);
                } else {
                    // A specific item list needs both group ids and non-kiosk mode; otherwise the
                    // group list opens, which is always the case in kiosk mode.
                    if (mGroupInternalId != -1 && groupExternalId != -1 && !mKioskMode) {
                        mNavigationController.navigateToMenuItemList(restaurantId, menuId, mGroupInternalId,
                                groupExternalId, false);
                    } else {
                        mNavigationController.navigateToMenuGroupList(restaurantId, restaurantLastUpdateTime, menuType);
                    }
                }

                //Open order in kiosk mode
                if (mKioskMode) {
                    // Kiosk mode pushes the order overview on top of the group list.
                    mNavigationController.navigateToOverviewOrder();
                }
            }

            mIsDiscount = getIntent().getBooleanExtra("HAS_DISCOUNT", false);
            mMenu = getIntent().getParcelableExtra("menu");

            mIsUpdatedItem = getIntent().getBooleanExtra("forUpdate", false);
            mIsRemovedItem = getIntent().getBooleanExtra("forRemove", false);

            mOrderItem = getIntent().getParcelableExtra("orderItem");
            // Restored state replaces the intent's order item, so edits made before recreation
            // survive.
            if (savedInstanceState != null) {
                mOrderItem = (OrderMenuItem) savedInstanceState.getParcelable(KEY_ORDER_ITEM);
                mPhotoUri = savedInstanceState.getParcelable(KEY_PHOTO_URI);
                // A group opened before recreation is already in the restored back stack.
                mIsContentPaneEmpty = savedInstanceState.getBoolean(KEY_CONTENT_PANE_EMPTY);
            }
            mOrderUpdate = mOrderItem != null;

            //Set up toolbar title
            initToolbar();

            // The view model is obtained after the toolbar is set up and before subscribeToUI,
            // which needs it.
            mViewModel = obtainViewModel(this);

            // Observe UI data
            subscribeToUI(restaurantId, restaurantLastUpdateTime, menuType);
        } else {
            throw new RuntimeException("Not found extras");
        }
    }

    /**
     * Listen all ui data
     */
    private void subscribeToUI(int restaurantId, String restaurantLastUpdateTime, int menuType) {
        // Request menus of the given type
        mViewModel.setMenuByTypeCriteria(restaurantId, restaurantLastUpdateTime != null ? restaurantLastUpdateTime : getRestaurant().getLastUpdatedDatetime(), menuType);
        // Observe menus
        mViewModel.getMenuByType().observe(this, menusResource -> {
            // Loading and error results are ignored; only a successful result can open a group.
            if (menusResource != null && menusResource.status == Status.SUCCESS) {
                final List<Menu> data = menusResource.data;

                // Open a group when the kiosk content pane is still empty or the only menu has a single group
                if (mIsContentPaneEmpty && (mKioskMode || data != null && data.size() == 1 && data.get(0).getMenuItemGroups() != null && data.get(0).getMenuItemGroups().size() == 1) && data != null && data.size() > 0 && data.get(0).getMenuItemGroups().size() > 0) {
                    // Uses the group id from the intent when it is found; otherwise the first
                    // group of the first menu.
                    MenuItemGroup menuItemGroup = findCurrentGroup(data);

                    // Highlight the group in kiosk mode
                    if (mKioskMode && mIsContentPaneEmpty) {
                        // Only in kiosk mode is the chosen group marked as highlighted in the view
                        // model.
                        mViewModel.setHighlightedGroupId(menuItemGroup.getId());
                    }

                    // The menu id passed here is always that of the first menu in the result.
                    mNavigationController.navigateToMenuItemList(restaurantId, data.get(0).getId(), menuItemGroup.getInternalId(), menuItemGroup.getId(), false);
                    // Both cases read this flag, so later successful results do not navigate
                    // again.
                    mIsContentPaneEmpty = false;
                }
            }
        });
    }

    /**
     * Find current group by internal id if it exists or return first
     */
    public MenuItemGroup findCurrentGroup(List<Menu> data) {
        // -1 means no group was requested, so the search is skipped.
        if (mGroupInternalId != -1) {
            for (Menu menu : data) {
                List<MenuItemGroup> groups = menu.getMenuItemGroups();
                for (MenuItemGroup group : groups) {
                    if (group.getInternalId() == mGroupInternalId) {
                        return group;
                    }
                }
            }
        }
        // by default
        return data.get(0).getMenuItemGroups().get(0);
    }

    private void setupWindowAnimation() {
        // On API 21 and above the window enters with a 300 ms explode transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Explode enterTransition = new Explode();
            getWindow().setEnterTransition(enterTransition.setDuration(300));
        }
    }

    protected void setCompanyBrandData() {
        // The brand extra is required; without it the getPrimaryColor call below throws
        // NullPointerException.
        CompanyBrand companyBrand = getIntent().getParcelableExtra(COMPANY_BRAND_EXTRA);
        boolean inRestaurantOrderFlag = getIntent().getBooleanExtra(IN_RESTAURANT_ORDER_FLAG_EXTRA, false);

        String primaryColor = companyBrand.getPrimaryColor();
        // A short item with at least one digital asset turns on the special-event layout.
        if (mMenuItemShort != null && mMenuItemShort.getDigitalAssets() != null && mMenuItemShort.getDigitalAssets().size() != 0) {
            mBinding.setIsFromSpecialEvent(true);
            AppBarLayout appBarLayout = findViewById(R.id.test_test);
            // mutate gives this view its own drawable state, so zero alpha does not change other
            // views that share the background.
            appBarLayout.getBackground().mutate().setAlpha(0);
            appBarLayout.bringToFront();
        } else {
            mBinding.setCompanyPrimaryColor(primaryColor);
        }
        // The status bar takes the brand color in both branches.
        setStatusBarColor(primaryColor);

        String companyLogo = companyBrand.getLogoImageLink();
        String shoppingBagLogo = companyBrand.getShoppingBagImageLink();
        // The logo link must not be null; an empty link skips both the logo and the order-icon
        // setup.
        if (!companyLogo.isEmpty()) {
            initCompanyLogo(companyLogo);
            // The first delivery type decides the icon, with 0 when there are none.
            initOrderIcon(shoppingBagLogo, mDeliveryTypes != null && mDeliveryTypes.length > 0 ? mDeliveryTypes[0] : 0, inRestaurantOrderFlag);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The order count is refreshed each time the activity comes back to the foreground.
        updateOrderCount();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These values are read back in onCreate when savedInstanceState is present.
        outState.putParcelable(KEY_ORDER_ITEM, mOrderItem);
        outState.putParcelable(KEY_PHOTO_URI, mPhotoUri);
        outState.putBoolean(KEY_CONTENT_PANE_EMPTY, mIsContentPaneEmpty);
    }

    private void setStatusBarColor(String primaryColor) {
        // Only a non-empty color on API 21 and above changes the status bar; drawing system bar
        // backgrounds is required for setStatusBarColor to apply.
        if (primaryColor != null && !primaryColor.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(BrandBinding.getColor(primaryColor));
        }
    }

    private void initToolbar() {
        // The title is set only when delivery types came with the intent.
        if (mDeliveryTypes != null) {
            initTitle(getMenuType());
        }

        RelativeLayout back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back goes through the navigation controller rather than straight to
                // onBackPressed.
                mNavigationController.navigateBack();
            }
        });

        findViewById(R.id.order_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrder(getMenuType(), false, false);
            }
        });
    }

    private void initTitle(int menuType) {
        TextView titleView = findViewById(R.id.restaurant_name_title);
        titleView.setTypeface(FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT));
        // MENU_TYPE_NONE shows the take-out title; any other type without a title makes
        // getToolBarTitle throw.
        titleView.setText(getString(getToolBarTitle(menuType != MENU_TYPE_NONE ? menuType : MENU_TYPE_TAKE_OUT)));
    }

    private void initOrderIcon(String shoppingBagImageLink, int menuType, boolean inRestaurantOrderFlag) {
        ImageView orderIcon = findViewById(R.id.order_icon);

        // With the in-restaurant flag, a dine-in or unset type shows the checked-in icon instead
        // of the shopping bag.
        if (inRestaurantOrderFlag && (menuType == MENU_TYPE_DINE_IN || menuType == MENU_TYPE_NONE)) {
            orderIcon.setImageResource(R.drawable.checked_in_right_icon);
        } else {
            // The link is turned into its full 2x image path before the emptiness check.
            shoppingBagImageLink = ImageUtils.getImage2XFullPath(this, shoppingBagImageLink);
            boolean isShoppingBagImageLinkEmpty = shoppingBagImageLink == null || shoppingBagImageLink.isEmpty();
            if (!isShoppingBagImageLinkEmpty) {
                Picasso.with(this).load(shoppingBagImageLink).fit().into(orderIcon);
                orderIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_right_menu));
            }
        }
        // This replaces the click listener that initToolbar also sets on the same view.
        orderIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrder(getMenuType(), false, false);
            }
        });
    }

    private void initCompanyLogo(String imageLogoLink) {
        ImageView logoIv = findViewById(R.id.logo_icon_left);
        // An empty or null link hides the logo view entirely.
        boolean isImageLogoLinkEmpty = imageLogoLink == null || imageLogoLink.isEmpty();
        if (!isImageLogoLinkEmpty) {
            imageLogoLink = ImageUtils.getImage2XFullPath(this, imageLogoLink);
            logoIv.setVisibility(View.VISIBLE);
            Picasso.with(this).load(imageLogoLink).fit().into(logoIv);
        } else {
            logoIv.setVisibility(View.GONE);
        }
    }

    @StringRes
    private int getToolBarTitle(int menuType) {
        // Only take-out, delivery and dine-in have titles; any other value throws.
        switch (menuType) {
            case MENU_TYPE_TAKE_OUT:
                return R.string.title_take_out_menu;
            case MENU_TYPE_DELIVERY:
                return R.string.title_delivery_menu;
            case MENU_TYPE_DINE_IN:
                return R.string.title_dine_in_menu;
            default:
                throw new RuntimeException("Wrong menu type");
        }
    }

    @Override
    protected void onOrderItemAdded(OrderMenuItem orderItem, Restaurant restaurant, int menuType) {
        super.onOrderItemAdded(orderItem, restaurant, menuType);

        // The menu type is recorded from the added item, and the edited item is cleared so later
        // screens start a new one.
        setMenuType(menuType);

        mOrderItem = null;

        // Navigate back
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public NavigationController obtainNavigationController() {
        // Lazy creation lets onCreate and fragments share one controller whichever asks first.
        if (mNavigationController == null) {
            mNavigationController = new NavigationController(this, mTacitApp.getNavigation(getSupportFragmentManager()));
        }
        return mNavigationController;
    }

    @Override
    public String getTrackableName() {
        return TAG;
    }

    @Override
    public OrderMenuItem getExtraOrderMenuItem() {
        // Extra order item, cache lookups and order manager are all delegated to the base
        // activity's managers.
        return getCacheManager().getExtraOrderMenuItem();
    }

    @Override
    public ArrayList<MenuItem> loadMenuItemGroupsFromCache(int id) {
        return getRestaurantManager().loadMenuItemGroupsFromCache(id);
    }

    @Override
    public MenuItem loadMenuItemInCacheAsyncPairings(int multipliedId) {
        return getRestaurantManager().loadMenuItemInCacheAsyncPairings(multipliedId);
    }

    @Override
    public boolean supportsMembershipPayments(Restaurant restaurant, int menuType) {
        return getOrderManager().supportsMembershipPayments(getRestaurant(), getMenuType());
    }

    @Override
    public Menu getMenu() {
        return mMenu;
    }

    @Override
    public boolean getDiscount() {
        return mIsDiscount;
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public Uri getPhotoUri() {
        return mPhotoUri;
    }

    @Override
    public OrderMenuItem getOrderItem() {
        return mOrderItem;
    }

    @Override
    public void setOrderItem(OrderMenuItem orderItem) {
        setOrderItemSilent(orderItem);
        // Unlike setOrderItemSilent, this also refreshes the open item-detail screen.
        invalidateFragment();
    }

    protected void invalidateFragment() {
        // The fragment tagged "itemDetail" is cast to MenuItemDetailFragment and invalidated;
        // nothing happens when that tag is not present.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("itemDetail");
        if (fragment != null) {
            ((MenuItemDetailFragment) fragment).invalidate();
        }
    }

    @Override
    public void setOrderItemSilent(OrderMenuItem orderItem) {
        mOrderItem = orderItem;
    }

    @Override
    public int getCompanyColor() {
        Restaurant restaurant = getRestaurant();
        // The brand color is used when the restaurant has a brand with a primary color; otherwise
        // the app's default primary color is used.
        if (restaurant != null && restaurant.getCompanyBrand() != null) {
            return restaurant.getCompanyBrand().getPrimaryColor() == null ? ContextCompat.getColor(this,
                    R.color.mgn_primary) : BrandBinding.getColor(restaurant.getCompanyBrand().getPrimaryColor());
        }

        return ContextCompat.getColor(this, R.color.mgn_primary);
    }

    @Override
    public boolean isRemovedItem() {
        return mIsRemovedItem;
    }

    @Override
    public boolean isUpdateItem() {
        return mIsUpdatedItem;
    }

    @Override
    public boolean isOrderUpdate() {
        return mOrderUpdate;
    }

    // Callbacks which cannot be inside fragment (confirm, navigation)

    public void onBackClicked(View view) {
        // Click handler bound from the layout that runs the normal back behavior.
        onBackPressed();
    }

    public void onCheckOutClicked(View view) {
        // Click handler bound from the layout that shows the order for the current menu type with
        // both flags false, as the order icon does.
        showOrder(getMenuType(), false, false);
    }
}
