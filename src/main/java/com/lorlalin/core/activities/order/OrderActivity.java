/*
 * Shows the current cart for one restaurant and menu type, lets the user change items and the
 * pick-up or delivery time, and then hands the order on to offers, PayPal or the order summary.
 * onCreate builds the views and an OrderPresenter, then init copies the stored items from the
 * order manager into mOrderMenuItems, fills the list adapter and footer totals, and ends in
 * updateUI, which decides whether the place-order button is enabled. A place-order click either
 * asks for a fresh target time, opens the offers screen, or calls prepareOrder; the data
 * controller's answer comes back through onDataControllerAction, which computes totals and routes
 * to PayPal or the summary. Shared state includes mOrderMenuItems, the inherited mItemsToRemove
 * and mItemsToUpdate sets, the mUpdateTargetTime flag and mBundle, which carries checkout
 * arguments across the PayPal activity. The time-change receiver is registered in onResume and
 * unregistered in onPause, so it only runs while the screen is in the foreground.
 */
package com.lorlalin.core.activities.order;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.arch.lifecycle.LifecycleRegistryOwner;
import android.arch.lifecycle.Observer;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalProfileSharingActivity;
import com.ellaza.asyncrequest.ExecutionStateListener;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.BaseOrderActivity;
import com.lorlalin.core.activities.BaseRestaurantActivity;
import com.lorlalin.core.activities.PaymentActivity;
import com.lorlalin.core.adapters.OrderItemsAdapter;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.Amount;
import com.lorlalin.core.api.model.CalcTotals;
import com.lorlalin.core.api.model.Card;
import com.lorlalin.core.api.model.CardOffers;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.LoyaltyCardBalance;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MenuItemGroup;
import com.lorlalin.core.api.model.MinTargetTime;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.OrderType;
import com.lorlalin.core.api.model.PayPalSettings;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantDiscount;
import com.lorlalin.core.api.model.RestaurantPreference;
import com.lorlalin.core.api.model.RestaurantSettings;
import com.lorlalin.core.api.model.ServiceCharge;
import com.lorlalin.core.api.model.SpecialEvent;
import com.lorlalin.core.api.requests.OrderItemsRequest;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.controllers.CreditCardDataController;
import com.lorlalin.core.fragments.controllers.DataControllerFragment;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.RemoveAlertFragment;
import com.lorlalin.core.fragments.dialogs.time_picker.dialog.SingleDateAndTimePickerDialog;
import com.lorlalin.core.imageutils.ImageLoader;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.managers.errors.ApiError;
import com.lorlalin.core.managers.handlers.CreditCardChoosenListener;
import com.lorlalin.core.new_arch.Injection;
import com.lorlalin.core.new_arch.data.source.mappers.MenuItemFullMapper;
import com.lorlalin.core.new_arch.data.source.vo.Resource;
import com.lorlalin.core.new_arch.data.source.vo.Status;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.RestaurantUtils;
import com.lorlalin.core.utils.StyleUtils;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Acts as the view half of OrderContract for OrderPresenter and also receives callbacks from
 * dialogs, data controllers, card listeners, the time-slot picker and the list adapter. Most
 * presenter-facing methods only switch visibility, text or enabled state, while the order data
 * itself lives in the order manager and is re-read by init.
 */
