/*
 * Shows one menu item's details screen: a header picture, name, price line and tabbed list of
 * description, drinks, sides, food pairings and nutrition, plus a bottom button that adds, updates
 * or removes the item in the current order. onCreate shows whatever item data arrived in the
 * intent or cache, then loadMenuItemDetails fetches full details, and showMenuItemDetails rebuilds
 * tabs, button and adapter from them. mMenuItem and mOrderItem are the shared state that every
 * refresh path (invalidate, tab changes, order callbacks, activity results) pushes into the
 * adapter. The enter transition is postponed in onCreate and must be restarted on every
 * image-loading path, or the screen stays blank.
 */
package com.lorlalin.core.activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.lorlalin.core.R;
import com.lorlalin.core.adapters.MenuItemDetailAdapter;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuEntry;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.OrderType;
import com.lorlalin.core.api.model.Price;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.OrderHolder;
import com.lorlalin.core.fragments.dialogs.OrderTypePickerFragment;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.ui.CustomTypefaceSpan;
import com.lorlalin.core.ui.FontFactory;
import com.lorlalin.core.ui.ripple.RippleView;
import com.lorlalin.core.ui.widgets.PullToZoomListViewEx;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.RestaurantUtils;
import com.lorlalin.core.utils.StyleUtils;
import com.lorlalin.core.utils.Utils;

import java.util.List;
import java.util.UUID;

/**
 * Acts as the OrderHolder for its adapter, the listener for tab changes and the bottom button, and
 * the callback target for the order type picker.
 */
