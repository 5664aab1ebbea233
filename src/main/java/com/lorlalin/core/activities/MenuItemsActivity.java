/*
 * Shows the menu items of one menu group, either as a normal category list or as an upsell
 * suggestion list when the intent carries "pairingsGroupId". The items come from a disk cache
 * while it is still fresh, or else from a menu items data source. The data source reaches the
 * activity through mDataSourceHandler, which is registered in onResume and removed in onPause.
 * Each data update or dietary-filter change goes through showMenuItems, which sorts and filters
 * the items and then builds the adapter, updates it, or shows a one-row empty message. Adapter
 * callbacks add items to the order, fetching details first if needed, or open the detail screen
 * with a shared-element transition.
 */
package com.lorlalin.core.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.util.ParcelUtils;
import com.ellaza.asyncrequest.util.ResponseHandler;
import com.squareup.picasso.Picasso;
import com.lorlalin.core.R;
import com.lorlalin.core.adapters.MenuItemsListAdapter;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.MenuItemGroup;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.managers.datasource.DataSourceV2;
import com.lorlalin.core.managers.datasource.MenuItemsDataSource;
import com.lorlalin.core.managers.preload.MenuItemsDataPreloader;
import com.lorlalin.core.managers.preload.PairingsDataPreloader;
import com.lorlalin.core.ui.FontFactory;
import com.lorlalin.core.ui.listeners.MenuItemActionListener;
import com.lorlalin.core.ui.ripple.RippleView;
import com.lorlalin.core.utils.DataSourceHandlerV2;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.RestaurantUtils;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MenuItemsActivity extends BaseRestaurantActivity {

    /**
     * Bundle key for the adapter's chosen item id. It is saved in onSaveInstanceState, read back
     * in onCreate and handed to a newly built adapter.
     */
    private static final String KEY_CHOSEN_ITEM_ID = "CHOSEN_ITEM_ID";

    /**
     * Pairs an upsell type with a pairings group id, reading them back from the pair's first and
     * second slots.
     */
    public static final class UpsellInfo
            extends android.util.Pair<UpsellTypeEnum.UpsellType, Integer> {
        public UpsellInfo(UpsellTypeEnum.UpsellType upsellType, Integer pairingsGroupId) {
            super(upsellType, pairingsGroupId);
        }

        public UpsellTypeEnum.UpsellType getUpsellType() {
            return first;
        }

        public Integer getPairingsGroupId() {
            return second;
        }
    }

    private Menu mMenu;
    private MenuItemGroup mMenuGroup;
    /**
     * Stays null until items load from the cache or the data source; showMenuItems does nothing
     * while it is null.
     */
    private ArrayList<MenuItem> mMenuItems;
    /**
     * A single list object that is cleared and refilled on every showMenuItems call; the adapter
     * is built on this same list.
     */
    private ArrayList<MenuItem> mFilteredMenuItems = new ArrayList<>();
    private ListView mListView;
    private View mListHeader;
    private MenuItemsListAdapter mMenuItemsAdapter;
    private MenuItemsDataSource mMenuItemsDataSource;
    /**
     * Created on the first non-empty data update, so it stays null on the cache-only path.
     */
    private MenuItemsDataPreloader mMenuItemsDataPreloader;

    private PairingsDataPreloader mPairingsDataPreloader;
    /**
     * 0 means the group has no pairings; it is set only in the non-upsell branch of onCreate.
     */
    private int mPairingsGroupId;
    /**
     * Null means there is no upsell to offer; hasUpsell checks exactly this.
     */
    private UpsellTypeEnum.UpsellType mUpsellType;
    private int mChosenItemId;
    private TextView mTitleView;
    private RelativeLayout back;
    private ImageView brandIcon,logoImg;
    private DisplayImageOptions mOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a first launch there is no saved state and the chosen id keeps its default of 0.
        if (savedInstanceState != null) {
            mChosenItemId = savedInstanceState.getInt(KEY_CHOSEN_ITEM_ID);
        }
        setContentView(R.layout.activity_menu_items);
        // Runs before setTitle below so that mTitleView exists and the group name goes into the
        // custom toolbar title, not the window title.
        initToolbar();
        Intent intent = getIntent();
        // Image loader options: cache in memory and on disk, no scaling, 16-bit RGB_565 bitmaps.
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        setTitle(intent.getStringExtra("menuGroupName"));
        mMenu = intent.getParcelableExtra("menu");
        mMenuGroup = intent.getParcelableExtra("menuGroup");
        mListView = findListView(R.id.menuItemsList);
        // Upsell mode: a suggestion header with a "no thanks" action that closes the screen, and a
        // data source keyed by the pairings group id. mPairingsGroupId stays 0 here, so a
        // suggestion list never offers a further upsell.
        if (intent.hasExtra("pairingsGroupId")) {
            mListHeader = getLayoutInflater().inflate(R.layout.layout_drink_suggestion, null);
            // Only FoodSides replaces the header message; any other type keeps the layout's
            // default text.
            UpsellTypeEnum.UpsellType upsellType = ParcelUtils.getEnum(UpsellTypeEnum.UpsellType.class, intent, "UPSELL_TYPE");

            if (upsellType == UpsellTypeEnum.UpsellType.FoodSides) {
                ((TextView) mListHeader.findViewById(R.id.txt_msg)).setText(R.string.msg_food_side_suggestion);
            }

            ((TextView) mListHeader.findViewById(R.id.txt_no_thanks)).setTextColor(getPrimaryColor());
            mListHeader.findViewById(R.id.txt_no_thanks).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The header is added before showMenuItems ever sets an adapter on the list.
            mListView.addHeaderView(mListHeader);
            mMenuItemsDataSource = getDataManager().getMenuItemsDataSource(getRestaurant(), getMenuType(), mMenu, intent.getIntExtra("pairingsGroupId", -1), mMenuGroup);
        } else {
            // An expire time of 0 turns the cache off, so items are always requested from the
            // server.
            if (getRestaurant().getMenuCacheExpireTime() == 0){
                getMenuItemsFromServer();
            }else {
                // The cache counts as fresh while expire time + last modified time is still later
                // than now and this group's cache file exists. Example: an expire time of 600000
                // ms and a last write at T keep it fresh until T+600000. A null load falls back to
                // the server.
                if (getRestaurant().getMenuCacheExpireTime() + Utils.getLastModifiedTime(MenuItemsActivity.this) > System.currentTimeMillis() && getRestaurantManager().doesCacheFileExists(mMenuGroup.getId())) {
                    mMenuItems = getRestaurantManager().loadMenuItemGroupsFromCache(mMenuGroup.getId());
                    if (mMenuItems != null) {
                        // On this path there is no data source, so onResume registers no listener
                        // and the items preloader is never created.
                        showMenuItems();
                    } else {
                        getMenuItemsFromServer();
                    }
                } else {
                    getMenuItemsFromServer();
                }
            }
            // Drink pairings win over food pairings, and 0 means none. Example: drink id 0 and
            // food id 12 give FoodSides with group 12.
            int drinkPairingsGroupId = mMenuGroup.getDrinkPairingsGroupId();
            if (drinkPairingsGroupId != 0) {
                mPairingsGroupId = drinkPairingsGroupId;
                mUpsellType = UpsellTypeEnum.UpsellType.Pairings;
            } else {
                int foodPairingsGroupId = mMenuGroup.getFoodPairingsGroupId();
                if (foodPairingsGroupId != 0) {
                    mPairingsGroupId = foodPairingsGroupId;
                    mUpsellType = UpsellTypeEnum.UpsellType.FoodSides;
                }
            }

            // A pairings preloader exists only when a pairings group was found, and it follows the
            // lifecycle in onResume and onPause.
            if (mPairingsGroupId != 0) {
                mPairingsDataPreloader = new PairingsDataPreloader(mTacitApp, getRestaurant(), getMenuType(), mMenu, mPairingsGroupId);
            }
        }
    }

    /**
     * Only assigns the data source. Its items reach mDataSourceHandler once onResume registers the
     * listener.
     */
    protected void getMenuItemsFromServer(){

        mMenuItemsDataSource = getDataManager().getMenuItemsDataSource(getRestaurant(), getMenuType(), mMenu, mMenuGroup.getId(),mMenuGroup);

    }
    @Override
    protected void onResume() {
        super.onResume();

        // The listener is added here and removed in onPause, so data updates reach this activity
        // only while it is in the foreground.
        if (mMenuItemsDataSource != null) {
            mMenuItemsDataSource.addListener(mDataSourceHandler);
        }
        // The preloaders are resumed here and suspended in onPause, in step with the listener.
        if (mMenuItemsDataPreloader != null) {
            mMenuItemsDataPreloader.resume();
        }
        if (mPairingsDataPreloader != null) {
            mPairingsDataPreloader.resume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMenuItemsDataSource != null) {
            mMenuItemsDataSource.removeListener(mDataSourceHandler);
        }
        if (mMenuItemsDataPreloader != null) {
            mMenuItemsDataPreloader.suspend();
        }
        if (mPairingsDataPreloader != null) {
            mPairingsDataPreloader.suspend();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With no adapter (empty message shown or no data yet) nothing is saved, and a restored
        // screen starts with chosen id 0.
        if (mMenuItemsAdapter != null) {
            outState.putInt(KEY_CHOSEN_ITEM_ID, mMenuItemsAdapter.getChosenItemId());
        }
    }

    public boolean hasUpsell() {
        return mUpsellType != null;
    }

    /**
     * Opens the menu items screen for the pairings group, titled with the drinks label for
     * Pairings and the food-pairings label otherwise. Does nothing when there is no upsell.
     */
    public void promptUpsell() {
        if (hasUpsell()) {
            String title = mUpsellType == UpsellTypeEnum.UpsellType.Pairings
                    ? getString(R.string.label_tab_drinks)
                    : getString(R.string.label_tab_food_pairings);
            ActivityNav.gotoMenuItems(this,
                    getRestaurant(),
                    getMenuType(),
                    mMenu,
                    mPairingsGroupId,
                    mUpsellType,
                    title);
        }
    }

    public Menu getMenu() {
        return mMenu;
    }

    @Override
    protected void onOrderItemAdded(OrderMenuItem orderItem, Restaurant restaurant, int selectedMode) {
        super.onOrderItemAdded(orderItem, restaurant, selectedMode);
        // In a suggestion list, adding one item closes the list.
        if (getIntent().hasExtra("pairingsGroupId")) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        return true;
    }

    public void showMenuItems() {
        if (mMenuItems == null) {
            return;
        }

        // prefer to show items with ok first
        Collections.sort(mMenuItems, COMPARATOR_BY_OK);
        mFilteredMenuItems.clear();
        // With the dietary filter on, only the items RestaurantUtils accepts as OK are shown.
        if (getAppPreferences().isDietaryFilterOn()) {
            mFilteredMenuItems.addAll(RestaurantUtils.filterMenuItemsOnOk(mMenuItems));
        } else {
            mFilteredMenuItems.addAll(mMenuItems);
        }

        // The empty message is shown only when nothing passes the filter and the data source has
        // already retrieved its data, or there is no group. While a data source is still loading,
        // an adapter is built on the empty list instead.
        if (mFilteredMenuItems.isEmpty() &&
                ((mMenuItemsDataSource != null &&
                        mMenuItemsDataSource.getState().isDataRetrieved()) ||
                        mMenuGroup == null)) {
            mListView.setAdapter(createEmptyAdapter());
            // Dropping the adapter makes the next non-empty result build a new one.
            mMenuItemsAdapter = null;
        } else if (mMenuItemsAdapter == null) {
            // Built once and set on the list; later calls update it with the refiltered list and
            // the current preloader.
            mMenuItemsAdapter = new MenuItemsListAdapter(
                    this, getRestaurant(), getMenuType(), mFilteredMenuItems, mChosenItemId, mMenuItemsDataPreloader, new MenuItemActionListener() {
                @Override
                public void onAddClick(final MenuItem menuItem, final int quantity, View addView) {

                    // Cached details supply the item's options when they have any, and the list
                    // item is then added directly. Without cached details, the details are fetched
                    // behind a progress dialog.
                    MenuItemDetails item = loadMenuItemFromCache(menuItem.getId());
                    if (item != null) {
                        if (item.getOptions() != null) {
                            menuItem.setOptions(item.getOptions());
                            addToOrder(menuItem, quantity, addView);
                        } else {
                            addToOrder(menuItem, quantity, addView);
                        }
                    } else {
                        Utils.showProgressDialog(MenuItemsActivity.this, getAccentColor());
                        getRestaurantManager().loadMenuItemDetails(getRestaurant(), menuItem.getId(),
                                new ResponseHandler<MenuItemDetails>() {
                                    @Override
                                    protected void onSuccess(RequestContext context, MenuItemDetails menuItem) {
                                        Utils.hideProgressDialog(MenuItemsActivity.this);
                                        // This menuItem is the fetched details object, which hides
                                        // the outer one; it is cached and then added to the order.
                                        menuItem.setMenuGroupMenuId(mMenuGroup.getId());
                                        //add it to cache
                                        storeMenuItemInCacheAsync(menuItem);
                                        addToOrder(menuItem, quantity, addView);
                                    }

                                    @Override
                                    protected void onError(RequestContext context, ResponseError error) {
                                        Utils.hideProgressDialog(MenuItemsActivity.this);
                                        // On error the original list item is added without fetched
                                        // details, so the add still takes place.
                                        addToOrder(menuItem, quantity, addView);
                                    }
                                });
                    }
                }

                @Override
                public void onItemClick(MenuItem menuItem) {
                }

                // The tapped image is shared with the detail screen as "tNameHolder", plus the
                // status bar background if present. Without an image, options stay null and the
                // detail screen opens without a transition.
                @Override
                public void onItemClick(MenuItem menuItem,View image) {
                    View detailes = image;
                    ActivityOptionsCompat options = null;
                    menuItem.setMenuGroupMenuId(mMenuGroup.getId());
                    if (detailes != null) {
                        List<Pair<View, String>> pairs = new ArrayList<>();
                        // Pair.create gives a new pair, so whenever an image is given the list
                        // holds at least that entry and transition options are built.
                        Pair pairOne = Pair.create(detailes, "tNameHolder");
                        // status bar transition animation
                        View statusBar = findViewById(android.R.id.statusBarBackground);
                        if (pairOne != null) {
                            pairs.add(pairOne);
                        }
                        if (statusBar != null) {
                            pairs.add(Pair.create(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME));
                        }
                        if (pairs != null && pairs.size() > 0) {
                            options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                    MenuItemsActivity.this,
                                    pairs.toArray(new Pair[pairs.size()]));

                            ActivityNav.gotoMenuItemDetailV2(MenuItemsActivity.this, (Menu) getIntent().getParcelableExtra("menu"), menuItem.getId(), getRestaurant(), getMenuType(), isBrowseOnly(), menuItem.hasDiscount(), menuItem, options);
                        } else {
                            ActivityNav.gotoMenuItemDetailV2(MenuItemsActivity.this, (Menu) getIntent().getParcelableExtra("menu"), menuItem.getId(), getRestaurant(), getMenuType(), isBrowseOnly(), menuItem.hasDiscount(), menuItem, options);
                        }
                    } else {
                        ActivityNav.gotoMenuItemDetailV2(MenuItemsActivity.this, (Menu) getIntent().getParcelableExtra("menu"), menuItem.getId(), getRestaurant(), getMenuType(), isBrowseOnly(), menuItem.hasDiscount(), menuItem, options);
                    }

                }


            });
            mListView.setAdapter(mMenuItemsAdapter);
        } else {
            // The preloader may have been created since the adapter was built, so it is passed
            // again together with the list.
            mMenuItemsAdapter.update(mFilteredMenuItems, mMenuItemsDataPreloader);
        }
    }

    @Override
    protected void onDietaryFilterChanged() {
        super.onDietaryFilterChanged();
        // The list is cleared first. With a group and a data source, the data source reloads and
        // onDataUpdated re-filters. Otherwise, the local list is re-filtered directly.
        mListView.setAdapter(createEmptyAdapter());
        mMenuItemsAdapter = null;
        if (mMenuGroup != null) {
            if (mMenuItemsDataSource != null) {
                // The data source is cleared before reloading so stale items are not shown again;
                // the new data comes back through onDataUpdated.
                mMenuItemsDataSource.clear();
                mMenuItemsDataSource.reloadData(false, true);
            } else if (mMenuItems != null) {
                showMenuItems();
            }

        } else if (mMenuItems != null) {
            showMenuItems();
        }
    }

    /**
     * Adapter with one null item, so the list shows a single message row. The message says the
     * menu is empty when nothing loaded, or else that no items fit the profile, with the category
     * name passed in twice.
     */
    private ArrayAdapter<MenuItem> createEmptyAdapter() {
        return new ArrayAdapter<MenuItem>(
                this, 0, 0,
                Collections.singletonList((MenuItem) null)) {

            // The padding sizes are worked out in pixels once per adapter, not on every getView
            // call.
            private int m8dp = Utils.dpToPx(getBaseContext(), 8);
            private int m18dp = Utils.dpToPx(getBaseContext(), 18);

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new view is built on each call and convertView is ignored, which is enough for
                // the single row.
                TextView txtView = new com.lorlalin.core.ui.widgets.TextView(getContext());
                txtView.setTextAppearance(getContext(), R.style.TextStyle_Gothem_Bold_Gray);
                txtView.setPadding(m8dp, m18dp, m8dp, m8dp);
                txtView.setGravity(Gravity.CENTER);
                txtView.setTextColor(getResources().getColor(R.color.gray));
                if (mMenuItems == null || mMenuItems.isEmpty()) {
                    txtView.setText(getString(R.string.label_empty_menu));
                } else {
                    String categoryName = getIntent().getStringExtra("menuGroupName");
                    txtView.setText(String.format(getString(R.string.label_no_items_fit_your_profile), categoryName, categoryName));
                }
                return txtView;
            }
        };
    }

    @Override
    public String getTrackableName() {
        // Fixed name under which this screen is tracked.
        return "MenuItems";
    }
    /**
     * Left empty; the toolbar is styled in initToolbar instead.
     */
    @Override
    protected void setActionBarStyle() {
    }

    /**
     * Must run after setContentView, since every view is looked up in the inflated layout. The
     * back area closes the screen.
     */
    private void initToolbar() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        toolBar.setBackgroundColor(getPrimaryColor());
        ImageView mOrderIcon = (ImageView) findViewById(R.id.order_icon_detailes);
        ImageView mLogoImg = (ImageView) findViewById(R.id.logo_icon_left);
        ImageView mBrandIcon = (ImageView) findViewById(R.id.brand_icon_detailes);
        RippleView ripple = (RippleView) findViewById(R.id.ripple);
        mTitleView = (TextView) findViewById(R.id.restaurant_name_title);
        mTitleView.setTypeface(FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT));
        mTitleView.setText(getTitle());
        RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Once the ripple finishes, the order is shown for the current menu type.
        if (mOrderIcon != null) {
            ripple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    showOrder(getMenuType(), false,false);
                }
            });
        }
        // In-restaurant ordering with a dine-in or no menu type shows the checked-in icon.
        // Otherwise the brand's shopping bag image, when it has one, replaces the order icon.
        if (getRestaurant().getPreferences().getInRestaurantOrderFlag() && (getMenuType()== MENU_TYPE_DINE_IN || getMenuType()== MENU_TYPE_NONE)) {
            mOrderIcon.setVisibility(View.VISIBLE);
            mOrderIcon.setImageResource(R.drawable.checked_in_right_icon);
        }else {


            String mShoppingCart = getRestaurant().getCompanyBrand().getShoppingBagImageLink();
            // The link is turned into its 2x image path first, and the null and empty check is
            // made on that result.
            mShoppingCart = ImageUtils.getImage2XFullPath(MenuItemsActivity.this,
                    mShoppingCart);
            if (mShoppingCart != null && !mShoppingCart.isEmpty()) {
                mBrandIcon.setVisibility(View.VISIBLE);
                mOrderIcon.setVisibility(View.GONE);
                Picasso.with(MenuItemsActivity.this).load(mShoppingCart).fit().into(mBrandIcon);
            }else {
                mOrderIcon.setVisibility(View.VISIBLE);
            }
        }
        // The brand logo is shown only when a link exists; otherwise its view is hidden.
        String imageLogoLink = getRestaurant().getCompanyBrand().getLogoImageLink();
        if (imageLogoLink != null && !imageLogoLink.isEmpty()) {
            imageLogoLink = ImageUtils.getImage2XFullPath(MenuItemsActivity.this,
                    imageLogoLink);
            mLogoImg.setVisibility(View.VISIBLE);
            Picasso.with(MenuItemsActivity.this).load(imageLogoLink).fit().into(mLogoImg);
        }else {
            mLogoImg.setVisibility(View.GONE);
        }

        // The toolbar becomes the support action bar only after all of its views are set up.
        setSupportActionBar(toolBar);
    }
    @Override
    public void setTitle(CharSequence title) {
        if (null != mTitleView){
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(title);
        }else{
            super.setTitle(title);
        }
    }
    /**
     * Puts OK-badged items before the rest. Two items that both have, or both lack, the badge
     * compare as 0.
     */
    private Comparator<MenuItem> COMPARATOR_BY_OK = new Comparator<MenuItem>() {
        @Override
        public int compare(MenuItem lhs, MenuItem rhs) {
            int result = 0;
            if (RestaurantUtils.hasOk(lhs.getBadges()) && !RestaurantUtils.hasOk(rhs.getBadges())) {
                result = -1;
            } else if (!RestaurantUtils.hasOk(lhs.getBadges()) && RestaurantUtils.hasOk(rhs.getBadges())) {
                result = 1;
            }
            return result;
        }
    };

    /**
     * Each update copies the data array into a new list. The first non-empty update creates the
     * items preloader and later ones hand it the new items, then the list is redrawn. An empty
     * update still calls showMenuItems, which can show the empty message.
     */
    private final DataSourceHandlerV2<MenuItem[]> mDataSourceHandler =
            new DataSourceHandlerV2<MenuItem[]>(this) {
                @Override
                public void onDataUpdated(DataSourceV2<MenuItem[]> dataSource) {
                    mMenuItems = new ArrayList<>(Arrays.asList(dataSource.getData()));
                    if (!mMenuItems.isEmpty()) {
                        if (mMenuItemsDataPreloader == null) {
                            mMenuItemsDataPreloader = new MenuItemsDataPreloader(mTacitApp, getRestaurant(), (Menu) getIntent().getParcelableExtra("menu"), mMenuItems);
                        } else {
                            mMenuItemsDataPreloader.preloadItems(mMenuItems);
                        }
                    }
                    showMenuItems();
                }

                @Override
                public boolean finishOnCancel() {
                    return true;
                }

                @Override
                public boolean finishOnError() {
                    return true;
                }
            };
}
