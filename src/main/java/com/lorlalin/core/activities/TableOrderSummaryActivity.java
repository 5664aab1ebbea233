/*
 * Shows the summary of a dine-in table order before payment and drives the payment flow for it. It
 * hosts a TableOrderFragment and fills that fragment's list header and footer through callbacks:
 * the payment type, a tip slider, paid amount, service charge, taxes and the outstanding total.
 * The intent extras TABLE_ORDER, DISPLAY_MODE and CHECKED_ITEMS decide whether the customer pays
 * the whole check or only their own items, and the subtotal, total and item-list overrides re-read
 * those flags on every call. placeOrder checks the profile and re-fetches the table order, then
 * either jumps to the receipt or closes the order with the chosen items, discount and
 * mPaymentData. Error codes from closing lead to alerts, PayPal linking, a payment-type picker or
 * a secure-card web form, and a confirmed form result calls confirmOrder again.
 */
package com.lorlalin.core.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalProfileSharingActivity;
import com.paypal.android.sdk.payments.PayPalService;
import com.ellaza.asyncrequest.ExecutionStateListener;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.R;
import com.lorlalin.core.adapters.TableOrderAdapter;
import com.lorlalin.core.api.model.Card;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.MaskedCard;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.PayPalSettings;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantDiscount;
import com.lorlalin.core.api.model.SecureCardResponse;
import com.lorlalin.core.api.model.TableCheck;
import com.lorlalin.core.api.model.TableCheckTax;
import com.lorlalin.core.api.model.TableOrder;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.TableOrderFragment;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.PaymentTypePickerFragmentV2;
import com.lorlalin.core.fragments.dialogs.WebViewDialog;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.managers.errors.ApiError;
import com.lorlalin.core.ui.widgets.Button;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements three callbacks: the fragment callback, so it can fill in the list header and footer;
 * the click listener for the confirm button; and the picker callback, which records the payment
 * type the customer chooses.
 */
