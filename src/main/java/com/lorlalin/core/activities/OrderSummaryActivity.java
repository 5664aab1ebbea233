package com.lorlalin.core.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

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
import com.lorlalin.core.adapters.ConfirmationListAdapter;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.Amount;
import com.lorlalin.core.api.model.Card;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.Discount;
import com.lorlalin.core.api.model.LoyaltyCardBalance;
import com.lorlalin.core.api.model.MaskedCard;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.OrderType;
import com.lorlalin.core.api.model.PayPalSettings;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.SecureCardResponse;
import com.lorlalin.core.api.model.ServiceCharge;
import com.lorlalin.core.api.model.TableOrder;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.controllers.CreditCardDataController;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.PaymentTypePickerFragmentV2;
import com.lorlalin.core.fragments.dialogs.QuestionAlertFragment;
import com.lorlalin.core.fragments.dialogs.WebViewDialog;
import com.lorlalin.core.imageutils.ImageLoader;
import com.lorlalin.core.managers.errors.ApiError;
import com.lorlalin.core.managers.handlers.CreditCardChoosenListener;
import com.lorlalin.core.managers.handlers.PlaceOrderHandler;
import com.lorlalin.core.new_arch.binding.BrandBinding;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.ui.widgets.EditText;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.StyleUtils;
import com.lorlalin.core.utils.Utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Activity that also serves as the listener for card and balance updates, card choice, order
 * placement results, payment-type picks and alert clicks, so manager calls that receive this
 * activity report back into the methods below.
 */