public class MenuItemDetailActivity extends BaseRestaurantActivity implements TabHost.OnTabChangeListener, OrderHolder,
        OrderTypePickerFragment.Callback, View.OnClickListener {
    private static final String TAG = MenuItemDetailActivity.class.getSimpleName();
    /**
     * Bundle keys for the state kept across recreation: the edited order item and the pending
     * camera output URI.
     */
    private static final String KEY_ORDER_ITEM = "ORDER_ITEM";
    private static final String KEY_PHOTO_URI = "PHOTO_URI";
    /**
     * Required id from the "menuItemSummaryId" extra; -1 means absent and onCreate throws.
     */
    private int mMenuItemId;
    /**
     * Full details from the server; stays null until loadMenuItemDetails succeeds, and
     * isOrderDisabled treats null as disabled.
     */
    private MenuItemDetails mMenuItem;
    /**
     * Group id taken from the "menuItem" extra; stays 0 when the item came from cache, and is
     * copied onto the loaded details.
     */
    private int mMenuItemGroupId;
    private TabHost mTabHost;
    private ImageView mMainPicIv;
    private TextView mNameTv;
    private TextView mPriceTv;
    /**
     * True when the screen was opened with an existing "orderItem" extra, switching the button and
     * addToOrder into update mode.
     */
    private boolean mOrderUpdate;
    private MenuItemDetailAdapter mAdapter;
    private ImageView mCameraImg;
    /**
     * Content URI created before launching the camera; held so the result handler can share or
     * delete it.
     */
    private Uri mPhotoUri;
    /**
     * Order line being built or edited; created lazily by getOrderItem with quantity 1.
     */
    private OrderMenuItem mOrderItem;


    private Button mAddToOrderLayout;
    /**
     * Set from the "forUpdate" and "forRemove" extras; they pick the yellow changed banner or the
     * red expired banner, and a removed item turns the button into a remove action.
     */
    private boolean mIsUpdatedItem;
    private boolean mIsRemovedItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);
        mMainPicIv = (ImageView) findViewById(R.id.dish);
        mNameTv = (TextView) findViewById(R.id.menu_item_name);
        Intent intent = getIntent();
        // -1 is the sentinel for a missing extra, so a real id of -1 would also be rejected.
        mMenuItemId = intent.getIntExtra("menuItemSummaryId", -1);
        if (mMenuItemId == -1) {
            throw new IllegalArgumentException(getString(R.string.msg_exception_menuitimid_extra_is_required));
        }
        // getExtras cannot be null here, because a missing bundle would already have made the id
        // -1 and thrown above.
        MenuItem menuItemBundle = intent.getExtras().getParcelable("menuItem");
        // Postponed before any image is set; each branch below must eventually start the
        // transition again, either directly or through scheduleStartPostponedTransition.
        supportPostponeEnterTransition();
        // try to load MenuItem from cache
        if (menuItemBundle == null) {
            // Without a passed item, the cached copy is used only for the header picture and name;
            // mMenuItemGroupId keeps its default 0.
            menuItemBundle = loadMenuItemFromCache(mMenuItemId);
        } else {
            mMenuItemGroupId = menuItemBundle.getMenuGroupMenuId();
        }

        // Returns "" rather than null when there is no item or no picture, so the empty check
        // below picks the placeholder path.
        final String url = getImageUrl(menuItemBundle);
        if (url.isEmpty()) {
            mMainPicIv.setImageResource(R.drawable.blurry_detail);
            // The placeholder is local, so the transition can start on the next pre-draw without
            // waiting for a load.
            scheduleStartPostponedTransition(mMainPicIv);
        } else {
            showMainPic(url, mMainPicIv);
        }

        if (menuItemBundle != null) {
            mNameTv.setText(menuItemBundle.getName());
        }

        mIsUpdatedItem = intent.getBooleanExtra("forUpdate", false);
        mIsRemovedItem = intent.getBooleanExtra("forRemove", false);
        Log.e(TAG, "onCreate: supportPostponeEnterTransition");

        mAddToOrderLayout = (Button) findViewById(R.id.floating_layout);
        StyleUtils.setStyleToBottomButtons(this, mAddToOrderLayout, getRestaurant());
        // mOrderUpdate is fixed from the intent extra before a saved instance state may replace
        // mOrderItem, so a recreated screen keeps its original add or update mode.
        mOrderItem = getIntent().getParcelableExtra("orderItem");
        mOrderUpdate = mOrderItem != null;

        if (savedInstanceState != null) {
            mOrderItem = savedInstanceState.getParcelable(KEY_ORDER_ITEM);
            mPhotoUri = savedInstanceState.getParcelable(KEY_PHOTO_URI);
        }
        // Toolbar and list are built before the details exist, so the adapter starts without a
        // menu item.
        initToolbar();
        init();

        if (mMenuItem != null) {

            showMenuItemDetails();
            boolean hasDiscount = getIntent().getBooleanExtra("HAS_DISCOUNT", false);
            if (hasDiscount) {
                mMenuItem.setHasDiscount(true);
            }

        } else {
            // In this branch mMenuItem is null, so the load always shows progress and reports
            // errors.
            loadMenuItemDetails(mMenuItem == null);
        }
    }

    /**
     * Reloads the header from the full details; the caller chooses whether to postpone the
     * transition again, and both branches start it again when it was postponed.
     */
    private void setMainPic(boolean isPostponeTransition) {
        if (isPostponeTransition)
            supportPostponeEnterTransition();

        String imgUrl = formatImageUrl();

        if (imgUrl != null) {
            showMainPic(imgUrl, mMainPicIv, R.drawable.blurry_detail, isPostponeTransition);
        } else {
            if (isPostponeTransition)
                scheduleStartPostponedTransition(mMainPicIv);
            mMainPicIv.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.blurry_detail));
        }
    }

    @Override
    public boolean isBrowseOnly() {
        // Adds removed items to the parent's browse-only rule, which also makes isOrderDisabled
        // true for them.
        return super.isBrowseOnly() || mIsRemovedItem;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mPhotoUri must survive recreation while the camera app is in front, or the result
        // handler could neither share nor delete the inserted row.
        outState.putParcelable(KEY_ORDER_ITEM, mOrderItem);
        outState.putParcelable(KEY_PHOTO_URI, mPhotoUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void addToOrder(Restaurant restaurant, int menuType, PendingOrderItem pendingOrderItem) {
        // Refreshes the adapter before handing the pending item to the parent's add flow.
        invalidate();
        super.addToOrder(restaurant, menuType, pendingOrderItem);
    }

    private void invalidate() {
        // Skipped until init has built the adapter; calls made earlier in onCreate are safe.
        if (mAdapter != null)
            mAdapter.update(getRestaurant(), getMenuType(), mMenuItem, getOrderItem(), isOrderDisabled(), mOrderUpdate);
    }

    @Override
    protected void onAddToOrderAnimationStarted(PendingOrderItem pendingOrderItem, Restaurant restaurant, int menuType) {
        // Adopts the pending order line only when it belongs to the item shown here, so adding a
        // pairing from a tab does not replace this screen's order line.
        if (pendingOrderItem.getOrderItem() != null && Utils.compare(pendingOrderItem.getMenuItem(), mMenuItem)) {
            setOrderItem(pendingOrderItem.getOrderItem());
        }
        invalidate();
        super.onAddToOrderAnimationStarted(pendingOrderItem, restaurant, menuType);
    }

    @Override
    protected void setActionBarStyle() {
        if (getSupportActionBar() != null) {
            // Calls the parent's setTitle directly, because this class's own setTitle ignores
            // every title; the toolbar shows logos instead of text.
            super.setTitle("");
        }
    }

    private void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // Transparent bar so the zooming header picture shows through behind the toolbar.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        PullToZoomListViewEx list = (PullToZoomListViewEx) findViewById(R.id.listview);

        // Zoom header is full display width and half display height; e.g. a 1080x1920 display
        // gives a 1080x960 header.
        AbsListView.LayoutParams listViewZoomHeaderParams = new AbsListView.LayoutParams(
                Utils.getDisplayWidth(this),
                Utils.getDisplayHeight(this) / 2);
        list.setHeaderLayoutParams(listViewZoomHeaderParams);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup must run before tabs are added, which initTabHost does later once details arrive.
        mTabHost.setup();

        boolean isDisplayPriceLevelFirst = getRestaurant().getDisplayPriceOptionsFirst(getMenuType());
        int accentColor = Utils.getAccentColor(this, getRestaurant());
        // While details are missing, the order item is passed as null instead of calling
        // getOrderItem, which would otherwise cache an OrderMenuItem built around a null menu
        // item.
        mAdapter = new MenuItemDetailAdapter(this, getRestaurant(), getMenuType(), mMenuItem,
                mMenuItem == null ? null : getOrderItem(), isOrderDisabled(), mOrderUpdate, isDisplayPriceLevelFirst, accentColor, new MenuItemDetailAdapter.MenuItemListener() {
            @Override
            public void onAddClick(MenuItem menuItem, View v) {
                addToOrder(menuItem, null, v);
            }

            @Override
            public void onItemClick(MenuItem menuItem) {
                // Tapping a list entry (such as a pairing) opens another detail screen for that
                // item, passing on this screen's menu extra, restaurant, menu type, disabled state
                // and the item's discount flag.
                ActivityNav.gotoMenuItemDetail(MenuItemDetailActivity.this, (Menu) getIntent().getParcelableExtra("menu"), menuItem.getId(), getRestaurant(),
                        getMenuType(), isOrderDisabled(), menuItem.hasDiscount());
            }
        }, mTabHost);


        list.setAdapter(mAdapter);

        mPriceTv = (TextView) findViewById(R.id.menu_item_price);
        mCameraImg = (ImageView) findViewById(R.id.camera);
        mCameraImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Returns true with nothing inflated, so the toolbar gets no option items.
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from another screen, the tabs, button, prices and adapter are rebuilt from
        // the loaded details, picking up order changes made there.
        if (mMenuItem != null)
            showMenuItemDetails();
    }


    /**
     * Fetches full details for mMenuItemId; the success path is the only place mMenuItem is set,
     * and it finishes by calling showMenuItemDetails.
     */
    private void loadMenuItemDetails(final boolean showProgress) {
        getRestaurantManager().loadMenuItemDetails(getRestaurant(), mMenuItemId,
                new RequestStateHandler<MenuItemDetails>(this, showProgress) {
                    @Override
                    protected void onSuccess(MenuItemDetails result) {
                        MenuEntry menuEntry = getIntent().getParcelableExtra("menu");
                        if (menuEntry != null) {
                            // The menu entry from the intent is attached to the server result when
                            // present.
                            result.setMenuEntry(menuEntry);
                        }

                        mMenuItem = result;
                        // Carries the group id from the passed item, or 0 when the item came from
                        // cache.
                        mMenuItem.setMenuGroupMenuId(mMenuItemGroupId);
                        // Stores the fresh details so later screens can use the cached copy
                        // without this request.
                        storeMenuItemInCacheAsync(mMenuItem);
                        boolean hasDiscount = getIntent().getBooleanExtra("HAS_DISCOUNT", false);
                        // The discount flag is only ever turned on here; a false extra leaves the
                        // server's value unchanged.
                        if (hasDiscount) {
                            mMenuItem.setHasDiscount(true);
                        }
                        showMenuItemDetails();
                    }

                    @Override
                    protected void onError(@Nullable RequestContext rCtx, @NonNull ResponseError error) {
                        // Without progress, failures are passed over quietly instead of going to
                        // the handler's default error handling.
                        if (showProgress)
                            super.onError(rCtx, error);
                    }

                    @Override
                    public boolean finishOnCancel() {
                        return true;
                    }

                    @Override
                    public boolean finishOnError() {
                        return true;
                    }
                });
    }


    @Override
    public OrderMenuItem getOrderItem() {
        if (mOrderItem == null) {
            // Quantity 1 is the default for a new line; the instance is kept so later edits and
            // the adapter share it.
            mOrderItem = new OrderMenuItem(mMenuItem, 1);
        }
        return mOrderItem;
    }

    @Override
    public void setOrderItem(OrderMenuItem orderItem) {
        mOrderItem = orderItem;
        // Each new order line is pushed straight into the adapter so the list reflects it.
        invalidate();
    }

    @Override
    public void onClick(View v) {
        // Only the bottom button is registered with this listener, so every click means add,
        // update or remove.
        addToOrder();
    }

    private void prepareAddToOrderButton() {
        // Removed items are browse only, so isOrderDisabled is true for them; the extra check
        // keeps their remove button visible.
        if (isOrderDisabled() && !mIsRemovedItem) {

            mAddToOrderLayout.setVisibility(View.GONE);
        } else {
            mAddToOrderLayout.setVisibility(View.VISIBLE);
            mAddToOrderLayout.setOnClickListener(this);
            if (mOrderUpdate) {
                if (mIsRemovedItem) {
                    mAddToOrderLayout.setText(getResources().getString(R.string.dialog_remove_btn));
                } else if (!(mMenuItem.getPrices().size() > 1 || mMenuItem.getOptions().size() > 0 || mMenuItem.isCustomizable() || getOrderManager().supportsMembershipPayments(getRestaurant(), getMenuType()))) {
                    mAddToOrderLayout.setVisibility(View.GONE);
                } else {
                    mAddToOrderLayout.setVisibility(View.VISIBLE);
                    mAddToOrderLayout.setText(getString(R.string.label_btn_add_update));
                }
            }

            // The button ends up hidden on the sides, drinks and food pairings tabs, since those
            // lists carry their own add actions through the adapter; the current tag is never null
            // here because the description tab is always added.
            if (mAddToOrderLayout.getVisibility() == View.VISIBLE && (mTabHost.getCurrentTabTag().equals(getString(R.string.label_tab_sides)) || mTabHost.getCurrentTabTag().equals(getString(R.string.label_tab_drinks))) ||
                    mTabHost.getCurrentTabTag().equals(getString(R.string.label_tab_food_pairings))) {
                mAddToOrderLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuild order matters: tabs first, since prepareAddToOrderButton reads the current tab tag,
     * then the button, the price line and finally the adapter.
     */
    private void showMenuItemDetails() {
        mNameTv.setText(mMenuItem.getName());
        if (mIsUpdatedItem) {
            // Changed items show the yellow icon with a formatted name message; removed items show
            // the red icon with the name, restaurant and menu type.
            findLinearLayout(R.id.alert_dialog_item_has_been_changed).setVisibility(View.VISIBLE);
            findLinearLayout(R.id.alert_dialog_item_has_been_changed).findViewById(R.id.alert_icon_yellow).setVisibility(View.VISIBLE);
            findTextView(R.id.alert_text).setText(String.format(getString(R.string.dialog_item_has_been_changed), mMenuItem.getName()));
        } else if (mIsRemovedItem) {
            findLinearLayout(R.id.alert_dialog_item_has_been_changed).setVisibility(View.VISIBLE);
            findLinearLayout(R.id.alert_dialog_item_has_been_changed).findViewById(R.id.alert_icon_red).setVisibility(View.VISIBLE);
            String expiredText = getString(R.string.dialog_item_expired, mMenuItem.getName(), getRestaurant().getName(), Utils.formatMenuType(this, getMenuType()));
            findTextView(R.id.alert_text).setText(expiredText);

        } else {
            findLinearLayout(R.id.alert_dialog_item_has_been_changed).setVisibility(View.GONE);
        }

        initTabHost();
        prepareAddToOrderButton();

        List<Price> prices = mMenuItem.getPrices();
        // With one price getMaxPrice returns it and getMinPrice returns null, so only one size and
        // amount are shown.
        Price maxPrice = getMaxPrice(prices);
        Price minPrice = getMinPrice(prices);

        if (prices != null && !prices.isEmpty()) {
            StringBuilder priceString = new StringBuilder();
            if (maxPrice != null) {
                // Prices with sizes Large 6.00 and Small 4.50 give "Large <6.00> / Small <4.50>",
                // formatted by Utils.formatShortPrice; equal amounts show only the first highest
                // price.
                priceString.append(maxPrice.getSize() + " " + Utils.formatShortPrice(maxPrice.getAmount()));
            }

            if (minPrice != null) {
                if (maxPrice != null) {
                    if (minPrice.getAmount() != maxPrice.getAmount()) {
                        priceString.append(" / ");
                        priceString.append(minPrice.getSize() + " " + Utils.formatShortPrice(minPrice.getAmount()));
                    }
                } else {
                    priceString.append(" / ");
                    priceString.append(minPrice.getSize() + " " + Utils.formatShortPrice(minPrice.getAmount()));
                }
            }
            if (priceString.length() > 0)
                priceString.substring(0, priceString.length() - 1);
            String caloriesString = Utils.getCalories(getRestaurant(), mMenuItem);
            // Calories text from Utils.getCalories is appended after the price text with no
            // separator added here.
            mPriceTv.setText(priceString.toString() +caloriesString );
        }

        mAdapter.update(getRestaurant(), getMenuType(), mMenuItem, getOrderItem(), isOrderDisabled(), mOrderUpdate);
    }

    @Nullable
    private String formatImageUrl() {
        String imgUrl = null;
        final String ytVideoId = mMenuItem.getYouTubeVideoId();
        if (!TextUtils.isEmpty(ytVideoId)) {
            imgUrl = Utils.getYouTubeVideoThumbnail(ytVideoId);
        } else if (mMenuItem.getDigitalAssets() != null && mMenuItem.getDigitalAssets().size() > 0) {
            imgUrl = ImageUtils.getImageD2XFullPath(this, mMenuItem.getDigitalAssets().get(0));
        }
        return imgUrl;
    }

    @NonNull
    private String getImageUrl(MenuItem item) {
        String imgUrl = "";
        if (item != null) {
            final String ytVideoId = item.getYouTubeVideoId();
            if (!TextUtils.isEmpty(ytVideoId)) {
                imgUrl = Utils.getYouTubeVideoThumbnail(ytVideoId);
            } else if (item.getDigitalAssets() != null && item.getDigitalAssets().size() > 0) {
                imgUrl = ImageUtils.getImageD2XFullPath(this, item.getDigitalAssets().get(0));
            }
        }
        return imgUrl;

    }

    private void showMainPic(final String url, final ImageView imageView) {

        // First pass reads only Picasso's disk cache (NetworkPolicy.OFFLINE), so a cached picture
        // is in place before the transition starts.
        Picasso.with(MenuItemDetailActivity.this).load(url).fit().centerCrop().networkPolicy(NetworkPolicy.OFFLINE).into(imageView,
                new Callback() {
                    @Override
                    public void onSuccess() {
                        scheduleStartPostponedTransition(imageView);
                    }

                    @Override
                    public void onError() {
                        // On a cache miss the transition starts right away instead of waiting for
                        // the network; the placeholder shows while a high-priority network load
                        // fills the view.
                        supportStartPostponedEnterTransition();
                        // Not in the offline cache, load it normally
                        Picasso.with(MenuItemDetailActivity.this).load(url)
                                .fit().placeholder(R.drawable.blurry_detail).
                                centerCrop().priority(Picasso.Priority.HIGH).into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        });
                    }
                });
    }

    /**
     * Variant used by setMainPic: the transition is restarted only when the caller postponed it,
     * and is restarted on success and failure alike so it never stays postponed.
     */
    private void showMainPic(final String url, final ImageView imageView, final int errorPic, final boolean isPostponeTransition) {
        Picasso.with(MenuItemDetailActivity.this).load(url).fit().centerCrop().networkPolicy(NetworkPolicy.OFFLINE).into(imageView,
                new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.e(TAG, "showMainPic onSuccess: scheduleStartPostponedTransition");
                        if (isPostponeTransition)
                            scheduleStartPostponedTransition(imageView);
                    }

                    @Override
                    public void onError() {

                        // Network retry with errorPic shown as placeholder; MemoryPolicy.NO_CACHE
                        // skips Picasso's memory cache for this load.
                        Picasso.with(MenuItemDetailActivity.this).load(url).fit().placeholder(errorPic).
                                centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE).into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                Log.e(TAG, "showMainPic onSuccess: supportStartPostponedEnterTransition");
                                if (isPostponeTransition)
                                    scheduleStartPostponedTransition(imageView);
                            }

                            @Override
                            public void onError() {
                                Log.e(TAG, "showMainPic onError: supportStartPostponedEnterTransition");
                                if (isPostponeTransition)
                                    scheduleStartPostponedTransition(imageView);
                            }
                        });
                    }
                });
    }

    /**
     * Waits for the next pre-draw so the shared element has been laid out with its image before
     * the enter transition runs.
     */
    private void scheduleStartPostponedTransition(final View sharedElement) {
        sharedElement.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed first so the transition is started only once, even though
                        // pre-draw fires on every frame.
                        sharedElement.getViewTreeObserver().removeOnPreDrawListener(this);
                        Log.e(TAG, "scheduleStartPostponedTransition onPreDraw: supportStartPostponedEnterTransition");
                        supportStartPostponedEnterTransition();
                        // Returning true lets the pending frame draw as normal.
                        return true;
                    }
                });
    }

    /**
     * Linear scan for the lowest amount; returns null for a null, empty or one-element list, so a
     * single price is never shown twice.
     */
    public Price getMinPrice(List<Price> prices) {
        Price minPrice = null;
        if (prices != null && !prices.isEmpty()) {
            if (prices.size() == 1) {
                return null;
            }
            // On ties the earlier entry is kept, because only a strictly lower amount replaces it.
            minPrice = prices.get(0);
            for (int i = 1; i < prices.size(); i++) {
                if (prices.get(i).getAmount() < minPrice.getAmount()) {
                    minPrice = prices.get(i);
                }
            }
        }
        return minPrice;

    }

    /**
     * Linear scan for the highest amount; a one-element list returns that entry, a null or empty
     * list returns null, and ties keep the earlier entry.
     */
    public Price getMaxPrice(List<Price> prices) {
        Price maxPrice = null;
        if (prices != null && !prices.isEmpty()) {
            if (prices.size() == 1) {
                return prices.get(0);
            }
            maxPrice = prices.get(0);
            for (int i = 1; i < prices.size(); i++) {
                if (prices.get(i).getAmount() > maxPrice.getAmount()) {
                    maxPrice = prices.get(i);
                }
            }

        }
        return maxPrice;

    }

    /**
     * Three modes: a removed item is taken out of the order by external id, an existing line is
     * updated (or its options reopened) and a new line goes through the parent's add flow.
     */
    public void addToOrder() {
        OrderServiceManager orderManager = getOrderManager();
        OrderMenuItem orderItem = getOrderItem();
        Restaurant restaurant = getRestaurant();
        int menuType = getMenuType();
        if (mIsRemovedItem) {
            orderManager.removeOrderItem(restaurant, menuType, orderItem.getExternalId());
            finish();
        } else if (mOrderUpdate) {
            // Reopen options when the order manager requires choosing them again
            MenuItem mi = orderItem.getMenuItem();
            // Options are reopened only when the line still has a menu item and the order manager
            // asks for a choice; the options screen's result comes back through
            // REQUEST_CODE_CHOOSE_OPTION, which calls this method again.
            if (mi != null && orderManager.needChooseOptions(restaurant, menuType, orderItem, mi)) {
                // Open options
                if (mKioskMode) {
                    // mKioskMode selects gotoMenuItemOptions; otherwise gotoMenuItemOptions2 is
                    // used, and both pass the current order line for editing.
                    ActivityNav.gotoMenuItemOptions(MenuItemDetailActivity.this, REQUEST_CODE_CHOOSE_OPTION, restaurant, menuType, mi, null, null, orderItem,
                            0);
                } else {
                    ActivityNav.gotoMenuItemOptions2(MenuItemDetailActivity.this, REQUEST_CODE_CHOOSE_OPTION, restaurant, menuType, mi, null, null, orderItem, false);
                }

            } else {
                orderManager.updateOrderItemOrOption(orderItem, restaurant, menuType);
                finish();
            }
        } else {
            // New lines go to the parent with the bottom button as the source view;
            // onOrderItemAdded later closes this screen.
            super.addToOrder(mMenuItem, orderItem, mAddToOrderLayout);
        }
    }

    /**
     * Creates an empty MediaStore image row first and hands its URI to the camera as EXTRA_OUTPUT,
     * so the photo is written there and the result handler finds it through mPhotoUri.
     */
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // A random UUID keeps each title unique across captures.
            String fName = UUID.randomUUID().toString() + ".png";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, fName);
            values.put(MediaStore.Images.Media.DESCRIPTION, "Picture captured by sample app");
            mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // Without a usable URI the camera is not launched and nothing needs cleaning up.
            if (mPhotoUri != null && !Uri.EMPTY.equals(mPhotoUri)) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure after the insert deletes the empty row, so no blank entry stays in the
            // gallery.
            if (mPhotoUri != null) {
                getContentResolver().delete(mPhotoUri, null, null);
                mPhotoUri = null;
            }
        }
    }

    @Override
    protected void onOrderItemAdded(OrderMenuItem orderItem, Restaurant restaurant, int menuType) {
        super.onOrderItemAdded(orderItem, restaurant, menuType);
        // The menu type may have been chosen during the add flow, so it is stored before the rest
        // of the screen reads it.
        setMenuType(menuType);

        if (Utils.compare(orderItem.getMenuItem(), mMenuItem)) {
            // Only a line for this same item is adopted, using its copyWithOptionDiscards copy,
            // before the screen closes.
            mOrderItem = orderItem.copyWithOptionDiscards();
            invalidate();
        }
        finish();
    }

    @Override
    public void onTabChanged(String tabId) {
        // Button visibility depends on the selected tab, and the adapter is refreshed for the
        // newly selected one.
        prepareAddToOrderButton();
        invalidate();
    }



    private boolean isOrderDisabled() {
        // Ordering is off when any holds: browse only, details not loaded, the menu type (unless
        // MENU_TYPE_NONE) is disabled, the item is browse only, or the restaurant has no available
        // order types.
        return isBrowseOnly() || mMenuItem == null || (getMenuType() != MENU_TYPE_NONE && getOrderManager().isOrderDisabled(getRestaurant(), getMenuType()))
                || getOrderManager().isMenuItemBrowseOnly(getRestaurant(), getMenuType(), mMenuItem) || getOrderManager().getAvailableOrderTypes(getRestaurant()).isEmpty();
    }

    private void initTabHost() {
        // The selected index is kept so a rebuild after onRestart stays on the same tab where
        // possible.
        int curPage = mTabHost.getCurrentTab();
        // The listener is detached while tabs are cleared and re-added, so onTabChanged does not
        // rebuild the button and adapter halfway through.
        mTabHost.setOnTabChangedListener(null);
        mTabHost.clearAllTabs();
        // Description is always added, so at least one tab exists and the index clamp below cannot
        // go negative.
        SpannableStringBuilder sDescription = new SpannableStringBuilder(getString(R.string.label_tab_description));// Description is the first tab (default)
        sDescription.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT)), 0, sDescription.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        addTab(mTabHost, mTabHost.newTabSpec(getString(R.string.label_tab_description)), sDescription);

        // Order type comes from the menu type plus the restaurant's in-restaurant order flag and
        // filters each pairing list below.
        OrderType orderType = RestaurantUtils.menuTypeToOrderType(getMenuType(), getRestaurant().getPreferences().getInRestaurantOrderFlag());

        // Cached pairing ids, used when the menu item itself has no drinks/sides/food pairings
        MenuItem mi = getRestaurantManager().loadMenuItemInCacheAsyncPairings(mMenuItemId * 1001);
        List<MenuItem> pairings = mMenuItem.filterPairingsByOrderType(orderType);
        if (pairings != null && !pairings.isEmpty()) {
            //Drinks is the second tab (default)
            SpannableStringBuilder sName = new SpannableStringBuilder(getString(R.string.label_tab_drinks));
            sName.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT)), 0, sName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            addTab(mTabHost, mTabHost.newTabSpec(getString(R.string.label_tab_drinks)), sName);
        } else if (mi != null) {
            int pairingsId = mi.getDrinkPairingsId();
            if (pairingsId != 0) {
                List<MenuItem> drinkPairings = getRestaurantManager().loadMenuItemGroupsFromCache(pairingsId);
                if (drinkPairings != null && !drinkPairings.isEmpty()) {
                    // The cached drink list is written into mMenuItem, so the adapter can show the
                    // same entries the tab was added for.
                    mMenuItem.setPairings(drinkPairings);
                    SpannableStringBuilder sName = new SpannableStringBuilder(getString(R.string.label_tab_drinks));
                    sName.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT)), 0, sName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    addTab(mTabHost, mTabHost.newTabSpec(getString(R.string.label_tab_drinks)), sName);
                }
            }
        }

        List<MenuItem> sides = mMenuItem.filterSidesByOrderType(orderType);
        if (sides != null && !sides.isEmpty()) {
            SpannableStringBuilder sSides = new SpannableStringBuilder(getString(R.string.label_tab_sides));
            sSides.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT)), 0, sSides.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            addTab(mTabHost, mTabHost.newTabSpec(getString(R.string.label_tab_sides)), sSides);
        } else {
            if (mi != null) {
                int pairingsId = mi.getSidePairingsId();
                // 0 means no side pairing group, so the cache is not queried.
                if (pairingsId != 0) {
                    List<MenuItem> sidePairings = getRestaurantManager().loadMenuItemGroupsFromCache(pairingsId);
                    if (sidePairings != null && !sidePairings.isEmpty()) {
                        mMenuItem.setSides(sidePairings);
                        SpannableStringBuilder sSides = new SpannableStringBuilder(getString(R.string.label_tab_sides));
                        sSides.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT)), 0, sSides.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        addTab(mTabHost, mTabHost.newTabSpec(getString(R.string.label_tab_sides)), sSides);
                    }
                }
            }
        }
        // Same two-step rule as drinks and sides: filtered own list first, otherwise the cached
        // group list, written back into mMenuItem.
        List<MenuItem> foodPairings = mMenuItem.filterFoodPairingsByOrderType(orderType);
        if (foodPairings != null && !foodPairings.isEmpty()) {
            SpannableStringBuilder sName = new SpannableStringBuilder(getString(R.string.label_tab_food_pairings));
            sName.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT)), 0, sName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            addTab(mTabHost, mTabHost.newTabSpec(getString(R.string.label_tab_food_pairings)), sName);
        } else if (mi != null) {
            int pairingsId = mi.getFoodPairingsId();
            if (pairingsId != 0) {
                List<MenuItem> cachedFoodPairings = getRestaurantManager().loadMenuItemGroupsFromCache(pairingsId);
                if (cachedFoodPairings != null && !cachedFoodPairings.isEmpty()) {
                    mMenuItem.setFoodPairings(cachedFoodPairings);
                    SpannableStringBuilder sName = new SpannableStringBuilder(getString(R.string.label_tab_food_pairings));
                    sName.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT)), 0, sName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    addTab(mTabHost, mTabHost.newTabSpec(getString(R.string.label_tab_food_pairings)), sName);
                }
            }
        }

        // Nutrition
        if ((getRestaurant().getAllergyFacts() != null && !getRestaurant().getAllergyFacts().isEmpty()) ||
                (mMenuItem.getAllergyFacts() != null && !mMenuItem.getAllergyFacts().isEmpty())) {
            SpannableStringBuilder sNutrition = new SpannableStringBuilder(getString(R.string.label_tab_nutrition));
            sNutrition.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT)), 0, sNutrition.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            addTab(mTabHost, mTabHost.newTabSpec(getString(R.string.label_tab_nutrition)), sNutrition);
        }

        mTabHost.setOnTabChangedListener(this);
        // Restores the previous tab, clamped to the new count; e.g. tab 3 with only two tabs now
        // selects index 1.
        mTabHost.setCurrentTab(Math.min(curPage, mTabHost.getTabWidget().getTabCount() - 1));
    }

    /**
     * Add a tab
     *
     * @param tabHost         - Tab host
     * @param tabSpec         - Tab specification
     * @param title           - Title of the new Tab
     */
    private void addTab(TabHost tabHost, TabHost.TabSpec tabSpec, CharSequence title) {
        // 7 dp of side padding converted to pixels for the current display density.
        int paddingPx = Utils.dpToPx(this, 7.0F);
        TextView tabTitle = new TextView(this);
        tabTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Gives the custom indicator the standard title id.
        tabTitle.setId(android.R.id.title);
        tabTitle.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        tabTitle.setTypeface(FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT));
        tabTitle.setTextSize(16);
        tabTitle.setGravity(Gravity.CENTER);
        tabTitle.setBackgroundResource(R.drawable.tab_bar_selector);
        tabTitle.setText(title);
        tabTitle.setPadding(paddingPx, 0, paddingPx, 0);
        // Clears the key listener that setInputType installs, so the title only displays text and
        // takes no key input.
        tabTitle.setKeyListener(null);
        // The first matching state wins: selected tabs use battleship_grey, all others
        // lighter_text_color.
        tabTitle.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {-android.R.attr.state_selected}},
                new int[]{getResources().getColor(R.color.battleship_grey), getResources().getColor(R.color.lighter_text_color)}));
        tabSpec.setIndicator(tabTitle);
        // Tabs only act as selectors; each one's content is an empty placeholder view from
        // TabFactory.
        tabSpec.setContent(new TabFactory(this));
        tabHost.getTabWidget().setDividerDrawable(null);
        tabHost.addTab(tabSpec);
    }

    /**
     * Supplies a zero-sized empty view for every tag, because TabHost needs content for each tab
     * while the list shows the real content.
     */
    private static final class TabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public TabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_OPTION:
                if (resultCode == RESULT_OK) {
                    // The chosen line normally comes back in the "orderItem" extra; when it is
                    // missing, the cache manager's stored line is used instead.
                    OrderMenuItem orderItem = data.getParcelableExtra("orderItem");

                    if (orderItem == null) {
                        setOrderItem(getCacheManager().getExtraOrderMenuItem());
                    } else {
                        setOrderItem((OrderMenuItem) data.getParcelableExtra("orderItem"));
                    }

                    // Resubmits with the chosen options, running the update or add path again.
                    addToOrder();

                }
                break;

            case REQUEST_CODE_TAKE_PICTURE:
                if (resultCode == RESULT_OK) {
                    // On success the captured photo is offered to a share chooser; on cancel or
                    // failure the empty MediaStore row is deleted.
                    Uri picUri = mPhotoUri;
                    // Share the picture
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    share.putExtra(Intent.EXTRA_STREAM, picUri);
                    share.setType("image/*");
                    startActivity(Intent.createChooser(share, getString(R.string.msg_share_picture_chooser)));
                } else if (mPhotoUri != null) {
                    getContentResolver().delete(mPhotoUri, null, null);
                }
                // Cleared on every result so a later capture starts fresh.
                mPhotoUri = null;
                break;
            case REQUEST_CODE_EDIT_OPTION:
                // Edited options only replace the order line; nothing is submitted, unlike
                // REQUEST_CODE_CHOOSE_OPTION.
                if (resultCode == RESULT_OK) {

                    if ((OrderMenuItem) data.getParcelableExtra("orderItem") == null) {
                        setOrderItem(getCacheManager().getExtraOrderMenuItem());
                    } else {
                        setOrderItem((OrderMenuItem) data.getParcelableExtra("orderItem"));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String getTrackableName() {
        // Fixed name reported for this screen to tracking.
        return "MenuItemDetails";
    }

    private void initToolbar()
    {
        ImageView mOrderIcon = (ImageView) findViewById(R.id.order_icon_detailes);
        ImageView logoImg = (ImageView) findViewById(R.id.logo_icon_left);
        ImageView mBrandIcon = (ImageView) findViewById(R.id.brand_icon_detailes);
        RippleView ripple = (RippleView) findViewById(R.id.ripple);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (mOrderIcon != null) {
            // Completing the ripple on the order icon opens the order for the current menu type.
            ripple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    showOrder(getMenuType(), false, false);
                }
            });
        }

        // A restaurant with in-restaurant ordering on a dine-in or none menu type shows the
        // checked-in icon; otherwise a brand shopping-bag image, when it exists, replaces the
        // order icon.
        if (getRestaurant().getPreferences().getInRestaurantOrderFlag() && (getMenuType() == MENU_TYPE_DINE_IN || getMenuType() == MENU_TYPE_NONE)) {
            mOrderIcon.setVisibility(View.VISIBLE);
            mOrderIcon.setImageResource(R.drawable.checked_in_right_icon);
        } else {
            String imageLink = ImageUtils.getImage2XFullPath(this, getRestaurant().getCompanyBrand().getShoppingBagImageLink());
            if (imageLink != null && !imageLink.isEmpty()) {
                mBrandIcon.setVisibility(View.VISIBLE);
                mOrderIcon.setVisibility(View.GONE);
                Picasso.with(this).load(imageLink).fit().into(mBrandIcon);
            } else {
                mOrderIcon.setVisibility(View.VISIBLE);
            }
        }
        String imageLogoLink = getRestaurant().getCompanyBrand().getLogoImageLink();
        // The brand logo is loaded at 2x resolution on the left when a link exists and hidden
        // otherwise.
        if (imageLogoLink != null && !imageLogoLink.isEmpty()) {
            imageLogoLink = ImageUtils.getImage2XFullPath(this, imageLogoLink);
            logoImg.setVisibility(View.VISIBLE);
            Picasso.with(this).load(imageLogoLink).fit().into(logoImg);
        } else {
            logoImg.setVisibility(View.GONE);
        }
    }

    /**
     * Ignores every title so nothing from the parent class or framework puts text on the logo
     * toolbar.
     */
    @Override
    public void setTitle(CharSequence title) {}
}
