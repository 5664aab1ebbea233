/*
 * Base for restaurant screens that keeps the current restaurant, menu type and browse-only flag in
 * a UI model fragment. It draws an order-item count bubble over the content view and routes menu
 * navigation through parcelable commands. onCreate reads the intent extras into the model and
 * registers a local receiver, so a restaurant update swaps in the new restaurant and keeps its
 * selected discount; onDestroy unregisters it. Touches and order changes restart an inactivity
 * timer on a Handler, and when the timer fires the count is refreshed and the bubble may shake.
 * Menu commands may pause for an order-type picker, an address check or a clear-order alert, then
 * resume through callbacks that read the command back from the fragment's parameters.
 */
package com.lorlalin.core.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.util.CommonUtils;
import com.ellaza.asyncrequest.util.ResponseHandler;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.order.OrderActivity;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantDiscount;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.fragments.actions.BaseFragmentAction;
import com.lorlalin.core.fragments.controllers.AppVerController;
import com.lorlalin.core.fragments.controllers.DataControllerFragment;
import com.lorlalin.core.fragments.controllers.OrderDataController;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.fragments.dialogs.OrderTypePickerFragment;
import com.lorlalin.core.fragments.dialogs.QuestionAlertFragment;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu type, browse-only flag and restaurant live in mUIModel rather than in fields; the two
 * callback interfaces let picker and text dialogs hosted here report back to this activity.
 */
