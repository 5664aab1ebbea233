/*
 * Shows the receipt for an order, either right after checkout or when opened from order history.
 * onCreate reads the restaurant, order, check, payment type and flags from the launching Intent,
 * then picks one OrderDisplayer subclass by menu type and order state. The displayer fills the
 * list header, the items and the footer (totals, taxes, payment label, contact actions), and its
 * subclasses override the amount getters and the button hooks. Leaving through the close button,
 * back or home goes through hideReceipt, which may show a rating survey and request card balances.
 * The flags ratingChosen and balanceIsReceived let whichever of those two results arrives second
 * call navigateNext.
 */
package com.lorlalin.core.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.R;
import com.lorlalin.core.adapters.ReceiptListAdapter;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.CheckPayment;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.CustomerSurvey;
import com.lorlalin.core.api.model.CustomerSurveyRating;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.Discount;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.OrderType;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.ServiceCharge;
import com.lorlalin.core.api.model.TableCheck;
import com.lorlalin.core.api.model.TableCheckTax;
import com.lorlalin.core.api.model.TableOrder;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.Settings;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.CustomerSurveyDialog;
import com.lorlalin.core.fragments.dialogs.OrderTypePickerFragment;
import com.lorlalin.core.fragments.dialogs.QuestionAlertFragment;
import com.lorlalin.core.managers.datasource.OffersAndRewardsDataSource;
import com.lorlalin.core.receivers.AlertReceiver;
import com.lorlalin.core.ui.OrderStatusFormatter;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.StyleUtils;
import com.lorlalin.core.utils.Utils;
import com.zendesk.sdk.feedback.impl.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// CHECKSTYLE:OFF
public class ReceiptActivity extends BaseActivity implements CustomerSurveyDialog.Callback, OnUserCardsChangedListener {

    /**
     * Bundle key for the fetched survey ratings. They are saved in onSaveInstanceState and read
     * back in onCreate, so a recreated screen can show the survey dialog without requesting the
     * ratings again.
     */
    private static final String KEY_SURVEYS = "SURVEYS";
    /**
     * Static and public, so the flag is shared by every instance and readable from other classes.
     * onStart sets it to true and onPause sets it to false.
     */
    public static boolean active = false;
    private Restaurant mRestaurant;
    private TableOrder mTableOrder;
    /**
     * The check whose amounts drive the footer. For an own-items cash payment it comes from the
     * TABLE_CHECK extra. Otherwise it is the order's first check, and the same extra is the
     * fallback when the order has no checks.
     */
    private TableCheck mTableCheck;
    /**
     * The first three flags come from boolean extras that default to false. mInRestaurantOrder is
     * derived in onCreate from the order type being InRestaurantTableOrder.
     */
    private boolean mFromOrderHistory, mOwnItemsOrder, mClosedOrder, mInRestaurantOrder;
    // CHECKSTYLE:ON
    private int mMenuType;
    /**
     * For history orders it is parsed from the stored check. For new orders it comes from the
     * "paymentType" extra. It selects the payment label, the cash-specific messages and the totals
     * branches of the own-items and full-order displayers.
     */
    private Restaurant.PaymentType mPaymentType;
    /**
     * Survey ratings offered in the rating dialog. hideReceipt uses them only when there are at
     * least four entries; otherwise it requests them from the restaurant manager.
     */
    private Parcelable[] mSurveys;
    /**
     * Rows shown by the list adapter: only the items the user checked when paying for their own
     * items, otherwise every item of the order.
     */
    private List<OrderMenuItem> mOrderMenuItems;

    /**
     * Chosen once in onCreate from the menu type and the order flags. Its display call builds the
     * whole list and footer.
     */
    private OrderDisplayer mOrderDisplayer;
    private ListView mListView;
    private View mListHeader;
    private View mListFooter;
    private TextView mTitleView;
    private TextView mCloseView;
    /**
     * Filled at the end of initOrderFooter from the displayer's overridable getters. mTotal has
     * mTips added when tips are positive and the order is not closed.
     */
    private double mSubtotal, mDeliveryCharge, mTips, mTotalPaid, mTotal;
    private Button mClose;
    /**
     * Handshake between the survey step and the card-balance request: each callback checks the
     * other flag, so navigation happens once both are done, whichever finishes last.
     */
    private boolean ratingChosen = false, balanceIsReceived;
    private int mAccentColor;
    private int mPrimaryColor;

