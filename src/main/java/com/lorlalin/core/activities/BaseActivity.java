package com.lorlalin.core.activities;

import android.app.Activity;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.util.DiskCacheUtils;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Customer;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.PendingTransition;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.TableOrder;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.AppPreferences;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.app.FragmentFactory;
import com.lorlalin.core.app.Settings;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.app.Trackable;
import com.lorlalin.core.fragments.controllers.BarcodeController;
import com.lorlalin.core.fragments.controllers.DataControllerFragment;
import com.lorlalin.core.fragments.controllers.OrderDataController;
import com.lorlalin.core.fragments.controllers.TableNumController;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.BarcodeDialog;
import com.lorlalin.core.fragments.dialogs.BaseProgressFragment;
import com.lorlalin.core.fragments.dialogs.OrderTypePickerFragment;
import com.lorlalin.core.fragments.dialogs.QuestionAlertFragment;
import com.lorlalin.core.fragments.dialogs.time_picker.dialog.SingleDateAndTimePickerDialog;
import com.lorlalin.core.managers.BaseServiceManager;
import com.lorlalin.core.managers.CacheManager;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.DataManager;
import com.lorlalin.core.managers.FeatureServiceManager;
import com.lorlalin.core.managers.GoogleApiServiceManager;
import com.lorlalin.core.managers.LogServiceManager;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.managers.PaymentServiceManager;
import com.lorlalin.core.managers.RestaurantServiceManager;
import com.lorlalin.core.managers.SocialHubManager;
import com.lorlalin.core.new_arch.Injection;
import com.lorlalin.core.pushnotification.QuickstartPreferences;
import com.lorlalin.core.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.paypal.android.sdk.payments.PayPalOAuthScopes;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Base of the app's screens. It gives access to TacitApp and its managers, passes the lifecycle to
 * the TacitApp activity hooks, turns the managers' local broadcasts into the onOrderChanged,
 * onUserAccountChanged and onDietaryFilterChanged hooks, hosts headless data controllers, and runs
 * the add-to-order flow: another restaurant's order, the options screen, then the add itself.
 */