public abstract class BaseRestaurantActivity extends BaseActivity implements Consts,
        OrderTypePickerFragment.Callback, EditTextDialogFragment.Callback {
    /**
     * onCreate only checks that this key is present; when the parcelable restaurant extra is
     * absent but this key exists, an empty Restaurant object is used instead.
     */
    public static final String RESTAURANT_ID_EXTRA = "restaurant_id_extra";
    /**
     * Action codes are written first into every MenuCommand parcel, and CREATOR switches on them
     * to pick the subclass, so the two values must stay distinct.
     */
    protected static final int MENU_ACTION_SEARCH = 1;
    protected static final int MENU_ACTION_VIEW_MENU = 2;
    /**
     * These tags and request actions let the callbacks below tell this class's dialogs and
     * controller requests apart from the ones the superclass handles.
     */
    private static final String FTAG_ORDER_TYPE_PICKER = "BaseSlideActivity.OrderTypePicker";
    private static final String FTAG_CHANGE_RESTAURANT = "BaseSlideActivity.CHANGE_RESTAURANT";
    private static final String REQUEST_ACTION_SEARCH_MENU_ITEMS = "BaseSlideActivity.SEARCH_MENU_ITEMS";
    private static final String REQUEST_ACTION_VIEW_MENU_ITEMS = "BaseSlideActivity.VIEW_MENU_ITEMS";
    /**
     * Key under which a MenuCommand is stored on a picker or data controller, so the matching
     * callback can read it back and run it again.
     */
    private static final String KEY_MENU_COMMAND = "BaseSlideActivity.KEY_MENU_COMMAND";
    /**
     * Non-null only while an add-to-order slide is pending; the listener checks this field so that
     * the item is committed once, whether the animation ends on its own or onPause ends it.
     */
    private Animation.AnimationListener mAddToOrderAnimListener;
    private UIModelFragment mUIModel;
    /**
     * While true, dispatchTouchEvent consumes every touch, so the user cannot act during the
     * fly-to-counter animation.
     */
    private boolean mIsAddItemAnimInProgress;
    private Handler mHandler;
    /**
     * Wall-clock time of the last user activity or shake; showOrdersCount only shakes the bubble
     * when more than INACTIVITY_TIME has passed since this time.
     */
    private long mActivityTime;
    private TextView mOrderItemsCountView;
    /**
     * Posted INACTIVITY_TIME after user activity; it refreshes the count, which may shake the
     * bubble, and it is skipped once the activity is finishing.
     */
    private final Runnable mInactivityRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing())
                updateOrderCount();
        }
    };
    /**
     * Second bubble used only for the fly-to-counter animation; it sits over mOrderItemsCountView
     * in the same wrapper.
     */
    private TextView mBubbleView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before anything posts to it; onPause and the touch handling clear all of its
        // callbacks by passing a null token.
        mHandler = new Handler();

        // The model is fetched before the intent is read, so the values below are stored in the
        // instance that the getters use.
        mUIModel = UIModelFragment.modelForActivity(this, UIModelFragment.class);

        final Intent intent = getIntent();

        // menuType is required only on first creation. After recreation it and browseOnly come from
        // UIModelFragment's saved state instead of the intent.
        if (savedInstanceState == null) {
            // -1 is also the model's default for menuType and is taken to mean that no extra was
            // given.
            mUIModel.menuType = intent.getIntExtra("menuType", -1);
            mUIModel.browseOnly = intent.getBooleanExtra("isBrowseOnly", false);

            if (mUIModel.menuType == -1)
                throw new RuntimeException(getString(
                        R.string.msg_exception_menutype_extra_is_required));
        }

        // Read on every creation, unlike menuType; the empty Restaurant fallback below exists only
        // so that the null check passes when just RESTAURANT_ID_EXTRA is present.
        mUIModel.restaurant = intent.getParcelableExtra("restaurant");
        if (mUIModel.restaurant == null && intent.getExtras() != null
                && intent.getExtras().containsKey(RESTAURANT_ID_EXTRA))
            mUIModel.restaurant = new Restaurant();

        if (mUIModel.restaurant == null)
            throw new RuntimeException(getString(
                    R.string.msg_exception_restaurant_extra_is_required));

        // The receiver compares IDs against getRestaurant(), so it is registered only after the
        // restaurant has been set.
        registerLocalReceiver(mRestaurantListener, new IntentFilter(
                "com.lorlalin.core.managers.RESTAURANT_UPDATED"));
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Kiosk mode gets no counter overlay, so both bubble views stay null: showOrdersCount
        // returns early and add-to-order commits the item at once.
        if (mKioskMode)
            return;

        // Guard so the overlay is added to the content view only once per activity instance.
        if (mOrderItemsCountView == null)
            prepareOrderItemsCounter();

        updateOrderCount();
    }

    @Override
    protected void onResume() {
        super.onResume();

        checkIfOrderExpired();

        // shakeOrderBubble is only a check that the order is not empty, so the inactivity timer
        // starts only when there is something to nudge about.
        if (shakeOrderBubble())
            handleUserActivity();

        // Rebuilding the menu makes onPrepareOptionsMenu run again and refresh the count.
        invalidateOptionsMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the pending slide by hand so an item added just before pausing is still committed;
        // the listener ignores the null animation argument.
        if (mAddToOrderAnimListener != null)
            mAddToOrderAnimListener.onAnimationEnd(null);
        // Drops the inactivity runnable and any other posted message so that nothing fires while
        // the activity is paused.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mIsAddItemAnimInProgress)
            return true;

        // With a non-empty order, a finger down or move cancels the timer and lifting the finger
        // restarts it, so the shake waits INACTIVITY_TIME after the last touch ends.
        if (shakeOrderBubble()) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                handleUserActivity();
            } else {
                mHandler.removeCallbacksAndMessages(null);
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The right-slide order icon exists only in the old browsing mode; in the new mode
        // updateOrderCount shows the bubble directly instead.
        if (!getTacitApp().IsNewSearchBrowsing) {
            getMenuInflater().inflate(R.menu.activity_restaurant_search, menu);
            MenuItem searchItem = menu.findItem(R.id.right_slide_item);
            searchItem.setIcon(R.drawable.ic_right_menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Dine-in order screens never show the count. Returning true keeps the menu displayed.
        if (!(this instanceof DineInOrderActivity))
            showOrdersCount();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();

        // Home finishes the activity, and the right-slide item opens the order with the current
        // menu type and no forced pickers; every item returns true, marking it handled.
        if (itemId == android.R.id.home)
            finish();
        else if (itemId == R.id.right_slide_item)
            showOrder(getMenuType(), false, false);

        return true;
    }

    /**
     * Keeps the previously selected discount only when the old restaurant was fully loaded, by
     * matching its ID in the new discount list. For each discount that grants a free item, it
     * starts one details load per item ID and caches the result. Example: two discounts that both
     * give item 7 trigger one load, because 7 is already in mLoadingMenuItemIds when the second
     * discount is reached.
     */
    public void onRestaurantUpdated(Restaurant restaurant) {
        RestaurantDiscount discount = mUIModel.restaurant != null && mUIModel.restaurant.isAllInfoLoaded() ?
                mUIModel.restaurant.getRestaurantDiscount() : null;
        mUIModel.restaurant = restaurant;

        for (RestaurantDiscount rd : restaurant.getDiscounts()) {
            if (discount != null && rd.getId() == discount.getId())
                restaurant.setRestaurantDiscount(rd);

            int freeMenuItemId = rd.getFreeMenuItemId();
            if (!mLoadingMenuItemIds.contains(freeMenuItemId) && rd.freeMenuItem()) {
                mLoadingMenuItemIds.add(freeMenuItemId);
                getRestaurantManager().loadMenuItemDetails(restaurant, freeMenuItemId,
                        new ResponseHandler<MenuItemDetails>() {
                            @Override
                            protected void onSuccess(RequestContext context, MenuItemDetails menuItem) {
                                storeMenuItemInCacheAsync(menuItem);
                            }
                        });
            }
        }
    }

    /**
     * IDs whose free-item details have been requested; this class never removes entries, so each
     * ID is requested at most once per activity instance.
     */
    private ArrayList<Integer> mLoadingMenuItemIds = new ArrayList<>();

    @Override
    protected void onDestroy() {
        // Unregistered here to pair with the registration in onCreate.
        unregisterLocalReceiver(mRestaurantListener);

        super.onDestroy();
    }

    @Override
    protected void onDietaryFilterChanged() {
        super.onDietaryFilterChanged();
    }

    @Override
    protected void onUserAccountChanged(Customer customerProfile, boolean signedIn, boolean signedOut) {
        super.onUserAccountChanged(customerProfile, signedIn, signedOut);
    }

    /**
     * Asks the manager only when the restaurant is fully loaded, so an empty Restaurant built from
     * RESTAURANT_ID_EXTRA is skipped.
     */
    protected void checkIfOrderExpired() {
        Restaurant restaurant = getRestaurant();
        OrderServiceManager orderManager = getOrderManager();
        if (restaurant.isAllInfoLoaded())
            orderManager.checkIfOrderExpired(restaurant);
    }

    public void createTableSeating() {
        // Defaults to a right-to-left slide.
        createTableSeating(ActivityNav.AnimType.SlideFromRightToLeft);
    }

    public void createTableSeating(ActivityNav.AnimType animType) {
        final OrderServiceManager orderManager = getOrderManager();
        final Restaurant restaurant = getRestaurant();

        // When an order from another restaurant is in progress, asks the user before seating; a
        // positive answer in onPositiveChosen drops the cached order and runs this method again.
        if (orderManager.hasAnotherRestaurantOrder(restaurant, MENU_TYPE_DINE_IN))
            showAnotherRestaurantDialog(orderManager.getRestaurantName(), restaurant.getName(),
                    getAccentColor(), orderManager.getCurrentMenuType(),
                    MENU_TYPE_DINE_IN, FTAG_CHANGE_RESTAURANT);
        else
            createTableSeating(restaurant, animType);
    }

    public void addToOrder(final com.lorlalin.core.api.model.MenuItem menuItem,
                           final OrderMenuItem orderItem, View viewToAnimate) {
        // These overloads fill in the current restaurant and menu type before delegating to the
        // superclass.
        super.addToOrder(getRestaurant(), getMenuType(), menuItem, orderItem, viewToAnimate);
    }

    public void addToOrder(com.lorlalin.core.api.model.MenuItem menuItem, int quantity,
                           View viewToAnimate) {
        super.addToOrder(getRestaurant(), getMenuType(), menuItem, quantity, viewToAnimate);
    }

    public void addToOrder(final com.lorlalin.core.api.model.MenuItem menuItem,
                           final OrderMenuItem orderItem, View viewToAnimate, boolean byBundle) {
        super.addToOrder(getRestaurant(), getMenuType(), menuItem, orderItem, viewToAnimate, byBundle);
    }

    public void addToOrder(PendingOrderItem pendingOrderItem) {
        super.addToOrder(getRestaurant(), getMenuType(), pendingOrderItem);
    }

    /**
     * Text dialog results need no handling here.
     */
    @Override
    public void onPositiveChosen(EditTextDialogFragment editTextDialogFragment) {

    }

    @Override
    public void onCancel(EditTextDialogFragment fragment) {

    }

    @Override
    public void onPositiveChosen(QuestionAlertFragment fragment) {
        // The tag separates the restaurant-switch question from questions that the superclass
        // handles.
        if (FTAG_CHANGE_RESTAURANT.equals(fragment.getTag())) {
            getOrderManager().removeOrderFromCache();
            createTableSeating();
        }
        else
            super.onPositiveChosen(fragment);
    }

    @Override
    public void onCancel(QuestionAlertFragment fragment) {
        // Cancelling the switch question leaves the existing order untouched; questions with other
        // tags go to the superclass.
        if (!FTAG_CHANGE_RESTAURANT.equals(fragment.getTag()))
            super.onCancel(fragment);
    }

    /**
     * Without a source location or a bubble view, the item is committed at once; otherwise the
     * commit waits for the end of the slide animation.
     */
    @Override
    protected void onAddToOrderAnimationStarted(PendingOrderItem pendingOrderItem,
                                                Restaurant restaurant, int menuType) {
        final int[] locInWindow = pendingOrderItem.getLocIntWindows();
        final OrderMenuItem orderItem = pendingOrderItem.getOrderItem();

        if (locInWindow != null && mBubbleView != null) {
            int[] location = new int[2];
            mBubbleView.getLocationInWindow(location);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // The flying bubble shows the quantity being added, not the order total.
            mBubbleView.setText(Integer.toString(pendingOrderItem.getQuantity()));
            AnimationSet animSet = new AnimationSet(true);
            animSet.setFillEnabled(true);
            animSet.setInterpolator(new DecelerateInterpolator());

            // x and y are the offset from the bubble's own position to the tapped point, centred
            // on the bubble, and the slide runs from that offset to 0. Example: a tap at (100,
            // 900), a bubble at (1000, 40) and a 40x40 bubble give x = 100 - 1000 - 20 = -920 and
            // y = 900 - 40 - 20 = 840.
            float x = locInWindow[0] - location[0] - mBubbleView.getWidth() / 2;
            float y = locInWindow[1] - location[1] - mBubbleView.getHeight() / 2;

            // The timeline is a fade-in from 0 to 200 ms, then the slide starting at 200 ms, then
            // a 500 ms fade-out that starts when the slide ends.
            AlphaAnimation beforeSlideUpAnim = new AlphaAnimation(0, 1);
            beforeSlideUpAnim.setDuration(200);
            animSet.addAnimation(beforeSlideUpAnim);

            TranslateAnimation slideUpAnim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, x,
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.ABSOLUTE, y,
                    TranslateAnimation.RELATIVE_TO_SELF, 0);
            // Duration is 1024 ms scaled by the vertical distance as a share of screen height,
            // with a floor of 512 ms. Example: y 840 on a 1920 px screen gives 448, so 512 is
            // used; y 1600 gives 853; a negative y (tap above the bubble) gives 512.
            slideUpAnim.setDuration(Math.max((long)(1024 * y / size.y), 512));
            slideUpAnim.setStartOffset(200);
            animSet.addAnimation(slideUpAnim);

            AlphaAnimation afterSlideUpAnim = new AlphaAnimation(1, 0);
            afterSlideUpAnim.setDuration(500);
            afterSlideUpAnim.setStartOffset(200 + slideUpAnim.getDuration());
            animSet.addAnimation(afterSlideUpAnim);

            // The listener sits on the slide only, so the item is committed when the bubble
            // reaches the counter, before the fade-out finishes.
            slideUpAnim.setAnimationListener(mAddToOrderAnimListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // onPause may already have ended the slide and cleared the field; returning
                    // here stops the item from being committed twice.
                    if (mAddToOrderAnimListener == null)
                        return;
                    completeOrderItemAdding(orderItem, restaurant, menuType);
                    mAddToOrderAnimListener = null;
                    mIsAddItemAnimInProgress = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Any earlier animation on the bubble is cleared first, and touches are blocked from
            // this point until the listener resets the flag.
            mBubbleView.clearAnimation();
            mIsAddItemAnimInProgress = true;
            mBubbleView.startAnimation(animSet);
        } else {
            completeOrderItemAdding(orderItem, restaurant, menuType);
        }
    }

    @Override
    protected void onOrderItemAdded(OrderMenuItem orderItem, Restaurant restaurant, int menuType) {
        super.onOrderItemAdded(orderItem, restaurant, menuType);
    }

    public int getMenuType() {
        return mUIModel.menuType;
    }

    public void setMenuType(int menuType) {
        mUIModel.menuType = menuType;
    }

    @Override
    public boolean isBrowseOnly() {
        return mUIModel.browseOnly;
    }

    /**
     * Commands act through the activity they are given; prepareCommand returns its argument
     * unchanged.
     */
    public void performMenuCommand(MenuCommand menuCommand) {
        menuCommand.perform(this);
    }

    public MenuCommand prepareCommand(MenuCommand menuCommand) {
        return menuCommand;
    }

    /**
     * Resumes a command parked by canViewDeliveryMenu, and a cancelled request does nothing.
     * Take-out and view-delivery set the menu type and run the command again. Delivery-menu goes
     * straight to the delivery menu of the restaurant that the controller returned. Request
     * actions not listed here go to the superclass.
     */
    @Override
    public void onDataControllerAction(DataControllerFragment fragment, String requestAction,
                                       String responseAction, Bundle args) {
        if (REQUEST_ACTION_SEARCH_MENU_ITEMS.equals(requestAction)) {
            if (!"DataControllerFragment.ACTION_CANCELED".equals(responseAction)) {
                MenuCommand menuCommand = fragment.getParcelableParam(KEY_MENU_COMMAND);
                // Passed as false to canViewDeliveryMenu on the rerun, so the address picker is
                // not requested a second time.
                menuCommand.displayAddressPicker = false;

                if ("OrderDataController.TAKE_OUT_MENU".equals(responseAction)) {
                    menuCommand.menuType = MENU_TYPE_TAKE_OUT;
                    performMenuCommand(menuCommand);
                } else if ("OrderDataController.VIEW_DELIVERY_MENU".equals(responseAction)) {
                    menuCommand.menuType = MENU_TYPE_DELIVERY;
                    performMenuCommand(menuCommand);
                } else if ("OrderDataController.DELIVERY_MENU".equals(responseAction)) {
                    final Restaurant restaurant = args.getParcelable("OrderDataController.RESTAURANT");
                    ActivityNav.gotoRestaurantMenuType(this, restaurant, MENU_TYPE_DELIVERY);
                }
            }
        } else if (REQUEST_ACTION_VIEW_MENU_ITEMS.equals(requestAction)) {
            if (!"DataControllerFragment.ACTION_CANCELED".equals(responseAction)) {
                MenuCommand menuCommand = fragment.getParcelableParam(KEY_MENU_COMMAND);
                menuCommand.displayAddressPicker = false;

                if ("OrderDataController.TAKE_OUT_MENU".equals(responseAction)) {
                    menuCommand.menuType = MENU_TYPE_TAKE_OUT;
                    performMenuCommand(menuCommand);
                } else if ("OrderDataController.VIEW_DELIVERY_MENU".equals(responseAction)) {
                    menuCommand.menuType = MENU_TYPE_DELIVERY;
                    performMenuCommand(menuCommand);
                } else if ("OrderDataController.DELIVERY_MENU".equals(responseAction)) {
                    final Restaurant restaurant = args.getParcelable("OrderDataController.RESTAURANT");
                    ActivityNav.gotoRestaurantMenuType(this, restaurant, MENU_TYPE_DELIVERY);
                }
            }
        } else {
            super.onDataControllerAction(fragment, requestAction, responseAction, args);
        }
    }

    /**
     * Switches the manager's current menu type first, then opens the order screen unless this
     * activity is already an order screen; gotoOrder receives the manager's menu type for the
     * restaurant, not the argument.
     */
    public void showOrder(final int menuType, final boolean forceTimePickerDisplay,
                          boolean forceAddressPickerDispaly) {
        setMenuTypeToNew(menuType);

        final Class<BaseRestaurantActivity> clazz = CommonUtils.getClass(this);

        if (!clazz.equals(OrderActivity.class) && !clazz.equals(DineInOrderActivity.class)) {
            ActivityNav.gotoOrder(this, getRestaurant(), getOrderManager().getMenuType(getRestaurant()),
                    forceTimePickerDisplay, forceAddressPickerDispaly, mTacitApp.getOrderActivityClass());
        }
    }

    private void setMenuTypeToNew(final int menuType) {
        // MENU_TYPE_NONE never replaces the current type; a real change also clears the minimum
        // target time.
        if (getOrderManager().getCurrentMenuType() != menuType && menuType != MENU_TYPE_NONE) {
            getOrderManager().setCurrentMenuType(menuType);
            getOrderManager().setMinTargetTime(null);
        }
    }

    @Override
    public void onOrderTypeChosen(OrderTypePickerFragment fragment, int menuType) {
        if (FTAG_ORDER_TYPE_PICKER.equals(fragment.getTag())) {
            MenuCommand menuCommand = fragment.getParcelableParam(KEY_MENU_COMMAND);
            menuCommand.menuType = menuType;
            performMenuCommand(menuCommand);
        } else {
            super.onOrderTypeChosen(fragment, menuType);
        }
    }

    @Override
    public void onCancel(OrderTypePickerFragment fragment) {
        super.onCancel(fragment);
    }

    public Restaurant getRestaurant() {
        return mUIModel.restaurant;
    }

    public void setRestaurant(Restaurant restaurant) {
        mUIModel.restaurant = restaurant;
    }

    /**
     * Adds an overlay on top of the activity content with clipping turned off, so the bubbles can
     * draw outside their bounds. Both bubbles are inflated from the same layout and placed in one
     * wrapper 8 dp from the top and 23 dp left of the right edge. Example: on a 1080 px wide
     * screen at 3 px per dp, the left margin is 1080 - 69 = 1011 px.
     */
    private void prepareOrderItemsCounter() {
        ViewGroup view = (ViewGroup) findViewById(android.R.id.content);
        FrameLayout wrapperView = new FrameLayout(this);
        wrapperView.setClipChildren(false);
        view.addView(wrapperView);

        mOrderItemsCountView = (TextView) getLayoutInflater().inflate(R.layout.bubble_layout, wrapperView, false);
        mOrderItemsCountView.setId(R.id.order_items_count);

        mBubbleView = (TextView) getLayoutInflater().inflate(R.layout.bubble_layout, wrapperView, false);
        mBubbleView.setId(R.id.bubble);

        // SDK client builds tint with holo red and one app name keeps the layout's own colour; all
        // others use the restaurant accent or the brand colour. Only the flying bubble is tinted.
        String sdkClientAppName = getAppSettings().getSdkClientAppName();
        if (sdkClientAppName != null && !sdkClientAppName.isEmpty()) {
            setCountBubbleColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
        } else if (!getTacitApp().getName().equals("maegan")) {
            int brandActiveColor = getRestaurant() != null ?
                    Utils.getAccentColor(this, getRestaurant()) : Utils.getBrandActiveColor(this);
            setCountBubbleColor(brandActiveColor);
        }

        FrameLayout bubbleWrapper = new FrameLayout(wrapperView.getContext());
        bubbleWrapper.setClipChildren(false);
        bubbleWrapper.addView(mOrderItemsCountView);
        bubbleWrapper.addView(mBubbleView);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mlp.topMargin = Utils.dpToPx(this, 8.0F);
        mlp.leftMargin = size.x - Utils.dpToPx(this, 23.0F);
        bubbleWrapper.setLayoutParams(mlp);

        wrapperView.addView(bubbleWrapper, mlp);
    }

    private void setCountBubbleColor(int color) {
        Drawable bubbleDrawable = mBubbleView.getBackground();
        // SRC_IN keeps the drawable's shape and alpha but replaces its colour.
        bubbleDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        mBubbleView.setBackground(bubbleDrawable);
    }

    /**
     * Shows the restaurant's item count, or hides the bubble and cancels the timer when the count
     * is 0. Example: with 3 items and more than INACTIVITY_TIME since mActivityTime, it shows "3",
     * shakes, resets the clock and schedules the inactivity runnable again.
     */
    private void showOrdersCount() {
        if (mOrderItemsCountView == null)
            return;

        final int ordersCount = getOrderManager().getOrderItemsCount(getRestaurant());
        if (ordersCount > 0) {
            mOrderItemsCountView.setVisibility(View.VISIBLE);
            mOrderItemsCountView.setText(String.valueOf(ordersCount));

            if (shakeOrderBubble()) {
                long now = System.currentTimeMillis();
                if (now - mActivityTime > INACTIVITY_TIME) {
                    Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
                    mOrderItemsCountView.startAnimation(shakeAnim);

                    mActivityTime = now;
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(mInactivityRunnable, INACTIVITY_TIME);
                }
            }
        } else {
            // INVISIBLE keeps the bubble's layout space.
            mOrderItemsCountView.setVisibility(View.INVISIBLE);
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * In the new browsing mode the count is shown directly, except on dine-in order screens and on
     * a restaurant detail screen whose restaurant allows in-restaurant ordering, whose menu type
     * is NONE or dine-in, and where the user is not checked in. In the old mode, invalidating the
     * menu reaches showOrdersCount through onPrepareOptionsMenu.
     */
    public void updateOrderCount() {
        if (getTacitApp().IsNewSearchBrowsing) {
            if ((!(this instanceof RestaurantDetailActivity) ||
                    !getRestaurant().getPreferences().getInRestaurantOrderFlag() ||
                    (getMenuType() != MENU_TYPE_NONE &&
                            getMenuType() != MENU_TYPE_DINE_IN) ||
                    getOrderManager().isCheckedIn(getRestaurant())) &&
                    !(this instanceof DineInOrderActivity))
                showOrdersCount();
        } else {
            invalidateOptionsMenu();
        }
    }

    @Override
    protected void onOrderChanged(Intent intent) {
        super.onOrderChanged(intent);
        // An order change counts as user activity unless a progress indicator is showing; the
        // count is refreshed in either case.
        if (!isProgressShown())
            handleUserActivity();
        updateOrderCount();
    }

    protected int getPrimaryColor() {
        return getPrimaryColor(getRestaurant());
    }

    public int getAccentColor() {
        return getAccentColor(getRestaurant());
    }

    protected boolean shakeOrderBubble() {
        // Just a non-empty check; it gates the inactivity timer and the shake.
        return getOrderManager().getOrderItemsCount(getRestaurant()) > 0;
    }

    private void handleUserActivity() {
        // Restarts the inactivity window from now and replaces any pending runnable.
        mActivityTime = System.currentTimeMillis();
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(mInactivityRunnable, INACTIVITY_TIME);
    }

    /**
     * Holds this activity's per-instance state, which the activity reads through its getters; the
     * -1 default for menuType matches the missing-extra check in onCreate.
     */
    public static final class UIModelFragment extends
            com.ellaza.asyncrequest.fragment.UIModelFragment {
        private static final String KEY_MENU_TYPE = "MENU_TYPE";
        private static final String KEY_BROWSE_ONLY = "BROWSE_ONLY";
        Restaurant restaurant;
        int menuType = -1;
        boolean browseOnly;

        /**
         * Only menuType and browseOnly are written to the bundle. The restaurant is restored from the
         * intent by onCreate.
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt(KEY_MENU_TYPE, menuType);
            outState.putBoolean(KEY_BROWSE_ONLY, browseOnly);
        }

        @Override
        public void onRestoreInstanceState(Bundle inState) {
            super.onRestoreInstanceState(inState);
            // A bundle that lacks these keys yields 0 and false.
            menuType = inState.getInt(KEY_MENU_TYPE);
            browseOnly = inState.getBoolean(KEY_BROWSE_ONLY);
        }
    }

    /**
     * Applies only updates whose restaurant ID matches the current one; the broadcast must carry a
     * "restaurant" extra.
     */
    private BroadcastReceiver mRestaurantListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Restaurant restaurant = intent.getParcelableExtra("restaurant");

            if (getRestaurant().getId() == restaurant.getId())
                onRestaurantUpdated(restaurant);
        }
    };

    /**
     * Parcelable so that a command can be stored as a fragment param across picker, alert and
     * controller round trips. The parcel holds the action code, then menuType,
     * displayAddressPicker and membershipCodeEntered, with booleans written as 1 or 0.
     */
    public static abstract class MenuCommand implements Parcelable {
        int menuType;
        boolean membershipCodeEntered;
        public boolean displayAddressPicker;

        MenuCommand(int menuType) {
            this.menuType = menuType;
        }

        /**
         * Starts at menuType because CREATOR has already read the action code.
         */
        MenuCommand(Parcel in) {
            menuType = in.readInt();
            displayAddressPicker = in.readInt() > 0;
            membershipCodeEntered = in.readInt() > 0;
        }

        abstract int getMenuAction();

        public abstract void perform(BaseRestaurantActivity activity);

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, int flags) {
            dest.writeInt(getMenuAction());
            dest.writeInt(menuType);
            dest.writeInt(displayAddressPicker ? 1 : 0);
            dest.writeInt(membershipCodeEntered ? 1 : 0);
        }

        public static final Creator<MenuCommand> CREATOR = new Creator<MenuCommand>() {
            @Override
            public MenuCommand createFromParcel(final Parcel in) {
                // The leading action code selects the subclass; any other code throws.
                switch (in.readInt()) {
                    case MENU_ACTION_SEARCH:
                        return new SearchMenuCommand(in);
                    case MENU_ACTION_VIEW_MENU:
                        return new ViewMenuCommand(in);
                    default:
                        throw new RuntimeException();
                }
            }

            @Override
            public MenuCommand[] newArray(final int i) {
                return new ViewMenuCommand[i];
            }
        };
    }

    /**
     * Opens the menu item search. An obsolete app version shows an alert and stops. With menu type
     * NONE, several available types show the picker and stop, exactly one is adopted, and none
     * leaves NONE. Delivery goes ahead only when canViewDeliveryMenu returns true; otherwise
     * onDataControllerAction resumes it later.
     */
    public static class SearchMenuCommand extends MenuCommand {
        public SearchMenuCommand(int menuType) {
            super(menuType);
        }

        SearchMenuCommand(Parcel in) {
            super(in);
        }

        @Override
        int getMenuAction() {
            return MENU_ACTION_SEARCH;
        }

        @Override
        public void perform(final BaseRestaurantActivity activity) {
            final OrderServiceManager orderManager = activity.getOrderManager();
            final Restaurant restaurant = activity.getRestaurant();

            if (Utils.isObsoleteAppVer(activity, restaurant, menuType))
                activity.createDataController(AppVerController.class).
                        showObsoleteAppVerAlert(restaurant, menuType);
            else {
                List<Integer> menuTypes = orderManager.getAvailableMenuTypes(restaurant);
                if (menuType == MENU_TYPE_NONE) {
                    if (menuTypes.size() > 1) {
                        OrderTypePickerFragment.newInstance(new ArrayList<>(menuTypes),
                                restaurant.getPreferences().getInRestaurantOrderFlag())
                                .setParam(KEY_MENU_COMMAND, this)
                                .show(activity, FTAG_ORDER_TYPE_PICKER);
                        return;
                    } else if (menuTypes.size() == 1) {
                        // Example: if only delivery is available, menuType becomes delivery and
                        // the address check below then applies.
                        menuType = menuTypes.get(0);
                    }
                }

                if (menuType == MENU_TYPE_DELIVERY) {
                    final OrderDataController orderDataController = activity.
                            createOrderDataController(restaurant);
                    orderDataController.setParam(KEY_MENU_COMMAND, this);
                    if (!orderDataController.canViewDeliveryMenu(
                            REQUEST_ACTION_SEARCH_MENU_ITEMS, displayAddressPicker))
                        return;
                }

                ActivityNav.gotoMenuItemSearch(activity, restaurant, menuType);
            }
        }
    }

    /**
     * Opens the restaurant menu through the same steps as search. First, if switching to this type
     * clears the order, the manager is on another type and the order has items, an alert is shown
     * whose action clears the order cache and runs perform again from the top. Nothing happens
     * when the activity is already a MenuActivity.
     */
    public static class ViewMenuCommand extends MenuCommand {
        public ViewMenuCommand(int menuType) {
            super(menuType);
        }

        ViewMenuCommand(Parcel in) {
            super(in);
        }

        @Override
        int getMenuAction() {
            return MENU_ACTION_VIEW_MENU;
        }

        @Override
        public void perform(final BaseRestaurantActivity activity) {
            if (activity instanceof MenuActivity)
                return;

            final OrderServiceManager orderManager = activity.getOrderManager();
            final Restaurant restaurant = activity.getRestaurant();

            if (restaurant.isClearOnSwitch(menuType) &&
                    orderManager.getCurrentMenuType() != menuType &&
                    orderManager.getOrderItemsCount() > 0) {
                final String msg = generateMessage(activity, restaurant, orderManager, menuType);
                AlertFragment.newInstance(msg).setAction(new BaseFragmentAction<BaseActivity, Fragment>() {
                    @Override
                    public void onAction(BaseActivity baseActivity, Fragment targetFragment,
                                         Fragment fragment, Bundle args) {
                        orderManager.clearOrderCache();
                        ViewMenuCommand.this.perform(activity);
                    }
                }).show(activity.getSupportFragmentManager());
            } else if (Utils.isObsoleteAppVer(activity, restaurant, menuType)) {
                activity.createDataController(AppVerController.class).
                        showObsoleteAppVerAlert(restaurant, menuType);
            } else {
                List<Integer> menuTypes = orderManager.getAvailableMenuTypes(restaurant);
                if (menuType == MENU_TYPE_NONE) {
                    if (menuTypes.size() > 1) {
                        OrderTypePickerFragment.newInstance(new ArrayList<>(menuTypes),
                                restaurant.getPreferences().getInRestaurantOrderFlag())
                                .setParam(KEY_MENU_COMMAND, this)
                                .show(activity, FTAG_ORDER_TYPE_PICKER);
                        return;
                    } else if (menuTypes.size() == 1) {
                        menuType = menuTypes.get(0);
                    }
                }

                if (menuType == MENU_TYPE_DELIVERY) {
                    final OrderDataController orderDataController = activity.
                            createOrderDataController(restaurant);
                    orderDataController.setParam(KEY_MENU_COMMAND, this);
                    if (!orderDataController.canViewDeliveryMenu(
                            REQUEST_ACTION_VIEW_MENU_ITEMS, displayAddressPicker))
                        return;
                }

                ActivityNav.gotoRestaurantMenu(activity, restaurant, menuType);
            }
        }

        /**
         * Builds the switch warning from four format arguments; any type other than take-out is
         * worded as delivery, both for the new type and for the current one. Example: switching to
         * take-out from delivery gives the pick-up opener, the delivery wording for the old type
         * and the pick-up reason.
         */
        private String generateMessage(final Context context, Restaurant restaurant,
                                       OrderServiceManager orderManager, int menuType) {
            String started = menuType == MENU_TYPE_TAKE_OUT ?
                    context.getString(R.string.msg_switch_a_pick_up) :
                    context.getString(R.string.msg_switch_a_delivery_up);
            String oldType = orderManager.getCurrentMenuType() == MENU_TYPE_TAKE_OUT ?
                    context.getString(R.string.msg_switch_pick_up) :
                    context.getString(R.string.msg_switch_delivery_up);
            String forReason = menuType == MENU_TYPE_TAKE_OUT ?
                    context.getString(R.string.msg_switch_for_pick_up) :
                    context.getString(R.string.msg_switch_for_delivery_up);

            return context.getString(R.string.msg_switch_menu_type, started, restaurant.getName(),
                    oldType, forReason);
        }
    }
}