    private ImageView mOrderStatus;
    /**
     * On the local "testAccepted" broadcast, marks the order as SubmittedSuccess and redraws the
     * status icon. It is registered in onResume and removed in onPause, so it reacts only while
     * the screen is in the foreground.
     */
    private BroadcastReceiver statusBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mTableOrder.setOrderStatus("SubmittedSuccess");
            setOrderStatusBar();
        }
    };

    /**
     * Registers the status receiver on every resume; onPause unregisters it, so each resume/pause
     * pair adds and removes exactly one registration.
     */
    @Override
    protected void onResume() {

        super.onResume();

        LocalBroadcastManager.getInstance(this).registerReceiver(statusBroadcastReceiver, new IntentFilter("testAccepted"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;

    }

    /**
     * Clears the active flag and unregisters the status receiver. Any exception from unregistering
     * is printed and swallowed, so the pause always completes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        active = false;

        try {
            if (statusBroadcastReceiver != null) {
                unregisterLocalReceiver(statusBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Order matters here: the restaurant must be read before the colors, the colors before
     * setActionBarBg, setContentView before any findViewById and the displayer, and the status
     * image lookup before setOrderStatusBar. The extras bundle and the TABLE_ORDER extra must be
     * present; getExtras and getOrderType are dereferenced without null checks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // if the activity runs in the test mode, then finish it
        if (getIntent().getExtras().getBoolean("test", false)) {
            finish();
        }
        mFromOrderHistory = intent.getBooleanExtra("FROM_HISTORY", false);
        mRestaurant = (Restaurant) intent.getParcelableExtra("restaurant");
        // A missing menuType extra leaves -1, which reaches the default branch of the displayer
        // switch below and throws.
        mMenuType = intent.getIntExtra("menuType", -1);
        mTableOrder = (TableOrder) intent.getParcelableExtra("TABLE_ORDER");
        mOwnItemsOrder = intent.getBooleanExtra("PAY_FOR_OWN_ITEMS", false);
        mClosedOrder = intent.getBooleanExtra("ORDER_CLOSED", false);


        // Brand colors used for the action bar and for all accent-colored labels, lines and
        // buttons built by the displayers.
        mAccentColor = Utils.getAccentColor(this, mRestaurant);
        mPrimaryColor = Utils.getPrimaryColor(this, mRestaurant);
        mInRestaurantOrder = mTableOrder.getOrderType() == OrderType.InRestaurantTableOrder;

        setActionBarBg();
        configureReceiptPageTitleBar();


        // Restores survey ratings fetched before a configuration change, so hideReceipt can skip
        // the network request.
        if (savedInstanceState != null) {
            mSurveys = savedInstanceState.getParcelableArray(KEY_SURVEYS);
        }

        // configure title label
        if (mFromOrderHistory) {
            // try to get value as old
            mPaymentType = Restaurant.PaymentType.Unknown;
            mPaymentType = Utils.parsePaymentMethod(mTableOrder.getTableCheck().getPaymentMethod());
            // if unknow, then we are trying to get value from new agreement.
            if (mPaymentType == Restaurant.PaymentType.Unknown) {
                // Fallback to the first check payment's method when the check-level method parses
                // as Unknown. An empty payment list leaves the type Unknown, which the footer's
                // default branch handles by hiding the payment label.
                List<CheckPayment> cps = mTableOrder.getTableCheck().getCheckPayments();
                if (!cps.isEmpty()) {
                    mPaymentType = Utils.parsePaymentMethod(cps.get(0).getPaymentMethod());
                }
            }
            // Goes through the overridden setTitle below, which writes to mTitleView when that
            // view is set and otherwise to the default activity title.
            setTitle(String.format(getString(R.string.title_activity_order_from_history), Utils.formatMenuType(this, mMenuType)));
        } else {
            mPaymentType = (Restaurant.PaymentType) intent.getParcelableExtra("paymentType");
        }

        // get work set of data
        if (mOwnItemsOrder) {
            // Only the items the user selected to pay for. For cash, the check also comes from the
            // intent rather than from the order.
            mOrderMenuItems = intent.getParcelableArrayListExtra("CHECKED_ITEMS");
            if (mPaymentType == Restaurant.PaymentType.Cash) {
                mTableCheck = (TableCheck) intent.getParcelableExtra("TABLE_CHECK");
            }
        } else {
            mOrderMenuItems = Utils.getAllOrderItems(mTableOrder);
        }

        // Only reached when the own-items cash branch did not set a check. The order's first check
        // wins over the TABLE_CHECK extra.
        if (mTableCheck == null) {
            List<TableCheck> tChecks = mTableOrder.getTableChecks();
            mTableCheck = tChecks.isEmpty() ? (TableCheck) intent.getParcelableExtra("TABLE_CHECK") : tChecks.get(0);
        }

        // select displayer and show data
        setContentView(R.layout.activity_receipt_v2);
        // Must run after setContentView, because it looks up the share icon in the inflated
        // layout.
        setupShareWithFriendsLayout();

        mClose = (Button) findViewById(R.id.activity_receiptn_close_btn);

        mClose.setText(getResources().getString(R.string.close));

        // On API 21 and later, the current background is wrapped as the content layer of a white
        // RippleDrawable, so the button keeps its look and gains a touch ripple. Older versions
        // keep the plain background.
        Drawable drawable = mClose.getBackground();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RippleDrawable floatingRippleDrawable = new RippleDrawable(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)), drawable, null);

            mClose.setBackground(floatingRippleDrawable);
        }

        // Applied after the ripple, so the restaurant's bottom-button style sees the final
        // background.
        StyleUtils.setStyleToBottomButtons(this, mClose, getRestaurant());

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                hideReceipt();
            }
        });

        // History receipts have no close button; the user leaves through the action bar back arrow
        // shown by configureReceiptPageTitleBar, or the back key.
        if (mFromOrderHistory) {
            mClose.setVisibility(View.GONE);
        }

        // Example: DINE_IN with an InRestaurantTableOrder that is both closed and own-items gets
        // ClosedOrderDisplayer, because the closed check comes first. A dine-in order of any other
        // type gets QuickOrderDisplayer. TAKE_OUT and DELIVERY ignore the order type.
        // DineInOrderDisplayer is never chosen directly; it is only the base of the own-items and
        // full-order displayers.
        switch (mMenuType) {
            case MENU_TYPE_TAKE_OUT:
                mOrderDisplayer = new TakeOutOrderDisplayer();
                break;

            case MENU_TYPE_DELIVERY:
                mOrderDisplayer = new DeliveryOrderDisplayer();
                break;

            case MENU_TYPE_DINE_IN:
                if (mTableOrder.getOrderType() == OrderType.InRestaurantTableOrder) {
                    if (mClosedOrder) {
                        mOrderDisplayer = new ClosedOrderDisplayer();
                    } else if (mOwnItemsOrder) {
                        mOrderDisplayer = new OwnOrderDisplayer();
                    } else {
                        mOrderDisplayer = new FullOrderDisplayer();
                    }
                } else {
                    mOrderDisplayer = new QuickOrderDisplayer();
                }
                break;

            default:
                throw new RuntimeException("Unknown menuType");
        }

        // show data
        mOrderDisplayer.display(savedInstanceState);
        // The status image is looked up only here, after display, and setOrderStatusBar depends on
        // it. The broadcast receiver calls setOrderStatusBar again later.
        mOrderStatus = (ImageView) findViewById(R.id.order_status_iv);
        setOrderStatusBar();
    }

    /**
     * Shows the timeline icon that OrderStatusFormatter derives from the current order status, but
     * only when the restaurant requires order confirmation for this menu type; otherwise the icon
     * is hidden.
     */
    private void setOrderStatusBar() {
        if (getRestaurant().getOrderConfirmationRequired(mMenuType)) {

            mOrderStatus.setVisibility(View.VISIBLE);
            OrderStatusFormatter formatter = new OrderStatusFormatter(mTableOrder);
            int statusRes = formatter.getTimeLineIconRes();
            mOrderStatus.setImageResource(statusRes);
        } else {
            mOrderStatus.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the survey array even when it is null; onCreate then reads back null and
        // hideReceipt fetches the ratings.
        outState.putParcelableArray(KEY_SURVEYS, mSurveys);
    }

    /**
     * The action bar home button leaves the same way as the close button and the back key, through
     * hideReceipt.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                hideReceipt();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Does not call super, so back does not finish the screen directly; hideReceipt decides the
     * survey, balance and navigation steps.
     */
    @Override
    public void onBackPressed() {
        hideReceipt();
    }

    // closes the receipt page
    private void hideReceipt() {
        // History receipts simply return RESULT_CANCELED. For new orders the brand's cached offers
        // are cleared first. Then either the survey path (when surveys are on and allowed for this
        // menu type), the balance-only path (app launches), or immediate navigation (SDK launches)
        // is taken.
        if (mFromOrderHistory) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            clearOffersAndRewardsForCurrentBrand();
            // In kiosk mode the next screen starts at once, and the survey and balance steps below
            // are skipped.
            if (mKioskMode) {
                navigateNext();
                return;
            }
            // The survey path needs both the app preference and the restaurant allowing surveys
            // for the current menu type.
            if (getAppPreferences().isCustomerSurveysOn() && (mRestaurant.isSurveyAllowed(mMenuType))) {
                // Four ratings is the minimum for showing the dialog, the same threshold the
                // success callback below uses. The balance request starts alongside the dialog,
                // and navigation waits for both through the flag handshake.
                if (mSurveys != null && mSurveys.length >= 4) {
                    getCustomerManager().getCustomerCardsBalance(getRestaurant(), this);
                    CustomerSurveyDialog dialog = CustomerSurveyDialog.newInstance(mSurveys);
                    dialog.show(this);
                } else {
                    // The progress dialog is shown only once the ratings arrive;
                    // onUserCardsChanged hides it again.
                    getRestaurantManager().getRestaurantSurveys(mRestaurant.getId(), new RequestStateHandler<CustomerSurveyRating[]>(this, mAccentColor) {
                        @Override
                        protected void onSuccess(final CustomerSurveyRating[] result) {
                            ReceiptActivity.this.showProgressDialog();
                            getCustomerManager().getCustomerCardsBalance(getRestaurant(), ReceiptActivity.this);
                            // With fewer than four ratings, or none, the survey is skipped:
                            // ratingChosen is set and navigateNext runs at once, although the
                            // balance request has already been started.
                            if (result != null && result.length >= 4) {
                                mSurveys = result;
                                CustomerSurveyDialog dialog = CustomerSurveyDialog.newInstance(mSurveys);
                                dialog.show(ReceiptActivity.this);
                            } else {
                                ratingChosen = true;
                                navigateNext();
                            }
                        }

                        @Override
                        protected void onError(final RequestContext rCtx, final ResponseError error) {
                            // A failed ratings request counts as a finished survey, so the balance
                            // callback alone will navigate.
                            ReceiptActivity.this.showProgressDialog();
                            ratingChosen = true;
                            getCustomerManager().getCustomerCardsBalance(getRestaurant(), ReceiptActivity.this);
                        }
                    });
                }
            } else if (isRuningNotFromSDK()) {
                showProgressDialog();
                ratingChosen = true;
                getCustomerManager().getCustomerCardsBalance(getRestaurant(), this);
            } else {
                navigateNext();
            }
        }
    }

    /**
     * Drops the cached data of the offers-and-rewards source for the restaurant's brand before
     * leaving the receipt.
     */
    private void clearOffersAndRewardsForCurrentBrand() {
        OffersAndRewardsDataSource cardOfferSource = getCustomerManager().getCardOffersDataSource(mRestaurant.getCompanyBrand());
        cardOfferSource.clearCachedData();
    }

    /**
     * Posts the chosen rating with the order id and ignores the response, so navigation does not
     * wait for the post. If the balances have already arrived it navigates now; otherwise
     * onUserCardsChanged will.
     */
    @Override
    public void onRatingChosen(final int ratingId) {
        getCustomerManager().postRestaurantSurvey(getCustomerManager().getCustomer().getId(), new CustomerSurvey(ratingId, mTableOrder.getId()), new ResponseListener<Boolean>() {
            @Override
            public void onResponseReceive(final RequestContext rCtx, final Response<Boolean> response) {
            }
        });
        // The isFinishing guard keeps a late dialog callback from navigating away from a screen
        // that is already closing.
        if (!isFinishing()) {
            ratingChosen = true;
            if (balanceIsReceived) {
                navigateNext();
            }
        }
    }

    /**
     * Kiosk mode starts the kiosk's first screen. App launches return to the landing activity with
     * FLAG_ACTIVITY_CLEAR_TOP, no menu type and the from_receipt marker. SDK launches hand the
     * order back as a result and finish.
     */
    private void navigateNext() {
        if (mKioskMode) {
            startActivity(new Intent(this, mTacitApp.getKioskFirstScreen()));
        } else if (isRuningNotFromSDK()) {
            Intent intent = new Intent(this, mTacitApp.getLandingActivityClass());
            intent.putExtra("menuType", MENU_TYPE_NONE);
            intent.putExtra("restaurant", (Parcelable) getRestaurant());
            intent.putExtra("from_receipt", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityNav.applyAnimAndStartActivity(this, intent, ActivityNav.AnimType.SlideFromRightToLeft);
        } else {
            Intent data = new Intent();
            data.putExtra("extra_table_order", (Parcelable) mTableOrder);
            setResult(233, data);
            finish();
        }

    }

    /**
     * True when the launching Intent lacks the SDK request-code extra. This relies on the Intent
     * carrying extras, since getExtras is dereferenced directly.
     */
    private boolean isRuningNotFromSDK() {
        return !getIntent().getExtras().containsKey("EXTRA_REQUEST_CODE_SDK_KEY");
    }

    /**
     * Dismissing the survey counts as a finished rating. If the balances are already in, it opens
     * the restaurant detail screen; if they arrive later, onUserCardsChanged goes through
     * navigateNext instead.
     */
    @Override
    public void onCancel(final CustomerSurveyDialog fragment) {
        if (!isFinishing()) {
            ratingChosen = true;
            if (balanceIsReceived) {
                showRestaurantDetail(getRestaurant());
            }
        }
    }

    /**
     * Called by the order-type picker that the reorder button opens when the restaurant offers
     * several order types.
     */
    @Override
    public void onOrderTypeChosen(final OrderTypePickerFragment fragment, final int orderType) {
        reorder(orderType);
    }

    /**
     * Clears the pick-up time for this restaurant and menu type, then returns RESULT_OK with the
     * chosen order type. The caller decides where the reorder continues.
     */
    private void reorder(final int orderType) {

        // basically reorder is a usual order with a few items.
        // so to emulate this behaviour we need to jump to
        // restaurant detail screen only and select order type.
        getOrderManager().setPickUpTime(mRestaurant, mMenuType, null);
        Intent data = new Intent();
        data.putExtra("orderType", orderType);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Schedules an AlertReceiver broadcast carrying the formatted reminder text and the restaurant
     * and order ids. A fixed request code with FLAG_UPDATE_CURRENT means a later call updates the
     * same PendingIntent, and AlarmManager.set then replaces the earlier alarm, so one reminder is
     * pending at a time. The pick-up time must parse to a date, because getTime is called on the
     * result.
     */
    private void setupReminder() {
        Date pickUpDate = Utils.parseDate(mTableOrder.getPickUpTime());
        Intent intent = new Intent(this, AlertReceiver.class);
        intent.putExtra("alarm_message", String.format(getString(R.string.hint_for_positive_choosen_btn), mRestaurant.getName(), Utils.formatHumanTime(mRestaurant.getTimeZone(), pickUpDate)));
        intent.putExtra("restaurant_id", mRestaurant.getId());
        intent.putExtra("order_id", mTableOrder.getId());
        PendingIntent sender = PendingIntent.getBroadcast(this, 192837, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // fire five minutes before the pick-up time
        am.set(AlarmManager.RTC_WAKEUP, (pickUpDate.getTime() - 300000L), sender);
    }

    public Restaurant getRestaurant() {
        return mRestaurant;
    }

    /**
     * Only for new orders. The share icon's visibility follows the app setting, a tap opens the
     * share screen, and a press dims the icon to 0.8 alpha until the finger lifts or the gesture
     * is cancelled.
     */
    public void setupShareWithFriendsLayout() {
        if (!mFromOrderHistory) {
            getResources();
            View swfLayout = getShareWithMyFriendsIcon();

            if (getTacitApp().getSettings().isShareWithFriendsEnabled()) {
                swfLayout.setVisibility(View.VISIBLE);
            } else {
                swfLayout.setVisibility(View.GONE);
            }

            swfLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ActivityNav.gotoShareWithFriends(ReceiptActivity.this, mRestaurant);
                }
            });

            swfLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.setAlpha(0.8f);
                            break;

                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            v.setAlpha(1f);
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the click listener above
                    // still fires after the alpha feedback.
                    return false;
                }
            });
        }
    }

    @Override
    public String getTrackableName() {
        return "Receipt";
    }

    /**
     * Result of the balance request started in hideReceipt. It hides the progress dialog, then
     * navigates if the rating step is done, or records that the balance arrived so the rating
     * callback can navigate.
     */
    @Override
    public void onUserCardsChanged(final Customer customer) {
        hideProgressDialog();
        if (ratingChosen) {
            navigateNext();
        } else {
            balanceIsReceived = true;
        }
    }

    @Override
    public void onUserBalanceChanged(final PaymentCardBalance balance) {
    }

    @Override
    public void onError(final ResponseError responseError) {
    }

    @Override
    public void onUserCardUpdated(final CustomerCard card, final PaymentCardBalance balance) {
    }

    @Override
    public void onUserCardRemoved(final CustomerCard card, final PaymentCardBalance balance, final List<CustomerCard> cards) {
    }

    @Override
    public void onUserCardsAdded(final Customer customer, final CustomerCard card) {

    }

    /**
     * Builds the support-ticket custom fields: customer phone, POS check number, restaurant name,
     * optional due time, app version, device type and OS version, each keyed by an id from
     * Settings. The due-time field exists only when a pick-up time is set; with a non-empty
     * delivery time it becomes "pickup/delivery", both rendered through Date.toString.
     */
    private List<CustomField> getZendeskCustomFields() {
        List<CustomField> customFields = new ArrayList<>();

        Settings settings = TacitApp.getInstance(this).getSettings();
        Customer customer = getCustomerManager().getCustomer();

        customFields.add(new CustomField(Long.valueOf(settings.getPhoneNumberID()), customer.getPhone()));
        customFields.add(new CustomField(Long.valueOf(settings.getCheckNumberID()), mTableOrder.getPosOrderId()));
        customFields.add(new CustomField(Long.valueOf(settings.getRestaurantNameID()), getRestaurant().getName()));

        if (mTableOrder.getPickUpTime() != null) {
            String orderTimeDueTime = Utils.parseDate(mTableOrder.getPickUpTime()).toString();

            if (mTableOrder.getDeliveryTime() != null && !mTableOrder.getDeliveryTime().isEmpty()) {
                orderTimeDueTime = String.format("%s/%s", orderTimeDueTime, Utils.parseDate(mTableOrder.getDeliveryTime()).toString());
            }

            customFields.add(new CustomField(Long.valueOf(settings.getOrderTimeDueTimeID()), orderTimeDueTime));
        }

        customFields.add(new CustomField(Long.valueOf(settings.getAppVersionID()), Utils.getAppVersion(this)));
        customFields.add(new CustomField(Long.valueOf(settings.getDeviceTypeID()), Utils.getDeviceInfo()));
        customFields.add(new CustomField(Long.valueOf(settings.getDeviceOsVersionID()), Utils.getDeviceOSInfo()));

        return customFields;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * mutate gives this drawable its own state, so the tint does not spread to other users of the
     * same resource. SRC_IN paints the primary color inside the drawable's opaque shape.
     */
    private void setActionBarBg() {
        Drawable dr = getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x).mutate();
        dr.setColorFilter(new PorterDuffColorFilter(mPrimaryColor, PorterDuff.Mode.SRC_IN));
        getSupportActionBar().setBackgroundDrawable(dr);
    }

    @Override
    public void setTitle(CharSequence title) {

        if (null != mTitleView) {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText((title));
        } else {
            super.setTitle(title);
        }
    }

    private void showProgressDialog() {
        Utils.showProgressDialog(this);
    }

    private void hideProgressDialog() {
        Utils.hideProgressDialog(this);
    }

    /**
     * Shows the back arrow of the action bar's custom view only for history receipts, matching the
     * hidden close button. This needs the base activity to have set a custom view containing the
     * back id.
     */
    @Override
    public void configureReceiptPageTitleBar() {
        ActionBar actionBar = getSupportActionBar();
        if (mFromOrderHistory) {
            actionBar.getCustomView().findViewById(R.id.back).setVisibility(View.VISIBLE);
        } else {
            actionBar.getCustomView().findViewById(R.id.back).setVisibility(View.GONE);
        }

    }

    // static class
    static class ReminderQuestionAction extends AlertFragment.ClickAction<ReceiptActivity> {
        /**
         * A static nested class holds no reference to an activity; the current ReceiptActivity is
         * passed to onClick, so the action survives recreation of the dialog. Only the positive
         * button schedules the reminder; any other button does nothing.
         */
        @Override
        public void onClick(final ReceiptActivity activity, final AlertFragment fragment, final int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                activity.setupReminder();
            }
        }
    }

    // Inner class
    class OrderDisplayer {

        /**
         * Base displayer and template for the subclasses. The header and footer are added before
         * setAdapter, as older ListView versions require. initOrderHeader and initOrderFooter then
         * fill them, and the footer consults the overridable getters and hooks below.
         */
        void display(final Bundle savedInstanceState) {
            LayoutInflater layoutInflater = getLayoutInflater();
            mListHeader = layoutInflater.inflate(R.layout.list_header_receipt_v2, null);
            mListFooter = layoutInflater.inflate(R.layout.list_footer_receipt_v2, null);

            mListView = (ListView) findViewById(R.id.list);
            mListView.addHeaderView(mListHeader);
            mListView.addFooterView(mListFooter);
            mListView.setAdapter(new ReceiptListAdapter(ReceiptActivity.this, mOrderMenuItems, mPaymentType));

            initOrderHeader(savedInstanceState);
            initOrderFooter(savedInstanceState);
        }

        private void initOrderHeader(final Bundle savedInstanceState) {
            // image
            DigitalAsset da = mRestaurant.getLogoDigitalAssets();
            // Loads the logo only when the restaurant has a logo asset; otherwise the header image
            // keeps what the layout defines.
            if (da != null) {
                ImageLoader.getInstance().displayImage(ImageUtils.getImageL2XFullPath(ReceiptActivity.this, da), (ImageView) mListHeader.findViewById(R.id.receipt_header_logo), getDefaultImageOptions());
            }

            String effectiveDatetime = mTableOrder.getEffectiveDatetime();
            if (TextUtils.isEmpty(effectiveDatetime)) {
                // Hide date row if no date present.
                mListHeader.findViewById(R.id.receipt_header_date_lbl).setVisibility(View.GONE);
                mListHeader.findViewById(R.id.receipt_header_date_value).setVisibility(View.GONE);
                mListHeader.findViewById(R.id.receipt_header_order_time_lbl).setVisibility(View.GONE);
                mListHeader.findViewById(R.id.receipt_header_order_time_value).setVisibility(View.GONE);
            } else {
                // date and time
                Date date = Utils.parseDate(effectiveDatetime);
                // Unlike the pick-up time below, this date and time are formatted without the
                // restaurant's time zone.
                TextView headerDateView = (TextView) mListHeader.findViewById(R.id.receipt_header_date_value);
                headerDateView.setText(Utils.formatHumanDate(date));

                TextView headerOrderTimeView = (TextView) mListHeader.findViewById(R.id.receipt_header_order_time_value);
                headerOrderTimeView.setText(Utils.formatHumanTime(date));
            }

            //order num
            TextView orderNumValue = (TextView) mListHeader.findViewById(R.id.receipt_header_order_num_value);
            // With no POS order id, the label and value are emptied rather than hidden, so the row
            // keeps its place in the header.
            orderNumValue.setTextColor(mAccentColor);
            TextView orderNumber = (TextView) mListHeader.findViewById(R.id.receipt_header_order_num_lbl);
            orderNumber.setTextColor(mAccentColor);
            String posOrderId = mTableOrder.getPosOrderId();
            if (TextUtils.isEmpty(posOrderId)) {
                TextView orderNumTitle = (TextView) mListHeader.findViewById(R.id.receipt_header_order_num_lbl);
                orderNumTitle.setText("");
                orderNumValue.setText("");
            } else {
                orderNumValue.setText(posOrderId);
            }

            //pick-up time
            TextView pickUpTimeTitle = (TextView) mListHeader.findViewById(R.id.receipt_header_time_lbl);
            // The row title depends on the menu type: pick-up for take-out and dine-in, delivery
            // time for delivery; any other type keeps the layout's text. The value is shown in the
            // restaurant's time zone.
            TextView pickUpTimeValue = (TextView) mListHeader.findViewById(R.id.receipt_header_pick_up_time_value);
            pickUpTimeValue.setTextColor(mAccentColor);
            String pickUpTime = mTableOrder.getPickUpTime();

            if (TextUtils.isEmpty(pickUpTime)) {
                pickUpTimeTitle.setText("");
                pickUpTimeValue.setText("");
            } else {
                switch (mMenuType) {
                    case MENU_TYPE_TAKE_OUT:
                    case MENU_TYPE_DINE_IN:
                        pickUpTimeTitle.setText(R.string.label_receipt_pick_up_time);
                        break;
                    case MENU_TYPE_DELIVERY:
                        pickUpTimeTitle.setText(R.string.label_receipt_delivery_time);
                        break;
                    default:
                        break;
                }
                pickUpTimeValue.setText(Utils.formatHumanTime(mRestaurant.getTimeZone(), Utils.parseDate(pickUpTime)));
            }
        }

        /**
         * Fills the footer in a fixed order: loyalty rows, payment and contact section (history or
         * live), amounts, discount, subtotal, delivery or service charge, tip, taxes, total paid,
         * total, and redeemed loyalty. Sections shown later can reuse views set earlier, for
         * example the delivery-charge row.
         */
        private void initOrderFooter(final Bundle savedInstanceState) {
            TextView paymentTypeLbl = (TextView) mListFooter.findViewById(R.id.lbl_payment_type);
            TextView receiptMsg = (TextView) mListFooter.findViewById(R.id.receipt_msg);

            TextView redeemedPoints = (TextView) mListFooter.findViewById(R.id.receipt_footer_earned_points);
            TextView redeemedPointsVal = (TextView) mListFooter.findViewById(R.id.receipt_footer_earned_points_value);
            TextView availableBalance = (TextView) mListFooter.findViewById(R.id.receipt_footer_current_balance);
            TextView currentBalanceVal = (TextView) mListFooter.findViewById(R.id.receipt_footer_current_balance_val);

            redeemedPoints.setTextColor(mAccentColor);
            redeemedPointsVal.setTextColor(mAccentColor);

            availableBalance.setTextColor(mAccentColor);
            currentBalanceVal.setTextColor(mAccentColor);

            // Two fixed decimals: 3 becomes "3.00" and 12.5 becomes "12.50".
            DecimalFormat df = new DecimalFormat("0.00");
            // With amount details, the rows read "points / $amount", so 25 points worth 2.5 shows
            // "25.00 / $2.50". Without details the four rows are hidden. With no check at all they
            // stay as the layout defines them.
            if (mTableCheck != null) {
                if (mTableCheck.getPaymentCardAmountDetails() != null) {
                    redeemedPointsVal.setText(df.format(mTableCheck.getPaymentCardAmountDetails().getLoyaltyPointsAdded()) + " / $" +
                            df.format(mTableCheck.getPaymentCardAmountDetails().getLoyaltyAmountAdded()));
                    currentBalanceVal.setText(df.format(mTableCheck.getPaymentCardAmountDetails().getLoyaltyBalanceInPoints()) + " / $" +
                            df.format(mTableCheck.getPaymentCardAmountDetails().getLoyaltyBalance()));
                } else {
                    redeemedPointsVal.setVisibility(View.GONE);
                    currentBalanceVal.setVisibility(View.GONE);
                    redeemedPoints.setVisibility(View.GONE);
                    availableBalance.setVisibility(View.GONE);
                }
            }
            // Runs after the lines above, so the receipt helper has the final say over the
            // visibility of these four loyalty views.
            mTacitApp.getReceiptHelperClass().setDiscountsVisibility(getTacitApp(), getRestaurant(), redeemedPoints, redeemedPointsVal, availableBalance, currentBalanceVal);

            // History receipts replace the payment label and email message with accent-colored
            // call-restaurant and contact-us rows, plus an optional reorder button.
            if (mFromOrderHistory) {
                paymentTypeLbl.setVisibility(View.GONE);
                receiptMsg.setVisibility(View.GONE);

                LinearLayout calRestaurant = (LinearLayout) mListFooter.findViewById(R.id.cal_restaurant);
                TextView calRestaurantText = (TextView) findViewById(R.id.cal_restaurant_text);
                mListFooter.findViewById(R.id.cal_restaurant_view).setBackgroundColor(mAccentColor);
                mListFooter.findViewById(R.id.contact_us_view).setBackgroundColor(mAccentColor);
                calRestaurantText.setTextColor(mAccentColor);
                calRestaurant.setVisibility(View.VISIBLE);

                //contact us
                LinearLayout contactUs = (LinearLayout) mListFooter.findViewById(R.id.contact_us);
                TextView contacUstText = (TextView) findViewById(R.id.contact_us_text);
                contacUstText.setTextColor(mAccentColor);
                contactUs.setVisibility(View.VISIBLE);

                contactUs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        openContactUs();
                    }
                });


                calRestaurantText.setText(String.format(getResources().getString(R.string.cal_restaurant), getRestaurant().getName()));
                final Address address = getRestaurant().getAddress();

                // The call row stays visible only when a call can be placed to the restaurant's
                // address.
                if (Utils.canMakeCall(ReceiptActivity.this, address)) {
                    findViewById(R.id.cal_restaurant).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            Utils.makeCall(ReceiptActivity.this, address);
                        }
                    });
                } else {
                    findViewById(R.id.cal_restaurant).setVisibility(View.GONE);
                }

                // reorder
                final List<Integer> orders = getOrderManager().getAvailableOrderTypes(mRestaurant);
                // The reorder button appears only when the caller allowed reordering and the
                // restaurant offers at least one order type.
                if (getIntent().getBooleanExtra("allowreorder", false) && !orders.isEmpty()) {
                    Button reorderBtn = (Button) findViewById(R.id.btn_reorder);
                    StyleUtils.setStyleToBottomButtons(ReceiptActivity.this, reorderBtn, getRestaurant());

                    reorderBtn.setVisibility(View.VISIBLE);

                    reorderBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Items already in the cart reuse the current menu type. An empty cart
                            // with a single available type reorders with that type directly. With
                            // several types the picker opens, and its choice comes back through
                            // onOrderTypeChosen.
                            if (getOrderManager().getOrderItemsCount(mRestaurant) > 0) {
                                reorder(getOrderManager().getCurrentMenuType());
                            } else {
                                if (orders.isEmpty()) {
                                    setResult(1);
                                    finish();
                                } else if (orders.size() == 1) {
                                    reorder(orders.get(0));
                                } else {
                                    OrderTypePickerFragment.newInstance(new ArrayList<Integer>(orders), mRestaurant.getPreferences().getInRestaurantOrderFlag()).show(ReceiptActivity.this);
                                }
                            }
                        }
                    });
                }
            } else {
                final Customer customer = getCustomerManager().getCustomer();

                // Live receipts style the reorder button but keep it hidden.
                Button reorderBtn = (Button) findViewById(R.id.btn_reorder);
                StyleUtils.setStyleToBottomButtons(ReceiptActivity.this, reorderBtn, getRestaurant());

                reorderBtn.setVisibility(View.GONE);

                // Closed orders drop the payment label and email message. The closed-order alert
                // appears only on first creation, not after the activity is recreated.
                if (mClosedOrder) {
                    paymentTypeLbl.setVisibility(View.GONE);
                    receiptMsg.setVisibility(View.GONE);
                    if (savedInstanceState == null) {
                        AlertFragment.newInstance(String.format(getString(R.string.label_closed_order), mRestaurant.getName())).show(ReceiptActivity.this);
                    }

                } else {
                    // The gift and loyalty labels are set only when the matching program exists;
                    // otherwise the layout's text stays. Cash uses the subclass's
                    // getPayWithCashString, and a null or empty string hides the label, which is
                    // the case for QuickOrderDisplayer, since it inherits the base's null.
                    switch (mPaymentType) {
                        case Starbucs:
                            paymentTypeLbl.setText(getString(R.string.label_paid_with_starbucs));
                            break;
                        case GiftCard:
                            if (getRestaurant().getGiftProgram() != null || getRestaurant().getLoyaltyAndGiftProgram() != null) {
                                String programName = getRestaurant().getGiftProgramName();
                                paymentTypeLbl.setText(String.format(getString(R.string.label_paid_with_gift), programName));
                            }

                            break;
                        case LoyaltyCard:
                            if (getRestaurant().getLoyaltyProgram() != null) {
                                String programName = getRestaurant().getLoyaltyProgram().getProgramName();
                                paymentTypeLbl.setText(String.format(getString(R.string.label_paid_with_loyalty), programName));
                            }
                            break;
                        case CreditCard:
                            paymentTypeLbl.setText(getString(R.string.label_paid_with_credit));
                            break;
                        case Cash:
                            String payWithCashStr = getPayWithCashString();
                            if (TextUtils.isEmpty(payWithCashStr)) {
                                paymentTypeLbl.setVisibility(View.GONE);
                            } else {
                                paymentTypeLbl.setText(payWithCashStr);
                            }
                            break;
                        case Bitcoin:
                            paymentTypeLbl.setText(getString(R.string.label_paid_with_bitcoin));
                            break;
                        case Membership:
                            paymentTypeLbl.setText(String.format(getString(R.string.label_paid_with_membership), ReceiptActivity.this.getRestaurant().getMembershipProgramName()));
                            break;
                        case PayPal:
                            paymentTypeLbl.setText(getString(R.string.label_paid_with_paypal));
                            break;
                        default:
                            paymentTypeLbl.setVisibility(View.GONE);
                            break;
                    }

                    final String customerEmail = customer.getEmail();
                    String emailMsgTxt;

                    // we need to check whether in store or not
                    if (mInRestaurantOrder && mPaymentType == Restaurant.PaymentType.Cash) {
                        // A cash in-restaurant table order says the receipt will be emailed after
                        // confirmation. Other orders say it has been emailed when the restaurant's
                        // POS is connected, and that it will be emailed otherwise.
                        emailMsgTxt = String.format(getString(R.string.label_receipt_will_be_emailed_after_confirmation), customerEmail);
                    } else {
                        int stringID = mRestaurant.getPreferences().getPOSConnectedFlag() ? R.string.label_receipt_has_been_emailed : R.string.label_receipt_will_be_emailed;
                        emailMsgTxt = String.format(getString(stringID), customerEmail);
                    }

                    receiptMsg.setText(emailMsgTxt);

                    String processingMessage = mTableOrder.getProcessingMessage();
                    // A processing message from the order opens the shared messages frame, which
                    // the outstanding-balance text below also uses.
                    if (!TextUtils.isEmpty(processingMessage)) {
                        mListFooter.findViewById(R.id.messages_frame).setVisibility(View.VISIBLE);
                        final TextView processingMsgView = (TextView) mListFooter.findViewById(R.id.txt_processing_msg);
                        processingMsgView.setText(processingMessage);
                        processingMsgView.setVisibility(View.VISIBLE);
                    }

                    // Hooks that are empty in the base; the take-out and quick displayers override
                    // them. They run only for live orders that are not closed.
                    setupGetDirectionsBtn();

                    // setup reminder
                    setupSetReminderBtn();
                }

                if (mInRestaurantOrder) {
                    // Own-items payments read the outstanding amount from the order's own check;
                    // other payments read it from mTableCheck. Example: an outAmount of 4.5 shows
                    // the formatted outstanding-balance message in the accent color, while 0 shows
                    // nothing.
                    float outAmount = mOwnItemsOrder ? mTableOrder.getTableCheck().getOutAmount() : mTableCheck.getOutAmount();
                    if (outAmount > 0) {
                        mListFooter.findViewById(R.id.messages_frame).setVisibility(View.VISIBLE);
                        TextView outstandingAmountView = (TextView) mListFooter.findViewById(R.id.txt_outstanding_balance);
                        outstandingAmountView.setTextColor(mAccentColor);
                        outstandingAmountView.setText(String.format(getResources().getString(R.string.label_outstanding_balance), outAmount));
                        outstandingAmountView.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Fill payment summary
            mSubtotal = getSubtotal();
            // Example: check total 20 with tips 3 on an open order gives mTotal 23; a closed order
            // stays at 20. mTotal uses the check's tips, computed before the tip service-charge
            // override further down.
            mDeliveryCharge = getDeliveryCharge();
            mTips = getTips();
            mTotalPaid = getTotalPaid();
            mTotal = getTotal();
            if (mTips > 0 && !mClosedOrder) {
                mTotal = mTotal + mTips;
            }

            // discount

            Discount discount = mTableCheck.getDiscount();
            // The discount row is skipped for own-items payments. Its label is "Discount(name)"
            // and its amount carries a leading minus sign.
            if (discount != null && !mOwnItemsOrder) {
                mListFooter.findViewById(R.id.footer_discount_frame).setVisibility(View.VISIBLE);
                TextView discountNameView = (TextView) mListFooter.findViewById(R.id.footer_discount_lbl);
                discountNameView.setText(getString(R.string.label_discount) + "(" + discount.getName() + ")");
                TextView discountAmountView = (TextView) mListFooter.findViewById(R.id.footer_discount_amount);
                discountAmountView.setText("-" + Utils.formatBillPrice(discount.getValue()));
            }


            TextView subtotalView = (TextView) mListFooter.findViewById(R.id.receipt_footer_subtotal_price);
            subtotalView.setText(Utils.formatBillPrice(mSubtotal));

            // Only DeliveryOrderDisplayer returns a non-zero delivery charge, so the row stays
            // hidden for the other displayers.
            if (mDeliveryCharge > 0) {
                TextView deliveryChargeView = (TextView) mListFooter.findViewById(R.id.footer_delivery_charge_price);
                deliveryChargeView.setTextSize(18);
                deliveryChargeView.setText(Utils.formatBillPrice(mDeliveryCharge));
                mListFooter.findViewById(R.id.footer_delivery_charge_frame).setVisibility(View.VISIBLE);
            }

            // Take-out orders and dine-in quick orders (restaurant without the in-restaurant flag)
            // show their restaurant service charge in the same row, with the charge's own label;
            // nothing appears when no charge matches the order type.
            if (mMenuType == MENU_TYPE_TAKE_OUT || (mMenuType == MENU_TYPE_DINE_IN && !getRestaurant().getPreferences().getInRestaurantOrderFlag())) {

                String orderType = "";
                if (mMenuType == MENU_TYPE_TAKE_OUT) {
                    orderType = OrderType.TakeOutOrder.name();

                } else if (mMenuType == MENU_TYPE_DINE_IN && !getRestaurant().getPreferences().getInRestaurantOrderFlag()) {
                    orderType = OrderType.InRestaurantQuickOrder.name();
                }

                ServiceCharge charge = Utils.getRestaurantServiceCharge(getRestaurant(), orderType);

                if (charge != null) {
                    TextView deliveryChargeView = (TextView) mListFooter.findViewById(R.id.footer_delivery_charge_price);
                    TextView deliveryChargeLbl = (TextView) mListFooter.findViewById(R.id.footer_delivery_charge_lbl);
                    deliveryChargeLbl.setTextSize(18);
                    deliveryChargeView.setTextSize(18);
                    deliveryChargeView.setText(Utils.formatBillPrice(Utils.getRestaurantServiceCharge(getRestaurant(), orderType).getServiceCharge()));
                    deliveryChargeLbl.setText(Utils.getRestaurantServiceCharge(getRestaurant(), orderType).getLabel());
                    mListFooter.findViewById(R.id.footer_delivery_charge_frame).setVisibility(View.VISIBLE);
                }
            }

            // Recomputed for the tip lookup. Delivery and table dine-in orders pass an empty order
            // type.
            String orderType = "";
            if (mMenuType == MENU_TYPE_TAKE_OUT) {
                orderType = OrderType.TakeOutOrder.name();

            } else if (mMenuType == MENU_TYPE_DINE_IN && !getRestaurant().getPreferences().getInRestaurantOrderFlag()) {
                orderType = OrderType.InRestaurantQuickOrder.name();
            }
            // a tip service charge overrides the check's tip amount and label
            ServiceCharge charge = Utils.getRestaurantServiceChargeTip(getRestaurant(), orderType);
            // A matching tip service charge replaces both the tip amount and its label. Example:
            // check tips 0 with a tip charge of 2.0 shows a 2.0 tip row under the charge's label.
            String labelTip = getResources().getString(R.string.label_tip);
            if (charge != null) {
                mTips = charge.getServiceCharge();
                labelTip = charge.getLabel();
            }
            if (mTips > 0) {

                ((TextView) mListFooter.findViewById(R.id.footer_tip_amount_lbl)).setTextSize(18);
                ((TextView) mListFooter.findViewById(R.id.footer_tip_amount_lbl)).setText(labelTip);

                mListFooter.findViewById(R.id.footer_tip_amount_frame).setVisibility(View.VISIBLE);
                TextView tipAmountView = (TextView) mListFooter.findViewById(R.id.footer_tip_amount_price);
                tipAmountView.setTextSize(18);
                tipAmountView.setText(Utils.formatBillPrice(mTips));
            }

            final LayoutInflater ltInflater = getLayoutInflater();
            final ViewGroup taxesLayout = (ViewGroup) mListFooter.findViewById(R.id.taxes_layout);

            // Row padding of 5dp vertical and 15dp horizontal, converted to pixels for the current
            // screen density.
            int _5dp = Utils.dpToPx(ReceiptActivity.this, 5);
            int _15dp = Utils.dpToPx(ReceiptActivity.this, 15);

            List<TableCheckTax> tableCheckTaxes = getTableCheckTaxes();
            // With no check taxes, a single generic tax row showing zero is added, so the taxes
            // section is never empty. The list itself must not be null, because isEmpty is called
            // on it.
            if (tableCheckTaxes.isEmpty()) {
                View item = ltInflater.inflate(R.layout.item_summary_tax, taxesLayout, false);
                item.setPadding(_15dp, _5dp, _15dp, _5dp);
                TextView taxName = (TextView) item.findViewById(R.id.taxes_lbl);
                TextView taxValue = (TextView) item.findViewById(R.id.taxes_price);
                String tableCheckTaxName = getString(R.string.label_taxes);

                String name = tableCheckTaxName == null ? getString(R.string.label_taxes) : tableCheckTaxName;
                taxName.setText(name);
                taxValue.setText(Utils.formatBillPrice(0.0));
                taxesLayout.addView(item);
            } else {
                for (TableCheckTax tableCheckTax : tableCheckTaxes) {

                    View item = ltInflater.inflate(R.layout.item_summary_tax, taxesLayout, false);
                    item.setPadding(_15dp, _5dp, _15dp, _5dp);
                    TextView taxName = (TextView) item.findViewById(R.id.taxes_lbl);
                    TextView taxValue = (TextView) item.findViewById(R.id.taxes_price);
                    String tableCheckTaxName = tableCheckTax.getTaxName();
                    // A tax without a name falls back to the generic taxes label.
                    String name = tableCheckTaxName == null ? getString(R.string.label_taxes) : tableCheckTaxName;
                    taxName.setText(name);
                    taxValue.setText(Utils.formatBillPrice(tableCheckTax.getAmount()));
                    taxesLayout.addView(item);
                }
            }

            // Shown only when something was paid, the paid amount differs exactly (double
            // comparison) from the total, the payment is not cash, and the payment is not for own
            // items. Example: total 23 and paid 20 shows both rows. The base and quick displayers
            // return 0 here, so they never show it.
            if (mTotalPaid > 0 && mTotalPaid != mTotal && mPaymentType != Restaurant.PaymentType.Cash && !mOwnItemsOrder) {
                mListFooter.findViewById(R.id.receipt_footer_total_paid).setVisibility(View.VISIBLE);

                TextView totalPaidTitle = (TextView) mListFooter.findViewById(R.id.receipt_footer_total_paid_lbl);
                if (mInRestaurantOrder && mPaymentType == Restaurant.PaymentType.Cash) {
                    totalPaidTitle.setText(getString(R.string.label_total_due));
                }

                TextView totalPaidPrice = (TextView) mListFooter.findViewById(R.id.receipt_footer_total_paid_price);
                totalPaidPrice.setTextSize(20);
                totalPaidPrice.setText(Utils.formatBillPrice(mTotalPaid));
            }

            TextView totalView = (TextView) mListFooter.findViewById(R.id.receipt_footer_total_price);
            totalView.setTextSize(20);
            totalView.setText(Utils.formatBillPrice(mTotal));

            // redeemed loyalty payments
            if (mTableCheck != null) {
                // Every check payment whose method equals "LoyaltyCard" writes the same redeemed
                // field, so with several such payments the last one wins. A payment with a null
                // method would throw on equals.
                if (mTableCheck.getCheckPayments() != null) {
                    for (int i = 0; i < mTableCheck.getCheckPayments().size(); i++) {
                        if (mTableCheck.getCheckPayments().get(i) != null) {
                            if (mTableCheck.getCheckPayments().get(i).getPaymentMethod().equals("LoyaltyCard")) {
                                mListFooter.findViewById(R.id.redeemed_lay).setVisibility(View.VISIBLE);
                                TextView reedemed = (TextView) mListFooter.findViewById(R.id.receipt_footer_loyalty_redeemed);
                                reedemed.setText("$" + df.format(mTableCheck.getCheckPayments().get(i).getPaidAmount()));
                            }
                        }
                    }
                }
            }
        }

        /**
         * With Zendesk enabled, sets the ticket subject and custom fields on the shared
         * ZendeskConfig, then opens the SDK contact screen. Otherwise it opens an email chooser
         * addressed to the restaurant manager's support addresses.
         */
        void openContactUs() {
            if (getTacitApp().getSettings().getZendeskEnabled()) {
                ZendeskConfig.INSTANCE.setContactConfiguration(new ContactUsFeedbackConfiguration(ReceiptActivity.this));

                ZendeskConfig.INSTANCE.setCustomFields(getZendeskCustomFields());
                Intent intent = new Intent(ReceiptActivity.this, ContactZendeskActivity.class);
                startActivity(intent);
            } else {
                List<String> emailes = getRestaurantManager().getSupportEmailes();

                startActivity(Utils.createEmailChooserIntentSupport(getString(R.string.title_select_email_app), getString(R.string.feedback_email), Utils.formatWithAppName(ReceiptActivity.this, getString(R.string.label_mi_feedback)), "", emailes));

            }
        }

        /**
         * Empty hook, called only for live orders that are not closed; TakeOutOrderDisplayer fills
         * it with directions, call and contact rows.
         */
        protected void setupGetDirectionsBtn() {
        }

        protected void setupSetReminderBtn() {
        }

        /**
         * Null hides the payment label for cash payments; subclasses return a payment-specific
         * message instead.
         */
        protected String getPayWithCashString() {
            return null;
        }

        protected double getTotal() {
            return mTableCheck.getTotalAmount();
        }

        /**
         * Zero keeps the total-paid row hidden; FullOrderDisplayer and ClosedOrderDisplayer
         * override it.
         */
        protected double getTotalPaid() {
            return 0;
        }

        protected double getTips() {
            return mTableCheck.getTipsAmount();
        }

        protected double getDeliveryCharge() {
            return 0;
        }

        protected double getSubtotal() {
            return mTableCheck.getSubtotalAmount();
        }

        public List<TableCheckTax> getTableCheckTaxes() {
            return mTableCheck.getTableCheckTaxes();
        }

        /**
         * Supplies the ticket subject for contact requests from history receipts. The context
         * field is transient, so it is left out whenever the configuration object is serialized.
         */
        private class ContactUsFeedbackConfiguration extends BaseZendeskFeedbackConfiguration {
            public final transient Context mContext;

            public ContactUsFeedbackConfiguration(final Context context) {
                mContext = context;
            }

            @Override
            public String getRequestSubject() {
                return "App ticket";
            }
        }
    }

    // Inner Subclass
    class TakeOutOrderDisplayer extends OrderDisplayer {

        /**
         * Take-out receipts add the directions, call-restaurant and contact-us rows and schedule
         * the pick-up reminder without asking. Their cash label tells the customer to pay at the
         * restaurant.
         */
        @Override
        void display(final Bundle savedInstanceState) {
            super.display(savedInstanceState);
        }

        @Override
        protected void setupGetDirectionsBtn() {
            super.setupGetDirectionsBtn();
            // The directions row is set up only when the app settings enable it, and the receipt
            // helper then decides its visibility.
            if (getAppSettings().displayGetDirectionButton()) {
                LinearLayout directionBtn = (LinearLayout) mListFooter.findViewById(R.id.btn_directions);
                ((TextView) mListFooter.findViewById(R.id.btn_directions_text)).setTextColor(mAccentColor);
                mListFooter.findViewById(R.id.btn_directions_view).setBackgroundColor(mAccentColor);

                getTacitApp().getReceiptHelperClass().setVisibilityDirectionButton(directionBtn);

                directionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Utils.navigateToRestaurant(ReceiptActivity.this, mRestaurant);
                    }
                });
            }

            final LinearLayout calRestaurant = (LinearLayout) mListFooter.findViewById(R.id.cal_restaurant);
            final TextView calRestaurantText = (TextView) findViewById(R.id.cal_restaurant_text);

            calRestaurant.setVisibility(View.VISIBLE);
            calRestaurantText.setText(String.format(getResources().getString(R.string.cal_restaurant), getRestaurant().getName()));
            calRestaurantText.setTextColor(mAccentColor);
            mListFooter.findViewById(R.id.cal_restaurant_view).setBackgroundColor(mAccentColor);

            final Address address = getRestaurant().getAddress();
            // The call row's click is wired only when a call is possible; otherwise the whole row
            // is hidden.
            if (Utils.canMakeCall(ReceiptActivity.this, address)) {
                findViewById(R.id.cal_restaurant).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Utils.makeCall(ReceiptActivity.this, address);
                    }
                });
            } else {
                findViewById(R.id.cal_restaurant).setVisibility(View.GONE);
            }

            LinearLayout contactUs = (LinearLayout) mListFooter.findViewById(R.id.contact_us);
            contactUs.setVisibility(View.VISIBLE);
            ((TextView) mListFooter.findViewById(R.id.contact_us_text)).setTextColor(mAccentColor);
            mListFooter.findViewById(R.id.contact_us_view).setBackgroundColor(mAccentColor);

            // This contact action goes straight to the Zendesk screen, with its own subject,
            // without the email fallback of openContactUs; the lines below hide the row when
            // Zendesk is off.
            contactUs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ZendeskConfig.INSTANCE.setContactConfiguration(new FeedbackContactUsConfiguration(ReceiptActivity.this));
                    ZendeskConfig.INSTANCE.setCustomFields(getZendeskCustomFields());
                    Intent intent = new Intent(ReceiptActivity.this, ContactZendeskActivity.class);
                    startActivity(intent);
                }
            });


            if (!getTacitApp().getSettings().getZendeskEnabled()) {
                calRestaurantText.setVisibility(View.GONE);
                contactUs.setVisibility(View.GONE);
            }

            if (getTacitApp().getSettings().getZendeskEnabled() && mMenuType == MENU_TYPE_DINE_IN) {
                calRestaurantText.setVisibility(View.GONE);
                contactUs.setVisibility(View.GONE);
            }

            // setup reminder
            if (!TextUtils.isEmpty(mTableOrder.getPickUpTime())) {
                // Unlike QuickOrderDisplayer, which asks first, take-out schedules the reminder as
                // soon as the footer is built, provided a pick-up time exists.
                setupReminder();
            }
        }

        @Override
        protected String getPayWithCashString() {
            return getString(R.string.label_pay_at_restaurant);
        }

        /**
         * Gives tickets opened from a take-out receipt their own subject, distinct from the
         * history receipt's configuration.
         */
        private class FeedbackContactUsConfiguration extends BaseZendeskFeedbackConfiguration {
            public final transient Context mContext;

            public FeedbackContactUsConfiguration(final Context context) {
                mContext = context;
            }

            @Override
            public String getRequestSubject() {
                return "Feedback from Receipt Screen";
            }
        }
    }

    /**
     * Delivery receipts show the check's service charge as the delivery charge row and a
     * pay-on-delivery message for cash.
     */
    class DeliveryOrderDisplayer extends OrderDisplayer {

        @Override
        void display(final Bundle savedInstanceState) {
            super.display(savedInstanceState);
        }

        @Override
        protected double getDeliveryCharge() {
            return mTableCheck.getServiceChargeAmount();
        }

        @Override
        protected String getPayWithCashString() {
            return getString(R.string.label_pay_on_delivery);
        }
    }

    /**
     * Quick dine-in receipts offer a reminder button that asks first. The positive answer reaches
     * ReminderQuestionAction, which calls setupReminder.
     */
    class QuickOrderDisplayer extends OrderDisplayer {

        @Override
        void display(final Bundle savedInstanceState) {
            super.display(savedInstanceState);
        }

        @Override
        protected void setupSetReminderBtn() {
            super.setupSetReminderBtn();
            // Without a pick-up time the reminder button gets no style and no listener, and it
            // keeps the layout's visibility.
            if (!TextUtils.isEmpty(mTableOrder.getPickUpTime())) {
                Button reminderBtn = (Button) mListFooter.findViewById(R.id.btn_reminder);
                StyleUtils.setStyleToBottomButtons(ReceiptActivity.this, reminderBtn, getRestaurant());
                reminderBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        QuestionAlertFragment.newInstance(getString(R.string.hint_for_reminder), getString(R.string.ok), getString(R.string.no_thanks)).setAction(new ReminderQuestionAction()).show(ReceiptActivity.this);
                    }
                });
            }
        }
    }

    /**
     * Shared base of the own-items and full-order displayers; its cash label says the server
     * brings the check.
     */
    class DineInOrderDisplayer extends OrderDisplayer {

        @Override
        void display(final Bundle savedInstanceState) {
            super.display(savedInstanceState);
        }

        @Override
        protected String getPayWithCashString() {
            return getString(R.string.label_server_brings_your_check);
        }
    }

    /**
     * Amounts for paying only one's own items: tips and total come from the current customer's
     * last payment on the order's first check, and the subtotal is the sum of the checked items.
     */
    class OwnOrderDisplayer extends DineInOrderDisplayer {

        @Override
        void display(final Bundle savedInstanceState) {
            super.display(savedInstanceState);
        }

        @Override
        protected double getTips() {
            double result = 0;

            // Cash payments, orders without checks, and customers without a payment all yield 0
            // tips.
            if (mPaymentType != Restaurant.PaymentType.Cash) {
                List<TableCheck> tChecks = mTableOrder.getTableChecks();

                if (!tChecks.isEmpty()) {
                    CheckPayment checkPayment = Utils.getLastCheck(tChecks.get(0), getCustomerManager().getCustomer().getId());

                    if (checkPayment != null) {
                        result = checkPayment.getTipAmount();
                    }
                }
            }

            return result;
        }

        @Override
        protected double getTotal() {
            double result;

            // Falls back to the check total for cash, for orders without checks, or when the
            // customer has no payment on the first check.
            if (mPaymentType == Restaurant.PaymentType.Cash) {
                result = super.getTotal();
            } else {
                List<TableCheck> tChecks = mTableOrder.getTableChecks();

                if (tChecks.isEmpty()) {
                    result = super.getTotal();
                } else {
                    CheckPayment checkPayment = Utils.getLastCheck(tChecks.get(0), getCustomerManager().getCustomer().getId());

                    if (checkPayment != null) {
                        result = checkPayment.getTotalAmount();
                    } else {
                        result = super.getTotal();
                    }
                }
            }
            return result;
        }

        @Override
        protected double getSubtotal() {
            return Utils.getSubtotal(mOrderMenuItems);
        }

        @Override
        public List<TableCheckTax> getTableCheckTaxes() {
            // Taxes come from the TABLE_CHECK extra rather than mTableCheck; the extra must be
            // present, since the result is dereferenced directly.
            TableCheck tableCheck = (TableCheck) getIntent().getParcelableExtra("TABLE_CHECK");
            return tableCheck.getTableCheckTaxes();

        }
    }

    class FullOrderDisplayer extends DineInOrderDisplayer {

        @Override
        void display(final Bundle savedInstanceState) {
            super.display(savedInstanceState);
        }

        /**
         * For cash, the outstanding amount is shown as the paid figure. Otherwise it uses the
         * current customer's last payment, falling back to the check's paid amount.
         */
        @Override
        protected double getTotalPaid() {
            double result;

            if (mPaymentType == Restaurant.PaymentType.Cash) {
                result = mTableCheck.getOutAmount();
            } else {
                CheckPayment checkPayment = Utils.getLastCheck(mTableCheck, getCustomerManager().getCustomer().getId());

                if (checkPayment != null) {
                    result = checkPayment.getPaidAmount();
                } else {
                    result = mTableCheck.getPaidAmount();
                }
            }

            return result;
        }
    }

    /**
     * Closed orders report the check's paid amount as both the total and the total paid. The two
     * are equal, so the total-paid row stays hidden, and tips are not added for closed orders.
     * Example: paid 30 shows a total of 30.
     */
    class ClosedOrderDisplayer extends FullOrderDisplayer {

        @Override
        void display(final Bundle savedInstanceState) {
            super.display(savedInstanceState);
        }

        @Override
        protected double getTotalPaid() {
            return mTableCheck.getPaidAmount();
        }

        @Override
        protected double getTotal() {
            return mTableCheck.getPaidAmount();
        }
    }
}