public class OrderSummaryActivity extends BaseOrderSummaryActivity
        implements OnUserCardsChangedListener, CreditCardChoosenListener, PlaceOrderHandler, PaymentTypePickerFragmentV2.Callback,
        AlertFragment.OnClickListener {

    private static final String TAG = OrderSummaryActivity.class.getSimpleName();

    /**
     * Request code for the reload-card screen started by openReloadCardScreen. onActivityResult
     * has no case for it, so its result is handled only by the "result11" balance check and then
     * by the default branch, which finishes the activity when no data comes back and secureFailed
     * is false.
     */
    static int RELOAD_CARD = 12347;

    private static final String FTAG_PROGRESS = "PROGRESS";

    /**
     * Request code for the add-card screen opened by openAddCard; onActivityResult confirms the
     * order only when this code returns RESULT_OK with a non-null data intent.
     */
    private final int REQUEST_CODE_ADD_CARD_FROM_ORDER = 1013;

    private ConfirmationListAdapter mConfirmAdapter;
    private ArrayList<OrderMenuItem> mOrderMenuItems;
    private TextView mTimeView;
    private Button mConfirmOrderBtn;
    private Button mRedeemButton;
    private Button mReloadCardButton;
    private Button mRefreshCardButton;
    private TextView mTipNameView;
    private EditText mTipAmountView;
    private TextView mTotalAmountView;
    private EditText mEditLoyaltyPoints;
    private View mTipLayout;

    /**
     * Set when the seek bar is the source of a tip change; changeProgressData only takes the
     * progress as the new percentage and rewrites the tip text while it is true.
     */
    private boolean mIsTipAmountSeekerManual;
    /**
     * Set when the tip text field is the source of a tip change. The text watcher only moves the
     * seek bar while it is true; changeProgressData clears it before writing the text so the
     * watcher does not push the value back into the seek bar.
     */
    private boolean mIsTipAmountEditTextManual;

    /**
     * Fragment tag of the lead-time alert; onClick compares it with the fragment's tag to tell
     * this alert apart from the others.
     */
    private static final String FLAG_ORDER_LEAD_TIME = "order_lead_time";

    /**
     * True when the launcher passed EXTRA_ORDER_LEAD_TIME; onCreate then warns about the later
     * pickup time for every menu type except dine-in.
     */
    private boolean mIsDelayed = false;
    /**
     * Cached menu type, set in onCreate and refreshed in choosePaymentMethods; the anonymous
     * listeners there read this field when they run, not when they were created.
     */
    int menuType;
    private LoyaltyCardBalance mLoyaltyCardBalance;
    private String mOrderType;
    private FrameLayout mLoyaltyPointsLayout;
    private TextView mOutstandingPrice;
    private FrameLayout mOutstandingLayout;
    private View footer;
    /**
     * Set right before secure() runs after the ERR137 error from placeOrder, and cleared in
     * onResume. While true, onClick and the default branch of onActivityResult do not finish the
     * activity, so leaving the security form keeps the order screen open.
     */
    boolean secureFailed = false;

    private PaymentTypePickerFragmentV2 paymentFragment;

    /**
     * Computed by choosePaymentMethods from the gift balance and handed to the payment picker;
     * when true the picker is built in reload mode with a reload label.
     */
    boolean openReload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The totals and payment fields read below, such as mTableCheck, mSubtotal, mPaymentType
        // and mDeliveryCharge, are not declared in this class and come from the base class state
        // after this call.
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Order items come from the intent and are shared by the list adapter and getOrderItems,
        // which placeOrder sends to the server.
        mOrderMenuItems = intent.getParcelableArrayListExtra("orderMenuItems");
        // The extra key must match the sender exactly as spelled. Without it mLoyaltyCardBalance
        // stays null and the whole loyalty-points section stays hidden.
        if (intent.hasExtra("EXTRA_LOYALTY_CARD_BALANC")) {
            mLoyaltyCardBalance = intent.getParcelableExtra("EXTRA_LOYALTY_CARD_BALANC");
        }
        mIsDelayed = intent.getBooleanExtra("EXTRA_ORDER_LEAD_TIME", false);

        // The layout must be set before initToolbar and the findViewById calls below, or those
        // lookups return null.
        setContentView(R.layout.activity_order_summary);

        initToolbar();
        mConfirmOrderBtn = (Button) findViewById(R.id.confirm_place_my_order_btn);
        mReloadCardButton = (Button) findViewById(R.id.confirm_place_my_order_reload_card);
        mRefreshCardButton = (Button) findViewById(R.id.confirm_place_my_order_reload_card_balance);
        menuType = getMenuType();


        // On API 21 and later the existing background is wrapped in a RippleDrawable with a white
        // ripple and the original as content; earlier versions get the same drawable set back.
        Drawable drawable = mConfirmOrderBtn.getBackground();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RippleDrawable ripple = new RippleDrawable(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)), drawable, null);
            mConfirmOrderBtn.setBackground(ripple);
        } else {
            mConfirmOrderBtn.setBackground(drawable);
        }

        // Only when a gift or loyalty-and-gift program exists and has a non-empty name are the
        // refresh and reload buttons relabelled with that name; otherwise they keep their layout
        // text.
        if (getRestaurant().getGiftProgram() != null || getRestaurant().getLoyaltyAndGiftProgram() != null) {
            String programName = getRestaurant().getGiftProgramName();
            if (programName!= null && !programName.isEmpty()){
                String refresh = String.format(getResources().getString(R.string.btn_reload_card_balance_p), programName);
                String reload = String.format(getResources().getString(R.string.btn_reload_card_summary_p), programName);
                mRefreshCardButton.setText(refresh);
                mReloadCardButton.setText(reload);
            }
        }

        mConfirmOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Checked in order: a signed-in customer without a vaulted card paying by credit
                // card outside kiosk mode is sent to add a card; the same customer paying cash is
                // also sent there when the restaurant requires card validation for this menu type;
                // loyalty-card payment confirms with the typed points and the loyalty balance;
                // anything else confirms plainly. A null customer skips both add-card branches.
                if(getCustomerManager().getCustomer()!=null&&!getCustomerManager().getCustomer().hasCardInVaultFlag() && mPaymentType == Restaurant.PaymentType.CreditCard
                        && !mKioskMode){
                    openAddCard();
                }
                else if(getCustomerManager().getCustomer()!=null&&!getCustomerManager().getCustomer().hasCardInVaultFlag()&& mPaymentType == Restaurant.PaymentType.Cash && getRestaurant().isCardValidationRequired(menuType) ) {
                        openAddCard();
                }
                else if (mPaymentType == Restaurant.PaymentType.LoyaltyCard) {
                    confirmOrder(getLoyaltyPoints(), mLoyaltyCardBalance);
                } else {
                    confirmOrder();
                }

            }
        });



        // The balance request passes this activity as listener; onUserBalanceChanged then stores a
        // non-null balance, re-runs checkBalance and hides the progress dialog.
        mRefreshCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCurrentCardBalance();
            }
        });

        StyleUtils.setStyleToBottomButtons(this, mRefreshCardButton, getRestaurant());
        StyleUtils.setStyleToBottomButtons(this, mReloadCardButton, getRestaurant());
        StyleUtils.setStyleToBottomButtons(this, mConfirmOrderBtn, getRestaurant());

        // Header and footer are inflated without a parent so they can be attached to the ListView;
        // the footer reference is kept in a field because showPaymentType, switchTipVisibility and
        // the processing-message helpers look up views inside it.
        final ListView summary = (ListView) findViewById(R.id.confirmation_list);
        mConfirmAdapter = new ConfirmationListAdapter(this, mOrderMenuItems);

        View header = getLayoutInflater().inflate(R.layout.order_summary_header, null);
        footer = getLayoutInflater().inflate(R.layout.order_summary_footer, null);
        mTipAmountView = (EditText) footer.findViewById(R.id.footer_tip_amount_price);



        mRedeemButton = (Button) footer.findViewById(R.id.btn_redeem);
        // Hiding the redeem button is what lets changeConfirmButtonLabel show the outstanding row
        // and the pay-outstanding label, since it only does so while this button is GONE.
        mRedeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRedeemButton != null) {
                    mRedeemButton.setVisibility(View.GONE);
                    changeConfirmButtonLabel();
                }
            }
        });

        // Opens the payment switch screen with the current type, the types the restaurant supports
        // for this menu and the customer's membership; onActivityResult reads a new type from
        // "selected_payment_type_extra" under REQUEST_CODE_PAYMENT_CHANGE.
        footer.findViewById(R.id.change_payment_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePaymentType();
            }
        });

        BrandBinding.setBrandColor(mRedeemButton, getResources().getString(R.color.mgn_accent), R.color.mgn_accent);
        footer.findViewById(R.id.msgLayout).setVisibility(View.GONE);
        footer.findViewById(R.id.footer_line_doted).setVisibility(View.VISIBLE);

        // set the logic for loyalty points.
        mLoyaltyPointsLayout = (FrameLayout) footer.findViewById(R.id.loyalty_points);
        // The label shows the points total only when a loyalty balance came with the intent.
        if (mLoyaltyCardBalance != null) {
            final com.lorlalin.core.ui.widgets.TextView loyaltyPointLabel = (com.lorlalin.core.ui.widgets.TextView) footer.findViewById(R.id.loyalty_points_label);
            loyaltyPointLabel.setText(mLoyaltyCardBalance != null ? getString(R.string.loyalty_points_with_total, mLoyaltyCardBalance.getTotalAmount()) : getString(R.string.loyalty_points));
        }
        mOutstandingLayout = (FrameLayout) footer.findViewById(R.id.outstanding_layout);
        mOutstandingPrice = (TextView) footer.findViewById(R.id.outstanding_price);
        mEditLoyaltyPoints = (EditText) footer.findViewById(R.id.loyalty_points_edit_text);



        // An optional message from the launcher is shown in the footer in the accent color; an
        // empty or missing extra leaves the row hidden.
        String processingMsg = intent.getStringExtra("PROCESSING_MESSAGE");
        if(!TextUtils.isEmpty(processingMsg)){
            footer.findViewById(R.id.processing_msg_layout).setVisibility(View.VISIBLE);
            TextView processingMsgView = (TextView) footer.findViewById(R.id.processing_msg);
            processingMsgView.setTextColor(getAccentColor());
            processingMsgView.setText(processingMsg);
        }

        TextView timeLbl = (TextView) header.findViewById(R.id.lbl_pick_up_time);
        TextView paymentTypeLbl = (TextView)header.findViewById(R.id.lbl_payment_type);

        // Header labels depend on the menu type; any other menu type keeps the layout defaults.
        switch (getMenuType()) {
            case MENU_TYPE_TAKE_OUT:
                timeLbl.setText(R.string.label_pick_up_time2);
                paymentTypeLbl.setText(R.string.label_pick_up_time2);
                break;
            // Delivery also shows the first address line, so this menu type expects a
            // DELIVERY_ADDRESS extra in the intent.
            case MENU_TYPE_DELIVERY:
                timeLbl.setText(R.string.label_delivery_time);
                paymentTypeLbl.setText(R.string.label_delivery_time);
                //set address
                Address deliveryAddress = intent.getParcelableExtra("DELIVERY_ADDRESS");
                header.findViewById(R.id.address_frame).setVisibility(View.VISIBLE);
                ((TextView)header.findViewById(R.id.adress)).setText(deliveryAddress.getAddressLine1());
                break;
            // Dine-in without a pickup time hides the time row entirely; updateTime still leaves
            // confirm enabled because dine-in never needs a time.
            case MENU_TYPE_DINE_IN:
                if(getTime() == null){
                    header.findViewById(R.id.pick_up_frame).setVisibility(View.GONE);
                } else {
                    timeLbl.setText(R.string.label_pick_up_time2);
                }
                paymentTypeLbl.setText(R.string.label_pick_up_time2);
                break;
        }


        // Runs after the footer is inflated because it writes into the footer's pay-with text.
        showPaymentType();

        // On platform versions before 4.4, header and footer views must be added before
        // setAdapter, which is why the adapter is set at the very end of onCreate.
        summary.addHeaderView(header);
        summary.addFooterView(footer);

        mTimeView = (TextView) header.findViewById(R.id.time);
        mTimeView.setTextColor(getAccentColor());
        ((TextView) footer.findViewById(R.id.footer_subtotal_lbl)).setTextSize(18);
        ((TextView) footer.findViewById(R.id.footer_total_lbl)).setTextSize(20);
        TextView subtotalView = (TextView) footer.findViewById(R.id.footer_subtotal_price);
        subtotalView.setTextSize(18);

        LayoutInflater ltInflater = getLayoutInflater();
        LinearLayout frameLayout = (LinearLayout) footer.findViewById(R.id.footer_taxes_layout);

        // One inflated row per table-check tax is added to the taxes layout; a tax without a name
        // shows the generic taxes label.
        for (int i = 0; i < mTableCheck.getTableCheckTaxes().size(); i++) {
            View item = ltInflater.inflate(R.layout.item_summary_tax, frameLayout, false);
            TextView taxName = (TextView) item.findViewById(R.id.taxes_lbl);
            TextView taxValue = (TextView) item.findViewById(R.id.taxes_price);
            String name = mTableCheck.getTableCheckTaxes().get(i).getTaxName() == null ? getString(R.string.label_taxes) : mTableCheck.getTableCheckTaxes().get(i).getTaxName();
            taxName.setText(name);
            taxValue.setText(Utils.formatBillPrice(mTableCheck.getTableCheckTaxes().get(i).getAmount()));
            frameLayout.addView(item);
        }

        // A delivery charge of zero still shows a row; only a negative value keeps the row hidden.
        if (mDeliveryCharge >= 0) {
            footer.findViewById(R.id.footer_delivery_charge_frame).setVisibility(View.VISIBLE);
            TextView deliveryChargeView = (TextView) footer.findViewById(R.id.footer_delivery_charge_price);
            deliveryChargeView.setTextSize(18);
            deliveryChargeView.setText(Utils.formatBillPrice(mDeliveryCharge));
        }
        String orderType;
        // Take-out and dine-in quick orders (restaurant without in-restaurant ordering) look up a
        // service charge by order type name; a charge that is found reuses the delivery-charge row
        // with its own label and amount, replacing any delivery text set above.
        if (getMenuType() == MENU_TYPE_TAKE_OUT || (getMenuType() == MENU_TYPE_DINE_IN && !getRestaurant().getPreferences().getInRestaurantOrderFlag())) {
            orderType = "";
            if (getMenuType() == MENU_TYPE_TAKE_OUT)
                orderType = OrderType.TakeOutOrder.name();
            else if (getMenuType() == MENU_TYPE_DINE_IN && !getRestaurant().getPreferences().getInRestaurantOrderFlag())
                orderType = OrderType.InRestaurantQuickOrder.name();
            ServiceCharge charge = Utils.getRestaurantServiceCharge(getRestaurant(), orderType);
            if (charge != null) {
                footer.findViewById(R.id.footer_delivery_charge_frame).setVisibility(View.VISIBLE);
                TextView deliveryChargeView = (TextView) footer.findViewById(R.id.footer_delivery_charge_price);
                TextView deliveryChargeViewLbl = (TextView) footer.findViewById(R.id.footer_delivery_charge_lbl);
                deliveryChargeView.setTextSize(18);
                deliveryChargeViewLbl.setTextSize(18);
                deliveryChargeViewLbl.setText(charge.getLabel());
                deliveryChargeView.setText(Utils.formatBillPrice(charge.getServiceCharge()));
            }

        }


        mTotalAmountView = (TextView) footer.findViewById(R.id.footer_total_price);
        mTotalAmountView.setTextSize(20);

        subtotalView.setText(Utils.formatBillPrice(mSubtotal));

        // The discount row reads "Discount(name)" with a minus sign before the formatted value.
        if (mTableCheck.hasDiscount()) {
            Discount discount = mTableCheck.getDiscount();
            if (discount != null) {
                footer.findViewById(R.id.footer_discount_frame).setVisibility(View.VISIBLE);
                TextView discountNameView = (TextView) footer.findViewById(R.id.footer_discount_lbl);
                discountNameView.setText(getString(R.string.label_discount) + "("+discount.getName()+")");

                TextView discountAmountView = (TextView) footer.findViewById(R.id.footer_discount_amount);
                discountAmountView.setText("-" + Utils.formatBillPrice(mTableCheck.getDiscount().getValue()));
            }
        }

        // The table-check total excludes the tip; every total shown on screen is mTotalAmount plus
        // mTipAmount.
        mTotalAmount = mTableCheck.getTotalAmount();

        // Cash payments get no tip controls here and keep whatever mTipAmount the base class
        // holds.
        if (mPaymentType != Restaurant.PaymentType.Cash) {
            double[] tipOptions = getRestaurant().getTipOptions(getMenuType());
            mTipLayout = footer.findViewById(R.id.footer_tip_amount_frame);
            // The seek bar and tip text only work with exactly three tip options, since the length
            // test against zero is implied by the test against three.
            if (tipOptions.length > 0 && tipOptions.length == 3) {
                int maxTipPercentage = MAX_TIP_PERCENTAGE;
                // A zero percentage means none was chosen yet, so the middle option is used,
                // capped at MAX_TIP_PERCENTAGE. Example: options 10, 15 and 20 with a subtotal of
                // 40 give 15 percent and a tip of 40 × 15 / 100 = 6.0, as long as the cap is at
                // least 15.
                if (mTipPercentage == 0) {
                    mTipPercentage = (tipOptions.length > 1) ? tipOptions[1] : tipOptions[0];
                    mTipPercentage = Math.min(mTipPercentage, maxTipPercentage);
                    mTipAmount = (mSubtotal * mTipPercentage) / 100;
                }

                final SeekBar seekBar = (SeekBar) footer.findViewById(R.id.seek_bar);
                // Progress is an int from zero to the cap, so a fractional percentage is
                // truncated; 17.5 shows as 17.
                seekBar.setMax(maxTipPercentage);
                seekBar.setProgress((int) mTipPercentage);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Runs both for drags and for setProgress calls made by the tip text
                        // watcher; in either case the progress becomes the new percentage.
                        mIsTipAmountSeekerManual = true;
                        changeProgressData(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });


                mTipLayout.setVisibility(View.VISIBLE);
                mTipNameView = (TextView) footer.findViewById(R.id.footer_tip_amount_lbl);
                mTipNameView.setTextSize(18);
                mTipNameView.setText(formatTipName(mTipPercentage));

                // Trace with subtotal 40 and the bar at 15: typing 7 gives 17.5 percent,
                // setProgress(17) notifies the seek listener, changeProgressData recomputes the
                // tip as 6.8 and writes it into this field, and this watcher runs again with the
                // text flag cleared, so it only redraws the total.
                mTipAmountView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String amount = s.toString();

                        // Empty text or a lone separator counts as a zero tip. Any other text goes
                        // to Double.parseDouble with a comma turned into a dot, since that method
                        // only accepts a dot as the decimal separator.
                        mTipAmount = amount.isEmpty() || amount.equals(".") || amount.equals(",") ? 0 : Double.parseDouble(amount.replace(",", "."));

                        // When getSubtotal() is 0 the divisor becomes 1, so the percentage equals
                        // amount × 100; otherwise the amount is divided by mSubtotal, so 6 on 40
                        // gives 15.
                        mTipPercentage = mTipAmount * 100 / (getSubtotal() == 0 ? 1 : mSubtotal);
                        if (mIsTipAmountEditTextManual) {
                            mIsTipAmountSeekerManual = false;
                            // SeekBar does not notify its listener when setProgress repeats the
                            // current value, so when the bar is already at the cap and the typed
                            // percentage is not below it, changeProgressData is called directly
                            // with the cap.
                            if (seekBar.getProgress() >= seekBar.getMax() && !(mTipPercentage < seekBar.getMax())) {
                                changeProgressData(seekBar.getMax());
                            } else {
                                seekBar.setProgress((int) mTipPercentage);
                            }
                        }
                        // The first call, caused by the setText below while this flag is still
                        // false, only sets the tip and total; later edits also move the seek bar.
                        mIsTipAmountEditTextManual = true;

                        mTotalAmountView.setText(Utils.formatBillPrice(mTotalAmount + mTipAmount));
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                mTipAmountView.setTextSize(18);
                // Setting the text fires onTextChanged once, which reads mTipAmount back from the
                // formatted text and draws the first total.
                mTipAmountView.setText(Utils.formatPrice(mTipAmount, true));
            }

            // mOrderType keys the service-charge tip lookup in switchTipVisibility; it stays empty
            // for delivery and for dine-in with in-restaurant ordering.
            mOrderType = "";
            if (getMenuType() == MENU_TYPE_TAKE_OUT)
                mOrderType = OrderType.TakeOutOrder.name();
            else if (getMenuType() == MENU_TYPE_DINE_IN && !getRestaurant().getPreferences().getInRestaurantOrderFlag())
                mOrderType = OrderType.InRestaurantQuickOrder.name();

             // Runs after the tip widgets exist, since it may hide them, zero the tip or replace
             // it with a fixed service-charge tip.
             switchTipVisibility();

        }

        mTotalAmountView.setText(Utils.formatBillPrice(mTotalAmount + mTipAmount));
        // Gift-card style payments check the card balance on open, which may switch the bottom
        // buttons to reload mode.
        if (mPaymentType == Restaurant.PaymentType.Starbucs || mPaymentType == Restaurant.PaymentType.GiftCard) {
            checkBalance();
        }
        mEditLoyaltyPoints.setHint(getResources().getText(R.string.points));
        mEditLoyaltyPoints.setHintTextColor(getResources().getColor(R.color.lighter_text_color));
        // The points field is prefilled with the smaller of the available points and the total
        // with tip, formatted with two decimals. Example: 12.5 available against 20 plus 3 gives
        // "12.50"; 30 available gives "23.00".
        if (mLoyaltyCardBalance != null && !mLoyaltyCardBalance.getNumber().isEmpty()) {
            mLoyaltyPointsLayout.setVisibility(View.VISIBLE);

            DecimalFormat df = new DecimalFormat("0.00");

            if (mLoyaltyCardBalance.getTotalAvailableAmount() < mTotalAmount + mTipAmount) {
                mEditLoyaltyPoints.setText(df.format(mLoyaltyCardBalance.getTotalAvailableAmount()));
            } else {
                mEditLoyaltyPoints.setText(df.format(mTotalAmount + mTipAmount));
            }

            // Puts the cursor after the prefilled value.
            mEditLoyaltyPoints.setSelection(mEditLoyaltyPoints.getText().length());
            mEditLoyaltyPoints.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    // Points above the card's total amount are replaced with that amount and a
                    // notice is shown; points above the order total are replaced with the total
                    // and the outstanding row shows 0.00; otherwise the outstanding amount is
                    // total plus tip minus points. Example: total 20, tip 3 and 15 points show
                    // $8.00. Each setText here re-enters this watcher with the new value.
                    String val = getLoyaltyPoints();

                    try {

                        // Text that Double.valueOf cannot parse throws into the empty catch below,
                        // leaving the labels as they were.
                        if (!val.toString().isEmpty()) {
                            if (Double.valueOf(val.toString()) > mLoyaltyCardBalance.getTotalAmount()) {
                                mEditLoyaltyPoints.setText(String.valueOf(mLoyaltyCardBalance.getTotalAmount()));
                                String message = String.format(getString(R.string.may_redeem_points), String.valueOf(mLoyaltyCardBalance.getTotalAmount()));
                                Utils.hideKeyboard(OrderSummaryActivity.this);
                                showProcessingTextView(message);

                            }else {
                                hideProcessingMessageTextView();
                            }

                            if (Double.valueOf(val.toString()) > mTotalAmount) {
                                DecimalFormat df = new DecimalFormat("0.00");
                                mEditLoyaltyPoints.setText(df.format(mTotalAmount));
                                mOutstandingLayout.setVisibility(View.VISIBLE);
                                mOutstandingPrice.setText("0.00");
                                mConfirmOrderBtn.setText(getResources().getString(R.string.btn_confirmation));

                            } else {
                                DecimalFormat df = new DecimalFormat("0.00");
                                Double outstanding = (mTotalAmount + mTipAmount) - Double.valueOf(val.toString());
                                mConfirmOrderBtn.setText(getResources().getString(R.string.pay_outstanding) + df.format(outstanding));
                                mOutstandingLayout.setVisibility(View.VISIBLE);
                                mOutstandingPrice.setText("$" + df.format(outstanding));
                            }

                        }
                    } catch (Exception ex) {
                    }
                }
            });
            // Sets the confirm label for the prefilled points at once instead of waiting for the
            // first edit.
            if (!getLoyaltyPoints().isEmpty()) {
                changeConfirmButtonLabel();

            }

        }

        // Dine-in is excluded; the alert's buttons are handled in onClick, where OK shows the new
        // time and cancel finishes the activity.
        if (mIsDelayed && getMenuType()!=MENU_TYPE_DINE_IN) {
            String message = String.format(getResources().getString(R.string.we_can_have_order), Utils.formatHumanTime(getRestaurant().getTimeZone(), getOrderManager().getPickUpTime(getRestaurant(), getMenuType())));
            AlertFragment.newInstance(message)
                    .setPositiveButtonText(getResources().getString(R.string.ok)).
                    setNegativeButtonText(getResources().getString(R.string.button_cancel)).
                    setPositiveButtonBackground(R.drawable.alert_positive_button).
                    setNegativeButtonBackground(R.drawable.alert_negative_button).
                    show(this, FLAG_ORDER_LEAD_TIME);
        }

        summary.setAdapter(mConfirmAdapter);
    }

    /**
     * Decides the tip row for the current payment type and runs again after a payment change. Any
     * tip options with a non-cash payment show the row; otherwise it is hidden, mTipAmount is
     * zeroed and the text set to "0". A service-charge tip for mOrderType then overrides both
     * cases: the seek bar is hidden and the tip becomes that fixed charge with its own label.
     * Setting the text also runs the tip watcher when one was attached, which recomputes
     * mTipAmount and the total from the new text.
     */
    void switchTipVisibility(){


        if (getRestaurant().getTipOptions(getMenuType()).length > 0 && !mPaymentType.equals(Restaurant.PaymentType.Cash))
            mTipLayout.setVisibility(View.VISIBLE);
        else {
            mTipLayout.setVisibility(View.GONE);
            mTipAmount = 0.00;
            mTipAmountView.setText("0");
        }

        if (Utils.getRestaurantServiceChargeTip(getRestaurant(),mOrderType)!=null) {
            footer.findViewById(R.id.seek_bar).setVisibility(View.GONE);
            mTipAmount = Utils.getRestaurantServiceChargeTip(getRestaurant(),mOrderType).getServiceCharge();
            mTipLayout.setVisibility(View.VISIBLE);
            mTipNameView = (TextView) footer.findViewById(R.id.footer_tip_amount_lbl);
            mTipNameView.setTextSize(18);
            mTipNameView.setText(Utils.getRestaurantServiceChargeTip(getRestaurant(),mOrderType).getLabel());
            mTipAmountView = (EditText) footer.findViewById(R.id.footer_tip_amount_price);
            mTipAmountView.setTextSize(18);
            mTipAmountView.setText(Utils.formatPrice(mTipAmount, true));

        }
    }

    /**
     * Fills the footer's pay-with text from mPaymentType; the loyalty text needs a loyalty program
     * and stays empty without one. PayPal hides the text and shows a separate row from the
     * activity layout instead, while the empty string is still written to the hidden text view.
     */
    void showPaymentType(){

        TextView paymentTypeTxt = (TextView) footer.findViewById(R.id.pay_with_tv);
        RelativeLayout payWithPayPal = (RelativeLayout) findViewById(R.id.lbl_payment_type_paypal);
        String payText = "";
        switch (mPaymentType) {
            case GiftCard:
                payText = String.format(getResources().getString(R.string.reload_activity_pay_with),getRestaurant().getGiftProgramName());
                break;
            case Starbucs:
                payText = getString(R.string.label_pay_with_starbucs_card);
                break;
            case LoyaltyCard:
                if(getRestaurant().getLoyaltyProgram()!=null){
                    String programName = getRestaurant().getLoyaltyProgram().getProgramName();
                    payText = String.format(getResources().getString(R.string.label_pay_with_bonapp_loyalty), " " + programName);
                }
                break;
            case CreditCard:
                // Uses the masked card number from the intent when present, otherwise a generic
                // credit-card label.
                String maskedCard = getIntent().getStringExtra("maskedCard");
                if (!TextUtils.isEmpty(maskedCard))
                    payText = getString(R.string.btn_pay_with_masked) + " " + maskedCard;
                else
                    payText = getString(R.string.label_pay_with_credit_card);
                break;
            case Cash:
                payText = getPayWithCashText();
                break;
            case Bitcoin:
                payText = getString(R.string.label_pay_with_bitcoin);
                break;
            case Membership:
                payText = getString(R.string.label_pay_with_membership);
                break;
            case PayPal:
                paymentTypeTxt.setVisibility(View.GONE);
                payWithPayPal.setVisibility(View.VISIBLE);
                break;
        }
        paymentTypeTxt.setText(payText);
    }


    /**
     * Needs a signed-in customer, since the membership is read from getCustomer().
     */
    private void changePaymentType(){
        ActivityNav
                .gotoPaymentForSwitch(this, mPaymentType, getRestaurant().getSupportedPaymentTypes(getMenuType()),
                        getCustomerManager().getCustomer().getCurrentRestaurantCustomerMembership(getRestaurant()));
    }

    /**
     * Returns an empty string for menu types other than take-out, delivery and dine-in.
     */
    private String getPayWithCashText() {
        String payWithCashStr = "";
        switch (getMenuType()) {
            case MENU_TYPE_TAKE_OUT:
                payWithCashStr = getString(R.string.label_pay_on_pick_up);
                break;
            case MENU_TYPE_DELIVERY:
                payWithCashStr = getString(R.string.label_pay_on_delivery);
                break;
            case MENU_TYPE_DINE_IN:
                payWithCashStr = getString(R.string.label_pay_with_server);
                break;
        }
        return payWithCashStr;
    }

    /**
     * Recomputes what is left to pay after loyalty points. Points below the order total give
     * outstanding = total + tip − points, written to the outstanding row; the row is shown and the
     * confirm label changed to pay-outstanding only while the redeem button is GONE. Points at or
     * above the total reset the label to plain confirmation. Example: total 20, tip 3 and points
     * 15 give 8.00. Empty or unparsable text raises ParseException, which is only logged.
     */
    void changeConfirmButtonLabel() {
        try {
            DecimalFormat df = new DecimalFormat("#.#");
            Double points = df.parse(getLoyaltyPoints()).doubleValue();
            if (points < mTotalAmount){
                double outstanding = (mTotalAmount + mTipAmount) - points;
                DecimalFormat df1 = new DecimalFormat("0.00");
                String outStand = df1.format(outstanding);

                if(mRedeemButton.getVisibility()==View.GONE || mRedeemButton.getVisibility()==View.GONE){
                    mOutstandingLayout.setVisibility(View.VISIBLE);
                }

                mOutstandingPrice.setText(outStand);

                if(mRedeemButton.getVisibility()==View.GONE || mRedeemButton.getVisibility()==View.GONE) {
                    mConfirmOrderBtn.setText(getResources().getString(R.string.pay_outstanding) + outStand);
                }
            }else{
                mConfirmOrderBtn.setText(getResources().getString(R.string.btn_confirmation));
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives the tip from the seek bar. Example: progress 20 with a subtotal of 40 sets the tip to
     * 20 × 40 / 100 = 8.0, the label to 20 percent and the total to mTotalAmount + 8.0.
     */
    private void changeProgressData(int progress) {
        Log.d(TAG, "seeker - onProgressChanged: ");
        if (mIsTipAmountSeekerManual) {
            mTipPercentage = progress;
        }
        mTipAmount = mTipPercentage * mSubtotal / 100;
        mTipNameView.setText(formatTipName(mTipPercentage));
        // Cleared before setText so the text watcher only redraws the total instead of moving the
        // seek bar again.
        mIsTipAmountEditTextManual = false;
        if (mIsTipAmountSeekerManual) {
            mTipAmountView.setText(Utils.formatPrice(mTipAmount, true));
        }
        // Reset so the next notification from the bar counts as a user change again.
        mIsTipAmountSeekerManual = true;

        mTotalAmountView.setText(Utils.formatBillPrice(mTotalAmount + mTipAmount));
    }

    /**
     * With exactly one supported payment type and no masked card the label is plain confirmation;
     * in every other case it reads pay-with followed by the masked card, which is empty text when
     * no card is given.
     */
    @Override
    protected void onCreditCardUpdated(String maskedCard){
        super.onCreditCardUpdated(maskedCard);
        boolean showMask = false;
        if(getRestaurant().getSupportedPaymentTypes(getMenuType())!=null && getRestaurant().getSupportedPaymentTypes(getMenuType()).size()==1){
            showMask = true;
        }
        if(TextUtils.isEmpty(maskedCard) && showMask){
            mConfirmOrderBtn.setText(R.string.btn_confirmation);
        }
        else{
            mConfirmOrderBtn.setText(getString(R.string.btn_pay_with_masked) + " " +  maskedCard);
        }
    }


    /**
     * Relaunches the same order in TransparentOrderSummaryActivity with cash as payment; the
     * Intent copy constructor carries over all extras of the current intent, and this activity
     * stays open.
     */
    @Override
    public void payWithCache() {
        Intent intent = new Intent(getIntent());
        intent.setClass(this, TransparentOrderSummaryActivity.class);
        intent.putExtra("paymentType", (Parcelable) Restaurant.PaymentType.Cash);
        startActivity(intent);
    }


    /**
     * Sends only the items that Utils.filterNotPaidItems keeps, with the table-check discount,
     * mPaymentData and the address, table reference and promo code from the intent; this activity
     * is passed as the order handler.
     */
    @Override
    protected void placeOrder(final PlaceOrderCallback listener) {
        Intent intent = getIntent();

        Address deliveryAddress = intent.getParcelableExtra("DELIVERY_ADDRESS");
        String tableRef = intent.getStringExtra("TABLE_REF");
        String promoCode = intent.getStringExtra("PROMO_CODE");
        getOrderManager().placeOrder(this, getMenuType(), getRestaurant(), Utils.filterNotPaidItems(getOrderItems()), mTableCheck.getDiscount(), mPaymentData, deliveryAddress, tableRef, promoCode, new RequestStateHandler<TableOrder>(this) {
            @Override
            protected void onSuccess(TableOrder result) {
                // On success the payment data is cleared, a missing pickup time is also cleared on
                // the result, card balances are refreshed for a signed-in customer, and the
                // listener is told with false as its second argument.
                mPaymentData = null;
                if(getTime() == null){
                    result.setPickUpTime(null);
                }
                if (getCustomerManager().getCustomer() != null)
                getCustomerManager().getCustomerCardsBalance(getRestaurant(), null);
                listener.onPlaceOrderCompleted(result, false);
            }

            @Override
            protected void onError(RequestContext rCtx, ResponseError error) {


                // Handled codes return before mPaymentData is cleared, so a retry can reuse it.
                // The first branch takes ERR016 and ERR100 always, and ERR031 when the payment
                // data is not PayPal.
                if(error instanceof ApiError) {
                    ApiError apiError = (ApiError) error;

                    String errCode = apiError.getCode();
                    if ("ERR016".equalsIgnoreCase(errCode) || "ERR100".equalsIgnoreCase(errCode) || ("ERR031".equalsIgnoreCase(errCode) && mPaymentData != null && !mPaymentData.getPaymentMethod().equals(Restaurant.PaymentType.PayPal.name()))) {

                        String errMsg = apiError.getMessage();
                        int menuType = getMenuType();

                        AlertFragment alert = AlertFragment.newInstance(errMsg)
                                .setDisplayCloseIcon(true)
                                .setPositiveButtonText(R.string.btn_scan_new_card);

                        alert.setPositiveButtonBackground(R.drawable.alert_positive_button);
                        alert.setNeutralButtonBackground(R.drawable.alert_negative_button);
                        alert.setNegativeButtonBackground(R.drawable.alert_negative_button);

                        // The neutral button offers cash only when the restaurant supports cash
                        // for this menu type; otherwise a cancel button is shown.
                        if (getRestaurant().getSupportedPaymentTypes(menuType).contains(Restaurant.PaymentType.Cash)) {
                            alert.setNeutralButtonText(com.lorlalin.core.utils.Utils
                                    .getPayWithCashLabel(getResources(), menuType));
                        } else {
                            alert.setNegativeButtonText(R.string.button_cancel);

                        }
                        alert.setAction(new CreditCardErrAction())
                                .show(getSupportFragmentManager());
                        return;

                    }else if("ERR016".equalsIgnoreCase(errCode) || "ERR100".equalsIgnoreCase(errCode) || ("ERR031".equalsIgnoreCase(errCode) && mPaymentData != null && mPaymentData.getPaymentMethod().equals(Restaurant.PaymentType.PayPal.name()))){

                        // Reached only for ERR031 with PayPal payment data, since ERR016 and
                        // ERR100 always match the first test; with more than one supported payment
                        // type the picker opens, otherwise a try-again alert is shown.
                        String errMsg = apiError.getLocalizedMessage();
                        int menuType = getMenuType();

                        if(getRestaurant().getSupportedPaymentTypes(menuType)!=null && getRestaurant().getSupportedPaymentTypes(menuType).size()>1){
                           choosePaymentMethods();
                        } else{

                            errMsg = apiError.getLocalizedMessage();

                            AlertFragment alert = AlertFragment.newInstance(errMsg)
                                    .setDisplayCloseIcon(false)
                                    .setPositiveButtonText(getString(R.string.try_again));

                            alert.setPositiveButtonBackground(R.drawable.alert_positive_button);
                            alert.setNegativeButtonBackground(R.drawable.alert_negative_button);
                            alert.show(getSupportFragmentManager());

                        }
                        return;

                    }else if("ERR125".equalsIgnoreCase(errCode)){
                        // ERR125 offers adding a new card; the positive button runs
                        // PayPalErrAction, which opens the PayPal sign-in.
                        String errMsg = apiError.getLocalizedMessage();

                        AlertFragment alert = AlertFragment.newInstance(errMsg)
                                .setDisplayCloseIcon(true)
                                .setPositiveButtonText(getString(R.string.btn_add_new_card))
                                .setNegativeButtonText(getString(R.string.cancel));

                        alert.setPositiveButtonBackground(R.drawable.alert_positive_button);
                        alert.setNegativeButtonBackground(R.drawable.alert_negative_button);
                        alert.setAction(new PayPalErrAction())
                                .show(getSupportFragmentManager());
                        return;

                    } else if("ERR137".equalsIgnoreCase(errCode)){
                        // ERR137 sets secureFailed before secure() so that closing alerts or the
                        // security form does not finish the activity.
                        secureFailed = true;
                        secure();
                        return;
                    }
                }
                // Any other error, including non-API errors and ERR031 without payment data,
                // clears the payment data and falls back to the base handler.
                mPaymentData = null;
                super.onError(rCtx, error);

            }
        }, this);
    }

    /**
     * No action is taken when the table order is empty.
     */
    @Override
    protected void handleEmptyTableOrder() {

    }


    /**
     * Returns the same list the adapter shows.
     */
    @Override
    protected ArrayList<OrderMenuItem> getOrderItems() {
        return mOrderMenuItems;
    }

    /**
     * Reads the subtotal from the table check, while other methods here use the base mSubtotal
     * field.
     */
    @Override
    protected double getSubtotal() {
        return mTableCheck.getSubtotalAmount();
    }




    /**
     * Clearing secureFailed on each resume limits it to one round trip to the security form;
     * onActivityResult runs before onResume, so it still sees the flag set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        secureFailed = false;
        updateTime();
    }

    /**
     * Pickup time from the order manager; null means no time is known.
     */
    private Date getTime() {

        return getOrderManager().getPickUpTime(getRestaurant(), getMenuType());
    }

    /**
     * Writes the formatted pickup time and, when isInAnotherTimeZone() is true, the restaurant's
     * time zone ID in parentheses, such as "(Europe/London)". A null time leaves the text as it
     * was and disables confirm unless the order is dine-in.
     */
    private void updateTime() {
        Date time = getTime();
        StringBuilder timeString = new StringBuilder();
        if (time!=null) {
            timeString.append(Utils.formatHumanTime(getRestaurant().getTimeZone(), time));
            if (getRestaurant().isInAnotherTimeZone())
                timeString.append("(" + getRestaurant().getTimeZone().getID() + ")");
            mTimeView.setText(timeString.toString());
        }
        mConfirmOrderBtn.setEnabled((getMenuType()==MENU_TYPE_DINE_IN)||(time!=null));
    }

    /**
     * Decides whether the gift card covers total plus tip and switches the bottom buttons. A
     * lower-cased app name check routes one app to checkBalanceInAppScope. Otherwise the
     * customer's default gift card is used: a shortfall opens the reload screen, relabels confirm
     * as pay-with-gift and returns true; enough balance shows confirm and hides reload and
     * refresh; no balance shows a disabled reload button and disables confirm. No customer or no
     * default card returns false with no change.
     */
    private boolean checkBalance() {
        if(getTacitApp().getName().toLowerCase().equals("bonapp")){
           return checkBalanceInAppScope();
        }
        Customer customer = getCustomerManager().getCustomer();
        if (customer == null || customer.getCustomerDefaultGifCard()==null)
            return false;
        PaymentCardBalance balance = customer.getCustomerDefaultGifCard().getPaymentCardBalance();
        PaymentCardBalance balancepayment = customer.getCustomerDefaultGifCard().getPaymentCardBalance();
        if (balance != null || balancepayment != null) {
            if (balance.getTotalAvailableAmount() < mTotalAmount + mTipAmount && balancepayment.getTotalAvailableAmount() < mTotalAmount + mTipAmount) {
                openReloadCardScreen();

                mConfirmOrderBtn.setText(String.format(getResources().getString(R.string.label_pay_with_bonapp_gift), getRestaurant().getGiftProgramName()));
                mConfirmOrderBtn.setVisibility(View.VISIBLE);
                return true;
            } else {
                mConfirmOrderBtn.setVisibility(View.VISIBLE);
                mReloadCardButton.setVisibility(View.GONE);
                mRefreshCardButton.setVisibility(View.GONE);
                return false;
            }
        } else {
            mReloadCardButton.setVisibility(View.VISIBLE);
            mReloadCardButton.setEnabled(false);
            mConfirmOrderBtn.setEnabled(false);
            return false;
        }
    }

    /**
     * Needs a signed-in customer; the customer and its default gift card travel as extras with
     * isAutoReload false, under request code RELOAD_CARD.
     */
    public void openReloadCardScreen() {
        Intent reloadIntnet = new Intent(this, ReloadCardActivity.class);
        reloadIntnet.putExtra("customer", getCustomerManager().getCustomer());
        reloadIntnet.putExtra("isAutoReload", false);
        reloadIntnet.putExtra("customerCard", (Parcelable) getCustomerManager().getCustomer().getCustomerDefaultGifCard());
        startActivityForResult(reloadIntnet, RELOAD_CARD);
    }

    /**
     * Same decision for the customer's default gift card balance, but a shortfall hides confirm
     * instead of opening the reload screen. Example: total 20 plus tip 3 against 18 available
     * shows reload and refresh and returns true; 25 available shows confirm only. A balance
     * without a number acts like a missing one: reload and refresh shown, confirm hidden. No gift
     * cards shows a disabled reload button and disables confirm; no customer returns false with no
     * change.
     */
    private boolean checkBalanceInAppScope(){
        Customer customer = getCustomerManager().getCustomer();
        if (customer != null) {
            List<CustomerCard> giftCards = customer.getCustomerGifCards();
            if(giftCards!=null && !giftCards.isEmpty()) {
                PaymentCardBalance giftBalance = customer.getDefaultGiftCardBalance();
                if (giftBalance != null && !giftBalance.getNumber().isEmpty()) {
                    if (giftBalance.getTotalAvailableAmount() < mTotalAmount + mTipAmount) {
                        mReloadCardButton.setVisibility(View.VISIBLE);
                        mConfirmOrderBtn.setVisibility(View.GONE);
                        mRefreshCardButton.setVisibility(View.VISIBLE);
                        return true;
                    } else {
                        mConfirmOrderBtn.setVisibility(View.VISIBLE);
                        mReloadCardButton.setVisibility(View.GONE);
                        mRefreshCardButton.setVisibility(View.GONE);
                        return false;
                    }
                } else {
                    mConfirmOrderBtn.setVisibility(View.GONE);
                    mReloadCardButton.setVisibility(View.VISIBLE);
                    mRefreshCardButton.setVisibility(View.VISIBLE);
                    return false;
                }
            } else {
                mReloadCardButton.setVisibility(View.VISIBLE);
                mReloadCardButton.setEnabled(false);
                mConfirmOrderBtn.setEnabled(false);
                return false;
            }
        }
        return false;
    }

    /**
     * Reloads a card by the given amount behind a progress dialog, with this activity as listener.
     * The app-name check picks the default gift card; otherwise the restaurant's supported card is
     * used, which needs a signed-in customer, and nothing happens when that card is missing.
     */
    public void updateBalance(double balance){
        if(getTacitApp().getName().toLowerCase().equals("bonapp")){
            updateBalanceAppScope(balance);
        }else {

            CustomerCard mCurrentRestaurantSupportedCard = getCustomerManager().getCustomer().getCurrentRestaurantSupportedCard(getRestaurant());
            if (mCurrentRestaurantSupportedCard != null) {
                showProgressDialog();
                getCustomerManager().reloadCustomerCard(getRestaurant(), mCurrentRestaurantSupportedCard, new Amount(balance), this);
            }
        }
    }

    /**
     * Does nothing without a customer or without a default gift card.
     */
    public void updateBalanceAppScope(double balance){
        Customer customer = getCustomerManager().getCustomer();
        if(customer==null)
            return;
        CustomerCard currentRestaurantSupportedCard = customer.getCustomerDefaultGifCard();
        if(currentRestaurantSupportedCard!=null){
            showProgressDialog();
            getCustomerManager().reloadCustomerCard(getRestaurant(), currentRestaurantSupportedCard, new Amount(balance), this);
        }

    }

    @Override
    public String getTrackableName() {
        return "OrderSummary";
    }


    @Override
    public void onUserCardsChanged(Customer customer) {


    }

    /**
     * Stores a new balance on the default card for the app matched by name, else on the current
     * restaurant card, then re-runs checkBalance and hides the progress dialog. A null balance
     * changes nothing and leaves the dialog shown.
     */
    @Override
    public void onUserBalanceChanged(PaymentCardBalance balance) {
        if (balance != null) {
            if(getTacitApp().getName().toLowerCase().equals("bonapp")) {
                getCustomerManager().getCustomer().setDefaultCardBalance(balance);
            } else{
                getCustomerManager().getCustomer().setCurrentRestaurantCardBalance(balance);
            }
            checkBalance();
            hideProgressDialog();
        }

    }

        /**
         * Creates a card data controller through the base class and hands the scan result to
         * PaymentActivity.CreditCardChosenAction.
         */
        public void scanCreditCard(){
        CreditCardDataController dataController = createDataController(CreditCardDataController.class);
        dataController.setAction(new PaymentActivity.CreditCardChosenAction());
        dataController.scanCreditCard(this);
    }

    /**
     * Shows the localized message for any API error whose code starts with ERR, ERR076 included,
     * in an alert without a close icon; other errors show nothing.
     */
    @Override
    public void onError(ResponseError error) {
        if (error instanceof ApiError) {
            if(((ApiError) error).getCode().equals("ERR076")){
                String errorMessage = error.getLocalizedMessage();
                AlertFragment.newInstance("", errorMessage)
                        .setDisplayCloseIcon(false)
                        .show(this);
            }
            else if(((ApiError) error).getCode().startsWith("ERR")) {
                String errorMessage = error.getLocalizedMessage();
                AlertFragment.newInstance("", errorMessage)
                        .setDisplayCloseIcon(false)
                        .show(this);
            }
        }
    }

    /**
     * These card callbacks do nothing here; balance changes are handled by onUserBalanceChanged.
     */
    @Override
    public void onUserCardUpdated(CustomerCard card, PaymentCardBalance balance) {

    }

    @Override
    public void onUserCardRemoved(CustomerCard card, PaymentCardBalance balance, List<CustomerCard> customerCards) {

    }

    @Override
    public void onUserCardsAdded(Customer customer, CustomerCard card) {

    }
    @Override
    public void onReload() {
    }

    @Override
    public void onRemoved() {
    }

    @Override
    public void onError(String errorMessage) {

    }

    /**
     * Needs a signed-in customer; with no card for the current restaurant nothing is requested and
     * no dialog appears.
     */
    private void getCurrentCardBalance() {

        if (getCustomerManager().getCustomer().getCurrentRestaurantSupportedCard(getRestaurant())!=null) {

            showProgressDialog();
            getCustomerManager()
                    .getPaymentCardBalance(getCustomerManager().getCustomer().getCurrentRestaurantSupportedCard(getRestaurant()), this);
        }
    }

    /**
     * Shows a fixed English expiry message with the restaurant name rather than a string resource.
     */
    @Override
    public void onPlaceOrderFail() {

        String errorMessage = "Your order for takout from " + getRestaurant().getName() + " expired.";
        AlertFragment.newInstance("", errorMessage)
                .setDisplayCloseIcon(false)
                .show(this);


    }

    /**
     * For the lead-time alert, OK writes the pickup time, with the time zone ID when needed, and
     * dismisses; any other button finishes the activity. A click from any other alert that reaches
     * this method finishes the activity unless secureFailed is set.
     */
    @Override
    public void onClick(AlertFragment fragment, DialogInterface dialog, int which) {
        if (FLAG_ORDER_LEAD_TIME.equals(fragment.getTag())) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                String humanDate = Utils.formatHumanTime(getRestaurant().getTimeZone(), getOrderManager().getPickUpTime(getRestaurant(), getMenuType()));
                StringBuilder timeString = new StringBuilder();
                timeString.append(humanDate);
                if (getRestaurant().isInAnotherTimeZone())
                    timeString.append("(" + getRestaurant().getTimeZone().getID() + ")");
                mTimeView.setText(timeString);
                dialog.dismiss();
            } else
                finish();
        }else if(!secureFailed)
        finish();

    }

    private void showProgressDialog() {
        Utils.showProgressDialog(this);
    }

    private void hideProgressDialog() {
        Utils.hideProgressDialog(this);
    }

    /**
     * Sets up the custom toolbar with a tinted background, title, back button and order icon;
     * onCreate calls it right after setContentView.
     */
    public void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.tb);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        Drawable dr = getResources().getDrawable( R.drawable.ic_main_nav_bg_red_2x );
        // SRC_IN keeps the drawable's shape and alpha and paints it in the restaurant's primary
        // color.
        dr.setColorFilter( new PorterDuffColorFilter( getPrimaryColor(), PorterDuff.Mode.SRC_IN ) );

        getSupportActionBar().setBackgroundDrawable( dr );
        // A transparent ColorDrawable as icon leaves no visible app icon in the bar.
        getSupportActionBar().setIcon( new ColorDrawable( getResources().getColor( android.R.color.transparent ) ) );

        actionBar.setDisplayShowCustomEnabled( true );
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT );
        // Zero insets let the custom title views span the full toolbar width.
        toolbar.setContentInsetsAbsolute( 0, 0 );

        TextView titleView = (TextView) findViewById( R.id.restaurant_name_title );
        titleView.setText( getResources().getString( R.string.title_activity_order_confirmation ) );


        ImageView mBrandIcon = (ImageView) findViewById(R.id.brand_icon_detailes);
        ImageView mOrderIcon = (ImageView) findViewById(R.id.order_icon_detailes);

        RelativeLayout back = (RelativeLayout) findViewById( R.id.back );

        // Back only finishes, without setting a result.
        back.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                finish();
            }
        } );

        // In-restaurant ordering for dine-in or no menu type shows the dine-in icon resized to 17
        // × 30 dp.
        if (getRestaurant().getPreferences().getInRestaurantOrderFlag() && (getMenuType() == MENU_TYPE_DINE_IN || getMenuType() == MENU_TYPE_NONE)) {
            mOrderIcon.setImageResource(R.drawable.dine_in);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mOrderIcon.getLayoutParams();
            params.height = Utils.dpToPx(this, 30);
            params.width = Utils.dpToPx(this, 17);
            mOrderIcon.setLayoutParams(params);
        } else {


            String imageLink = ImageUtils.getImage2XFullPath(this, getRestaurant().getCompanyBrand().getShoppingBagImageLink());

            // With no shopping-bag image the plain order icon stays; otherwise the brand icon
            // replaces it.
            if (imageLink == null || imageLink.isEmpty()) {
                mOrderIcon.setVisibility(View.VISIBLE);
            } else {
                mBrandIcon.setVisibility(View.VISIBLE);
                mOrderIcon.setVisibility(View.GONE);

                ImageLoader mImageLoader = new ImageLoader(this);
                // Options cache in memory and on disk, skip scaling and decode as RGB_565, which
                // uses 2 bytes per pixel and drops alpha.
                DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.NONE)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ImageUtils.getImage2XFullPath(this, getRestaurant().getCompanyBrand().getShoppingBagImageLink()), mBrandIcon, mOptions);

                // Tapping the brand icon opens the order view for the current menu type.
                mBrandIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOrder(getMenuType(), false, false);

                    }
                });
            }

        }

    }

    /**
     * Returns true without inflating anything, so the options menu has no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }
    /**
     * Same display as in onCreate; an empty message is ignored and the row keeps its state.
     */
    private void showProcessingTextView(String processingMsg) {

        if(!TextUtils.isEmpty(processingMsg)){
            footer.findViewById(R.id.processing_msg_layout).setVisibility(View.VISIBLE);
            TextView processingMsgView = (TextView) footer.findViewById(R.id.processing_msg);
            processingMsgView.setTextColor(getAccentColor());
            processingMsgView.setText(processingMsg);
        }
    }
    /**
     * Hides the row and clears its text so a later showProcessingTextView starts from empty.
     */
    private void hideProcessingMessageTextView() {
        footer.findViewById(R.id.processing_msg_layout).setVisibility(View.GONE);
        TextView processingMsgView = (TextView) footer.findViewById(R.id.processing_msg);
        processingMsgView.setTextColor(getAccentColor());
        processingMsgView.setText("");
    }

    /**
     * Asks the order manager for a card security page for this customer, restaurant and subtotal,
     * so it needs a signed-in customer. When a form is needed its HTML is shown in WebViewDialog
     * under request code 2300, and onActivityResult confirms the order on RESULT_SECURE_CONFIRMED.
     * When no form is needed the order is confirmed at once, the loyalty variant with the typed
     * points. Missing HTML shows a not-supported alert; a null result does nothing.
     */
    private void secure() {
        getOrderManager().getSecurePageByRestaurant(getCustomerManager().getCustomer().getId(),getRestaurant().getId(),mSubtotal,
                new ExecutionStateListener<>(new RequestStateHandler<SecureCardResponse>(this) {
                    @Override
                    protected void onSuccess(SecureCardResponse result) {
                        if (result != null) {
                            if (!result.isProceedPaymentWithoutForm()) {
                                String html = result.getHtmlForm();
                                    if(html!=null) {
                                        Intent intent = new Intent(OrderSummaryActivity.this, WebViewDialog.class);
                                        intent.putExtra("html", html);
                                        startActivityForResult(intent, 2300);
                                    }else{
                                        AlertFragment.newInstance("3-D Secure Protocol is not supported for your credit card.")
                                                .show(OrderSummaryActivity.this);
                                    }
                            }else {
                                // A null payment type confirms nothing.
                                if(mPaymentType!=null)
                                    if (mPaymentType == Restaurant.PaymentType.LoyaltyCard) {
                                        confirmOrder(getLoyaltyPoints(), mLoyaltyCardBalance);
                                    } else {
                                        confirmOrder();
                                    }
                            }
                        }
                    }

                    @Override
                    protected void onError(RequestContext rCtx, ResponseError error) {
                        if (error != null)
                            AlertFragment.newInstance(error.getLocalizedMessage()).show(OrderSummaryActivity.this);
                    }
                }));
    }

    /**
     * Opens the PayPal SDK's profile-sharing screen under request code 3, with the configuration
     * and OAuth scopes passed as SDK extras. Cached settings are used directly; otherwise they are
     * fetched behind a progress dialog, stored, read back and then used, and a failed fetch shows
     * the PayPal error alert. Without a customer nothing happens.
     */
    private void gotoPayPal() {
        Customer customer = getCustomerManager().getCustomer();
        if (customer == null) return;

        if (getPaymentManager().getPayPalSettings(OrderSummaryActivity.this) != null) {
            PayPalConfiguration config = getPaymentManager().getPayPalConfiguration(OrderSummaryActivity.this, getPaymentManager().getPayPalSettings(this));
            Intent intent = new Intent(OrderSummaryActivity.this, PayPalProfileSharingActivity.class);

            intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);

            intent.putExtra("com.paypal.android.sdk.requested_scopes", getOauthScopes());

            startActivityForResult(intent, 3);
        }
        else {
            Utils.showProgressDialog(this);
            getPaymentManager().getPayPalSettings( new ResponseListener<PayPalSettings>() {
                @Override
                public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<PayPalSettings> response) {
                    OrderSummaryActivity.this.hideProgressDialog();
                    if(response.hasResult()) {
                        PayPalSettings settings = response.getResult();
                        getPaymentManager().storePaypalSettings(OrderSummaryActivity.this, settings);
                        PayPalConfiguration config = getPaymentManager().getPayPalConfiguration(OrderSummaryActivity.this, getPaymentManager().getPayPalSettings(OrderSummaryActivity.this));
                        Intent intent = new Intent(OrderSummaryActivity.this, PayPalProfileSharingActivity.class);

                        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);

                        intent.putExtra("com.paypal.android.sdk.requested_scopes", getOauthScopes());

                        startActivityForResult(intent, 3);
                    }else{
                        String msg = getResources().getString(R.string.paypal_error);
                        AlertFragment.newInstance()
                                .show(OrderSummaryActivity.this, msg);
                    }
                }
            });
        }
    }

    /**
     * Builds the payment picker; in this class it is called only from placeOrder's error handler.
     * Cards of a signed-in, non-guest customer are sorted into loyalty cards of the restaurant's
     * loyalty program and gift cards of its gift program; loyalty-and-gift cards count as gift
     * cards whatever their program. The gift balance sets openReload, the loyalty total decides
     * whether loyalty stays offered, and the picker is shown, after a masked-card lookup when
     * credit cards are supported.
     */
    private void choosePaymentMethods(){
        PaymentCardBalance balance = null;
        List<CustomerCard> loyaltyCards = new ArrayList<>();
        List<CustomerCard> giftCards = new ArrayList<>();
        openReload = false;
        menuType = getMenuType();

        List<Restaurant.PaymentType> paymentTypes = getRestaurant()
                .getSupportedPaymentTypes(getMenuType());

        final Customer customer = getCustomerManager().getCustomer();
        if (customer != null && !customer.isGuest()){
            List<CustomerCard> cards = customer.getCustomerCards();
            if (cards!=null && !cards.isEmpty()) {
                for(CustomerCard c: cards){
                    if(c.getCardType().equals(Card.CardType.Loyalty.name()) && getRestaurant().getLoyaltyProgram()!=null
                            && getRestaurant().getLoyaltyProgram().getProgramId() == c.getPaymentCardProgram().getProgramId()){
                        loyaltyCards.add(c);
                    }else if(c.getCardType().equals(Card.CardType.Gift.name())  && getRestaurant().getGiftProgram()!=null
                            && getRestaurant().getGiftProgram().getProgramId() == c.getPaymentCardProgram().getProgramId()){
                        giftCards.add(c);
                    }
                    else if(c.getCardType().equals(Card.CardType.LoyaltyAndGift.name()))
                        giftCards.add(c);
                }

            }
        }

        if((getRestaurant().getGiftProgram()!=null && getRestaurant().getGiftProgram().getProgramId()!=-1) || (getRestaurant().getLoyaltyAndGiftProgram()!=null && getRestaurant().getLoyaltyAndGiftProgram().getProgramId()!=-1)) {
            CustomerCard mCurrentCard = null;

            // The last card in the list that matches the gift program or has program type
            // LoyaltyAndGift wins.
            if(getCustomerManager().getCustomer().getCustomerCards()!=null && getCustomerManager().getCustomer().getCustomerCards().size()!=0) {
                for (CustomerCard card : getCustomerManager().getCustomer().getCustomerCards()) {
                    if (getRestaurant().getGiftProgram()!=null && card.getPaymentCardProgram().getProgramId() == getRestaurant().getGiftProgram().getProgramId())
                        mCurrentCard = card;
                    else if (card.getPaymentCardProgram().getProgramType().equals("LoyaltyAndGift"))
                        mCurrentCard = card;
                }
            }

            // With a balance for the gift program, openReload becomes true whenever the subtotal
            // exceeds it, and also when it covers the subtotal but the restaurant offers gift card
            // payment.
            if (mCurrentCard!=null) {
                final float subtotal = com.lorlalin.core.utils.Utils.getSubtotal(mOrderMenuItems);
                if(getCustomerManager().getCustomer()!=null && getRestaurant().getGiftProgram()!=null) {
                    balance = getCustomerManager().getCustomer().getCurrentRestaurantCardBalance(getRestaurant().getGiftProgram().getProgramId());
                    if (balance != null) {
                        double totalAvailableAmount = balance.getTotalAvailableAmount();
                        if (subtotal <= totalAvailableAmount) {
                            if (getRestaurant().getSupportedPaymentTypes(menuType).contains(Restaurant.PaymentType.GiftCard)) {
                                openReload = true;
                            }
                        } else {
                            openReload = true;
                        }
                    }
                }

            }
        }


        double totalAvailableAmountGift = 0;
        // Gift cards override the earlier result: openReload is true only when the subtotal
        // exceeds the default gift balance, which counts as zero when missing. Example: a subtotal
        // of 25 with 30 available gives false, with 20 available gives true.
        if(!giftCards.isEmpty()){

            if(customer.getDefaultGiftCardBalance()!=null){
                totalAvailableAmountGift = customer.getDefaultGiftCardBalance().getTotalAvailableAmount();
            }
            Discount discount = getRestaurant().getDiscount(menuType);
            final float subtotal = com.lorlalin.core.utils.Utils.getSubtotal(mOrderMenuItems);
            openReload = !(subtotal <= totalAvailableAmountGift);

            // A null list of payment types becomes an empty list when there is gift balance.
            if(totalAvailableAmountGift > 0 && paymentTypes == null){
                paymentTypes = new ArrayList<>();
            }
        }else{
            // Without gift cards, gift card payment is removed from the offered types.
            if(getRestaurant().getSupportedPaymentTypes(menuType).contains(Restaurant.PaymentType.GiftCard)){
                paymentTypes.remove(Restaurant.PaymentType.GiftCard);
            }
        }

        double totalAvailableAmountLoyalty = 0;
        if(!loyaltyCards.isEmpty()) {

            // Sums the available amounts of the matching loyalty cards, so 5 and 7.5 give 12.5; a
            // total of zero removes loyalty payment.
            for (CustomerCard c : loyaltyCards) {
                if(c!=null && c.getCardType().equals(Card.CardType.Loyalty.name()) && getRestaurant().getLoyaltyProgram()!=null
                        && getRestaurant().getLoyaltyProgram().getProgramId() == c.getPaymentCardProgram().getProgramId()){
                    totalAvailableAmountLoyalty= totalAvailableAmountLoyalty + c.getPaymentCardBalance().getTotalAvailableAmount();
                }
            }
            if (totalAvailableAmountLoyalty > 0){
                if(paymentTypes == null){
                    paymentTypes = new ArrayList<>();
                }
            }else{
                if(getRestaurant().getSupportedPaymentTypes(menuType).contains(Restaurant.PaymentType.LoyaltyCard)){
                    paymentTypes.remove(Restaurant.PaymentType.LoyaltyCard);
                }
            }
        }else{
            if(getRestaurant().getSupportedPaymentTypes(menuType).contains(Restaurant.PaymentType.LoyaltyCard)){
                paymentTypes.remove(Restaurant.PaymentType.LoyaltyCard);
            }
        }

        String loyalty = "";
        // Reload mode passes the loyalty total as a string when loyalty is offered, and a reload
        // label made of the gift program name followed by the gift balance.
        if(openReload){
            if(paymentTypes.contains(Restaurant.PaymentType.LoyaltyCard))
                loyalty = String.valueOf(totalAvailableAmountLoyalty);
            if(paymentTypes.contains(Restaurant.PaymentType.CreditCard)) {
                final double totalAvailableAmountGiftFinal = totalAvailableAmountGift;
                final String loyaltyFinal = loyalty;
                final List<Restaurant.PaymentType> paymentTypesFinal = paymentTypes;
                Utils.showProgressDialog(this);
                // The first masked card returned, if any, is shown in the picker; an empty result
                // leaves the mask empty.
                getPaymentManager().getMaskedCardByCustomerId(getCustomerManager().getCustomer().getId(), new ResponseListener<MaskedCard[]>() {
                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<MaskedCard[]> response) {
                        String maskCard = "";
                        if(response.hasResult() && response.getResult().length > 0) {
                            MaskedCard c = response.getResult()[0];
                            maskCard = Utils.getCardMask(c);
                        }
                        String programName = getRestaurant().getGiftProgramName();
                        paymentFragment = PaymentTypePickerFragmentV2.newInstance(menuType, paymentTypesFinal, openReload, loyaltyFinal, String.format(getString(R.string.label_reload_with_credit_card), programName)+String.valueOf(totalAvailableAmountGiftFinal), getRestaurant().getGiftProgramName(), loyaltyProgramName(), maskCard);
                        Utils.hideProgressDialog(OrderSummaryActivity.this);
                        // The picker is shown with tag PAYMENT_TYPE_CHOOSER, and its choice comes
                        // back through onPaymentTypeChosen.
                        if (!paymentFragment.isVisible())
                            paymentFragment.show(OrderSummaryActivity.this, "PAYMENT_TYPE_CHOOSER");
                    }
                });
            }else {
                String programName = getRestaurant().getGiftProgramName();
                paymentFragment = PaymentTypePickerFragmentV2.newInstance(menuType, paymentTypes, openReload, loyalty, String.format(getString(R.string.label_reload_with_credit_card), programName)+String.valueOf(totalAvailableAmountGift), getRestaurant().getGiftProgramName(), loyaltyProgramName(), "");
                Utils.hideProgressDialog(OrderSummaryActivity.this);
                if (!paymentFragment.isVisible())
                    paymentFragment.show(this, "PAYMENT_TYPE_CHOOSER");
            }
        }else {
            // Normal mode passes the loyalty and gift totals as strings only for the types still
            // offered, empty strings otherwise.
            String gift = "";
                if(paymentTypes.contains(Restaurant.PaymentType.LoyaltyCard))
                    loyalty = String.valueOf(totalAvailableAmountLoyalty);
                if(paymentTypes.contains(Restaurant.PaymentType.GiftCard))
                    gift = String.valueOf(totalAvailableAmountGift);

                if(paymentTypes.contains(Restaurant.PaymentType.CreditCard)) {
                    final String giftFinal = gift;
                    final String loyaltyFinal = loyalty;
                    final List<Restaurant.PaymentType> paymentTypesFinal = paymentTypes;
                    Utils.showProgressDialog(this);
                    getPaymentManager().getMaskedCardByCustomerId(getCustomerManager().getCustomer().getId(), new ResponseListener<MaskedCard[]>() {
                        @Override
                        public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<MaskedCard[]> response) {
                            Utils.hideProgressDialog(OrderSummaryActivity.this);
                            String maskCard = "";
                            if(response.hasResult() && response.getResult().length > 0) {
                                MaskedCard c = response.getResult()[0];
                                maskCard = Utils.getCardMask(c);
                            }
                            paymentFragment = PaymentTypePickerFragmentV2.newInstance(menuType, paymentTypesFinal, openReload, loyaltyFinal, giftFinal, getRestaurant().getGiftProgramName(), loyaltyProgramName(), maskCard);
                            if (!paymentFragment.isVisible())
                                paymentFragment.show(OrderSummaryActivity.this, "PAYMENT_TYPE_CHOOSER");
                        }
                    });
                }else {
                    paymentFragment = PaymentTypePickerFragmentV2.newInstance(menuType, paymentTypes, openReload, loyalty, gift, getRestaurant().getGiftProgramName(), loyaltyProgramName(), "");
                    if (!paymentFragment.isVisible())
                        paymentFragment.show(this, "PAYMENT_TYPE_CHOOSER");
                }

        }

    }

    /**
     * Records the picked type in mPaymentData and mPaymentType without resubmitting the order. In
     * this class the picker is opened only on a path that requires mPaymentData to be non-null.
     */
    @Override
    public void onPaymentTypeChosen(PaymentTypePickerFragmentV2 fragment, Restaurant.PaymentType paymentType, String maskedCard) {
        mPaymentData.setPaymentMethod(paymentType.name());
        // A type whose name contains LoyaltyAndGift is sent to the server as GiftCard.
        if(paymentType.name().contains("LoyaltyAndGift")) mPaymentData.setPaymentMethod(Restaurant.PaymentType.GiftCard.name());
        mPaymentType = paymentType;

    }

    @Override
    public void onCancel(PaymentTypePickerFragmentV2 fragment) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A payment change refreshes the pay-with text, confirm label and tip visibility, then
        // returns so no later check runs.
        if (requestCode == REQUEST_CODE_PAYMENT_CHANGE) {
            if(resultCode == RESULT_OK) {
                Restaurant.PaymentType newPaymentType = data
                        .getParcelableExtra("selected_payment_type_extra");
                if (newPaymentType != null) {
                    mPaymentType = newPaymentType;
                    showPaymentType();
                        changeConfirmButtonLabel();
                    switchTipVisibility();
                }
            }
            return;
        }

        // Matched on the result code alone, so any child returning RESULT_SECURE_CONFIRMED
        // confirms the order.
        if(resultCode == WebViewDialog.RESULT_SECURE_CONFIRMED){
            if(mPaymentType!=null)
                if (mPaymentType == Restaurant.PaymentType.LoyaltyCard) {
                    confirmOrder(getLoyaltyPoints(), mLoyaltyCardBalance);
                } else {
                    confirmOrder();
                }
            return;
        }

        // Any result carrying "result11" stores the transferred balance as the default card
        // balance, updates that card and re-runs checkBalance, before the request-code switch.
        if(data!=null) {
            String result = data.getStringExtra("result11");
            if (!TextUtils.isEmpty(result)) {
                PaymentCardBalance customerCardBalance = data.getParcelableExtra("transfered_balance");
                getCustomerManager().getCustomer().setDefaultCardBalance(customerCardBalance);
                getCustomerManager().getCustomer().updateCustomerCardBalance(customerCardBalance);
                checkBalance();
            }
        }
        switch (requestCode) {
            // A PayPal authorization in the SDK result is registered with the server.
            case 3:
            if ((data!=null) && data.hasExtra("com.paypal.android.sdk.authorization")) {
                    PayPalAuthorization auth = data.getParcelableExtra("com.paypal.android.sdk.authorization");
                    if (auth != null) {
                        String authorizationCode = auth.getAuthorizationCode();
                        sendAuthorizationToServer(auth, data);
                    }
                }
                break;
            // A new card only confirms the order when the add-card screen returns RESULT_OK with
            // data.
            case REQUEST_CODE_ADD_CARD_FROM_ORDER:
                if(resultCode == RESULT_OK){
                    if (data != null) {
                        if (mPaymentType == Restaurant.PaymentType.LoyaltyCard) {
                            confirmOrder(getLoyaltyPoints(), mLoyaltyCardBalance);
                        } else {
                            confirmOrder();
                        }
                    }

                }
                break;
            // Unmatched codes, RELOAD_CARD and 2300 included, finish the activity when no data
            // came back, unless secureFailed is set.
            default:
                if(data == null && !secureFailed)  finish();
                break;
        }

    }
    /**
     * The comma becomes a dot so the text parses with Double.valueOf and DecimalFormat.
     */
    @NonNull
    private String getLoyaltyPoints() {
        return mEditLoyaltyPoints.getText().toString().replace(",", ".");
    }


    /**
     * Registers the PayPal authorization code for the current customer and copies the returned
     * hasPayPalInVault flag to the local customer. The order is not resubmitted here; a response
     * without a result shows the PayPal error alert.
     */
    private void sendAuthorizationToServer(final PayPalAuthorization authorization, final Intent data) {
        if(authorization != null) {
            String authorizationCode = authorization.getAuthorizationCode();
            Utils.showProgressDialog(this);
            if(getCustomerManager()!=null && getCustomerManager().getCustomer()!=null) {
                getPaymentManager().registerPayPalAccount(authorizationCode, getCustomerManager().getCustomer().getId(), new ResponseListener<Customer>() {
                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Customer> response) {
                        if(response.hasResult()) {
                            Customer customer = response.getResult();
                            if(getCustomerManager()!=null && getCustomerManager().getCustomer()!=null) {
                                getCustomerManager().getCustomer().setHasPayPalInVault(customer.hasPayPalInVault());
                                Utils.hideProgressDialog(OrderSummaryActivity.this);
                            }
                        } else {
                            Utils.hideProgressDialog(OrderSummaryActivity.this);
                            AlertFragment.newInstance(getString(R.string.paypal_error)).show(OrderSummaryActivity.this);
                        }
                    }
                });
            }
        }
    }

    /**
     * The positive answer of a question alert opens the add-card screen.
     */
    @Override
    public void onPositiveChosen(QuestionAlertFragment fragment) {
        openAddCard();
    }

    /**
     * Opens PaymentActivity asking it to add a card for this order; the result comes back under
     * REQUEST_CODE_ADD_CARD_FROM_ORDER, where the order is confirmed.
     */
    protected void openAddCard() {
        Intent addCardIntent = new Intent(this, PaymentActivity.class);
        addCardIntent.putExtra("placeMyOrder",true);
        addCardIntent.putExtra("extra_need_add_card",true);
        addCardIntent.putExtra("fromOrder",true);
        startActivityForResult(addCardIntent, REQUEST_CODE_ADD_CARD_FROM_ORDER);
    }

    /**
     * Alert action whose positive button starts secure(); neutral and negative only dismiss. As an
     * inner class it calls the enclosing activity's method.
     */
    public final class CreditCardSecureAction extends AlertFragment.ClickAction<BaseOrderSummaryActivity> {

        @Override
        public void onClick(BaseOrderSummaryActivity activity, AlertFragment fragment, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEUTRAL:
                    if(fragment != null) fragment.dismiss();
                    fragment.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    if(fragment != null) fragment.dismiss();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    secure();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Alert action for ERR125: positive opens PayPal sign-in, neutral and negative dismiss. The
     * lint suppression silences the check for a missing Parcelable CREATOR field.
     */
    @SuppressLint("ParcelCreator")
    public final class PayPalErrAction extends AlertFragment.ClickAction<BaseOrderSummaryActivity> {

        @Override
        public void onClick(BaseOrderSummaryActivity activity, AlertFragment fragment, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEUTRAL:
                    if(fragment != null) fragment.dismiss();
                    fragment.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    if(fragment != null) fragment.dismiss();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    gotoPayPal();
                    break;
                default:
                    break;
            }
        }
    }
}