public class OrderActivity extends BaseOrderActivity
        implements OrderContract.View, View.OnClickListener, AlertFragment.OnClickListener,
        DataControllerFragment.ActionHandler, RemoveAlertFragment.Callback,
        OnUserCardsChangedListener, CreditCardChoosenListener,
        TimeSlotSelectFragment.TimeSlotFragmentListener,
        LifecycleRegistryOwner {
    /**
     * Request code passed to ActivityNav.gotoOffersScreen; onActivityResult matches the same value
     * to apply or clear the chosen offer.
     */
    final int requestCodeOffersSelected = 9890;
    /**
     * Offers returned by the server for the current cart. openOfferScreen fetches them once, and
     * while this field is non-null it reuses the stored value instead of asking again.
     */
    CardOffers mCardOffer = null;
    /**
     * Action tag given to the order data controller in prepareOrder. onDataControllerAction only
     * treats a response as its own when the request action equals this string; every other action
     * goes to the superclass.
     */
    protected static final String REQUEST_ACTION_PREPARE_ORDER = "OrderActivity.PREPARE_ORDER";
    /**
     * Bundle key under which a PendingOrderItem is stored in an AlertFragment's arguments; read
     * back when the REORDER_ITEM dialog is confirmed.
     */
    private static final String KEY_PENDING_ORDER_ITEM = "PENDING_ORDER_ITEM";
    private static final String KEY_ORDER_HASH = "ORDER_HASH";
    /**
     * Fragment tag for this screen's date-time picker, so onTimeChosen and onCancel can tell it
     * apart from pickers handled by the superclass.
     */
    private static final String TAG_ORDER_PICKER_EX = "ORDER_PICKER_EX";
    private OrderItemsAdapter mOrderItemsAdapter;
    /**
     * Set to true when an item with a prep time is added or removed while the restaurant uses
     * variable lead time, which makes the shown target time stale. While it is true, the
     * place-order button asks for a new target time instead of placing the order, and
     * timerAnimation keeps looping. setUpdateTargetTimeFlag is the only place that clears it.
     */
    private boolean mUpdateTargetTime = false;
    /**
     * Set when the user picks a time in the picker. updateTimeOld reads it once to switch the
     * change-time button to the first-available label and then resets it, so the switch happens a
     * single time per pick.
     */
    private boolean mOnTimeChoosen = false;
    private TextView mTimeView;
    private TextView mSubtotalView;
    private TextView mPromoCodeView;
    private TextView mChangeTimeBtn;
    private TextView mTitleView;
    private Button mPlaceOrderBtn;
    private ExpandedListView mOrderList;
    private View mListHeader;
    private View mListFooter;
    /**
     * mFooterText is the message block at activity level below the list, and mFooterTextFake is
     * the copy inside the list footer that scrolls with the items; mSwitchBottomText keeps at most
     * one of the two visible.
     */
    private View mFooterText;
    private View mFooterTextFake;
    /**
     * Snapshot of the order manager's order hash. It is refreshed on resume, on time-change
     * broadcasts and after order changes, and saved in onSaveInstanceState so it survives
     * recreation.
     */
    private int mOrderHash;
    /**
     * Subtotal after any order-level discount, computed in init. updateUI compares it against the
     * delivery minimum, so init must run before updateUI for that check to use current numbers.
     */
    private float mSubtotal;
    private ImageView mTimerIcon;
    /**
     * Checkout arguments kept while the PayPal profile-sharing activity is open.
     * sendAuthorizationToServer reads them back to continue to the order summary; if it is null
     * there, the flow stops after hiding the progress dialog.
     */
    private Bundle mBundle;
    private OrderPresenter mPresenter;

    /**
     * Listens for the pick-up time change broadcast from the order manager. It lets the presenter
     * react and then refreshes mOrderHash so the stored snapshot matches the new time.
     */
    private final BroadcastReceiver mTimeChangedListener = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            mPresenter.onTimeChanged();
            mOrderHash = getOrderManager().getOrderHash();
        }
    };
    private Handler mHandler;
    /**
     * Chooses which footer message copy is shown, based on whether the list fills its container.
     * It is posted to the list in init so it runs after layout, when the visible positions and
     * heights are known.
     */
    private Runnable mSwitchBottomText = new Runnable() {
        // Cached on the first run with items, so later runs reuse the same container view.
        View container;

        @Override
        public void run() {
            if (null != mOrderList && null != mFooterText && null != mFooterTextFake) {
                // With no items both copies are hidden, because the footer has nothing to explain.
                if (mOrderMenuItems.isEmpty()) {
                    mFooterText.setVisibility(View.GONE);
                    mFooterTextFake.setVisibility(View.GONE);
                } else {
                    if (container == null) {
                        container = findViewById(R.id.container_list);
                    }

                    // Counts visible rows as the gap between last and first visible positions; for
                    // example, positions 0 through 4 on screen give 4.
                    int numItemsVisible = mOrderList.getLastVisiblePosition() - mOrderList.getFirstVisiblePosition();
                    // The in-list copy is needed when the list has more rows than fit. With 7 rows
                    // and positions 0 to 4 visible, 7 - 1 = 6 is greater than 4, so the list
                    // overflows and the scrolling copy is chosen.
                    boolean fakeVisible = mOrderList.getCount() - 1 > numItemsVisible;

                    // Even when all rows fit, if the container is no taller than the list plus the
                    // message, there is no free space below the list, so the in-list copy is used
                    // too.
                    if (!fakeVisible && container.getHeight() <= mOrderList.getHeight() + mFooterTextFake.getHeight())
                        fakeVisible = true;

                    // The in-list copy becomes INVISIBLE rather than GONE, so it keeps its space
                    // in the footer, while the outer copy is removed from layout entirely when the
                    // in-list one shows.
                    mFooterTextFake.setVisibility(fakeVisible ? View.VISIBLE : View.INVISIBLE);
                    mFooterText.setVisibility(fakeVisible ? View.GONE : View.VISIBLE);

                }
            }
        }
    };
    private ViewGroup mRootView;
    private RecyclerView mAdditionalPurposeRv;
    private View mAdditionalPropose;
    private String TAG = OrderActivity.class.getSimpleName();
    /**
     * Set in onActivityResult when an offer from the offers screen is found in the cache. init
     * only redraws the offer description in the footer while this is true.
     */
    private boolean mIsDiscountAdded;
    /**
     * Bill section of the layout; init makes it INVISIBLE for an empty order so the screen keeps
     * its space but shows no totals.
     */
    private LinearLayout mBillPartLl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handler used for the delayed scroll after options are chosen; onDestroy removes all of
        // its callbacks.
        mHandler = new Handler();

        // Restores the order hash saved in onSaveInstanceState when the activity is recreated.
        if (savedInstanceState != null)
            mOrderHash = savedInstanceState.getInt(KEY_ORDER_HASH);

        setContentView(R.layout.activity_order);
        mAdditionalPropose = findViewById(R.id.additional_propose_cv);
        mAdditionalPurposeRv = (RecyclerView) findViewById(R.id.additional_propose_rv);
        // Horizontal list for up-sell pairings; its adapter is set later in showUpSell and the
        // whole card is shown by showUpSell(boolean).
        mAdditionalPurposeRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The presenter gets the restaurant and order manager from the base activity and this
        // activity as its view, and it must exist before any click listener or onResume calls into
        // it.
        mPresenter = new OrderPresenter(getRestaurant(), getOrderManager(), OrderActivity.this);
        initToolBar();

        Intent intent = getIntent();
        OrderServiceManager orderManager = getOrderManager();
        orderManager.getMenuType(getRestaurant());
        final int menuType = getMenuType();

        // Launching this screen without a "restaurant" intent extra makes onCreate fail here with
        // a RuntimeException.
        if (!intent.hasExtra("restaurant"))
            throw new RuntimeException("'restaurant' extra not found");
        mOrderList = (ExpandedListView) findViewById(R.id.my_queue_listview);
        mListHeader = findViewById(R.id.order_header_fl);
        mListFooter = findViewById(R.id.order_footer_fl);

        // The header badge is tinted with the primary color and the timer icon with the accent
        // color, with SRC_IN so only the icon shape takes the color.
        ImageView timeBadge = (ImageView) mListHeader.findViewById(R.id.ic_timer_badge);
        mTimerIcon = (ImageView) mListHeader.findViewById(R.id.timer);
        mChangeTimeBtn = (TextView) mListHeader.findViewById(R.id.change_time_btn);
        mChangeTimeBtn.setTextColor(getAccentColor());
        mBillPartLl = (LinearLayout) findViewById(R.id.bill_ll);

        timeBadge.setColorFilter(new PorterDuffColorFilter(getPrimaryColor(), PorterDuff.Mode.SRC_IN));
        mTimerIcon.setColorFilter(new PorterDuffColorFilter(getAccentColor(), PorterDuff.Mode.SRC_IN));

        mFooterText = findViewById(R.id.msgLayout);
        // Hidden at start; mSwitchBottomText decides its real visibility after the list has been
        // laid out.
        mFooterText.setVisibility(View.GONE);

        // Looked up inside mListFooter, so this is the copy that scrolls with the list rather than
        // the one found at activity level.
        mFooterTextFake = mListFooter.findViewById(R.id.msgLayout);

        // Picks the order type string used to look up a service charge: take-out gives
        // TakeOutOrder, dine-in without the in-restaurant order flag gives InRestaurantQuickOrder,
        // and every other case passes an empty string.
        final String orderType;
        if (menuType == MENU_TYPE_TAKE_OUT)
            orderType = OrderType.TakeOutOrder.name();
        else if (menuType == MENU_TYPE_DINE_IN) {
            if (!getRestaurant().getPreferences().getInRestaurantOrderFlag()) {
                orderType = OrderType.InRestaurantQuickOrder.name();
            } else {
                orderType = "";
            }
        } else
            orderType = "";

        // A null result hides the whole service-charge row in the footer below.
        ServiceCharge charge = Utils.getRestaurantServiceCharge(getRestaurant(), orderType);

        FrameLayout serviceChargeLayout = (FrameLayout) mListFooter.findViewById(R.id.charger_lay);
        TextView serviceChargetv = (TextView) mListFooter.findViewById(R.id.footer_charger);
        TextView serviceChargeValue = (TextView) mListFooter.findViewById(R.id.footer_charger_value);
        ImageView dots = (ImageView) mListFooter.findViewById(R.id.offers_dotted);

        if (charge != null) {
            if (dots.getVisibility() == View.GONE) {
                dots.setVisibility(View.VISIBLE);
            }
            serviceChargetv.setText(String.valueOf(charge.getLabel()));
            // Percentage charges show the value followed by "%", fixed charges the value followed
            // by "$", both formatted without the currency symbol first.
            if (charge.isPercentage()) {

                serviceChargeValue.setText(Utils.formatBillPriceWithoutCurrency(charge.getServiceCharge()) + "%");

            } else {
                serviceChargeValue.setText(Utils.formatBillPriceWithoutCurrency(charge.getServiceCharge()) + "$");

            }
        } else {
            serviceChargeLayout.setVisibility(View.GONE);
        }


        mTimeView = (TextView) mListHeader.findViewById(R.id.time);
        // shake the time view once to draw attention to it
        if (savedInstanceState == null) {
            // The shake runs only on first creation, not after rotation, and for dine-in only when
            // the restaurant shows the quick-order time picker.
            if (menuType != MENU_TYPE_DINE_IN || getRestaurant().displayQuickOrdersTimePicker())
                mTimeView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Moves the time view 8 pixels up and back; with repeat count 5 in REVERSE
                        // mode it plays 6 times at 70 ms each, about 420 ms in total, starting 500
                        // ms after posting.
                        TranslateAnimation translateAnimation =
                                new TranslateAnimation(0, 0, 0, -8);
                        translateAnimation.setRepeatCount(5);
                        translateAnimation.setRepeatMode(Animation.REVERSE);
                        translateAnimation.setDuration(70);
                        mTimeView.startAnimation(translateAnimation);
                    }
                }, 500);
        }


        mChangeTimeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                mPresenter.onClickChangeTime();
            }
        });
        // The footer subtotal label is upper-cased in code, so the case of the layout string does
        // not matter.
        String footerSubtotalLblText = ((TextView) mListFooter.findViewById(R.id.footer_subtotal_lbl)).getText().toString().toUpperCase();
        ((TextView) mListFooter.findViewById(R.id.footer_subtotal_lbl)).setText(footerSubtotalLblText);
        mSubtotalView = (TextView) mListFooter.findViewById(R.id.footer_subtotal_price);
        mPromoCodeView = (TextView) mListFooter.findViewById(R.id.promo_code);

        mPlaceOrderBtn = (Button) findViewById(R.id.order_activity_place_order_btn);
        Drawable drawable = mPlaceOrderBtn.getBackground();
        // On Lollipop and later the existing background is wrapped in a RippleDrawable with a
        // white ripple; older versions keep the plain background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RippleDrawable floatingRippleDrawable =
                    new RippleDrawable(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)),
                            drawable, null);
            mPlaceOrderBtn.setBackground(floatingRippleDrawable);
        }
        StyleUtils.setStyleToBottomButtons(this, mPlaceOrderBtn, getRestaurant());
        mPlaceOrderBtn.setOnClickListener(this);
        // init runs only after every list, header and footer view has been found, because it fills
        // them. The title and time label below are chosen after it, since they depend on whether
        // mOrderMenuItems is empty.
        init();
        // The promo code row is shown or hidden by the restaurant's coupon flag for this menu
        // type.
        final boolean showPromoCode = getRestaurant().getCouponCodeFlag(menuType);
        int title;
        // An empty order always gets the generic title, whatever the menu type.
        if (mOrderMenuItems.isEmpty()) {
            title = R.string.title_order;
        } else {
            switch (menuType) {
                case MENU_TYPE_TAKE_OUT:
                    title = R.string.title_take_out_order;
                    break;
                case MENU_TYPE_DELIVERY: {
                    title = R.string.title_delivery_order;
                    break;
                }
                case MENU_TYPE_DINE_IN: {
                    title = R.string.title_my_order;
                    // With the quick-order time picker, the change-time button shows the "now"
                    // label when a dine-in time is already stored and the change label when none
                    // is. Without the picker the stored time is cleared and the button is hidden.
                    if (getRestaurant().displayQuickOrdersTimePicker()) {
                        Date time = orderManager.getPickUpTime(getRestaurant(), MENU_TYPE_DINE_IN);
                        mChangeTimeBtn.setText(time == null ? R.string.btn_change : R.string.label_now);
                    } else {
                        orderManager.setPickUpTime(getRestaurant(), menuType, null);
                        mChangeTimeBtn.setVisibility(View.GONE);

                    }
                    break;
                }
                default:
                    title = R.string.title_order;
                    break;
            }
        }

        mListFooter.findViewById(R.id.promo_code_layout)
                .setVisibility(showPromoCode ? View.VISIBLE : View.GONE);

        setTitle(getString(title));
        // An empty order passes MENU_TYPE_NONE, so setTimeLabel applies neither the take-out nor
        // the delivery text.
        setTimeLabel(mOrderMenuItems.isEmpty() ? MENU_TYPE_NONE : menuType);

        // Tapping the timer icon, shown while the target time is stale, asks the presenter for a
        // new target time.
        mTimerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.getTargetTime();
            }
        });
    }


    /**
     * Handles the change-time button in three ways. After a user pick, the button reads
     * first-available, so a tap jumps to the cached minimum target time. While the target time is
     * stale, it queries the server first. Otherwise it opens the picker directly.
     */
    @Override
    public void actionOnClickButtonOld() {
        Restaurant restaurant = getRestaurant();
        int menuType = getMenuType();
        Date pickUpTime = getOrderManager().getPickUpTime(getRestaurant(), getMenuType());

        // The button only carries the first-available text after updateTimeOld has reacted to a
        // user pick. Tapping it then resets the time to the cached minimum target time, or shows
        // the current pick-up time when nothing is cached, and turns the label back into the
        // change label.
        if (mChangeTimeBtn.getText().equals(getResources().getString(R.string.first_available_time))) {
            //set closest possible time
            if (getOrderManager().getMinTargetTime() != null) {
                Date targetTime = Utils.parseDate(getOrderManager().getMinTargetTime().getTargetTime());
                showTimeView(targetTime);
                getOrderManager().setPickUpTime(getRestaurant(), getMenuType(), targetTime);
            } else {
                showTimeView(pickUpTime);
            }

            mChangeTimeBtn.setText(String.format(getResources().getString(R.string.btn_change), getMenuTypeStr()));
        } else {
            // While the target time is stale, the timer animates and a new minimum is requested,
            // but only for take-out and delivery; dine-in does nothing in this branch.
            if (mUpdateTargetTime) {
                // replace change time on calculate target time
                timerAnimation(mTimerIcon, 0);
                if (getMenuType() == MENU_TYPE_TAKE_OUT ||
                        getMenuType() == MENU_TYPE_DELIVERY) {
                    getOrderManager().getMinTargetTimeFromServer(getRestaurant(), getMenuTypeString(), mOrderMenuItems, new ResponseListener<MinTargetTime>() {
                        @Override
                        public void onResponseReceive(@NonNull RequestContext requestContext, @NonNull Response<MinTargetTime> minTargetTimeResponse) {
                            // The picker opens only when there is no pick-up time or it is at or
                            // before the server's target. A later pick-up time leaves everything
                            // unchanged.
                            if (minTargetTimeResponse.hasResult() && (pickUpTime == null || !pickUpTime.after(Utils.parseDate(minTargetTimeResponse.getResult().getTargetTime())))) {
                                // Stores the new minimum, clears the stale flag, which also ends
                                // the timer loop at its next cycle, swaps the timer icon back to
                                // the time text, restores the place-order label, and then opens
                                // the picker.
                                getOrderManager().setMinTargetTime(minTargetTimeResponse.getResult());
                                setUpdateTargetTimeFlag();
                                mTimeView.setVisibility(View.VISIBLE);
                                mTimerIcon.setVisibility(View.GONE);
                                showTimeView(Utils.parseDate(minTargetTimeResponse.getResult().getTargetTime()));
                                mPlaceOrderBtn.setText(getResources().getString(R.string.button_place_order));
                                showTimePicker(getRestaurant(), getMenuType());
                            }

                        }
                    });

                }
            } else
                showTimePicker(restaurant, menuType);
        }
    }

    /**
     * Gathers today's time frames from every menu of every cart item and gives the picker the
     * earliest closing time among them as a limit. Items whose menu item lists no menus add
     * nothing; if no frames are found, the limit is null.
     */
    protected void showTimePicker(Restaurant restaurant, int menuType) {
        List<Pair<Date, Date>> timeFrames = new ArrayList<>();

        for (OrderMenuItem orderMenuItem : mOrderMenuItems) {
            List<Menu> menus = orderMenuItem.getMenuItem().getMenus();
            if (menus != null) {
                List<Pair<Date, Date>> listTimeFrames = RestaurantUtils.getTimeFramesForTodayByMenus(restaurant, menus);
                if (listTimeFrames.size() > 0)
                    timeFrames.addAll(listTimeFrames);
            }
        }
        Date minClosedTime = getMinClosedTime(timeFrames);

        SingleDateAndTimePickerDialog.newInstance(restaurant, menuType, minClosedTime)
                .show(getSupportFragmentManager(), TAG_ORDER_PICKER_EX);
    }

    /**
     * Returns the smallest end time over all frames, or null for an empty list. For frames ending
     * at 14:00 and 22:00 it returns 14:00, the latest time at which every item is still served.
     */
    private Date getMinClosedTime(List<Pair<Date, Date>> timeFramesList) {
        Date minClosedTime = null;
        for (Pair<Date, Date> listTimeFrame : timeFramesList) {
            if (minClosedTime == null || listTimeFrame.second.getTime() < minClosedTime.getTime()) {
                minClosedTime = listTimeFrame.second;
            }
        }

        return minClosedTime;
    }

    /**
     * The quick-order flag or dine-in first sets the generic order-time label. The switch then
     * overrides it for take-out and delivery, so those labels win even when the quick-order flag
     * is set, and the change-time button gets the menu-type word in its text.
     */
    private void setTimeLabel(int menuType) {
        TextView timeLbl = (TextView) mListHeader.findViewById(R.id.lbl_pick_up_time);
        RestaurantPreference restoPrefs =
                getRestaurant().getPreferences();
        if (restoPrefs.getQuickOrderFlag() || menuType == MENU_TYPE_DINE_IN) {
            timeLbl.setText(R.string.order_time);
        }
        switch (menuType) {
            case MENU_TYPE_TAKE_OUT:
                timeLbl.setText(R.string.label_pick_up_time2);
                mChangeTimeBtn.setText(String.format(getResources().getString(R.string.btn_change), getMenuTypeStr()));

                break;
            case MENU_TYPE_DELIVERY:
                mChangeTimeBtn.setText(String.format(getResources().getString(R.string.btn_change), getMenuTypeStr()));
                timeLbl.setText(R.string.label_delivery_time);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and unregistered in onPause, so time changes are only handled
        // while the screen is in the foreground; the presenter is restarted each time as well.
        registerLocalReceiver(mTimeChangedListener, new IntentFilter("OrderServiceManager.PICK_UP_TIME_CHANGED"));
        mPresenter.start();

        OrderServiceManager orderManager = getOrderManager();
        mOrderHash = orderManager.getOrderHash();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // If the order's menu type changed while this screen was stopped, the order screen is
        // reopened for the new type; gotoOrder finishes this one first. Otherwise init reloads the
        // items, which may have changed elsewhere.
        int orderMenuType = getOrderManager().getMenuType(getRestaurant());

        if (getMenuType() != orderMenuType){
            gotoOrder(getRestaurant(), orderMenuType, true, true);
        }else {
            init();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_ORDER_HASH, mOrderHash);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the time-change receiver registered in onResume.
        unregisterLocalReceiver(mTimeChangedListener);
        if (getOrderManager().getOrderItemsCount(getRestaurant()) != 0 &&
                getRestaurant().getRestaurantDiscount() != null &&
                getRestaurant().getRestaurantDiscount().freeMenuItem()) {
            try {
                unregisterLocalReceiver(mTimeChangedListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending delayed scroll and any other queued callbacks so none of them run
        // after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public BaseRestaurantActivity.MenuCommand prepareCommand(BaseRestaurantActivity.MenuCommand menuCommand) {
        menuCommand = super.prepareCommand(menuCommand);
        // The address-picker flag is taken from the intent extra named FORCE_TIME_PICKER_DISPLAY
        // and defaults to false.
        menuCommand.displayAddressPicker = getIntent().getBooleanExtra("FORCE_TIME_PICKER_DISPLAY", false);
        return menuCommand;
    }

    /**
     * Reloads the cart from the order manager and redraws the list, the header messages, the
     * discount and offer rows and the subtotal. It always finishes in updateUI, so the button
     * state follows the new data. It is safe to call repeatedly, because the adapter is built once
     * and only notified afterwards.
     */
    private void init() {
        Restaurant restaurant = getRestaurant();
        int menuType = getMenuType();
        OrderServiceManager orderManager = getOrderManager();

        // Cleared and refilled from the order manager on every call, so the list always mirrors
        // the stored order for this restaurant and menu type.
        mOrderMenuItems.clear();

        mOrderMenuItems.addAll(orderManager.fetchAll(restaurant, menuType));

        // Empty and non-empty orders swap the no-items header for the info header, and the footer
        // and bill section only show when there are items.
        mBillPartLl.setVisibility(mOrderMenuItems.size() == 0 ? View.INVISIBLE : View.VISIBLE);
        mListHeader.findViewById(R.id.no_items).setVisibility(
                mOrderMenuItems.isEmpty() ? View.VISIBLE : View.GONE);
        mListHeader.findViewById(R.id.header_info).setVisibility(
                mOrderMenuItems.isEmpty() ? View.GONE : View.VISIBLE);
        mListFooter.setVisibility(mOrderMenuItems.isEmpty() ? View.GONE : View.VISIBLE);

        // Any earlier queued footer check is removed before a new one is posted, so at most one
        // runs after this layout pass.
        mOrderList.removeCallbacks(mSwitchBottomText);
        mOrderList.post(mSwitchBottomText);

        if (mOrderItemsAdapter == null) {
            mOrderItemsAdapter = new OrderItemsAdapter(this, mOrderMenuItems, getAccentColor(restaurant),
                    restaurant, menuType, orderManager,
                    new OrderItemsAdapter.OrderListener() {
                        @Override
                        public void onAddClick(View view, OrderMenuItem orderItem) {
                            // Only the reorder button adds anything; it builds a new
                            // PendingOrderItem from the same menu item and passes it to
                            // addToOrder.
                            if (view != null && view.getId() == R.id.my_queue_list_item_reorder) {
                                BaseActivity.PendingOrderItem pendingOrderItem =
                                        new BaseActivity.PendingOrderItem(
                                                menuType,
                                                restaurant, orderItem.getMenuItem(), 1, null, null, true);
                                // Adding an item with a prep time under variable lead time makes
                                // the target time stale. The button switches to the update-time
                                // label, the flag is set, and the timer icon replaces the time
                                // text until a new target time arrives.
                                if (orderItem.getMenuItem().getPrepTimeInMinutes() > 0 && getRestaurant().getVarLeadTime(menuType)) {
                                    mPlaceOrderBtn.setText(getResources().getString(R.string.update_time));
                                    mUpdateTargetTime = true;
                                    mTimeView.setVisibility(View.GONE);
                                    mTimerIcon.setVisibility(View.VISIBLE);
                                }
                                addToOrder(pendingOrderItem);
                            }
                        }

                        @Override
                        public void onCalcelClick(String uuid, OrderMenuItem item) {
                            // The stored item is removed by its external id, while removeItem
                            // clears the adapter's uuid from the pending remove and update sets
                            // before refreshing.
                            getOrderManager().removeOrderItem(getRestaurant(), getMenuType(), item.getExternalId());
                            removeItem(uuid);
                            if (item.getMenuItem().getPrepTimeInMinutes() > 0 && getRestaurant().getVarLeadTime(getMenuType())) {
                                mPlaceOrderBtn.setText(getResources().getString(R.string.update_time));
                                mUpdateTargetTime = true;
                                mTimeView.setVisibility(View.GONE);
                                mTimerIcon.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onUpdateClick(int position) {
                            // The adapter position indexes mOrderMenuItems directly, so the
                            // adapter rows and this list have to stay in the same order.
                            final OrderMenuItem orderItem = mOrderMenuItems.get(position);
                            gotoItemDetails(orderItem);
                        }
                    }
            );
            mOrderList.setAdapter(mOrderItemsAdapter);
        } else {
            mOrderItemsAdapter.notifyDataSetChanged();
        }

        if (!mOrderMenuItems.isEmpty()) {
            // With variable lead time a fixed explanatory message is shown in its own layout
            // instead of a computed minute count.
            if (restaurant.getVarLeadTime(menuType)) {
                final View timeToPrepareLayout = mListHeader
                        .findViewById(R.id.var_lead_time_layout);
                timeToPrepareLayout.setVisibility(View.VISIBLE);

                int timeToPrepare = orderManager.getPrepareTime(restaurant, menuType);
                int timeIncrement = restaurant.getPickUpTimeIncrement(menuType);
                int max = (timeToPrepare > timeIncrement) ? timeToPrepare : timeIncrement;

                TextView msgView = (TextView) timeToPrepareLayout
                        .findViewById(R.id.var_lead_time_txt);
                msgView.setText(getResources().getString(R.string.var_lead_time_str));
            } else {
                // For take-out and delivery without variable lead time, the prep-time message only
                // shows when prep time exceeds the pick-up increment. For example, prep 25 and
                // increment 15 show the message with 25, while prep 10 and increment 15 hide it.
                if (menuType == MENU_TYPE_TAKE_OUT
                        || menuType == MENU_TYPE_DELIVERY) {
                    final View timeToPrepareLayout = mListHeader
                            .findViewById(R.id.time_to_prepare_layout);
                    timeToPrepareLayout.setVisibility(View.VISIBLE);

                    ImageView redTimer = (ImageView) mListHeader.findViewById(R.id.badge_timer_red_v);
                    redTimer.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.mgn_primary), PorterDuff.Mode.SRC_IN));

                    int timeToPrepare = orderManager.getPrepareTime(restaurant, menuType);
                    int timeIncrement = restaurant.getPickUpTimeIncrement(menuType);

                    if (timeToPrepare > timeIncrement) {
                        timeToPrepareLayout.setVisibility(View.VISIBLE);

                        TextView msgView = (TextView) timeToPrepareLayout
                                .findViewById(R.id.time_to_prepare_msg);
                        msgView.setText(getString(R.string.msg_time_to_prepare,
                                timeToPrepare));
                    } else {
                        timeToPrepareLayout.setVisibility(View.GONE);
                    }

                }
            }

            // Only order-level discounts are applied here. With a subtotal of 40 and a computed
            // discount of 4, the footer shows "-" plus 4 formatted as a price, and mSubtotal
            // becomes 36; a zero or negative discount hides the row.
            mSubtotal = Utils.getSubtotal(mOrderMenuItems);
            RestaurantDiscount discount = restaurant.getDiscount(menuType);
            if (discount != null && discount.isOrderDiscount()) {
                float discountAmount = Utils.calcDiscount(discount,
                        mSubtotal, mSubtotal);

                if (discountAmount > 0) {
                    mListFooter.findViewById(R.id.footer_discount_frame)
                            .setVisibility(View.VISIBLE);

                    TextView discountNameView = (TextView) mListFooter
                            .findViewById(R.id.footer_discount_lbl);
                    discountNameView.setText(getString(R.string.label_discount));

                    TextView discountAmountView = (TextView) mListFooter
                            .findViewById(R.id.footer_discount_amount);
                    discountAmountView.setText("-"
                            + Utils.formatBillPrice(discountAmount));
                    mSubtotal -= discountAmount;
                } else {
                    mListFooter.findViewById(R.id.footer_discount_frame)
                            .setVisibility(View.GONE);
                }
            } else {
                mListFooter.findViewById(R.id.footer_discount_frame).setVisibility(
                        View.GONE);
            }


            // An offer picked on the offers screen replaces the discount row text with its
            // description and hides the amount, but only once mIsDiscountAdded has been set by
            // onActivityResult.
            String selectedOfferId = Utils.getSelectedOfferID(this);
            if (!TextUtils.isEmpty(selectedOfferId) && mIsDiscountAdded) {
                RestaurantDiscount restaurantDiscount = getRestaurantManager().loadOfferFromCache(selectedOfferId);
                if (restaurantDiscount != null) {
                    mListFooter.findViewById(R.id.footer_discount_frame).setVisibility(View.VISIBLE);
                    ImageView dotted = (ImageView) findViewById(R.id.offers_dotted);
                    dotted.setVisibility(View.VISIBLE);
                    TextView discountNameView = (TextView) mListFooter.findViewById(R.id.footer_discount_lbl);
                    discountNameView.setText(restaurantDiscount.getDescription());
                    TextView discountAmountView = (TextView) mListFooter.findViewById(R.id.footer_discount_amount);
                    discountAmountView.setVisibility(View.GONE);
                }
            }

            // A subtotal that drops to zero or below after discounts is shown as 0.
            mSubtotalView.setText(Utils
                    .formatBillPrice(mSubtotal > 0 ? mSubtotal : 0.0));

            // The free-item check gets a freshly fetched item list from the order manager rather
            // than mOrderMenuItems.
            checkForFreeItem(restaurant, menuType, orderManager.fetchAll(restaurant, menuType));

        }
        updateUI();
    }

    /**
     * Chooses the detail screen for an existing cart item. With new search browsing, items added
     * from search open the detail screen with a mapped menu item, items whose id matches a special
     * event open it with that event, and all others open the new item-detail screen. The old
     * browsing path always uses the older item-detail screen. Both item-detail paths pass whether
     * the item's external id is pending removal or update.
     */
    private void gotoItemDetails(OrderMenuItem orderItem) {
        int menuItemId = orderItem.getMenuItemId();
        if (getTacitApp().IsNewSearchBrowsing) {
            if (isAddFromSearching(orderItem.getMenuItem())) {
                ActivityNav.gotoDetailNew(this, getRestaurant(), getMenuType(),
                        menuItemId, orderItem.getMenuItem() != null
                                && orderItem.getMenuItem().hasDiscount(),
                        new MenuItemFullMapper().toOldMenuItem(orderItem.getMenuItem()));
            } else if(isFromSpecials(getRestaurant().getSpecials(), menuItemId)) {
                ActivityNav.gotoDetailNew(this, getRestaurant(), getMenuType(),
                        menuItemId, orderItem.getMenuItem() != null
                                && orderItem.getMenuItem().hasDiscount(), getSpecialsByMenuItemId(getRestaurant().getSpecials(), menuItemId));
            } else {
                ActivityNav.gotoMenuItemDetailNew(this, null,
                        menuItemId,
                        getRestaurant(), getMenuType(),
                        orderItem, mItemsToRemove.contains(orderItem.getExternalId()), mItemsToUpdate.contains(orderItem.getExternalId()),
                        orderItem.getMenuItem() != null
                                && orderItem.getMenuItem().hasDiscount());
            }
        } else {
            ActivityNav.gotoMenuItemDetail(this, null,
                    menuItemId, getRestaurant(), getMenuType(),
                    orderItem, mItemsToRemove.contains(orderItem.getExternalId()), mItemsToUpdate.contains(orderItem.getExternalId()),
                    orderItem.getMenuItem() != null
                            && orderItem.getMenuItem().hasDiscount());
        }
    }

    /**
     * An internal id of 0 is taken as the mark of an item added from search.
     */
    private boolean isAddFromSearching(MenuItem menuItem) {
        return menuItem != null && menuItem.getInternalId() == 0;
    }

    /**
     * Throws when no special matches. gotoItemDetails only calls it after isFromSpecials returned
     * true for the same list and id, so a match exists on that path.
     */
    private SpecialEvent getSpecialsByMenuItemId(List<SpecialEvent> specials, int menuItemId) {
        for (SpecialEvent special : specials) {
            if (special.getId() == menuItemId) {
                return special;
            }
        }

        throw new RuntimeException("Special event not found");
    }


    /**
     * A null specials list counts as no match.
     */
    private boolean isFromSpecials(List<SpecialEvent> specials, int menuItemId) {
        if (specials != null) {
            for (SpecialEvent special : specials) {
                if (special.getId() == menuItemId) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Drops the id from both pending sets before refreshing, so the adapter no longer marks that
     * row.
     */
    private void removeItem(String uuid) {
        mItemsToUpdate.remove(uuid);
        mItemsToRemove.remove(uuid);
        updateUI();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * With items present, it pushes the pending sets to the adapter and applies the delivery
     * minimum. Delivery orders with a positive minimum and a subtotal above zero but below it show
     * the minimum message and disable the button; for example, a minimum of 15 and a subtotal of
     * 12 disable it. In every other case the message is cleared and isPlaceOrderEnabled decides.
     * An empty order hides the up-sell card, disables the button and resets the title.
     */
    @Override
    protected void updateUI() {
        super.updateUI();
        if (getOrderManager().getOrderItemsCount(getRestaurant()) > 0) {
            mOrderItemsAdapter.setItemsToRemove(mItemsToRemove);
            mOrderItemsAdapter.setItemsToUpdate(mItemsToUpdate);
            mOrderItemsAdapter.notifyDataSetChanged();
            Restaurant restaurant = getRestaurant();
            int menuType = getMenuType();

            float minOrderAmount;
            if (menuType == MENU_TYPE_DELIVERY
                    && (minOrderAmount = restaurant.getMinOrderAmount(MENU_TYPE_DELIVERY)) > 0
                    && mSubtotal > 0 && mSubtotal < minOrderAmount) {
                String msg = getString(R.string.msg_restaurant_delivers_over,
                        restaurant.getName(),
                        Utils.formatBillPrice(minOrderAmount));
                TextView bottomMsgView = (TextView) findViewById(R.id.bottom_message);
                bottomMsgView.setText(msg);
                bottomMsgView.setVisibility(View.VISIBLE);

                // In the under-minimum case the message goes into the activity-level
                // bottom_message view and the in-list copy's bottom_msg, while both msg_frame
                // blocks are hidden.
                mFooterText.findViewById(R.id.msg_frame).setVisibility(View.GONE);

                bottomMsgView = (TextView) mFooterTextFake.findViewById(R.id.bottom_msg);
                bottomMsgView.setText(msg);
                bottomMsgView.setVisibility(View.VISIBLE);

                mFooterTextFake.findViewById(R.id.msg_frame).setVisibility(View.GONE);

                mPlaceOrderBtn.setEnabled(false);
            } else {
                // The reverse case clears the message text, hides both bottom_msg views and brings
                // the msg_frame blocks back.
                TextView bottomMsgView = (TextView) findViewById(R.id.bottom_message);
                bottomMsgView.setText("");
                bottomMsgView.setVisibility(View.GONE);

                mFooterText.findViewById(R.id.bottom_msg).setVisibility(View.GONE);
                mFooterText.findViewById(R.id.msg_frame).setVisibility(View.VISIBLE);

                mFooterTextFake.findViewById(R.id.bottom_msg).setVisibility(View.GONE);
                mFooterTextFake.findViewById(R.id.msg_frame).setVisibility(View.VISIBLE);
                mPlaceOrderBtn.setEnabled(isPlaceOrderEnabled());
            }
        } else {
            mAdditionalPropose.setVisibility(View.GONE);
            mPlaceOrderBtn.setEnabled(false);
            setTitle(getString(R.string.title_order));
        }
    }

    /**
     * Redraws the time label and change-time button from the stored pick-up time compared with the
     * default time returned by validatePickUpTime. A stored time later than the default shows the
     * "in min" label when the prep time is positive and the "now" label when it is not. Otherwise
     * the "in min" label is shown unless the user just picked a time. It then shows any order
     * error from RestaurantUtils as a centered long toast.
     */
    @Override
    public void updateTimeOld() {
        OrderServiceManager orderManager = getOrderManager();
        Restaurant restaurant = getRestaurant();
        int menuType = getMenuType();

        Date curTime = orderManager.getPickUpTime(restaurant, menuType);
        Date defTime = orderManager.validatePickUpTime(restaurant, menuType, null, false);

        int timeIncrement = orderManager.getPrepareTime(restaurant, menuType);

        if (curTime != null) {
            showTimeView(curTime);
            if (defTime != null && curTime.getTime() > defTime.getTime()) {
                if (timeIncrement > 0) {
                    if (!mOnTimeChoosen)
                        mChangeTimeBtn.setText(String.format(getResources().getString(R.string.lbl_in_min), getMenuTypeStr()));
                } else {
                    mChangeTimeBtn.setText(R.string.label_now);
                }
            } else {
                if (!mOnTimeChoosen)
                    mChangeTimeBtn.setText(String.format(getResources().getString(R.string.lbl_in_min), getMenuTypeStr()));
            }
        } else if (menuType == MENU_TYPE_DINE_IN) {
            mTimeView.setText(getString(R.string.label_now));
        }
        // One-shot reaction to a user pick: the button becomes first-available and the flag is
        // reset, so the next redraw goes back to the normal labels.
        if (mOnTimeChoosen && mChangeTimeBtn != null && !mChangeTimeBtn.getText().equals(getResources().getString(R.string.first_available_time))) {
            mChangeTimeBtn.setText(getResources().getString(R.string.first_available_time));
            mOnTimeChoosen = false;
        }

        if (orderManager.getOrderItemsCount(restaurant) > 0) {
            // Any exception while building the error message is only printed, so a failure here
            // never blocks the time redraw.
            try {
                String errorMsg = RestaurantUtils.getErrorMsg(this,
                        orderManager, restaurant, menuType);

                if (!TextUtils.isEmpty(errorMsg)) {
                    Toast toast = Toast.makeText(this, errorMsg,
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onOrderChanged(Intent data) {

        // Order changes are ignored while the screen is not visible or is finishing; otherwise the
        // items are reloaded before the extras are read.
        if (isVisible() && !isFinishing()) {
            super.onOrderChanged(data);
            init();
            boolean added = data.getBooleanExtra("OrderServiceManager.ORDER_ITEM_ADDED", false);
            boolean removed = data.getBooleanExtra("OrderServiceManager.ORDER_ITEM_REMOVED", false);
            boolean reordered = false;
            if (data.hasExtra("OrderServiceManager.REORDER_ITEM")) {
                reordered = data.getBooleanExtra("OrderServiceManager.REORDER_ITEM", false);
            }
            // Newly added items are scrolled into view, and items are validated unless the change
            // was a removal or a reorder. The hash is refreshed last so it reflects the reloaded
            // order.
            if (added)
                scrollToBottom();


            if (!(removed || reordered))
                validateOrderItems();

            mOrderHash = getOrderManager().getOrderHash();
        }
    }

    /**
     * Targets index size + 1, past the last item index, so the list scrolls all the way to its
     * end; nothing happens for an empty order.
     */
    private void scrollToBottom() {
        if (!mOrderMenuItems.isEmpty()) {
            mOrderList.smoothScrollToPosition(mOrderMenuItems.size() + 1);
        }
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();

        if (viewId == R.id.order_activity_place_order_btn) {

            Log.d("check" + getMenuTypeString(), getCustomerManager().getCustomer().hasCardInVaultFlag() + "  " + getRestaurant().isCardValidationRequired(getMenuType()) + "");

            // A stale target time takes priority: the click fetches a new time instead of
            // ordering. Otherwise, when ordering is allowed, the offers step runs first if the app
            // has offers or the restaurant's gift program supports promos.
            if (mUpdateTargetTime) {
                mPresenter.getTargetTime();
            } else if (isPlaceOrderEnabled()) {
                if (getTacitApp().getSettings().getHasOffers() || (getRestaurant().getGiftProgram() != null && getRestaurant().getGiftProgram().isSupportPromosFlag())) {
                    openOfferScreen();
                } else {
                    prepareOrder();
                }
            }
        }
    }


    /**
     * Starts order preparation through the data controller; the result comes back in
     * onDataControllerAction under REQUEST_ACTION_PREPARE_ORDER.
     */
    void prepareOrder() {
        createOrderDataController(getRestaurant()).prepareOrder(REQUEST_ACTION_PREPARE_ORDER,
                getMenuType(), true, mOrderMenuItems);
    }


    /**
     * Slides the up-sell card in from the right. It is moved 2000 pixels off screen, a delayed
     * ChangeBounds transition with a 500 ms start delay animates the layout change, and when the
     * transition ends the card slides back to 0 over 500 ms with deceleration. KitKat and later
     * use the framework transitions, older versions the transitionseverywhere library.
     */
    private void animatePropose() {
        mRootView = (ViewGroup) findViewById(R.id.container_list);
        mAdditionalPropose.setTranslationX(2000);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ChangeBounds changeBounds = new ChangeBounds();
            changeBounds.setStartDelay(500);

            changeBounds.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    mAdditionalPropose.animate().translationX(0).setDuration(500).setInterpolator(new DecelerateInterpolator());
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
            TransitionManager.beginDelayedTransition(mRootView, changeBounds);
        } else {
            com.transitionseverywhere.ChangeBounds changeBounds = new com.transitionseverywhere.ChangeBounds();
            changeBounds.setStartDelay(500);

            changeBounds.addListener(new com.transitionseverywhere.Transition.TransitionListener() {
                @Override
                public void onTransitionStart(com.transitionseverywhere.Transition transition) {

                }

                @Override
                public void onTransitionEnd(com.transitionseverywhere.Transition transition) {
                    mAdditionalPropose.animate().translationX(0).setDuration(500).setInterpolator(new DecelerateInterpolator());
                }

                @Override
                public void onTransitionCancel(com.transitionseverywhere.Transition transition) {

                }

                @Override
                public void onTransitionPause(com.transitionseverywhere.Transition transition) {

                }

                @Override
                public void onTransitionResume(com.transitionseverywhere.Transition transition) {

                }
            });
            com.transitionseverywhere.TransitionManager.beginDelayedTransition(mRootView, changeBounds);
        }
        // Visibility changes after beginDelayedTransition, so the transition captures the card
        // appearing as part of the layout change.
        mAdditionalPropose.setVisibility(View.VISIBLE);
    }

    /**
     * On the first call it requests offers for the cart with the target time formatted in the
     * restaurant's time zone, then shows the offers screen if there are promotions, rewards,
     * promos or restaurant discounts, and otherwise goes straight to prepareOrder. An error
     * response also continues to prepareOrder, so a failed offer lookup does not stop the order.
     * Later calls reuse mCardOffer without a new request.
     */
    private void openOfferScreen() {
        if (mCardOffer == null) {
            Utils.showProgressDialog(this);
            StringBuilder timeString = new StringBuilder();
            timeString.append(Utils.formatTargetTime(getRestaurant().getTimeZone(), getOrderManager().getPickUpTime(getRestaurant(), getMenuType())));
            Log.e("target time", timeString.toString());
            OrderItemsRequest request = new OrderItemsRequest(mOrderMenuItems, timeString.toString());
            getOrderManager().getOffers(request, getRestaurant().getId(), getCustomerManager().getCustomer().getId(), new ExecutionStateListener<CardOffers>() {
                @Override
                public void onResponseReceive(@NonNull RequestContext requestContext, @NonNull Response<CardOffers> response) {
                    Utils.hideProgressDialog(OrderActivity.this);
                    if (response.hasResult()) {
                        mCardOffer = response.getResult();

                        if (mCardOffer != null && ((mCardOffer.getPromotionsArrayList() != null && !mCardOffer.getPromotionsArrayList().isEmpty()) || (mCardOffer.getRewardsArrayList() != null && !mCardOffer.getRewardsArrayList().isEmpty())) ||
                                (mCardOffer.getPromos() != null && !mCardOffer.getPromos().isEmpty()) || (getRestaurant().getDiscounts() != null && !getRestaurant().getDiscounts().isEmpty())) {
                            showOffersScreen();

                        } else {
                            prepareOrder();
                        }
                    } else if (response.getError() != null) {
                        prepareOrder();
                        Log.e("response error ", response.getError().getMessage() + "");
                    }
                }
            });
        } else {
            if ((mCardOffer.getPromotionsArrayList() != null && !mCardOffer.getPromotionsArrayList().isEmpty()) || (mCardOffer.getRewardsArrayList() != null && !mCardOffer.getRewardsArrayList().isEmpty()) ||
                    (mCardOffer.getPromos() != null && !mCardOffer.getPromos().isEmpty()) ||
                    (getRestaurant().getDiscounts() != null && !getRestaurant().getDiscounts().isEmpty())) {
                showOffersScreen();

            } else {
                prepareOrder();
            }
        }
    }

    private void showOffersScreen() {
        ActivityNav.gotoOffersScreen(this, requestCodeOffersSelected, getRestaurant(), mCardOffer);
    }

    /**
     * Only runs for take-out and delivery carts with items. When the server's target time is later
     * than the stored pick-up time, or no time is stored, the target is saved and shown; for
     * example, a stored 12:00 and a target of 12:20 show 12:20, while a stored 12:30 stays. Any
     * result clears the stale flag and restores the time view and button; no result shows the
     * unavailable-time dialog.
     */
    @Override
    public void getTargetTimeOld() {
        if ((getMenuType() == MENU_TYPE_TAKE_OUT
                || getMenuType() == MENU_TYPE_DELIVERY)
                && !mOrderMenuItems.isEmpty()) {
            timerAnimation(mTimerIcon, 0);
            getOrderManager().getMinTargetTimeFromServer(getRestaurant(), getMenuTypeString(), mOrderMenuItems, new ResponseListener<MinTargetTime>() {
                @Override
                public void onResponseReceive(@NonNull RequestContext requestContext, @NonNull Response<MinTargetTime> minTargetTimeResponse) {
                    if (minTargetTimeResponse.hasResult()) {

                        Date pickUpTime = getOrderManager().getPickUpTime(getRestaurant(), getMenuType());
                        Date targetTime = Utils.parseDate(minTargetTimeResponse.getResult().getTargetTime());
                        if (pickUpTime == null || targetTime.after(pickUpTime)) {
                            getOrderManager().setMinTargetTime(minTargetTimeResponse.getResult());
                            showTimeView(targetTime);
                        }
                        setUpdateTargetTimeFlag();
                        mTimeView.setVisibility(View.VISIBLE);
                        mTimerIcon.setVisibility(View.GONE);
                        mPlaceOrderBtn.setText(getResources().getString(R.string.button_place_order));
                    } else {
                        showErrorMessageOld();
                    }

                }
            });
        }
    }

    /**
     * Only clears the stale target-time flag; the running timer animation sees it at the end of
     * its current cycle and shows the plain timer icon.
     */
    @Override
    public void setUpdateTargetTimeFlag() {
        mUpdateTargetTime = false;

    }

    @Override
    public void showTimeView(Date timeToShow) {
        StringBuilder timeString = new StringBuilder();
        timeString.append(Utils.formatHumanTime("EEE d MMM, hh:mm a", getRestaurant().getTimeZone(), timeToShow));
        mTimeView.setText(timeString);
    }

    /**
     * True when validatePickUpTime returns null for the given time.
     */
    private boolean isNotValidPickupTime(Date targetTime) {
        return getOrderManager().validatePickUpTime(getRestaurant(), getMenuType(), targetTime, false) == null;
    }

    @Override
    public void showErrorMessageOld() {
        String msg = "";
        StringBuilder timeString = new StringBuilder();
        timeString.append(Utils.formatHumanTime(getRestaurant().getTimeZone(), getOrderManager().getPickUpTime(getRestaurant(), getMenuType())));
        if (getRestaurant().isInAnotherTimeZone()) {
            timeString.append("(").append(getRestaurant().getTimeZone().getID()).append(")");
        }

        if (getRestaurant().getVarLeadTime(getMenuType())) {
            msg = String.format(getResources().getString(R.string.order_time_unavailable_var_lead_time), getRestaurant().getName(), getMenuTypeStr(), timeString, getMenuTypeStr());
        } else {
            msg = String.format(getResources().getString(R.string.order_time_unavailable_no_var_lead_time), getRestaurant().getName());
        }
        AlertFragment.newInstance(msg).show(this);
    }

    @Override
    public void animateTimer() {
        timerAnimation(mTimerIcon, 0);
    }

    @Override
    public void showUpSell(MenuItemGroup[] menuItemGroups) {
        List<DigitalAsset> restaurantAssets = getRestaurant().getDigitalAssets();
        String errorImage = null;
        if (restaurantAssets == null || restaurantAssets.size() > 0) {
            List<DigitalAsset> digitalAssets = getRestaurant().getDigitalAssets();
            errorImage = digitalAssets != null && digitalAssets.size() > 0
                    ? ImageUtils.getImageD2XFullPath(this, digitalAssets.get(0))
                    : "";
        }
        PairingsAdapter adapter =
                new PairingsAdapter(this, menuItemGroups, errorImage);

        adapter.setOnItemClickListener(new PairingsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                mPresenter.onClickUpSell(adapter.getMenuGroupByPosition(position));

            }
        });

        mAdditionalPurposeRv.setAdapter(adapter);
    }

    @Override
    public void showMenu(Restaurant restaurant, int menuTypeId, Menu menu, int id, MenuItemGroup menuGroup) {
        if (getTacitApp().IsNewSearchBrowsing) {
            Injection.provideMenusRepository(getTacitApp()).getInternalMenuItemGroup(menuGroup.getId()).observe(this, new Observer<Resource<Integer>>() {
                @Override
                public void onChanged(@Nullable Resource<Integer> integerResource) {
                    if (integerResource != null && integerResource.data != null && integerResource.status == Status.SUCCESS) {
                        ActivityNav.gotoMenuItemsNew(OrderActivity.this, restaurant,
                                menuTypeId, menu,
                                integerResource.data, menuGroup.getId(), menuGroup.isBrowseOnly());
                    }
                }
            });
        } else {
            ActivityNav.gotoMenuItems(this, restaurant,
                    menuTypeId, menu,
                    menuGroup, menuGroup.getName(), menuGroup.isBrowseOnly());
        }
    }

    @Override
    public void showUpSell(boolean isAnimate) {
        if (isAnimate) animatePropose();
        else mAdditionalPropose.setVisibility(View.VISIBLE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mPresenter.onWindowFocusChanged(hasFocus);
    }

    /**
     * Returns the order type strings the server expects for target-time requests; any other menu
     * type gives an empty string.
     */
    private String getMenuTypeString() {
        String menuTypeStr = "";
        switch (getMenuType()) {
            case MENU_TYPE_TAKE_OUT:
                menuTypeStr = "TakeOutOrder";
                break;
            case MENU_TYPE_DELIVERY:
                menuTypeStr = "DeliveryOrder";
                break;
            case MENU_TYPE_DINE_IN:
                menuTypeStr = "DineInOrder";
                break;
        }
        return menuTypeStr;
    }

    /**
     * Returns the localized, lower-cased word inserted into button and message texts; both dine-in
     * branches use the same string.
     */
    private String getMenuTypeStr() {
        String menuTypeStr = "";
        switch (getMenuType()) {
            case MENU_TYPE_TAKE_OUT:
                menuTypeStr = getResources().getString(R.string.pick_up).toLowerCase();
                break;
            case MENU_TYPE_DELIVERY:
                menuTypeStr = getResources().getString(R.string.label_delivery).toLowerCase();
                break;
            case MENU_TYPE_DINE_IN:
                if (getRestaurant().getPreferences().getInRestaurantOrderFlag()) {
                    menuTypeStr = getResources().getString(R.string.lbl_dine_in).toLowerCase();
                } else {
                    menuTypeStr = getResources().getString(R.string.lbl_dine_in).toLowerCase();
                }
                break;
        }
        return menuTypeStr;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);

        // Request code 3 is the one gotoPayPal uses to start the profile-sharing activity; the
        // authorization is only sent when the result carries the authorization extra.
        switch (requestCode) {
            case 3:
                if (data != null && data.hasExtra("com.paypal.android.sdk.authorization")) {
                    PayPalAuthorization auth =
                            data.getParcelableExtra("com.paypal.android.sdk.authorization");
                    if (auth != null) {
                        String authorization_code = auth.getAuthorizationCode();
                        sendAuthorizationToServer(auth, data);

                    }


                }
                break;
            case REQUEST_CODE_CHOOSE_OPTION:
                if (resultCode == RESULT_OK) {
                    // Reads the edited item from the "orderItem" extra and falls back to the cache
                    // manager's copy when it is missing. Invalid options are pruned before saving,
                    // and the UI is refreshed only if the item was still pending an update.
                    OrderMenuItem updatedItem = data.getParcelableExtra(
                            "orderItem");
                    if (updatedItem == null) {
                        updatedItem = getCacheManager().getExtraOrderMenuItem();
                    }
                    removeNotValidOptions(updatedItem);

                    getOrderManager().updateOrderItemOrOption(updatedItem,
                            getRestaurant(), getMenuType());

                    if (mItemsToUpdate.remove(updatedItem.getExternalId()))
                        updateUI();
                }
                break;

            case REQUEST_CODE_CHOOSE_OPTIONS: {
                if (resultCode == RESULT_OK) {
                    // Scrolls to the end after 750 ms through mHandler; onDestroy removes this
                    // callback if the activity goes away first.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollToBottom();
                        }
                    }, 750);

                }
                break;
            }
            case requestCodeOffersSelected:
                // Runs whatever the result code is. A selected offer found in the cache is shown
                // by description, marked with mIsDiscountAdded and set as the restaurant discount.
                // An id missing from the cache hides the row. No id clears the restaurant
                // discount. In every case the cart is reloaded and order preparation starts again.
                String selectedOfferId = Utils.getSelectedOfferID(this);
                if (!TextUtils.isEmpty(selectedOfferId)) {
                    RestaurantDiscount restaurantDiscount = getRestaurantManager().loadOfferFromCache(selectedOfferId);
                    if (restaurantDiscount != null) {
                        mListFooter.findViewById(R.id.footer_discount_frame).setVisibility(View.VISIBLE);
                        ImageView dotted = (ImageView) findViewById(R.id.offers_dotted);
                        dotted.setVisibility(View.VISIBLE);
                        TextView discountNameView = (TextView) mListFooter.findViewById(R.id.footer_discount_lbl);
                        discountNameView.setText(restaurantDiscount.getDescription());
                        TextView discountAmountView = (TextView) mListFooter.findViewById(R.id.footer_discount_amount);
                        discountAmountView.setVisibility(View.GONE);
                        mIsDiscountAdded = true;
                        getRestaurant().setRestaurantDiscount(restaurantDiscount);
                        getRestaurant().setRestaurantDiscountFlag(true);
                    } else {
                        ImageView dotted = (ImageView) findViewById(R.id.offers_dotted);
                        dotted.setVisibility(View.GONE);
                        mListFooter.findViewById(R.id.footer_discount_frame).setVisibility(View.GONE);
                    }

                } else {
                    ImageView dotted = (ImageView) findViewById(R.id.offers_dotted);
                    dotted.setVisibility(View.GONE);
                    mListFooter.findViewById(R.id.footer_discount_frame).setVisibility(View.GONE);
                    getRestaurant().setRestaurantDiscount(null);
                    getRestaurant().setRestaurantDiscountFlag(false);
                }
                init();
                prepareOrder();
                break;

            case 9899:
                /*Selected Offer From list*/
                selectedOfferId = Utils.getSelectedOfferID(this);
                // Only an empty selection clears the restaurant discount; a non-empty one is left
                // as it is before the reload.
                if (TextUtils.isEmpty(selectedOfferId)) {
                    getRestaurant().setRestaurantDiscount(null);
                    getRestaurant().setRestaurantDiscountFlag(false);
                }
                init();
                break;

            default:
                break;
        }

        // Checked for every result: a non-empty "result11" extra means a card balance came back,
        // and it is written as both the default and the updated customer card balance.
        if (data != null) {
            final String result = data.getStringExtra("result11");
            if (!TextUtils.isEmpty(result)) {
                PaymentCardBalance customerCardBalance =
                        data.getParcelableExtra("transfered_balance");
                getCustomerManager().getCustomer().setDefaultCardBalance(customerCardBalance);
                getCustomerManager().getCustomer().updateCustomerCardBalance(customerCardBalance);
            }
        }
    }

    /**
     * Walks the option tree recursively. Options with children are recursed into and kept, while
     * leaf options that fail isValidOption are collected and removed only after the loop, so the
     * list is not changed while it is being iterated.
     */
    private void removeNotValidOptions(OrderMenuItem updatedItem) {
        ArrayList<OrderMenuItem> optionsToDelete = new ArrayList<>();
        List<OrderMenuItem> options = updatedItem.getAllOptions();
        for (OrderMenuItem option : options) {
            List<OrderMenuItem> children = option.getAllOptions();
            if (children != null && children.size() > 0) {
                removeNotValidOptions(option);
            } else {
                if (!option.isValidOption()) {
                    optionsToDelete.add(option);
                }
            }
        }
        for (OrderMenuItem orderMenuItem : optionsToDelete) {
            options.remove(orderMenuItem);
        }
    }

    /**
     * Registers the PayPal authorization code with the server for the current customer. On success
     * it copies the vault flag to the local customer and continues to the order summary with the
     * arguments saved in mBundle; a failed response shows the PayPal error alert.
     */
    private void sendAuthorizationToServer(PayPalAuthorization authorization, Intent data) {

        if (authorization != null) {
            String authorization_code = authorization.getAuthorizationCode();
            Utils.showProgressDialog(OrderActivity.this);
            if(getCustomerManager() != null && getCustomerManager().getCustomer() != null) {
                getPaymentManager().registerPayPalAccount(authorization_code, getCustomerManager().getCustomer().getId(), new ResponseListener<Customer>() {

                    @Override
                    public void onResponseReceive(@NonNull RequestContext requestContext, @NonNull Response<Customer> customerResponse) {
                        if (customerResponse.hasResult()) {
                            Customer customer = customerResponse.getResult();
                            if(getCustomerManager() != null && getCustomerManager().getCustomer() != null) {
                                getCustomerManager().getCustomer().setHasPayPalInVault(customer.hasPayPalInVault());

                                Utils.hideProgressDialog(OrderActivity.this);
                                if (mBundle != null) {
                                    Restaurant restaurant = mBundle.getParcelable("restaurant");
                                    Bundle orderArgs = mBundle.getBundle("bundle");
                                    Restaurant.PaymentType paymentType = mBundle.getParcelable("paymentType");
                                    CalcTotals result = mBundle.getParcelable("result");
                                    int menutype = mBundle.getInt("menutype", MENU_TYPE_NONE);
                                    String promoCode = mBundle.getString("promoCode", "");
                                    gotoOrderSummary(orderArgs, paymentType, result, restaurant, menutype, promoCode);

                                }
                            }
                        } else {

                            Utils.hideProgressDialog(OrderActivity.this);
                            AlertFragment.newInstance(getString(R.string.paypal_error)).show(OrderActivity.this);
                        }
                    }

                });
            }
        }
    }

    /**
     * Sets this layout's toolbar as the action bar with a primary-tinted background and a
     * transparent icon, and makes back finish the screen. Dine-in restaurants with the
     * in-restaurant flag show a 17 by 30 dp dine-in icon. Others load the brand's shopping-bag
     * image with memory and disk caching in RGB_565, or fall back to the default order icon when
     * no image link exists.
     */
    public void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        Drawable dr = getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x);
        dr.setColorFilter(new PorterDuffColorFilter(getPrimaryColor(), PorterDuff.Mode.SRC_IN));
        getSupportActionBar().setBackgroundDrawable(dr);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        actionBar.setDisplayShowCustomEnabled(true);

        toolbar.setContentInsetsAbsolute(0, 0);

        DisplayImageOptions mOptions;
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
        mTitleView = (TextView) findViewById(R.id.restaurant_name_title);
        ImageView mBrandIcon = (ImageView) findViewById(R.id.brand_icon_detailes);
        ImageView mOrderIcon = (ImageView) findViewById(R.id.order_icon_detailes);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (getRestaurant().getPreferences().getInRestaurantOrderFlag() && (getMenuType() == MENU_TYPE_DINE_IN || getMenuType() == MENU_TYPE_NONE)) {
            mOrderIcon.setImageResource(R.drawable.dine_in);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mOrderIcon.getLayoutParams();
            params.height = Utils.dpToPx(this, 30);
            params.width = Utils.dpToPx(this, 17);
            mOrderIcon.setLayoutParams(params);
        } else {

            String imageLink = ImageUtils.getImage2XFullPath(this, getRestaurant().getCompanyBrand().getShoppingBagImageLink());
            if (imageLink != null && !imageLink.isEmpty()) {
                mBrandIcon.setVisibility(View.VISIBLE);
                mOrderIcon.setVisibility(View.GONE);
                ImageLoader imageLoader = new ImageLoader(this);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ImageUtils.getImage2XFullPath(this, getRestaurant().getCompanyBrand().getShoppingBagImageLink()), mBrandIcon, mOptions);
                mBrandIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the brand image reopens the order for the current menu type.
                        showOrder(getMenuType(), false, false);
                    }
                });
            } else {
                mOrderIcon.setVisibility(View.VISIBLE);
            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Returns true without adding items, so the screen has an options menu but it stays empty.
        return true;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Uses the custom toolbar title once initToolBar has found it; calls made before that fall
        // back to the default title.
        if (null != mTitleView) {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(title);
        } else {
            super.setTitle(title);
        }
    }


    @Override
    public void onClick(AlertFragment fragment, DialogInterface dialog,
                        int which) {
        // A confirmed REORDER_ITEM dialog adds the PendingOrderItem stored in its arguments; other
        // dialogs go to the superclass.
        if ("REORDER_ITEM".equals(fragment.getTag())) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                BaseActivity.PendingOrderItem orderItem = fragment.getArguments()
                        .getParcelable(KEY_PENDING_ORDER_ITEM);
                addToOrder(orderItem);
            }
        } else
            super.onClick(fragment, dialog, which);
    }


    @Override
    public void onDataControllerAction(DataControllerFragment fragment, String requestAction, String responseAction, Bundle args) {
        if (REQUEST_ACTION_PREPARE_ORDER.equals(requestAction)) {
            if (!"DataControllerFragment.ACTION_CANCELED".equals(responseAction)) {
                OrderServiceManager orderManager = getOrderManager();
                final Restaurant restaurant = getRestaurant();
                final int menuType = getMenuType();
                if ("OrderDataController.ORDER_PREPARED".equals(responseAction)) {
                    // A blank or whitespace-only promo field is sent as null rather than an empty
                    // code.
                    String promoCodeText = mPromoCodeView.getText().toString().trim();
                    final String promoCode = TextUtils.isEmpty(promoCodeText) ? null : promoCodeText;
                    OrderType orderType =
                            RestaurantUtils.menuTypeToOrderType(menuType, false);
                    // The delivery charge is passed as a float only when the key is present, for
                    // example 2.5 becomes 2.5f; without the key it is null.
                    Float serviceCharge = args.containsKey("OrderDataController.DELIVERY_CHARGE") ?
                            (float) args.getDouble("OrderDataController.DELIVERY_CHARGE", -1) : null;
                    final Bundle orderArgs = new Bundle(args);

                    boolean loyaltyCardFlag = isLoyaltyFlag();

                    orderManager.calcTotals(this, restaurant, getMenuType(),
                            mOrderMenuItems, true, promoCode, orderType.format(),
                            serviceCharge, loyaltyCardFlag, new RequestStateHandler<CalcTotals>(this) {
                        @Override
                        protected void onSuccess(CalcTotals result) {

                            final Restaurant.PaymentType paymentType =
                                    orderArgs.getParcelable("OrderDataController.PAYMENT_TYPE");
                            // Server prices and discounts are merged back into the local items
                            // before moving on, so the summary shows the computed values.
                            result.setOrderMenuItems(Utils.applyDiscountsAndPrices(mOrderMenuItems, result.getOrderMenuItems()));
                            // PayPal goes through the PayPal step only when the customer is known
                            // and has no PayPal account in the vault; every other case goes
                            // straight to the summary.
                            if (paymentType.equals(Restaurant.PaymentType.PayPal)) {
                                if (getCustomerManager().getCustomer() != null && !getCustomerManager().getCustomer().hasPayPalInVault()) {
                                    gotoPayPal(orderArgs, paymentType, result, restaurant,
                                            menuType, promoCode);
                                } else {
                                    gotoOrderSummary(orderArgs, paymentType, result, restaurant,
                                            menuType, promoCode);
                                }
                            } else gotoOrderSummary(orderArgs, paymentType, result, restaurant,
                                    menuType, promoCode);

                        }

                        @Override
                        protected void onError(RequestContext requestContext, ResponseError error) {
                            super.onError(requestContext, error);
                        }
                    });

                } else if ("OrderDataController.TAKE_OUT_MENU".equals(responseAction)) {
                    int orderMenuType = orderManager.getMenuType(restaurant);
                    if (orderMenuType == MENU_TYPE_DELIVERY
                            && !mOrderMenuItems.isEmpty()) {
                        // A delivery cart with items is moved to take-out and the order screen
                        // reopens for take-out; otherwise the take-out menu is shown.
                        orderManager.moveToTakeOut(restaurant);
                        gotoOrder(restaurant, MENU_TYPE_TAKE_OUT, false, false);
                    } else {
                        performMenuCommand(new BaseRestaurantActivity.ViewMenuCommand(MENU_TYPE_TAKE_OUT));
                    }
                } else if ("OrderDataController.DELIVERY_MENU".equals(responseAction)) {
                    Restaurant deliveryRestaurant = args
                            .getParcelable("OrderDataController.RESTAURANT");
                    ActivityNav.gotoRestaurantMenuType(this,
                            deliveryRestaurant, MENU_TYPE_DELIVERY);
                }
            }
        } else
            super.onDataControllerAction(fragment, requestAction, responseAction, args);
    }

    /**
     * True only when the customer holds a Loyalty or LoyaltyAndGift card and the restaurant
     * accepts loyalty card payment for this menu type; both must hold.
     */
    boolean isLoyaltyFlag() {
        boolean foundLoyaltyCard = false;
        List<CustomerCard> cards = getCustomerManager().getCustomer()
                .getCustomerCards();
        if (cards != null) {
            for (CustomerCard card : cards) {
                if (card.getCardType().equals(Card.CardType.Loyalty.name())
                        || card.getCardType().equals(
                        Card.CardType.LoyaltyAndGift.name())) {
                    foundLoyaltyCard = true;
                    break;
                }
            }
        }
        return foundLoyaltyCard
                && getRestaurant()
                .getSupportedPaymentTypes(getMenuType())
                .contains(Restaurant.PaymentType.LoyaltyCard);
    }

    /**
     * Continues to the summary when the customer already has PayPal in the vault. Otherwise it
     * starts the profile-sharing activity with request code 3, first loading and storing the
     * PayPal settings if none are cached. A missing customer stops here, and a failed settings
     * request shows the PayPal error.
     */
    private void gotoPayPal(final Bundle orderArgs,
                            final Restaurant.PaymentType paymentType, final CalcTotals result,
                            final Restaurant restaurant, final int menuType,
                            final String promoCode) {
        Customer customer = getCustomerManager().getCustomer();

        if (customer == null)
            return;

        if (customer.hasPayPalInVault()) {
            gotoOrderSummary(orderArgs, paymentType, result, restaurant,
                    menuType, promoCode);
        } else {

            if (getPaymentManager().getPayPalSettings(this) != null) {
                PayPalConfiguration config =
                        getPaymentManager().getPayPalConfiguration(this, getPaymentManager().getPayPalSettings(this));
                Intent intent = new Intent(this, PayPalProfileSharingActivity.class);

                intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);
                // mBundle is filled before the PayPal activity starts, because
                // sendAuthorizationToServer reads it when the result arrives.
                mBundle = new Bundle();
                mBundle.putParcelable("restaurant", restaurant);
                mBundle.putBundle("bundle", orderArgs);
                mBundle.putParcelable("paymentType", paymentType);
                mBundle.putParcelable("result", result);
                mBundle.putInt("menutype", menuType);
                mBundle.putString("promoCode", promoCode);
                intent.putExtra("com.paypal.android.sdk.requested_scopes", getOauthScopes());
                startActivityForResult(intent, 3);

            } else {
                Utils.showProgressDialog(this);
                getPaymentManager().getPayPalSettings(new ResponseListener<PayPalSettings>() {
                    @Override
                    public void onResponseReceive(@NonNull RequestContext requestContext, @NonNull Response<PayPalSettings> payPalSettingsResponse) {
                        hideProgressDialog();
                        if (payPalSettingsResponse.hasResult()) {
                            PayPalSettings settings = payPalSettingsResponse.getResult();
                            getPaymentManager().storePaypalSettings(OrderActivity.this, settings);
                            PayPalConfiguration config =
                                    getPaymentManager().getPayPalConfiguration(OrderActivity.this, getPaymentManager().getPayPalSettings(OrderActivity.this));
                            mBundle = new Bundle();
                            mBundle.putParcelable("restaurant", restaurant);
                            mBundle.putBundle("bundle", orderArgs);
                            mBundle.putParcelable("paymentType", paymentType);
                            mBundle.putParcelable("result", result);
                            mBundle.putInt("menutype", menuType);
                            mBundle.putString("promoCode", promoCode);
                            Intent intent = new Intent(OrderActivity.this, PayPalProfileSharingActivity.class);
                            intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);
                            intent.putExtra("com.paypal.android.sdk.requested_scopes", getOauthScopes());
                            startActivityForResult(intent, 3);
                        } else {
                            String msg = getResources().getString(R.string.paypal_error);
                            AlertFragment.newInstance().show(OrderActivity.this, msg);
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens the order summary with the computed items, delivery address, table reference, promo
     * code and payment data. Cash and Membership payments are marked for auto-confirm. When the
     * totals carry a loyalty balance with a non-empty number, that balance is passed as well. The
     * delivery charge defaults to -1 when absent.
     */
    private void gotoOrderSummary(Bundle orderArgs,
                                  Restaurant.PaymentType paymentType, CalcTotals result,
                                  Restaurant restaurant, int menutype,
                                  String promoCode) {
        String maskedCard = orderArgs
                .getString("OrderDataController.MASKED_CARD");

        boolean autoConfirmOrder = paymentType == Restaurant.PaymentType.Cash
                || paymentType == Restaurant.PaymentType.Membership;
        LoyaltyCardBalance balance = result.getLoyaltyCardBalance();
        if (balance != null && !balance.getNumber().isEmpty()) {
            ActivityNav.gotoOrderSummary(this, restaurant, menutype,
                    new ArrayList<OrderMenuItem>(result.getOrderMenuItems()),
                    (Address) orderArgs.getParcelable("OrderDataController.DELIVERY_ADDRESS"),
                    orderArgs.getString("OrderDataController.TABLE_REF"), promoCode,
                    paymentType, maskedCard,
                    orderArgs.getDouble("OrderDataController.DELIVERY_CHARGE", -1),
                    result.getTableCheck(), result.getProcessingMessage(),
                    autoConfirmOrder, balance, result.isDelayed(),mTacitApp.getOrderSummaryActivityClass());
        } else {
            ActivityNav.gotoOrderSummary(this, restaurant, menutype,
                    new ArrayList<OrderMenuItem>(result.getOrderMenuItems()),
                    (Address) orderArgs.getParcelable("OrderDataController.DELIVERY_ADDRESS"),
                    orderArgs.getString("OrderDataController.TABLE_REF"), promoCode,
                    paymentType, maskedCard,
                    orderArgs.getDouble("OrderDataController.DELIVERY_CHARGE", -1),
                    result.getTableCheck(), result.getProcessingMessage(),
                    autoConfirmOrder, result.isDelayed(),mTacitApp.getOrderSummaryActivityClass());
        }
    }

    @Override
    public void onTimeChosen(SingleDateAndTimePickerDialog fragment, Date time) {
        if (TAG_ORDER_PICKER_EX.equals(fragment.getTag())) {
            getOrderManager().setPickUpTime(getRestaurant(), getMenuType(), time);
            mOnTimeChoosen = true;

        } else
            super.onTimeChosen(fragment, time);
    }

    @Override
    public void onCancel(SingleDateAndTimePickerDialog fragment) {
        // Canceling this screen's picker does nothing; other pickers go to the superclass.
        if (!TAG_ORDER_PICKER_EX.equals(fragment.getTag()))
            super.onCancel(fragment);
    }

    @Override
    public void onRemoveClick(RemoveAlertFragment fragment, int pos) {
        OrderMenuItem item = mOrderMenuItems.get(pos);
        if ("REMOVE_ITEM".equals(fragment.getTag())) {
            getOrderManager().removeOrderItem(getRestaurant(), getMenuType(), item.getExternalId());
            removeItem(item.getExternalId());
            updateUI();

            if (item.getMenuItem().getPrepTimeInMinutes() > 0 && getRestaurant().getVarLeadTime(getMenuType())) {
                mPlaceOrderBtn.setText(getResources().getString(R.string.update_time));
                mUpdateTargetTime = true;
                mTimeView.setVisibility(View.GONE);
                mTimerIcon.setVisibility(View.VISIBLE);
            }
        } else if ("UPDATE_ITEM".equals(fragment.getTag())) {
            gotoItemDetails(item);
        }
    }

    @Override
    public void onRemoveAllClick(RemoveAlertFragment fragment) {
        if ("REMOVE_ITEM".equals(fragment.getTag())) {
            List<OrderMenuItem> itemsToRemove = new ArrayList<>();
            List<OrderMenuItem> items = getOrderManager().fetchAll(getRestaurant(), getMenuType());
            String id;
            for (OrderMenuItem item : items) {
                id = item.getExternalId();
                if (mItemsToRemove.contains(id)) {
                    mItemsToRemove.remove(id);
                    itemsToRemove.add(item);
                }
            }
            for (OrderMenuItem item : itemsToRemove) {
                getOrderManager().removeOrderItem(getRestaurant(), getMenuType(), item.getExternalId());
            }
            updateUI();
        }
    }

    @Override
    public void onUserCardsChanged(Customer customer) {

    }

    @Override
    public void onUserBalanceChanged(PaymentCardBalance balance) {
        if (balance != null) {
            getCustomerManager()
                    .getCustomer()
                    .setCurrentRestaurantCardBalance(balance);
            getCustomerManager().getCustomer().setDefaultCardBalance(balance);
            prepareOrder();
            hideProgressDialog();
        }
    }

    public void scanCreditCard() {
        CreditCardDataController dataController = createDataController(CreditCardDataController.class);
        dataController.setAction(new PaymentActivity.CreditCardChosenAction());
        dataController.scanCreditCard(this);
    }

    @Override
    public void onError(ResponseError error) {
        hideProgressDialog();
        if(error instanceof ApiError) {
            if(((ApiError)error).getCode().equals("ERR076")) {
                String errorMessage = error.getLocalizedMessage();
                AlertFragment.newInstance("", errorMessage)
                        .setDisplayCloseIcon(false).show(this);
            } else if(((ApiError)error).getCode().startsWith("ERR")){
                String errorMessage = error.getLocalizedMessage();
                AlertFragment.newInstance("", errorMessage)
                        .setDisplayCloseIcon(false).show(this);

            }

        }
    }

    @Override
    public void onError(String errorMessage) {

    }

    @Override
    public void onUserCardUpdated(CustomerCard card,
                                  PaymentCardBalance balance) {

    }

    @Override
    public void onUserCardRemoved(CustomerCard card,
                                  PaymentCardBalance balance, List<CustomerCard> cards) {

    }

    @Override
    public void onUserCardsAdded(Customer customer, CustomerCard card) {

    }

    /**
     * Reloads the customer's card for this restaurant by the given amount; this activity is the
     * listener, so the dialog is hidden in onUserBalanceChanged or onError. Without a supported
     * card nothing happens.
     */
    public void updateBalance(double balance) {
        CustomerCard mCurrentRestaurantSupportedCard =
                getCustomerManager()
                        .getCustomer()
                        .getCurrentRestaurantSupportedCard(
                                getRestaurant());
        if (mCurrentRestaurantSupportedCard != null) {
            showProgressDialog();
            getCustomerManager().reloadCustomerCard(getRestaurant(),
                    mCurrentRestaurantSupportedCard, new Amount(balance), this);
        }
    }

    private void showProgressDialog() {
        Utils.showProgressDialog(this);
    }

    private void hideProgressDialog() {
        Utils.hideProgressDialog(this);
    }

    @Override
    protected void gotoOrder(Restaurant restaurant, int menuType, boolean forceTimePickerDisplay, boolean forceAddressPickerDisplay) {
        // Finishes this screen before opening the new order screen, so the two are not stacked.
        finish();
        super.gotoOrder(restaurant, menuType,forceTimePickerDisplay,forceAddressPickerDisplay);
    }

    @Override
    public void onReload() {

    }

    @Override
    public void onRemoved() {

    }

    @Override
    public String getTrackableName() {
        return "Order";
    }

    /**
     * Shows eight clock frames in turn, each with a 90 ms alpha animation from 0.95 to 1. The end
     * listener starts the next frame, so one cycle takes about 720 ms. After the eighth frame the
     * cycle restarts at 0 while mUpdateTargetTime is true, otherwise the plain timer icon is set.
     * numImg must be between 0 and 7.
     */
    private void timerAnimation(final ImageView img, final int numImg) {
        final int[] imgId = {R.drawable.clock_1, R.drawable.clock_2, R.drawable.clock_3, R.drawable.clock_4, R.drawable.clock_5, R.drawable.clock_6, R.drawable.clock_7, R.drawable.clock_8};
        img.setImageResource(imgId[numImg]);
        ObjectAnimator animation = ObjectAnimator.ofFloat(img, "alpha", 0.95f, 1.0f);
        animation.setDuration(90);
        animation.setRepeatCount(0);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (imgId.length != numImg + 1)
                    timerAnimation(img, numImg + 1);
                else {
                    if (mUpdateTargetTime)
                        timerAnimation(img, 0);
                    else
                        img.setImageResource(R.drawable.timer);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animation.start();

    }

    @Override
    public void onSelectSlot(RestaurantSettings setting) {
        mPresenter.onSelectSlot(setting);
    }

    @Override
    public void showCannotOrderSlot() {
        mChangeTimeBtn.setVisibility(View.GONE);
        mPlaceOrderBtn.setEnabled(false);
        String msg = String.format(getResources().getString(R.string.order_time_unavailable_no_var_lead_time), getRestaurant().getName());
        AlertFragment.newInstance(msg).show(this);
    }

    @Override
    public void showOnlyOneSlot() {
        mChangeTimeBtn.setVisibility(View.GONE);
        mPlaceOrderBtn.setEnabled(true);
    }

    @Override
    public void showSlotToSelect() {
        mChangeTimeBtn.setVisibility(View.VISIBLE);
        mPlaceOrderBtn.setEnabled(true);
    }

    @Override
    public void showSelectAvailableSlot(List<RestaurantSettings> slotsThatFit, TimeZone timeZone) {
        TimeSlotSelectFragment.newInstance(slotsThatFit, timeZone)
                .show(getSupportFragmentManager(), TimeSlotSelectFragment.TAG);
    }

}