public abstract class BaseActivity extends AppCompatActivity implements Consts, Trackable,
        ActivityNav.ActivityStarter, AlertFragment.OnClickListener, QuestionAlertFragment.Callback,
        OrderTypePickerFragment.Callback, DataControllerFragment.ActionHandler,
        SingleDateAndTimePickerDialog.Callback, BarcodeDialog.onBarcodeInterAction {

    private static final String KEY_PENDING_ORDER_ITEMS = "BaseActivity.PENDING_ORDER_ITEMS";
    private static final String KEY_RESTAURANT = "BaseActivity.RESTAURANT";

    protected TacitApp mTacitApp;

    /**
     * Read from the app settings in onCreate.
     */
    public boolean mKioskMode;

    /**
     * Registered by the landing screens for QuickstartPreferences.REGISTRATION_COMPLETE. A finished
     * push registration sends the token to the server again through register().
     */
    protected BroadcastReceiver mRegistrationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (QuickstartPreferences.REGISTRATION_COMPLETE.equals(intent.getAction())) {
                register();
            }
        }
    };

    /**
     * Items waiting to be added, first one first. The head waits while the another-restaurant
     * dialog or the options screen is open. Kept across recreation.
     */
    private ArrayList<PendingOrderItem> mPendingOrderItems = new ArrayList<>();

    private final Set<BaseProgressFragment> mShownProgressFragments = new HashSet<>();

    private boolean mVisible;

    private boolean mReturnResultBack;

    private long mUIInteractionTime;

    /**
     * Title of the bar set by setActionBarStyle; null when the screen has no action bar.
     */
    private TextView mTitleView;

    private final BroadcastReceiver mManagersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (OrderServiceManager.ACTION_ORDER_UPDATED.equals(action)) {
                onOrderChanged(intent);
            } else if (BaseServiceManager.ACTION_ACCOUNT_CHANGED.equals(action)) {
                onUserAccountChanged(getCustomerManager().getCustomer(),
                        intent.getBooleanExtra("SIGNED_IN", false),
                        intent.getBooleanExtra("SIGNED_OUT", false));
            } else if (BaseServiceManager.ACTION_DIETARY_PREFS_CHANGED.equals(action)) {
                onDietaryFilterChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The app object is in place before any subclass code runs, even before super.onCreate
        // restores fragments that call back into the activity.
        mTacitApp = TacitApp.getInstance(this);
        mKioskMode = getAppSettings().isKioskMode();
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            ArrayList<PendingOrderItem> pendingOrderItems = savedInstanceState.getParcelableArrayList(KEY_PENDING_ORDER_ITEMS);
            if (pendingOrderItems != null) {
                mPendingOrderItems = pendingOrderItems;
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(OrderServiceManager.ACTION_ORDER_UPDATED);
        filter.addAction(BaseServiceManager.ACTION_ACCOUNT_CHANGED);
        filter.addAction(BaseServiceManager.ACTION_DIETARY_PREFS_CHANGED);
        registerLocalReceiver(mManagersReceiver, filter);

        // Styles the window's action bar before the subclass sets its content. Screens with a
        // toolbar have no action bar yet, and screens that set theirs later style it themselves.
        setActionBarStyle();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && !displayTopShadow()) {
            actionBar.setElevation(0);
        }

        mTacitApp.onActivityCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mVisible = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUIInteractionTime();
        mTacitApp.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        mTacitApp.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        mVisible = false;
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_PENDING_ORDER_ITEMS, mPendingOrderItems);
        mTacitApp.onActivitySaveInstanceState(this, outState);
    }

    @Override
    protected void onDestroy() {
        unregisterLocalReceiver(mManagersReceiver);
        mTacitApp.onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        updateUIInteractionTime();
    }

    /**
     * A screen opened with a slide gets the reverse pair in PENDING_TRANSITION (see
     * ActivityNav.applyAnimAndStartActivity); it is applied right after super.finish().
     */
    @Override
    public void finish() {
        super.finish();
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_PENDING_TRANSITION)) {
            PendingTransition pt = intent.getParcelableExtra(EXTRA_PENDING_TRANSITION);
            overridePendingTransition(pt.getEnterAnim(), pt.getExitAnim());
        }
    }

    /**
     * Home is treated as Up and closes the screen. Subclasses that use home for a drawer consume
     * it before calling super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the options screen opened for the item waiting at the head of the add-to-order
     * queue: RESULT_OK adds it with the chosen options, anything else drops it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE_OPTIONS && !mPendingOrderItems.isEmpty()) {
            PendingOrderItem pendingOrderItem = mPendingOrderItems.remove(0);
            if (resultCode == RESULT_OK) {
                // The options screen hands the item back in the extra and in the cache manager.
                OrderMenuItem orderItem = data == null ? null : (OrderMenuItem) data.getParcelableExtra(EXTRA_ORDER_ITEM);
                if (orderItem == null) {
                    orderItem = getCacheManager().getExtraOrderMenuItem();
                }
                pendingOrderItem.mOrderItem = orderItem;
                addPendingOrderItem(pendingOrderItem);
            } else {
                onPendingOrderItemDone(pendingOrderItem);
            }
            processPendingOrderItems();
        }
    }

    // App and managers

    public TacitApp getTacitApp() {
        return mTacitApp;
    }

    public Settings getAppSettings() {
        return mTacitApp.getSettings();
    }

    public AppPreferences getAppPreferences() {
        return mTacitApp.getAppPreferences();
    }

    public CustomerServiceManager getCustomerManager() {
        return mTacitApp.getCustomerManager();
    }

    public OrderServiceManager getOrderManager() {
        return mTacitApp.getOrderManager();
    }

    public RestaurantServiceManager getRestaurantManager() {
        return mTacitApp.getRestaurantManager();
    }

    public PaymentServiceManager getPaymentManager() {
        return mTacitApp.getPaymentManager();
    }

    public FeatureServiceManager getFeatureManager() {
        return mTacitApp.getFeatureManager();
    }

    public GoogleApiServiceManager getGoogleApiManager() {
        return mTacitApp.getGoogleApiManager();
    }

    public SocialHubManager getSocialHubManager() {
        return mTacitApp.getSocialHubManager();
    }

    public DataManager getDataManager() {
        return mTacitApp.getDataManager();
    }

    public CacheManager getCacheManager() {
        return mTacitApp.getCacheManager();
    }

    public LogServiceManager getLogManager() {
        return mTacitApp.getLogManager();
    }

    public FragmentFactory getFragmentFactory() {
        return mTacitApp.getFragmentFactory();
    }

    public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mTacitApp.registerLocalReceiver(receiver, filter);
    }

    public void unregisterLocalReceiver(BroadcastReceiver receiver) {
        mTacitApp.unregisterLocalReceiver(receiver);
    }

    /**
     * Passes an action to the hooks TacitApp registered for this screen's class.
     */
    public void postAction(String action, Bundle args) {
        mTacitApp.onActivityAction(this, action, args);
    }

    /**
     * The registry the support activity already keeps, typed for screens that are
     * LifecycleRegistryOwners.
     */
    @Override
    public LifecycleRegistry getLifecycle() {
        return (LifecycleRegistry) super.getLifecycle();
    }

    // ActivityStarter

    @Override
    public Intent createIntent(Class<?> activityClass) {
        return new Intent(this, activityClass);
    }

    // State

    /**
     * True between onStart and onStop.
     */
    public boolean isVisible() {
        return mVisible;
    }

    /**
     * A plain screen is not browse-only; restaurant screens override this.
     */
    public boolean isBrowseOnly() {
        return false;
    }

    public boolean isReturnResultBack() {
        return mReturnResultBack;
    }

    public void setReturnResultBack(boolean returnResultBack) {
        mReturnResultBack = returnResultBack;
    }

    public void updateUIInteractionTime() {
        mUIInteractionTime = SystemClock.elapsedRealtime();
    }

    /**
     * For fragments and dialogs, which only know their host as an Activity; other hosts and null
     * are ignored.
     */
    public static void updateUIInteractionTime(Activity activity) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).updateUIInteractionTime();
        }
    }

    public void onProgressFragmentShown(BaseProgressFragment fragment) {
        mShownProgressFragments.add(fragment);
    }

    public void onProgressFragmentDismissed(BaseProgressFragment fragment) {
        mShownProgressFragments.remove(fragment);
    }

    public boolean isProgressShown() {
        return !mShownProgressFragments.isEmpty();
    }

    // Hooks

    /**
     * Called for every OrderServiceManager.ACTION_ORDER_UPDATED broadcast while the screen exists.
     */
    protected void onOrderChanged(Intent intent) {
    }

    /**
     * Called for every account change; the flags come from the broadcast's SIGNED_IN and SIGNED_OUT
     * extras.
     */
    protected void onUserAccountChanged(Customer customerProfile, boolean signedIn, boolean signedOut) {
    }

    protected void onDietaryFilterChanged() {
    }

    /**
     * Puts the app's title bar (R.layout.action_bar_title_custom: a back button that closes the
     * screen and the title) into the action bar. Subclasses replace or adjust it.
     */
    protected void setActionBarStyle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            View customView = getLayoutInflater().inflate(R.layout.action_bar_title_custom, null);
            actionBar.setCustomView(customView, lp);
            actionBar.setDisplayShowCustomEnabled(true);

            customView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            mTitleView = (TextView) customView.findViewById(R.id.title_custom_ab);
            mTitleView.setText(getTitle());
        }
    }

    /**
     * Keeps the title bar's title in step with setTitle.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    /**
     * Whether the action bar casts its shadow over the content; screens returning false get a flat
     * bar.
     */
    protected boolean displayTopShadow() {
        return true;
    }

    /**
     * For screens that adjust the title bar after their own setup; the default bar needs nothing.
     */
    public void configureReceiptPageTitleBar() {
    }

    // Views

    protected TextView findTextView(int id) {
        return (TextView) findViewById(id);
    }

    protected ImageView findImageView(int id) {
        return (ImageView) findViewById(id);
    }

    protected Button findButton(int id) {
        return (Button) findViewById(id);
    }

    protected EditText findEditText(int id) {
        return (EditText) findViewById(id);
    }

    protected LinearLayout findLinearLayout(int id) {
        return (LinearLayout) findViewById(id);
    }

    protected RelativeLayout findRelativeLayout(int id) {
        return (RelativeLayout) findViewById(id);
    }

    protected ListView findListView(int id) {
        return (ListView) findViewById(id);
    }

    protected ExpandableListView findExpandableListView(int id) {
        return (ExpandableListView) findViewById(id);
    }

    protected Spinner findSpinner(int id) {
        return (Spinner) findViewById(id);
    }

    /**
     * The screen's share-with-friends icon.
     */
    protected View getShareWithMyFriendsIcon() {
        return findViewById(R.id.icon_share_with_friends);
    }

    // Images

    public DisplayImageOptions getDefaultImageOptions() {
        return getDefaultImageOptions(0, true, true);
    }

    public DisplayImageOptions getDefaultImageOptions(int defaultImageResId, boolean cache) {
        return getDefaultImageOptions(defaultImageResId, cache, cache);
    }

    /**
     * Unscaled RGB_565 images, as the lists build them. A non-zero defaultImageResId is shown while
     * loading, for an empty URI and on failure.
     */
    public DisplayImageOptions getDefaultImageOptions(int defaultImageResId, boolean cacheInMemory, boolean cacheOnDisk) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565);
        if (defaultImageResId != 0) {
            builder.showImageOnLoading(defaultImageResId)
                    .showImageForEmptyUri(defaultImageResId)
                    .showImageOnFail(defaultImageResId);
        }
        return builder.build();
    }

    // Colors

    protected int getPrimaryColor(Restaurant restaurant) {
        return Utils.getPrimaryColor(this, restaurant);
    }

    public int getAccentColor(Restaurant restaurant) {
        return Utils.getAccentColor(this, restaurant);
    }

    // Messages

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int msgResId) {
        Toast.makeText(this, msgResId, Toast.LENGTH_SHORT).show();
    }

    public void showAlert(String title, String msg) {
        AlertFragment.newInstance(title, msg).show(this, FTAG_ALERT);
    }

    public void showAlert(String title, String msg, boolean displayCloseIcon) {
        AlertFragment.newInstance(title, msg).setDisplayCloseIcon(displayCloseIcon).show(this, FTAG_ALERT);
    }

    public void showErrorAlert() {
        Utils.showErrorAlert(this, FTAG_ERROR_ALERT);
    }

    public void showErrorAlert(String msg) {
        Utils.showErrorAlert(this, msg, FTAG_ERROR_ALERT);
    }

    /**
     * Asks whether to drop the open order of one restaurant and menu type for a new one. The answer
     * comes back through onPositiveChosen/onCancel with the given tag.
     */
    public void showAnotherRestaurantDialog(String currentRestaurantName, String newRestaurantName, int accentColor,
                                            int currentMenuType, int newMenuType, String tag) {
        String msg = getString(R.string.msg_another_restaurant_order, getMenuTypeName(currentMenuType),
                currentRestaurantName, getMenuTypeName(newMenuType), newRestaurantName);
        QuestionAlertFragment.newInstance(msg, getString(R.string.yes), getString(R.string.no), accentColor)
                .show(this, tag);
    }

    private String getMenuTypeName(int menuType) {
        switch (menuType) {
            case MENU_TYPE_TAKE_OUT:
                return getString(R.string.lbl_take_out);
            case MENU_TYPE_DELIVERY:
                return getString(R.string.lbl_delivery);
            case MENU_TYPE_DINE_IN:
                return getString(R.string.lbl_dine_in);
            default:
                return getString(R.string.label_order_type_any);
        }
    }

    // Dialog callbacks

    @Override
    public void onClick(AlertFragment fragment, DialogInterface dialog, int which) {
    }

    /**
     * Confirming the change of restaurant drops the other restaurant's order and goes on adding
     * the waiting items.
     */
    @Override
    public void onPositiveChosen(QuestionAlertFragment fragment) {
        if (FTAG_CHANGE_RESTAURANT2.equals(fragment.getTag())) {
            getOrderManager().removeOrderFromCache();
            processPendingOrderItems();
        }
    }

    /**
     * Keeping the other restaurant's order drops every waiting item.
     */
    @Override
    public void onCancel(QuestionAlertFragment fragment) {
        if (FTAG_CHANGE_RESTAURANT2.equals(fragment.getTag())) {
            mPendingOrderItems.clear();
        }
    }

    @Override
    public void onOrderTypeChosen(OrderTypePickerFragment fragment, int orderType) {
    }

    @Override
    public void onCancel(OrderTypePickerFragment fragment) {
    }

    @Override
    public void onTimeChosen(SingleDateAndTimePickerDialog fragment, Date time) {
    }

    @Override
    public void onCancel(SingleDateAndTimePickerDialog fragment) {
    }

    @Override
    public void onDataControllerAction(DataControllerFragment fragment, String requestAction, String responseAction, Bundle args) {
    }

    // Data controllers

    /**
     * Adds a headless controller under a random tag, so several of one class can coexist, and
     * runs the transaction at once so the controller is attached when this returns.
     */
    public <C extends DataControllerFragment> C createDataController(Class<C> dcClazz) {
        try {
            C dcFragment = dcClazz.newInstance();
            addDataController(dcFragment);
            return dcFragment;
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public OrderDataController createOrderDataController(Restaurant restaurant) {
        OrderDataController dcFragment = OrderDataController.newInstance(restaurant, getAccentColor(restaurant));
        addDataController(dcFragment);
        return dcFragment;
    }

    private void addDataController(DataControllerFragment dcFragment) {
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().add(dcFragment, UUID.randomUUID().toString()).commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    // Cache

    public AsyncResult<Boolean> storeMenuItemInCacheAsync(com.lorlalin.core.api.model.MenuItem menuItem) {
        File cacheFile = getCacheManager().getCacheFile(com.lorlalin.core.api.model.MenuItem.class, menuItem.getId());
        return DiskCacheUtils.storeDataInCacheAsync(cacheFile, menuItem);
    }

    /**
     * Reads the details that storeMenuItemInCacheAsync and the menu preloaders wrote under the
     * item's id; null when none are cached (the specials preloader may have put a plain MenuItem
     * under the same key).
     */
    public MenuItemDetails loadMenuItemFromCache(int menuItemId) {
        File cacheFile = getCacheManager().getCacheFile(com.lorlalin.core.api.model.MenuItem.class, menuItemId);
        Object data = DiskCacheUtils.loadDataFromCache(cacheFile);
        return data instanceof MenuItemDetails ? (MenuItemDetails) data : null;
    }

    public AsyncResult<Boolean> storeNestedOrderItemCacheAsync(OrderMenuItem orderItem, int menuItemId) {
        File cacheFile = getCacheManager().getCacheFile(OrderMenuItem.class, menuItemId);
        return DiskCacheUtils.storeDataInCacheAsync(cacheFile, orderItem);
    }

    // Add to order

    public void addToOrder(Restaurant restaurant, int menuType, com.lorlalin.core.api.model.MenuItem menuItem,
                           OrderMenuItem orderItem, View viewToAnimate) {
        addToOrder(restaurant, menuType, menuItem, orderItem, viewToAnimate, true);
    }

    public void addToOrder(Restaurant restaurant, int menuType, com.lorlalin.core.api.model.MenuItem menuItem,
                           int quantity, View viewToAnimate) {
        addToOrder(restaurant, menuType, new PendingOrderItem(menuType, restaurant, menuItem, quantity, null,
                getLocationInWindow(viewToAnimate), true));
    }

    public void addToOrder(Restaurant restaurant, int menuType, com.lorlalin.core.api.model.MenuItem menuItem,
                           OrderMenuItem orderItem, View viewToAnimate, boolean withAnim) {
        int quantity = orderItem == null ? 1 : orderItem.getOrderItemQuantity();
        addToOrder(restaurant, menuType, new PendingOrderItem(menuType, restaurant, menuItem, quantity, orderItem,
                getLocationInWindow(viewToAnimate), withAnim));
    }

    /**
     * The item is added after any that are already waiting; a non-empty queue means its head is
     * waiting for the dialog or the options screen, which go on with the rest.
     */
    public void addToOrder(Restaurant restaurant, int menuType, PendingOrderItem pendingOrderItem) {
        boolean idle = mPendingOrderItems.isEmpty();
        mPendingOrderItems.add(pendingOrderItem);
        if (idle) {
            processPendingOrderItems();
        }
    }

    /**
     * Adds the lines one after another without the animation, as for a reorder. onOrderItemsAdded
     * follows once the last line has been dealt with.
     */
    public void addToOrder(Restaurant restaurant, int menuType, ArrayList<OrderMenuItem> orderItems) {
        boolean idle = mPendingOrderItems.isEmpty();
        PendingOrderItem pendingOrderItem = null;
        for (OrderMenuItem orderItem : orderItems) {
            pendingOrderItem = new PendingOrderItem(menuType, restaurant, orderItem.getMenuItem(),
                    orderItem.getOrderItemQuantity(), orderItem, null, false);
            mPendingOrderItems.add(pendingOrderItem);
        }
        if (pendingOrderItem != null) {
            pendingOrderItem.mEndsBatch = true;
        }
        if (idle) {
            processPendingOrderItems();
        }
    }

    /**
     * Adds the waiting items in order. It stops at an item of another restaurant than the open
     * order (until the dialog is answered) and at an item whose options must be chosen (until the
     * options screen returns).
     */
    private void processPendingOrderItems() {
        OrderServiceManager orderManager = getOrderManager();
        while (!mPendingOrderItems.isEmpty()) {
            PendingOrderItem pendingOrderItem = mPendingOrderItems.get(0);
            Restaurant restaurant = pendingOrderItem.getRestaurant();
            int menuType = pendingOrderItem.getMenuType();

            if (orderManager.hasAnotherRestaurantOrder(restaurant, menuType)) {
                showAnotherRestaurantDialog(orderManager.getRestaurantName(), restaurant.getName(),
                        getAccentColor(restaurant), orderManager.getCurrentMenuType(), menuType, FTAG_CHANGE_RESTAURANT2);
                return;
            }

            if (pendingOrderItem.mOrderItem == null) {
                pendingOrderItem.mOrderItem = new OrderMenuItem(pendingOrderItem.getMenuItem(), pendingOrderItem.getQuantity());
            }
            if (orderManager.needChooseOptions(restaurant, menuType, pendingOrderItem.getOrderItem(), pendingOrderItem.getMenuItem())) {
                ActivityNav.gotoMenuItemOptions2(this, REQUEST_CODE_CHOOSE_OPTIONS, restaurant, menuType,
                        pendingOrderItem.getMenuItem(), null, null, pendingOrderItem.getOrderItem(), isBrowseOnly());
                return;
            }

            mPendingOrderItems.remove(0);
            addPendingOrderItem(pendingOrderItem);
        }
    }

    private void addPendingOrderItem(PendingOrderItem pendingOrderItem) {
        if (pendingOrderItem.isWithAnim()) {
            onAddToOrderAnimationStarted(pendingOrderItem, pendingOrderItem.getRestaurant(), pendingOrderItem.getMenuType());
        } else {
            completeOrderItemAdding(pendingOrderItem.getOrderItem(), pendingOrderItem.getRestaurant(), pendingOrderItem.getMenuType());
        }
        onPendingOrderItemDone(pendingOrderItem);
    }

    private void onPendingOrderItemDone(PendingOrderItem pendingOrderItem) {
        if (pendingOrderItem.mEndsBatch) {
            onOrderItemsAdded(pendingOrderItem.getRestaurant(), pendingOrderItem.getMenuType());
        }
    }

    /**
     * Screens with an order bubble animate the item into it and complete the add when the
     * animation ends; here the item is added at once.
     */
    protected void onAddToOrderAnimationStarted(PendingOrderItem pendingOrderItem, Restaurant restaurant, int menuType) {
        completeOrderItemAdding(pendingOrderItem.getOrderItem(), restaurant, menuType);
    }

    public void completeOrderItemAdding(OrderMenuItem orderItem, Restaurant restaurant, int menuType) {
        getOrderManager().addOrderItem(orderItem, restaurant, menuType);
        onOrderItemAdded(orderItem, restaurant, menuType);
    }

    protected void onOrderItemAdded(OrderMenuItem orderItem, Restaurant restaurant, int menuType) {
    }

    /**
     * Called when the lines given to addToOrder(Restaurant, int, ArrayList) are all dealt with.
     */
    protected void onOrderItemsAdded(Restaurant restaurant, int menuType) {
    }

    /**
     * Centre of the view in window coordinates, where the add animation starts; null for no view.
     */
    private static int[] getLocationInWindow(View view) {
        if (view == null) {
            return null;
        }
        int[] location = new int[2];
        view.getLocationInWindow(location);
        location[0] += view.getWidth() / 2;
        location[1] += view.getHeight() / 2;
        return location;
    }

    // Table seating

    /**
     * Asks for the table (scanner with animType for QR code restaurants, a dialog otherwise) and
     * checks the customer in at that table; onTableSeatingCreated follows.
     */
    public void createTableSeating(Restaurant restaurant, ActivityNav.AnimType animType) {
        TableNumController controller = createDataController(TableNumController.class);
        TableNumReceivedAction action = new TableNumReceivedAction();
        action.setParam(KEY_RESTAURANT, restaurant);
        if (restaurant.getTableNumEntryType() == Restaurant.TableNumEntryType.QRCode) {
            controller.scanQRCode(restaurant, true, animType, action);
        } else {
            controller.requestTableNumber(restaurant, true, action);
        }
    }

    /**
     * The check-in is kept locally with no table order yet (id -1); the order screens create the
     * seating on the server when it is first needed.
     */
    private void onTableNumReceived(Restaurant restaurant, String tableNum, String seatingNum) {
        getOrderManager().setupTableSeating(restaurant, -1, tableNum, seatingNum, -1);
        onTableSeatingCreated(restaurant, null);
    }

    /**
     * Opens the order screen, which for a restaurant with in-restaurant ordering is the dine-in
     * screen.
     */
    protected void onTableSeatingCreated(Restaurant restaurant, TableOrder tableOrder) {
        ActivityNav.gotoOrder(this, restaurant, MENU_TYPE_DINE_IN, false, false, mTacitApp.getOrderActivityClass());
    }

    /**
     * Result of the table number flow started by createTableSeating. The restaurant travels as a
     * param of the action.
     */
    public static class TableNumReceivedAction extends TableNumController.TableNumReceivedAction {
        @Override
        public void onAction(BaseActivity activity, Fragment targetFragment, TableNumController fragment,
                             int restaurantId, String tableNum, String seatingNum) {
            Restaurant restaurant = getParcelableParam(KEY_RESTAURANT);
            activity.onTableNumReceived(restaurant, tableNum, seatingNum);
        }
    }

    // Navigation

    public void showRestaurantDetail(Restaurant restaurant) {
        ActivityNav.gotoRestaurantDetail(this, restaurant);
    }

    /**
     * A customer signed in with a temporary password (after a reset) is sent to change it; the
     * password just used goes along as the temporary one.
     */
    protected void checkResetPasswordRequiredFlag(String password) {
        Customer customer = getCustomerManager().getCustomer();
        if (customer != null && customer.getResetPasswordRequiredFlag()) {
            Intent intent = new Intent(this, ChangePasswordActivity.class);
            intent.putExtra(EXTRA_CUSTOMER_EMAIL, customer.getEmail());
            if (password != null) {
                intent.putExtra(EXTRA_TEMP_PASS, password);
            }
            startActivity(intent);
        }
    }

    /**
     * Sends the customer's favourite restaurants collected on this device.
     */
    protected void sendFavorites() {
        getRestaurantManager().sendFavorites(this, getCustomerManager().getCustomer());
    }

    // Payments and push

    /**
     * Scopes asked of PayPal profile sharing: the customer's e-mail and address.
     */
    protected PayPalOAuthScopes getOauthScopes() {
        Set<String> scopes = new HashSet<>(Arrays.asList(PayPalOAuthScopes.PAYPAL_SCOPE_EMAIL,
                PayPalOAuthScopes.PAYPAL_SCOPE_ADDRESS));
        return new PayPalOAuthScopes(scopes);
    }

    /**
     * Registers this device's push token for a signed-in customer when the app sends push
     * notifications.
     */
    protected void register() {
        Customer customer = getCustomerManager().getCustomer();
        if (getAppSettings().isSendPushNotifications() && customer != null && !customer.isGuest()) {
            String token = Injection.provideMessaging().getToken();
            if (token != null && !token.isEmpty()) {
                getCustomerManager().registerForTheNotification(customer, token);
            }
        }
    }

    /**
     * Shows the customer's barcode for the restaurant to scan (scan and pay); guests are asked to
     * sign in first.
     */
    /**
     * Names the signed-in customer to Zendesk, so tickets opened from the feedback screens carry
     * who sent them.
     */
    protected void initZendesk(Customer customer) {
        if (getTacitApp().getSettings().getZendeskEnabled() && customer != null && !customer.isGuest()) {
            ZendeskConfig.INSTANCE.setIdentity(customer.getFirst() + " " + customer.getLast(), customer.getEmail());
        }
    }

    protected void initZendeskTap2eat(Customer customer) {
        initZendesk(customer);
    }

    protected void scanQRCode() {
        createDataController(BarcodeController.class).showBarcode();
    }

    /**
     * The barcode that BarcodeController shows closes by itself and the screen under it stays; a screen
     * whose flow ends there (the SDK's) overrides this.
     */
    @Override
    public void onBarcodeDone() {
    }

    /**
     * True when Google Play services are installed on the device.
     */
    protected boolean checkPlayServices() {
        try {
            getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * An item on its way into the order: what to add, where from (for the animation) and whether
     * to animate. Parcelable so it survives recreation and can travel in dialog arguments.
     */
    public static class PendingOrderItem implements Parcelable {
        private final int mMenuType;
        private final Restaurant mRestaurant;
        private final com.lorlalin.core.api.model.MenuItem mMenuItem;
        private final int mQuantity;
        private OrderMenuItem mOrderItem;
        private final int[] mLocInWindow;
        private final boolean mWithAnim;
        /**
         * Set on the last line of an addToOrder batch.
         */
        private boolean mEndsBatch;

        public PendingOrderItem(int menuType, Restaurant restaurant, com.lorlalin.core.api.model.MenuItem menuItem,
                                int quantity, OrderMenuItem orderItem, int[] locInWindow, boolean withAnim) {
            mMenuType = menuType;
            mRestaurant = restaurant;
            mMenuItem = menuItem;
            mQuantity = quantity;
            mOrderItem = orderItem;
            mLocInWindow = locInWindow;
            mWithAnim = withAnim;
        }

        /**
         * A free item granted by a discount: already priced, added at once without animation.
         */
        public static PendingOrderItem createFreePendingOrderItem(int menuType, Restaurant restaurant,
                                                                  com.lorlalin.core.api.model.MenuItem menuItem,
                                                                  OrderMenuItem orderItem) {
            return new PendingOrderItem(menuType, restaurant, menuItem, orderItem.getOrderItemQuantity(), orderItem, null, false);
        }

        protected PendingOrderItem(Parcel in) {
            mMenuType = in.readInt();
            mRestaurant = in.readParcelable(Restaurant.class.getClassLoader());
            mMenuItem = in.readParcelable(com.lorlalin.core.api.model.MenuItem.class.getClassLoader());
            mQuantity = in.readInt();
            mOrderItem = in.readParcelable(OrderMenuItem.class.getClassLoader());
            mLocInWindow = in.createIntArray();
            mWithAnim = in.readInt() != 0;
            mEndsBatch = in.readInt() != 0;
        }

        public int getMenuType() {
            return mMenuType;
        }

        public Restaurant getRestaurant() {
            return mRestaurant;
        }

        public com.lorlalin.core.api.model.MenuItem getMenuItem() {
            return mMenuItem;
        }

        public int getQuantity() {
            return mQuantity;
        }

        public OrderMenuItem getOrderItem() {
            return mOrderItem;
        }

        public int[] getLocIntWindows() {
            return mLocInWindow;
        }

        public boolean isWithAnim() {
            return mWithAnim;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mMenuType);
            dest.writeParcelable(mRestaurant, flags);
            dest.writeParcelable(mMenuItem, flags);
            dest.writeInt(mQuantity);
            dest.writeParcelable(mOrderItem, flags);
            dest.writeIntArray(mLocInWindow);
            dest.writeInt(mWithAnim ? 1 : 0);
            dest.writeInt(mEndsBatch ? 1 : 0);
        }

        public static final Creator<PendingOrderItem> CREATOR = new Creator<PendingOrderItem>() {
            @Override
            public PendingOrderItem createFromParcel(Parcel in) {
                return new PendingOrderItem(in);
            }

            @Override
            public PendingOrderItem[] newArray(int size) {
                return new PendingOrderItem[size];
            }
        };
    }

    /**
     * Drawer toggle of the landing and single-page screens. Opening or closing the drawer
     * refreshes the options menu.
     */
    public static class CustomDrawerToggle extends ActionBarDrawerToggle {
        private final Activity mActivity;

        public CustomDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                  int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
            mActivity = activity;
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            mActivity.invalidateOptionsMenu();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            mActivity.invalidateOptionsMenu();
        }
    }
}