public class TableOrderSummaryActivity extends BaseOrderSummaryActivity implements TableOrderFragment.Callback,
        View.OnClickListener,
        PaymentTypePickerFragmentV2.Callback {

    /**
     * Tag under which the fragment is added, so onCreate can find a fragment the FragmentManager
     * restored and not create a second one.
     */
    private static final String FTAG_TABLE_ORDER = "TABLE_ORDER";
    /**
     * Request code for the profile screen that placeOrder opens when the customer's profile lacks
     * required data; onActivityResult only passes this result on to super.
     */
    private static final int REQUEST_CODE_PROFILE = 1;
    private TableOrderFragment mTableOrderFragment;

    /**
     * The tip label, tip amount and outstanding views are null until onListFooterViewCreated
     * assigns them, and the seek bar listener writes into all three.
     */
    private TextView mTipNameView;
    private TextView mTipAmountView;
    /**
     * The outstanding label always shows mOutAmount plus the current mTipAmount.
     */
    private TextView mOutstandingAmountView;
    /**
     * Amount still owed before tip, set in the footer callback. It holds the check total of
     * mTableCheck when paying for own items, otherwise the outstanding amount of the intent's
     * table check.
     */
    private float mOutAmount;

    /**
     * Replaced by a new picker every time choosePaymentMethods builds one; it is public so the
     * picker instance can be reached from outside this class.
     */
    public PaymentTypePickerFragmentV2 paymentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The TABLE_ORDER extra is required: getTable is called on it at once, so a missing extra
        // throws here.
        TableOrder tableOrder = intent.getParcelableExtra("TABLE_ORDER");
        // DISPLAY_MODE is a bit set of TableOrderFragment flags. An absent extra gives 0, so
        // neither the ALL bit (full check) nor the OWN bit (own items) is set.
        int displayMode = intent.getIntExtra("DISPLAY_MODE", 0);

        setContentView(R.layout.activity_table_order_summary);
        setTitle(String.format(getResources().getString(R.string.title_activity_table_order_with_table_num),
                tableOrder.getTable()));

        // Only the screen width is used below, to size the confirm button relative to the display.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        // After a configuration change the FragmentManager restores the fragment under
        // FTAG_TABLE_ORDER. Creating it only when none is found lets the restored instance keep
        // its state.
        mTableOrderFragment = (TableOrderFragment) getSupportFragmentManager().findFragmentByTag(FTAG_TABLE_ORDER);
        if (mTableOrderFragment == null) {
            ArrayList<OrderMenuItem> checkedItems = intent.getParcelableArrayListExtra("CHECKED_ITEMS");
            // The header and footer layouts passed here produce the views this activity fills in
            // onListHeaderViewCreated and onListFooterViewCreated. The current mTableCheck and the
            // CHECKED_ITEMS extra go in with the order.
            mTableOrderFragment = TableOrderFragment.newInstance(tableOrder,
                    mTableCheck,checkedItems,
                    R.layout.list_header_table_order_summary, R.layout.list_footer_table_order_summary, true);
            // OR-ing keeps summary mode and adds whatever ALL or OWN bits the caller passed, so
            // the fragment renders the same subset that the amount methods here compute.
            mTableOrderFragment.setDisplayMode(TableOrderFragment.DISPLAY_MODE_SUMMARY | displayMode);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.table_order_content_frame, mTableOrderFragment)
                    .commit();
        }

        final Button confirmBtn = (Button) findViewById(R.id.btn_confirm_order);
        LinearLayout.LayoutParams p =
                (LinearLayout.LayoutParams) confirmBtn.getLayoutParams();
        // Width is 64% of the screen and height is a fifth of that. For a 1080 px wide screen:
        // 1080 * 0.64 = 691.2, giving 691 px wide, and 691.2 * 0.2 = 138.24, giving 138 px tall.
        p.width = (int) (width * 0.64);
        p.height = (int) (width * 0.64 * 0.2);
        confirmBtn.setLayoutParams(p);
        confirmBtn.setOnClickListener(this);
        // Only Cash changes the label here, to a request for the check. The credit-card label is
        // set later by onCreditCardUpdated once a masked card is known.
        switch (mPaymentType) {
            case CreditCard:
                intent.getStringExtra("maskedCard");
                break;
            case Cash:
                confirmBtn.setText(R.string.label_order_get_check);
                break;

        }

    }

    @Override
    protected void onCreditCardUpdated(String maskedCard) {
        super.onCreditCardUpdated(maskedCard);
        final Button confirmBtn = (Button) findViewById(R.id.btn_confirm_order);
        if (TextUtils.isEmpty(maskedCard)) {
            confirmBtn.setText(R.string.btn_confirmation);
        } else {
            confirmBtn.setText(getString(R.string.btn_confirmation) + " " +
                    getString(R.string.part_with).toUpperCase() + " " + maskedCard);
        }
    }

    @Override
    protected ArrayList<OrderMenuItem> getOrderItems() {
        Intent intent = getIntent();
        int displayMode = intent.getIntExtra("DISPLAY_MODE", 0);
        // The mask test needs every bit of DISPLAY_MODE_ALL to be set; a partial overlap does not
        // count as a full-check payment.
        boolean payFullCheck = (displayMode & TableOrderFragment.DISPLAY_MODE_ALL) == TableOrderFragment.DISPLAY_MODE_ALL;

        if (payFullCheck) {
            return new ArrayList<>(0);
        }
        TableOrder tableOrder = intent.getParcelableExtra("TABLE_ORDER");
        int customerId = getCustomerManager().getCustomer().getId();
        return Utils.getCustomerOrderItems(customerId, tableOrder);
    }

    @Override
    protected double getSubtotal() {

        Intent intent = getIntent();
        int displayMode = intent.getIntExtra("DISPLAY_MODE", 0);
        boolean payFullCheck = (displayMode & TableOrderFragment.DISPLAY_MODE_ALL) == TableOrderFragment.DISPLAY_MODE_ALL;
        if (payFullCheck) {
            return mTableCheck.getSubtotalAmount();
        }

        ArrayList<OrderMenuItem> checkedItems = intent.getParcelableArrayListExtra("CHECKED_ITEMS");
        return Utils.getSubtotal(checkedItems);
    }

    /**
     * Same full-check test as getOrderItems and getSubtotal, used by the footer to decide whether
     * the paid and service-charge rows appear.
     */
    private boolean isFullPayment() {
        Intent intent = getIntent();
        int displayMode = intent.getIntExtra("DISPLAY_MODE", 0);
        return (displayMode & TableOrderFragment.DISPLAY_MODE_ALL) == TableOrderFragment.DISPLAY_MODE_ALL;
    }

    @Override
    protected double calcTips(double tipPercentage) {
        return super.calcTips(tipPercentage);
    }

    @Override
    public void onListHeaderViewCreated(View listHeaderView) {
        TextView paymentTypeTxt = (TextView) listHeaderView.findViewById(R.id.payment_type);
        RelativeLayout payPal = (RelativeLayout) listHeaderView.findViewById(R.id.lbl_payment_type_paypal);
        switch (mPaymentType) {
            case CreditCard:
                paymentTypeTxt.setText(getString(R.string.label_pay_with_credit_card));
                break;

            case Cash:
                paymentTypeTxt.setText(getString(R.string.label_pay_with_server));
                break;

            case Bitcoin:
                paymentTypeTxt.setText(getString(R.string.label_pay_with_bitcoin));
                break;

            case Membership:
                paymentTypeTxt.setText(getString(R.string.label_pay_with_membership));
                break;
            case PayPal:

                paymentTypeTxt.setVisibility(View.GONE);
                payPal.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_restaurant_search, menu);
        MenuItem searchItem = menu.findItem(R.id.right_slide_item);
        MenuItem tracker = menu.findItem(R.layout.bubble_layout);
        searchItem.setIcon(R.drawable.dine_in);
        return true;
    }

    @Override
    public void onListFooterViewCreated(View listFooterView) {
        TableOrder tableOrder = getIntent().getParcelableExtra("TABLE_ORDER");
        TableCheck tci = tableOrder.getTableCheck();

        Intent intent = getIntent();
        int displayMode = intent.getIntExtra("DISPLAY_MODE", 0);
        boolean payForOwnItems = (displayMode & TableOrderFragment.DISPLAY_MODE_OWN) == TableOrderFragment.DISPLAY_MODE_OWN;
        double paidAmount = tci.getPaidAmount();

        // Paying for own items owes this customer's check total; any other mode owes what is still
        // outstanding on the whole table check.
        if (payForOwnItems) {
            mOutAmount = mTableCheck.getTotalAmount();
        } else {
            mOutAmount = tci.getOutAmount();
        }

        // init tip layout
        if (mPaymentType != Restaurant.PaymentType.Cash) {

            // Tip options are per menu type. An empty array leaves the tip layout hidden and
            // mTipAmount unchanged.
            double tipOptions[] = getRestaurant().getTipOptions(getMenuType());
            if (tipOptions.length > 0) {

                int maxTipPercentage = MAX_TIP_PERCENTAGE;

                // A default is chosen only when no percentage is set yet: the second option if
                // there are at least two, else the first, capped at MAX_TIP_PERCENTAGE. Options
                // {10, 15, 20} give 15; a single option {18} gives 18.
                if (mTipPercentage == 0) {
                    mTipPercentage = tipOptions.length > 1 ? tipOptions[1] : tipOptions[0];
                    mTipPercentage = Math.min(mTipPercentage, (double)maxTipPercentage);

                    mTipAmount = calcTips(mTipPercentage);
                }

                final SeekBar seekBar = (SeekBar) listFooterView.findViewById(R.id.seek_bar);
                // The slider runs from 0 to the maximum in whole percent. A fractional percentage
                // such as 12.5 shows as 12, while mTipPercentage stays 12.5 until the slider is
                // moved.
                seekBar.setMax(maxTipPercentage);
                // setProgress runs before the listener is attached, so it cannot trigger
                // onProgressChanged while the tip and outstanding views below are still
                // unassigned.
                seekBar.setProgress((int) mTipPercentage);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Each move recomputes the tip and refreshes three labels. The outstanding
                        // label adds the tip to mOutAmount, so with mOutAmount 40.00 and a new tip
                        // of 6.00 it shows 46.00.
                        mTipPercentage = progress;
                        mTipAmount = calcTips(mTipPercentage);

                        mTipNameView.setText(formatTipName(mTipPercentage));
                        mTipAmountView.setText(Utils.formatBillPrice(mTipAmount));
                        mOutstandingAmountView.setText(Utils.formatBillPrice(mOutAmount + mTipAmount));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // do nothing
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // do nothing
                    }
                });

                // The tip row becomes visible only on this path: the type is not Cash and at least
                // one tip option exists.
                listFooterView.findViewById(R.id.tip_layout).setVisibility(View.VISIBLE);
                mTipNameView = (TextView) listFooterView.findViewById(R.id.tip_text);
                mTipNameView.setText(formatTipName(mTipPercentage));
                mTipAmountView = (TextView) listFooterView.findViewById(R.id.tip_price);
                mTipAmountView.setText(Utils.formatBillPrice(mTipAmount));

            }
        }

        // init paid layout
        if (isFullPayment() && paidAmount > 0.0) {
            // The paid row appears only for full-check payments where part of the check has
            // already been paid, i.e. paidAmount is above zero.
            listFooterView.findViewById(R.id.paid_layout).setVisibility(View.VISIBLE);
            ((TextView) listFooterView.findViewById(R.id.paid_price)).setText(Utils.formatBillPrice(paidAmount));
        }

        // Tips already recorded on the table check are shown as a service charge, again only for
        // full-check payments with a positive amount.
        double tableTips = tci.getTipsAmount();
        if (isFullPayment() && tableTips > 0.0) {
            listFooterView.findViewById(R.id.service_charge_layout).setVisibility(View.VISIBLE);
            TextView serviceChargeView = (TextView) listFooterView.findViewById(R.id.service_charge_price);
            serviceChargeView.setText(Utils.formatBillPrice(tableTips));
        }

        // init outstandingLayout layout
        listFooterView.findViewById(R.id.outstanding_layout).setVisibility(View.VISIBLE);
        // The outstanding row is always shown. It uses the same mOutAmount + mTipAmount sum the
        // slider updates, so both stay consistent.
        mOutstandingAmountView = (TextView) listFooterView.findViewById(R.id.outstanding_price);
        mOutstandingAmountView.setText(Utils.formatBillPrice(mOutAmount + mTipAmount));

        // Setting up layout which holds taxes
        LayoutInflater ltInflater = getLayoutInflater();
        // Adds one inflated row per tax entry of mTableCheck, passing false so each row is added
        // by addView. A tax with a null name falls back to the generic taxes label, and an empty
        // tax list leaves the layout empty.
        LinearLayout frameLayout = (LinearLayout) listFooterView.findViewById(R.id.tax_layout);
        for (int i = 0; i < mTableCheck.getTableCheckTaxes().size(); i++) {
            View item = ltInflater.inflate(R.layout.item_summary_tax, frameLayout, false);
            TextView taxName = (TextView) item.findViewById(R.id.taxes_lbl);
            TextView taxValue = (TextView) item.findViewById(R.id.taxes_price);
            String name = mTableCheck.getTableCheckTaxes().get(i).getTaxName() == null ? getString(R.string.label_taxes) : mTableCheck.getTableCheckTaxes().get(i).getTaxName();
            taxName.setText(name);
            taxValue.setText(Utils.formatBillPrice(mTableCheck.getTableCheckTaxes().get(i).getAmount()));
            frameLayout.addView(item);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button is wired to this listener; any other view id is ignored.
        int id = view.getId();
        if (id == R.id.btn_confirm_order) {
            confirmOrder();

        }
    }

    /**
     * Set to true when the ERR137 error from placeOrder opens the secure-card alert.
     */
    boolean secureFailed = false;
    /**
     * True when the relevant gift-card balance is below the order subtotal. choosePaymentMethods
     * passes it to the picker, which then gets the reload-with-credit-card label.
     */
    boolean openReload;
    /**
     * Menu type cached by choosePaymentMethods and read by its asynchronous callbacks when they
     * build the picker.
     */
    int menuType;

    @Override
    protected void placeOrder(final BaseOrderSummaryActivity.PlaceOrderCallback listener) {
        final Customer customer = getCustomerManager().getCustomer();
        // A non-null result lists the profile fields still missing, with the phone required. The
        // profile screen opens with that message and this call returns without placing the order.
        String formattedRequirements = Utils.formatProfileRequirements(this,customer,true,false);
        if (formattedRequirements != null) {
            String msg = String.format(getString(R.string.dialog_you_need_to_specify),
                    Utils.cropString(customer.getFirst(),MAX_FIRST_NAME_LEN), formattedRequirements);
            ActivityNav.applyAnimAndStartActivityForResult(this,
                    new Intent(this, ProfileActivity.class)
                            .putExtra("POPUP_INFO", msg)
                            .putExtra("PHONE_NUM_REQUIRED", true),
                    REQUEST_CODE_PROFILE, ActivityNav.AnimType.SlideFromBottomToTop);
            return;
        }

        final Restaurant restaurant = getRestaurant();
        final OrderServiceManager orderManager = getOrderManager();
        // The order is fetched again so a check closed elsewhere meanwhile is not closed a second
        // time.
        orderManager.getTableOrder(getRestaurant(), orderManager.getTableOrderId(),
                new RequestStateHandler<TableOrder>(this) {
                    @Override
                    protected void onSuccess(TableOrder result) {
                        // Ignores the result if the activity is already finishing, so no screen is
                        // launched from a closing activity.
                        if (isFinishing()) {
                            return;
                        }

                        // An already closed order is completed locally and shown as a receipt with
                        // the Cash type and no payment data, and the listener is not called.
                        if (result.isClosed()) {
                            orderManager.completeTableOrder();
                            ActivityNav.gotoReceipt(TableOrderSummaryActivity.this, getMenuType(), restaurant,
                                    false, result, null,
                                    Restaurant.PaymentType.Cash,
                                    null, true, "", "",
                                    mTacitApp.getReceiptActivity());
                        } else {
                            // Only an open order goes on to closeOrder, which hands the listener
                            // the final result.
                            closeOrder(listener);
                        }
                    }

                    @Override
                    protected void onError(RequestContext rCtx, ResponseError error) {
                        // Default error handling runs first. For ERR137 an alert follows whose
                        // positive button runs secure() through CreditCardSecureAction.
                        super.onError(rCtx, error);

                        if (error instanceof ApiError) {
                            ApiError apiError = (ApiError) error;
                            String errCode = apiError.getCode();
                            if ("ERR137".equalsIgnoreCase(errCode)) {
                                String errMsg = apiError.getLocalizedMessage();

                                AlertFragment alert = AlertFragment.newInstance(errMsg)
                                        .setDisplayCloseIcon(true)
                                        .setPositiveButtonText(getString(R.string.ok));

                                alert.setPositiveButtonBackground(R.drawable.alert_positive_button);
                                secureFailed = true;

                                alert
                                        .setAction(new CreditCardSecureAction())
                                        .show(getSupportFragmentManager());
                            }
                        }
                    }
                });
    }


    @Override
    protected double getTotalAmount() {
        Intent intent = getIntent();
        int displayMode = intent.getIntExtra("DISPLAY_MODE", 0);
        boolean payForOwnItems = (displayMode & TableOrderFragment.DISPLAY_MODE_OWN) == TableOrderFragment.DISPLAY_MODE_OWN;

        if (payForOwnItems) {
            return super.getTotalAmount();
        }

        TableOrder tableOrder = intent.getParcelableExtra("TABLE_ORDER");
        return tableOrder.getTableCheck().getOutAmount();
    }

    @Override
    protected void payWithCache() {

        Intent intent = new Intent(getIntent());
        intent.setClass(this, TransparentTableOrderSummaryActivity.class);
        // The cast picks the Parcelable overload of putExtra; an enum also matches the
        // Serializable overload.
        intent.putExtra("paymentType", (Parcelable) Restaurant.PaymentType.Cash);
        startActivity(intent);
    }

    /**
     * Closes the table order on the server with the items being paid, the check discount and
     * mPaymentData, then reports to the listener or shows an alert for known error codes.
     */
    private void closeOrder(final BaseOrderSummaryActivity.PlaceOrderCallback listener) {
        final OrderServiceManager orderManager = getOrderManager();

        ArrayList<OrderMenuItem> checkedItems = getIntent().getParcelableArrayListExtra(
                "CHECKED_ITEMS");
        final ArrayList<OrderMenuItem> orderItems;
        // Explicitly checked items take priority. Otherwise the unpaid items from getOrderItems
        // are used; for a full-check payment that method returns an empty list, and that empty
        // list is what gets filtered.
        if (checkedItems != null && !checkedItems.isEmpty()) {
            orderItems = checkedItems;
        } else {
            orderItems = Utils.filterNotPaidItems(getOrderItems());
        }

        orderManager.closeTableOrder(getRestaurant(),
                orderManager.getTableOrderId(),
                orderItems,
                mTableCheck.getDiscount(),
                mPaymentData,
                new RequestStateHandler<TableOrder>(this) {
                    @Override
                    protected void onSuccess(TableOrder result) {
                        // Payment data is cleared after success so a later close starts without
                        // stale payment details.
                        mPaymentData = null;

                        Intent intent = getIntent();
                        int displayMode = intent.getIntExtra("DISPLAY_MODE", 0);
                        boolean payForOwnItems = (displayMode & TableOrderFragment.DISPLAY_MODE_OWN) == TableOrderFragment.DISPLAY_MODE_OWN;
                        // The listener learns whether only the customer's own items were paid,
                        // read from the same OWN bit used elsewhere.
                        listener.onPlaceOrderCompleted(result, payForOwnItems);

                    }

                    @Override
                    protected void onError(RequestContext rCtx, ResponseError error) {
                        if (error instanceof ApiError) {

                            ApiError apiException = (ApiError) error;
                            String errCode = apiException.getCode();
                            // Card error codes when the payment is not PayPal open an alert
                            // offering to scan a new card. A neutral pay-with-cash button is added
                            // when the restaurant supports cash for this menu type, otherwise a
                            // cancel button. mPaymentData is kept in this branch.
                            if (("ERR016".equalsIgnoreCase(errCode) ||
                                    "ERR100".equalsIgnoreCase(errCode) ||
                                    "ERR031".equalsIgnoreCase(errCode)) && !(mPaymentData != null
                                    && Restaurant.PaymentType.PayPal.name().equals(mPaymentData.getPaymentMethod()))) {

                                String errMsg = apiException.getMessage();
                                int menuType = getMenuType();

                                AlertFragment alert = AlertFragment.newInstance(errMsg)
                                        .setDisplayCloseIcon(true)
                                        .setPositiveButtonText(R.string.btn_scan_new_card);

                                if (getRestaurant().getSupportedPaymentTypes(menuType).contains(Restaurant.PaymentType.Cash)) {

                                    alert.setNeutralButtonText(Utils.getPayWithCashLabel(getResources(), menuType));

                                } else {
                                    alert.setNegativeButtonText(R.string.button_cancel);

                                }
                                alert
                                        .setAction(new CreditCardErrAction()).show(getSupportFragmentManager());
                            } else if (("ERR016".equalsIgnoreCase(errCode) ||
                                    "ERR100".equalsIgnoreCase(errCode) ||
                                    "ERR031".equalsIgnoreCase(errCode)) && mPaymentData != null
                                    && mPaymentData.getPaymentMethod().equals(Restaurant.PaymentType.PayPal.name())) {

                                String errMsg = apiException.getMessage();
                                int menuType = getMenuType();

                                if (getRestaurant().getSupportedPaymentTypes(menuType) != null &&
                                        getRestaurant().getSupportedPaymentTypes(menuType).size() > 1) {
                                    choosePaymentMethods();
                                } else {
                                    errMsg = apiException.getMessage();

                                    AlertFragment alert = AlertFragment.newInstance(errMsg)
                                            .setDisplayCloseIcon(false)
                                            .setPositiveButtonText(getString(R.string.try_again));

                                    alert.setPositiveButtonBackground(R.drawable.alert_positive_button);
                                    alert.setNegativeButtonBackground(R.drawable.alert_negative_button);
                                    alert.show(getSupportFragmentManager());
                                }
                            } else if ("ERR125".equalsIgnoreCase(errCode)) {

                                String errMsg = apiException.getMessage();
                                AlertFragment alert = AlertFragment.newInstance(errMsg)
                                        .setDisplayCloseIcon(true)
                                        .setPositiveButtonText(getString(R.string.btn_add_new_card))
                                        .setNegativeButtonText(getString(R.string.cancel));

                                alert.setPositiveButtonBackground(R.drawable.alert_positive_button);
                                alert.setNegativeButtonBackground(R.drawable.alert_negative_button);

                                alert.setAction(new PayPalErrAction())
                                        .show(getSupportFragmentManager());
                            } else {
                                // Every other error clears mPaymentData and falls back to the
                                // default error handling.
                                mPaymentData = null;
                                super.onError(rCtx, error);
                            }
                        } else {
                            mPaymentData = null;
                            super.onError(rCtx, error);
                        }
                    }
                });

    }


    @Override
    public void onAdapterUpdated(TableOrderAdapter adapter) {

    }

    @Override
    public String getTrackableName() {
        return "OrderSummary";
    }

    @SuppressLint("ParcelCreator")
    public final class PayPalErrAction extends AlertFragment.ClickAction<BaseOrderSummaryActivity> {
        @Override
        public void onClick(BaseOrderSummaryActivity activity, AlertFragment fragment, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    gotoPayPal();
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    if (fragment != null) {
                        fragment.dismiss();
                    }
                    fragment.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    if (fragment != null) {
                        fragment.dismiss();
                    }
                    break;
            }
        }
    }


    /**
     * Opens the PayPal profile-sharing screen with request code 3. When settings are not stored
     * yet, it first fetches them, stores them and rebuilds the configuration from storage. A
     * failed fetch shows the PayPal error alert, and a missing customer does nothing.
     */
    private void gotoPayPal() {

        Customer customer = getCustomerManager().getCustomer();
        if (customer == null) {
            return;
        }
        if (getPaymentManager().getPayPalSettings(this) != null) {
            PayPalConfiguration config = getPaymentManager().getPayPalConfiguration(this, getPaymentManager().getPayPalSettings(this));
            Intent intent = new Intent(TableOrderSummaryActivity.this, PayPalProfileSharingActivity.class);
            intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
            intent.putExtra(PayPalProfileSharingActivity.EXTRA_REQUESTED_SCOPES, getOauthScopes());
            // Request code 3 is the one onActivityResult checks for a PayPal authorization.
            startActivityForResult(intent, 3);
        } else {
            Utils.showProgressDialog(this);
            getPaymentManager().getPayPalSettings(new ResponseListener<PayPalSettings>() {
                @Override
                public void onResponseReceive(@NonNull RequestContext rCtx,
                                              @NonNull Response<PayPalSettings> response) {

                    Utils.hideProgressDialog(TableOrderSummaryActivity.this);
                    if (response.hasResult()) {
                        PayPalSettings settings = response.getResult();
                        getPaymentManager().storePaypalSettings(TableOrderSummaryActivity.this, settings);
                        PayPalConfiguration config = getPaymentManager().getPayPalConfiguration(TableOrderSummaryActivity.this, getPaymentManager().getPayPalSettings(TableOrderSummaryActivity.this));
                        Intent intent = new Intent(TableOrderSummaryActivity.this, PayPalProfileSharingActivity.class);
                        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
                        intent.putExtra(PayPalProfileSharingActivity.EXTRA_REQUESTED_SCOPES, getOauthScopes());
                        startActivityForResult(intent, 3);

                    } else {
                        String msg = TableOrderSummaryActivity.this.getResources().getString(R.string.paypal_error);
                        AlertFragment.newInstance().show(TableOrderSummaryActivity.this, msg);
                    }
                }
            });
        }
    }

    /**
     * Builds the payment-type picker. It starts from the restaurant's supported types and removes
     * GiftCard and LoyaltyCard when the customer has no matching card or no positive balance. It
     * computes openReload from gift balance against subtotal. When CreditCard is offered, it first
     * fetches a masked card to show in the picker.
     */
    private void choosePaymentMethods() {
        // Only cards whose program id matches the restaurant's loyalty or gift program are kept.
        // Guests and customers without cards end with both lists empty, which later removes both
        // card types.
        List<CustomerCard> loyaltyCards = new ArrayList<>();
        List<CustomerCard> giftCards = new ArrayList<>();
        openReload = false;
        menuType = getMenuType();
        // The removals below work in place on this list, and the same list is handed to the
        // picker.
        List<Restaurant.PaymentType> paymentTypes = getRestaurant().getSupportedPaymentTypes(getMenuType());

        Customer customer = getCustomerManager().getCustomer();
        if (customer != null && !customer.isGuest()) {
            List<CustomerCard> cards = customer.getCustomerCards();
            if (cards != null && !cards.isEmpty()) {
                for (CustomerCard c : cards) {
                    if (c.getCardType().equals(Card.CardType.Loyalty.name())
                            && getRestaurant().getLoyaltyProgram() != null
                            && getRestaurant().getLoyaltyProgram().getProgramId() == c.getPaymentCardProgram().getProgramId()) {
                        loyaltyCards.add(c);
                    } else if (c.getCardType().equals(Card.CardType.Gift.name())
                            && getRestaurant().getGiftProgram() != null
                            && getRestaurant().getGiftProgram().getProgramId() == c.getPaymentCardProgram().getProgramId()) {
                        giftCards.add(c);
                    }
                }
            }
        }
        // This block runs only when the restaurant has a gift program whose id is not -1. It
        // requires a loaded customer, since getCustomerCards is read without a null check.
        if (getRestaurant().getGiftProgram() != null && getRestaurant().getGiftProgram().getProgramId() != -1) {
            CustomerCard mCurrentCard = null;
            if (getCustomerManager().getCustomer().getCustomerCards().size() !=
                    0) {
                // If several cards match the gift program, the last one in the list is used.
                for (CustomerCard card : getCustomerManager().getCustomer().getCustomerCards()) {
                    if (card.getPaymentCardProgram().getProgramId() == getRestaurant().getGiftProgram().getProgramId()) {
                        mCurrentCard = card;
                    }
                }

            }

            // The subtotal of mOrderMenuItems is compared with that card's available balance. A
            // subtotal of 25.00 against 30.00 leaves openReload false and keeps GiftCard while the
            // balance is positive; against 20.00 it sets openReload to true.
            if (mCurrentCard != null) {
                PaymentCardBalance balance = null;
                RestaurantDiscount discount = getRestaurant().getDiscount(menuType);
                float subtotal = Utils.getSubtotal(mOrderMenuItems);
                float discountAmount = 0;
                if (discount != null) {
                    discountAmount = Utils.calcDiscount(discount, subtotal, subtotal);
                }
                if (getCustomerManager().getCustomer() != null) {
                    balance = getCustomerManager().getCustomer().getCurrentRestaurantCardBalance(getRestaurant().getGiftProgram().getProgramId());
                    if (balance != null) {
                        double totalAvailableAmount = balance.getTotalAvailableAmount();

                        if (subtotal <= totalAvailableAmount) {
                            openReload = false;

                            if (getRestaurant().getSupportedPaymentTypes(menuType).contains(Restaurant.PaymentType.GiftCard)) {
                                if (paymentTypes != null && totalAvailableAmount > 0) {
                                    //nothing.just show gift card in ui.
                                } else if (totalAvailableAmount <= 0) {
                                    paymentTypes.remove(Restaurant.PaymentType.GiftCard);
                                }
                            }
                        } else {

                            openReload = true;
                        }
                    }
                }
            }
        }

        // This second gift check uses the customer's default gift-card balance and overwrites the
        // openReload value from the block above. A missing balance counts as 0, so any positive
        // subtotal sets openReload.
        double totalAvailableAmountGift = 0;
        if (!giftCards.isEmpty()) {
            if (customer.getDefaultGiftCardBalance() != null) {
                totalAvailableAmountGift = customer.getDefaultGiftCardBalance().getTotalAvailableAmount();
            }

            RestaurantDiscount discount = getRestaurant().getDiscount(menuType);
            float subtotal = Utils.getSubtotal(mOrderMenuItems);
            float discountAmount = 0;
            if (discount != null) {
                discountAmount = Utils.calcDiscount(discount, subtotal, subtotal);
            }
            if (subtotal <= totalAvailableAmountGift) {

                openReload = false;
            } else {
                openReload = true;
            }
            // A positive default gift balance keeps GiftCard. A zero or missing balance, or no
            // gift card at all, removes GiftCard when the restaurant lists it.
            if (totalAvailableAmountGift > 0) {
                if (paymentTypes == null) {
                    paymentTypes = new ArrayList<>();
                }
            } else {
                if (getRestaurant().getSupportedPaymentTypes(menuType).contains(Restaurant.PaymentType.GiftCard)) {
                    paymentTypes.remove(Restaurant.PaymentType.GiftCard);
                }
            }
        } else {
            if (getRestaurant().getSupportedPaymentTypes(menuType).contains(Restaurant.PaymentType.GiftCard)) {
                paymentTypes.remove(Restaurant.PaymentType.GiftCard);
            }
        }

        // Loyalty balances of all matching cards are summed; a total of 0 removes LoyaltyCard, and
        // so does having no loyalty card.
        double totalAvailableAmountLoyalty = 0;
        if (!loyaltyCards.isEmpty()) {
            for (CustomerCard c : loyaltyCards) {
                if (c != null && c.getCardType().equals(Card.CardType.Loyalty.name())
                        && getRestaurant().getLoyaltyProgram() != null
                        && getRestaurant().getLoyaltyProgram().getProgramId() == c.getPaymentCardProgram().getProgramId()) {
                    totalAvailableAmountLoyalty += c.getPaymentCardBalance().getTotalAvailableAmount();
                }
            }

            RestaurantDiscount discount = getRestaurant().getDiscount(menuType);
            float subtotal = Utils.getSubtotal(mOrderMenuItems);
            float discountAmount = 0;
            if (discount != null) {
                discountAmount = Utils.calcDiscount(discount, subtotal, subtotal);
            }
            if (totalAvailableAmountLoyalty > 0) {
                if (paymentTypes == null) {
                    paymentTypes = new ArrayList<>();
                }
            } else {
                if (getRestaurant().getSupportedPaymentTypes(menuType).contains(Restaurant.PaymentType.LoyaltyCard)) {
                    paymentTypes.remove(Restaurant.PaymentType.LoyaltyCard);
                }
            }
        } else {
            if (getRestaurant().getSupportedPaymentTypes(menuType).contains(Restaurant.PaymentType.LoyaltyCard)) {
                paymentTypes.remove(Restaurant.PaymentType.LoyaltyCard);
            }
        }
        // Balances are passed to the picker as plain strings, so a loyalty total of 12.5 becomes
        // "12.5"; they stay empty when the card type was removed.
        String loyalty = "";
        // With openReload the gift argument becomes a reload label: label_reload_with_credit_card
        // formatted with the program name, followed by the raw balance, e.g. "...20.0".
        if (openReload) {


            if (paymentTypes.contains(Restaurant.PaymentType.LoyaltyCard)) {
                loyalty = String.valueOf(totalAvailableAmountLoyalty);
            }
            // When CreditCard is offered, the customer's masked cards are fetched first and the
            // first one is shown; an empty result leaves the mask empty. The final copies let the
            // anonymous listener read these local values.
            if (paymentTypes.contains(Restaurant.PaymentType.CreditCard)) {
                    final double totalAvailableAmountGiftFinal = totalAvailableAmountGift;
                    final String loyaltyFinal = loyalty;
                    final List<Restaurant.PaymentType> paymentTypesFinal = paymentTypes;
                    Utils.showProgressDialog(this);
                    getPaymentManager().getMaskedCardByCustomerId(getCustomerManager().getCustomer().getId(), new ResponseListener<MaskedCard[]>() {
                        @Override
                        public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<MaskedCard[]> response) {
                            String maskCard = "";
                            if (response.hasResult() && response.getResult().length > 0) {
                                MaskedCard c = response.getResult()[0];
                                maskCard = Utils.getCardMask(c);
                            }
                            String programName = giftProgramName();
                            paymentFragment = PaymentTypePickerFragmentV2.newInstance(menuType, paymentTypesFinal, openReload, loyaltyFinal,
                                    String.format(getString(R.string.label_reload_with_credit_card), programName) + String.valueOf(totalAvailableAmountGiftFinal),
                                    programName,
                                    loyaltyProgramName(),
                                    maskCard);
                            Utils.hideProgressDialog(TableOrderSummaryActivity.this);
                            // The picker is shown only if not already visible, under the tag
                            // PAYMENT_TYPE_CHOOSER.
                            if (!paymentFragment.isVisible()) {
                                paymentFragment.show(TableOrderSummaryActivity.this, "PAYMENT_TYPE_CHOOSER");
                            }
                        }
                    });

            } else {
                String programName = giftProgramName();
                paymentFragment = PaymentTypePickerFragmentV2.newInstance(menuType, paymentTypes, openReload, loyalty,
                        String.format(getString(R.string.label_reload_with_credit_card), programName) + String.valueOf(totalAvailableAmountGift),
                        programName,
                        loyaltyProgramName(),
                        "");
                Utils.hideProgressDialog(this);
                if (!paymentFragment.isVisible()) {
                    paymentFragment.show(this, "PAYMENT_TYPE_CHOOSER");
                }
            }

        } else {
            // Without reload, the gift balance string is filled only when GiftCard survived the
            // removals above.
            String gift = "";

            if (paymentTypes.contains(Restaurant.PaymentType.LoyaltyCard)) {
                loyalty = String.valueOf(totalAvailableAmountLoyalty);
            }
            if (paymentTypes.contains(Restaurant.PaymentType.GiftCard)) {
                gift = String.valueOf(totalAvailableAmountGift);
            }
            // Same masked-card lookup as in the reload branch; here the progress dialog is hidden
            // as soon as the response arrives.
            if (paymentTypes.contains(Restaurant.PaymentType.CreditCard)) {
                final String giftFinal = gift;
                final String loyaltyFinal = loyalty;
                final List<Restaurant.PaymentType> paymentTypesFinal = paymentTypes;
                Utils.showProgressDialog(this);
                getPaymentManager().getMaskedCardByCustomerId(getCustomerManager().getCustomer().getId(), new ResponseListener<MaskedCard[]>() {
                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<MaskedCard[]> response) {
                        Utils.hideProgressDialog(TableOrderSummaryActivity.this);
                        String maskCard = "";
                        if (response.hasResult() && response.getResult().length > 0) {
                            MaskedCard c = response.getResult()[0];
                            maskCard = Utils.getCardMask(c);
                        }
                        String programName = giftProgramName();
                        paymentFragment = PaymentTypePickerFragmentV2.newInstance(menuType, paymentTypesFinal, openReload, loyaltyFinal,
                                giftFinal,
                                programName, loyaltyProgramName(),
                                maskCard);

                        if (!paymentFragment.isVisible()) {
                            paymentFragment.show(TableOrderSummaryActivity.this, "PAYMENT_TYPE_CHOOSER");
                        }
                    }
                });
            } else {
                String programName = giftProgramName();
                paymentFragment = PaymentTypePickerFragmentV2.newInstance(menuType, paymentTypes, openReload, loyalty,
                        gift,
                        programName, loyaltyProgramName(),
                        "");
                if (!paymentFragment.isVisible()) {
                    paymentFragment.show(TableOrderSummaryActivity.this, "PAYMENT_TYPE_CHOOSER");
                }
            }
        }
    }

    /**
     * Empty string when the restaurant has no gift program, so the picker labels can still be
     * formatted.
     */
    private String giftProgramName() {
        return getRestaurant().getGiftProgram() != null ? getRestaurant().getGiftProgram().getProgramName() : "";
    }

    @Override
    public void onPaymentTypeChosen(PaymentTypePickerFragmentV2 fragment, Restaurant.PaymentType paymentType, String maskedCard) {
        // mPaymentData must be non-null here. The picker is opened only from the PayPal branch of
        // closeOrder, where mPaymentData was checked to be non-null.
        mPaymentData.setPaymentMethod(paymentType.name());
        mPaymentType = paymentType;
    }

    @Override
    public void onCancel(PaymentTypePickerFragmentV2 fragment) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_SECURE_CONFIRMED result code re-runs confirmOrder whatever the request code,
        // but only once a payment type has been set. Request code 3 carries a PayPal
        // authorization, which is sent to the server.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == WebViewDialog.RESULT_SECURE_CONFIRMED) {
            if(mPaymentType!=null)
            confirmOrder();
            return;
        }
        switch (requestCode) {
            case 3:             // paypal add/edit callback
                // The authorization extra key is the one the PayPal SDK uses for its result; a
                // result without it, such as a cancelled login, is ignored.
                if (data != null && data.hasExtra("com.paypal.android.sdk.authorization")) {
                    PayPalAuthorization auth = data
                            .getParcelableExtra("com.paypal.android.sdk.authorization");
                    if (auth != null) {
                        // the user has successfully logged into PayPal
                        String authorization_code = auth.getAuthorizationCode();
                        sendAuthorizationToServer(auth, data);
                    }
                }
                break;
        }

    }

    /**
     * The positive button starts the secure-card check through secure(); the neutral and negative
     * buttons close the dialog.
     */
    public final class CreditCardSecureAction extends AlertFragment.ClickAction<BaseOrderSummaryActivity> {
        @Override
        public void onClick(BaseOrderSummaryActivity activity, AlertFragment fragment, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    secure();
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    if (fragment != null) {
                        fragment.dismiss();
                    }
                    fragment.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    if (fragment != null) {
                        fragment.dismiss();
                    }
                    break;
            }
        }
    }

    /**
     * Asks for the secure page for this customer, restaurant and mSubtotal. When the response
     * allows payment without a form, it confirms straight away. Otherwise it opens the returned
     * HTML in WebViewDialog with request code 2300, and that dialog's confirmed result reaches
     * onActivityResult. A missing form shows a not-supported message.
     */
    private void secure() {
        getOrderManager().getSecurePageByRestaurant(getCustomerManager().getCustomer().getId(), getRestaurant().getId(),
                mSubtotal, new ExecutionStateListener<>(new RequestStateHandler<SecureCardResponse>(this) {
            @Override
            protected void onSuccess(SecureCardResponse result) {
                if(result!=null){
                    if(!result.isProceedPaymentWithoutForm()){
                String html = result.getHtmlForm();
                if (html != null) {
                    Intent intent = new Intent(TableOrderSummaryActivity.this, WebViewDialog.class);
                    intent.putExtra("html", html);
                    startActivityForResult(intent, 2300);
                } else {
                    AlertFragment.newInstance("3-D Secure Protocol is not supported for your credit card.").show(TableOrderSummaryActivity.this);
                }
            }else {
                        if(mPaymentType!=null)
                            confirmOrder();
                    }}
            }

            @Override
            protected void onError(RequestContext rCtx, ResponseError error) {
                // Errors show their localized message; a null error shows nothing.
                if (error != null) {
                    AlertFragment.newInstance(error.getLocalizedMessage()).show(TableOrderSummaryActivity.this);
                }
            }
        }));
    }

    /**
     * Sends the PayPal authorization code with the customer id to register the account. On success
     * it copies only the PayPal-in-vault flag onto the cached customer; on failure it shows the
     * PayPal error alert.
     */
    private void sendAuthorizationToServer(final PayPalAuthorization authorization, final Intent data) {
        if (authorization != null) {
            String authorizationCode = authorization.getAuthorizationCode();
            Utils.showProgressDialog(this);
            // The request is made only when a customer manager and a customer exist; otherwise the
            // progress dialog shown above is the only visible effect.
            if (getCustomerManager() != null && getCustomerManager().getCustomer() != null) {
                getPaymentManager().registerPayPalAccount(authorizationCode,
                        getCustomerManager().getCustomer().getId(),
                        new ResponseListener<Customer>() {
                            @Override
                            public void onResponseReceive(@NonNull RequestContext rCtx,
                                                          @NonNull Response<Customer> response) {
                                Customer customer;
                                if (response.hasResult()) {
                                    customer = response.getResult();
                                    if (getCustomerManager() != null && getCustomerManager().getCustomer() != null) {
                                        getCustomerManager().getCustomer().setHasPayPalInVault(customer.hasPayPalInVault());
                                        Utils.hideProgressDialog(TableOrderSummaryActivity.this);
                                    }
                                } else {
                                    Utils.hideProgressDialog(TableOrderSummaryActivity.this);
                                    String msg = TableOrderSummaryActivity.this.getResources().getString(R.string.paypal_error);
                                    AlertFragment.newInstance(msg).show(TableOrderSummaryActivity.this);
                                }
                            }
                        });
            }
        }
    }
}
