/*
 * Gathers everything an order needs before checkout and then reports the result to the caller by
 * running a request action. It checks that the customer is signed in and has a complete profile,
 * then collects a table number, a delivery address and charge, a payment type and a membership
 * code, using dialogs and activities. prepareOrder is the hub: each dialog callback, activity
 * result and table-number action re-enters it. Each pass skips the steps whose keys are already in
 * mPaymentBundle, until a payment type is present. It then fires ACTION_ORDER_PREPARED and clears
 * that bundle and mOrderMenuItems. canViewDeliveryMenu is a separate entry that resolves the
 * postal code and delivery charge before the delivery menu opens.
 */
package com.lorlalin.core.fragments.controllers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.util.ResponseHandler;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.PaymentActivity;
import com.lorlalin.core.activities.ProfileActivity;
import com.lorlalin.core.activities.SignInActivity;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.Card;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.CustomerMembership;
import com.lorlalin.core.api.model.DeliveryAddress;
import com.lorlalin.core.api.model.DeliveryCharge;
import com.lorlalin.core.api.model.MaskedCard;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.Restaurant.PaymentType;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.DeliveryAddressChooserFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.fragments.dialogs.MembershipCodeChooserFragment;
import com.lorlalin.core.fragments.dialogs.PaymentTypePickerFragmentV2;
import com.lorlalin.core.fragments.dialogs.PostalCodeChooserFragment;
import com.lorlalin.core.fragments.dialogs.QuestionAlertFragment;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.managers.errors.ApiError;
import com.lorlalin.core.managers.handlers.OnUserMembershipCardsChangedListener;
import com.lorlalin.core.new_arch.Injection;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.RestaurantUtils;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Data controller fragment for Order
 */
public class OrderDataController extends DataControllerFragment
    implements AlertFragment.OnClickListener,
        QuestionAlertFragment.Callback,
        PaymentTypePickerFragmentV2.Callback,
        DeliveryAddressChooserFragment.Callback,
        EditTextDialogFragment.Callback,
        OnUserMembershipCardsChangedListener{
    /**
     * Read from the arguments in onCreate and passed to progress dialogs and question dialogs so
     * they use the restaurant's accent.
     */
    private int mAccentColor;
    /**
     * Outcome names handed to performAction together with the caller's requestAction, so the
     * caller learns which step finished and what to open next.
     */
    public static final String ACTION_ORDER_PREPARED = "OrderDataController.ORDER_PREPARED";
    public static final String ACTION_DELIVERY_ADDRESS_CHANGED = "OrderDataController.DELIVERY_ADDRESS_CHANGED";
    public static final String ACTION_VIEW_DELIVERY_MENU = "OrderDataController.VIEW_DELIVERY_MENU";
    public static final String ACTION_TAKE_OUT_MENU = "OrderDataController.TAKE_OUT_MENU";
    public static final String ACTION_DELIVERY_MENU = "OrderDataController.DELIVERY_MENU";

    /**
     * Used both as keys inside mPaymentBundle and as dialog or action parameter names, so one name
     * identifies a value wherever it travels.
     */
    public static final String KEY_RESTAURANT = "OrderDataController.RESTAURANT";
    public static final String KEY_DELIVERY_CHARGE = "OrderDataController.DELIVERY_CHARGE";
    public static final String KEY_PAYMENT_TYPE = "OrderDataController.PAYMENT_TYPE";
    /**
     * Loaded in onCreate and passed to OrderDefaultSelector, which uses it to pick the payment
     * type when no picker is shown.
     */
    private Restaurant.PaymentType mCustomerDefaultPaymentType;
    private final static String KEY_ACCENT_COLOR = "key_accent_color";
    public static final String KEY_LOYALTY_CARD_BALANCE_FLAG = "key_loyalty_card_balance_flag";
    public static final String KEY_MASKED_CARD = "OrderDataController.MASKED_CARD";
    public static final String KEY_DELIVERY_ADDRESS = "OrderDataController.DELIVERY_ADDRESS";
    public static final String KEY_TABLE_REF = "OrderDataController.TABLE_REF";
    private static final String KEY_PAYMENT_BUNDLE = "OrderDataController.PAYMENT_BUNDLE";
    private static final String KEY_REQUEST_ACTION = "OrderDataController.REQUEST_ACTION";
    private static final String KEY_MENU_TYPE = "OrderDataController.MENU_TYPE";
    private static final String KEY_ORDER_MENU_ITEMS = "OrderDataController.ORDER_MENU_ITEMS";

    /**
     * Dialog tags; callbacks shared by several dialogs of one class compare getTag() against these
     * to tell which step answered.
     */
    private static final String FTAG_DELIVERY_ADDRESS_CHOOSER = "OrderDataController.DELIVERY_ADDRESS_CHOOSER";
    private static final String FTAG_UNREACHABLE_ADDRESS = "OrderDataController.UNREACHABLE_ADDRESS";
    private static final String FTAG_ANOTHER_RESTAURANT = "OrderDataController.ANOTHER_RESTAURANT";
    private static final String FTAG_GET_DELIVERY = "OrderDataController.GET_DELIVERY";
    private static final String FTAG_DELIVERY_LOCATION_CHOOSER = "OrderDataController.DELIVERY_LOCATION_CHOOSER";
    private static final String FTAG_PHONE_NUM_OR_ADDRESS_REQUIRED2 = "OrderDataController.PHONE_NUM_OR_ADDRESS_REQUIRED2";
    private static final String FTAG_MEMBERSHIP_CODE = "OrderDataController.MEMBERSHIP_CODE";


    /**
     * Matched in onActivityResult: PROFILE1 resumes prepareOrder, while PROFILE2 and ADD_ADDRESS
     * re-run canViewDeliveryMenu.
     */
    private static final int REQUEST_CODE_PROFILE1 = 1001;
    private static final int REQUEST_CODE_PROFILE2 = 1002;
    private static final int REQUEST_CODE_ADD_ADDRESS = 1003;

    /**
     * Restaurant and colour go into the arguments bundle rather than fields, so they are still
     * there after the fragment is recreated; getRestaurant reads them back on every call.
     */
    public static OrderDataController newInstance(Restaurant restaurant,
                                                  int accentColor) {
        OrderDataController orderDataCtrl = new OrderDataController();

        Bundle args = new Bundle();
        args.putParcelable(KEY_RESTAURANT, restaurant);
        args.putInt(KEY_ACCENT_COLOR, accentColor);
        orderDataCtrl.setArguments(args);

        return orderDataCtrl;
    }

    /**
     * Accumulates the order choices across dialog round trips. prepareOrder skips a step when that
     * step's key is already present, and the bundle is cleared on completion, on an empty cart, on
     * a missing payment method and on picker or membership cancel.
     */
    private Bundle mPaymentBundle = new Bundle();
    /**
     * Holds the caller's action while a sign-in or profile activity is open, because an activity
     * result carries none of the dialog parameters; onActivityResult reads it and resets it to
     * null.
     */
    private String mRequestAction;
    /**
     * Saved with instance state like mPaymentBundle and mRequestAction, so a step resumed after
     * recreation still has the items.
     */
    private List<OrderMenuItem> mOrderMenuItems;

    /**
     * Restores the in-progress order after recreation so that a callback arriving later can resume
     * prepareOrder where it stopped.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mAccentColor = getArguments().getInt(KEY_ACCENT_COLOR);
        }
        if (savedInstanceState != null) {
            mPaymentBundle = savedInstanceState.getBundle(KEY_PAYMENT_BUNDLE);
            mRequestAction = savedInstanceState.getString(KEY_REQUEST_ACTION);
            mOrderMenuItems = savedInstanceState.getParcelableArrayList(KEY_ORDER_MENU_ITEMS);
        }
        // Read on every creation, so a change to the customer's default payment type is picked up
        // the next time the controller is created.
        mCustomerDefaultPaymentType = Injection.provideCustomerRepository(getBaseActivity().getTacitApp()).getCustomerDefaultPaymentType();
    }

    /**
     * The items are copied into an ArrayList because putParcelableArrayList accepts only that
     * type; a null list is saved as null.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(KEY_PAYMENT_BUNDLE, mPaymentBundle);
        outState.putString(KEY_REQUEST_ACTION, mRequestAction);
        outState.putParcelableArrayList(KEY_ORDER_MENU_ITEMS,
                mOrderMenuItems != null ? new ArrayList<OrderMenuItem>(mOrderMenuItems) : null);
    }

    /**
     * Not cached, so each call unparcels the restaurant from the arguments again.
     */
    public Restaurant getRestaurant() {
        return getArguments().getParcelable(KEY_RESTAURANT);
    }

    /**
     * Checks if the menu for delivery can be shown
     *
     * @param requestAction Action name to be invoked after successful
     *                      verification
     * @return True if it's safe to show the delivery menu
     */
    public boolean canViewDeliveryMenu(final String requestAction, final boolean displayAddressPicker) {
        // Delivery address the order manager has already stored for this restaurant, if any.
        DeliveryAddress deliveryAddress = getOrderManager().
                getDeliveryAddress(getRestaurant());

        // Fast path: when no picker is forced and a stored address has a charge other than -1, the
        // delivery menu may open at once. A stored charge of -1 falls through to the full check.
        if (!displayAddressPicker && deliveryAddress != null&&deliveryAddress.getDeliveryCharge()!=-1) {
            return true;
        }

        // Make sure we have a customer and customer's profile
        CustomerServiceManager customerManager = getCustomerManager();
        final Customer customer = customerManager.getCustomer();

        // The customer is still loading. The whole check re-runs once it arrives, and false is
        // returned now, so the caller learns the outcome only through a later performAction.
        if (customer.isLoading()) {
            customerManager.getLoadedCustomer(new RequestStateHandler<Customer>(getActivity()) {
                @Override
                protected void onSuccess(Customer result) {
                    canViewDeliveryMenu(requestAction, displayAddressPicker);
                }
            });
            return false;
        }

            // Check for postal code availability
            if (PostalCodeChooserFragment.getPostalCode() == null) {
                // No postal code yet: the chooser is shown with tag "POSTAL_CODE", and the entered
                // code comes back through onPositiveChosen(EditTextDialogFragment), which computes
                // the charge.
                PostalCodeChooserFragment.newInstance(
                        getActivity().getApplicationContext(),
                        PostalCodeChooserFragment.getPostalCode(),
                        getResources())
                        .setTargetFragment(this)
                        .setParam(KEY_REQUEST_ACTION, requestAction)
                        .show(getActivity().getSupportFragmentManager(),
                                "POSTAL_CODE");
            } else if ((!PostalCodeChooserFragment.getPostalCode().isEmpty()&!RestaurantUtils.matchesPostalCode(getRestaurant(),PostalCodeChooserFragment.getPostalCode()))||PostalCodeChooserFragment.getPostalCodeIsWrong()||PostalCodeChooserFragment.getPostalCode().isEmpty()){
                        // The user is prompted again when the code is empty, was flagged wrong by
                        // an earlier ERR021 reply, or does not match this restaurant's postal
                        // codes.
                        PostalCodeChooserFragment.newInstance(
                                getActivity().getApplicationContext(),
                                PostalCodeChooserFragment.getPostalCode(),
                                getResources())
                                .setTargetFragment(this)
                                .setParam(KEY_REQUEST_ACTION, requestAction)
                                .show(getActivity().getSupportFragmentManager(),
                                        "POSTAL_CODE");
                    } else {
                // The code is known and matches, so the charge is requested directly, with the
                // restaurant's own address as the address part.
                getDeliveryCharge(requestAction, PostalCodeChooserFragment.getPostalCode(),getRestaurant().getAddress());
            }

        // Every path except the fast path returns false; the verdict arrives asynchronously as
        // ACTION_VIEW_DELIVERY_MENU, a take-out or delivery action, or a cancel.
        return false;
    }

    /**
     * Performs postal code verification and calculates corresponding delivery
     * charge for this transaction
     * @param requestAction Initial request action
     * @param postalCode Initial postal code
     */
    private void getDeliveryCharge(final String requestAction, final String postalCode,
                                   final Address address) {
        // The current customer is sent with the postal code so the order manager can price
        // delivery for this restaurant.
        final Customer customer = getCustomerManager().getCustomer();

        getOrderManager().getDeliveryCharge(getRestaurant(), customer,
                postalCode,
                new RequestStateHandler<DeliveryCharge>(getActivity()) {
                    @Override protected void onSuccess(DeliveryCharge result) {
                        final double charge = result.getDeliveryCharge();

                        // The address, postal code and charge are bundled once here, so the same
                        // object can be stored directly or carried as a dialog parameter to the
                        // later callbacks.
                        final DeliveryAddress deliveryAddress = new DeliveryAddress();
                        deliveryAddress.setAddress(address);
                        deliveryAddress.setPostalCode(postalCode);
                        deliveryAddress.setDeliveryCharge(charge);

                        // A result with no restaurant means this restaurant serves the code: the
                        // address and charge are stored for it, and the delivery menu is reported.
                        if (result.getRestaurant() == null) {
                            getOrderManager().setDeliveryAddress(deliveryAddress,
                                    getRestaurant());

                            performAction(requestAction, ACTION_VIEW_DELIVERY_MENU, null);
                        } else if (getOrderManager().getAvailableOrderTypes
                                (getRestaurant()).contains(MENU_TYPE_TAKE_OUT))
                        {
                            // Another restaurant was returned and take-out is available. Positive
                            // goes to take-out, neutral goes to delivery from that restaurant, and
                            // the address and restaurant ride along as parameters for onClick.
                            AlertFragment.newInstance(
                                    getRestaurant().getName()
                                            + " " + getString(R.string.dialog_restaurant_does_not_deliver_to_your_address)
                                            + " " + getRestaurant().getName()
                                            + " " + getString(R.string.dialog_or_get_delivery_from)
                                            + " " + result.getRestaurant().getName())
                                    .setVerticalButtons(true)
                                    .setDisplayCloseIcon(true)
                                    .setPositiveButtonText(
                                            getString(R.string.btn_take_out))
                                    .setNeutralButtonText(
                                            getString(R.string.btn_delivery))
                                    .setPositiveButtonBackground(R.drawable.all_round_white_bg, true)
                                    .setNeutralButtonBackground(R.drawable.all_round_white_bg)
                                    .setPositiveButtonTextColor(getResources().getColor(R.color.main_text_color))
                                    .setNeutralButtonTextColor(getResources().getColor(R.color.main_text_color))
                                    .setTargetFragment(OrderDataController.this)
                                    .setParam(KEY_DELIVERY_ADDRESS, deliveryAddress)
                                    .setParam(KEY_RESTAURANT, result.getRestaurant())
                                    .setParam(KEY_REQUEST_ACTION, requestAction)
                                    .show(getActivity()
                                            .getSupportFragmentManager(),
                                            FTAG_ANOTHER_RESTAURANT);
                        } else {
                            // Take-out is not available, so the only offer is delivery from the
                            // other restaurant; a yes answer reaches onPositiveChosen under
                            // FTAG_GET_DELIVERY.
                            QuestionAlertFragment.newInstance(
                                    getRestaurant().getName()
                                            + " " + getString(R.string.dialog_restaurant_not_deliver_to_your_address)
                                            + " " + result.getRestaurant().getName() + "?",
                                    getString(R.string.yes),
                                    getString(R.string.no_thanks),
                                    mAccentColor)
                                    .setDisplayCloseIcon(true)
                                    .setTargetFragment(OrderDataController.this)
                                    .setParam(KEY_DELIVERY_ADDRESS, deliveryAddress)
                                    .setParam(KEY_RESTAURANT, result.getRestaurant())
                                    .setParam(KEY_REQUEST_ACTION, requestAction)
                                    .show(getActivity().getSupportFragmentManager(),
                                            FTAG_GET_DELIVERY);
                        }
                    }

                    @Override protected void onError(RequestContext rCtx,
                                                     ResponseError error) {
                        // Only the API error code ERR021 gets special handling; every other error
                        // goes to the handler's default onError.
                        if (error instanceof ApiError &&
                                "ERR021".equals(((ApiError) error).getCode())) {

                            if (getOrderManager().getAvailableOrderTypes
                                    (getRestaurant()).contains(MENU_TYPE_TAKE_OUT)) {
                                // Setting this flag makes the next canViewDeliveryMenu pass show
                                // the postal code chooser again instead of reusing the code.
                                PostalCodeChooserFragment.setPostalCodeIsWrong(true);
                                QuestionAlertFragment.newInstance(
                                        getRestaurant().getName()
                                                + " " + getString(R.string.dialog_restaurant_not_deliver_to_your_address_order_takeout),
                                        getString(R.string.yes),
                                        getString(R.string.no_thanks),
                                        mAccentColor)
                                        .setDisplayCloseIcon(true)
                                        .setTargetFragment(OrderDataController.this)
                                        .setParam(KEY_REQUEST_ACTION, requestAction)
                                        .show(getActivity().getSupportFragmentManager(),
                                                FTAG_UNREACHABLE_ADDRESS);
                            } else {
                                // Without take-out there is nothing to offer, so ERR021 also falls
                                // back to the default error handling.
                                super.onError(rCtx, error);
                            }
                        } else {
                            super.onError(rCtx, error);
                        }
                    }
                });
    }


    /**
     * Three dialogs share this callback: the postal code chooser (tag "POSTAL_CODE"), the
     * membership code chooser (FTAG_MEMBERSHIP_CODE), and the card number dialog opened by
     * openMembershipCardEnterDialog, which has neither tag.
     */
    @Override
    public void onPositiveChosen(EditTextDialogFragment fragment) {
        if ("POSTAL_CODE".equals(fragment.getTag())) {
            String postalCode = fragment.getText();
            // An empty code is dropped without reporting any action, so the caller gets no answer
            // for this attempt.
            if (postalCode.isEmpty()) {
                return;
            }

            String requestAction = fragment.getStringParam(KEY_REQUEST_ACTION);
            // No address is known from this dialog, so only the postal code is priced.
            getDeliveryCharge(requestAction, postalCode,null);
        }else if (FTAG_MEMBERSHIP_CODE.equals(fragment.getTag())) {
            // Every item without a membership code gets the entered one, then prepareOrder resumes
            // with the menu type saved in the bundle. This relies on mOrderMenuItems, which is why
            // that list is saved with the instance state.
            String requestAction = fragment.getStringParam(KEY_REQUEST_ACTION);
            MembershipCodeChooserFragment mccFragment = (MembershipCodeChooserFragment)fragment;
            String membershipCode = mccFragment.getText();
                int menuType = mPaymentBundle.getInt(KEY_MENU_TYPE);
            for (OrderMenuItem omi :
                    mOrderMenuItems) {
                if(TextUtils.isEmpty(omi.getMembershipCode()))
                    omi.setMembershipCode(membershipCode);
                }
                prepareOrder(requestAction, menuType, false, mOrderMenuItems);
        } else if(fragment.getEditText()!=null){
            // Card formatting such as spaces is stripped before use; the dialog counts as the card
            // entry dialog only when its positive button shows the add label.
            String mCardNumber = Utils.fromCreditCardFormat(fragment.getEditText().getText().toString());
            if (fragment.getPositiveButtonText().equals(getResources().getString(R.string.lbl_add))) {
                if(mCardNumber.isEmpty())
                {
                    // An empty number reopens the dialog instead of submitting, so the user stays
                    // on the entry step.
                    fragment.dismiss();
                    fragment.show(getBaseActivity());
                }else{
                    // This progress dialog is hidden in onUserMemberShipCardsChanged. That method
                    // is called here on a non-null result, and it resumes prepareOrder with the
                    // action and menu type stored by updateOrderPaymentType.
                    Utils.showProgressDialog(getBaseActivity(), mAccentColor);
                    getCustomerManager().addOrUpdateMembershipNum(getCustomerManager().getCustomer(), getRestaurant(),mCardNumber,new ResponseHandler<CustomerMembership[]>() {
                        @Override
                        protected void onSuccess(RequestContext context, CustomerMembership[] result) {
                            if(result!=null) {
                                onUserMemberShipCardsChanged(getCustomerManager().getCustomer());
                            }
                        }
                    },this);
                }
            }

        }

    }

    /**
     * Cancelling the membership code drops the half-built order; every cancel, whatever the
     * dialog, is then reported to the caller as ACTION_CANCELED.
     */
    @Override
    public void onCancel(EditTextDialogFragment fragment) {
        if (FTAG_MEMBERSHIP_CODE.equals(fragment.getTag())) {
            mPaymentBundle.clear();
            mOrderMenuItems=null;
        }
        String requestAction = fragment.getStringParam(KEY_REQUEST_ACTION);
        performAction(requestAction, "DataControllerFragment.ACTION_CANCELED", null);
    }

    /**
     * Service method: returns user to the initial order step when necessary
     * information will be gathered
     *
     * @param orderType                 What type of order should be gathered
     * @param displayAddressPicker Always display address picker
     */
    public void prepareOrder(String requestAction, int orderType,
                             boolean displayAddressPicker,
                             List<OrderMenuItem> orderMenuItems) {

        // Without an activity no dialog or activity can be opened, so the pending order is dropped
        // silently.
        if (getActivity() == null) {
            mPaymentBundle.clear();
            mOrderMenuItems = null;
            return;
        }

        // Stored for later steps: the gift subtotals and the membership code loop read these
        // items.
        mOrderMenuItems= orderMenuItems;
        // Save the incoming parameters for future
        // reference
        mPaymentBundle.putInt(KEY_MENU_TYPE, orderType);

        // Before you start an order, apparently we need to make sure the user
        // provides us with profile info
        Customer customer = getCustomerManager().getCustomer();

        // Clear the payment bundle if the user hasn't ordered anything yet
        if (getOrderManager().getOrderItemsCount(getRestaurant()) == 0) {
            mPaymentBundle.clear();
            return;
        }
        // If address is retrieved previously, then fill the mPaymentBundle with the stored address
        if(!mPaymentBundle.containsKey(KEY_DELIVERY_ADDRESS)){

            DeliveryAddress deliveryAddress = getOrderManager().getDeliveryAddress(getRestaurant());
            if (deliveryAddress != null &&
                    deliveryAddress.getAddress() != null) {
                Address address = deliveryAddress.getAddress();
                mPaymentBundle.putParcelable(KEY_DELIVERY_ADDRESS, address);

            }
        }

        // Guests must sign in first; a RESULT_OK for REQUEST_CODE_PROFILE1 re-enters prepareOrder
        // with the saved action.
        if (customer.isGuest()) {
            mRequestAction = requestAction;

            ActivityNav.applyAnimAndStartActivityForResult(OrderDataController.this,
                    new Intent(getActivity(), SignInActivity.class)
                            .putExtra("POPUP_INFO", getString(R.string.msg_sign_in_to_place_order)),
                    REQUEST_CODE_PROFILE1, ActivityNav.AnimType.SlideFromBottomToTop);
            return;
        }
        // A delivery address counts as a profile requirement only for delivery orders; a non-null
        // result lists what is missing and sends the user to the profile screen.
        boolean deliveryAddressRequired = orderType == MENU_TYPE_DELIVERY;
        String formattedRequirements =
                Utils.formatProfileRequirements(getActivity(),
                        customer, true, deliveryAddressRequired);

        if (formattedRequirements != null) {
            // The customer's first name is cut to at most 25 characters before it goes into the
            // message.
            String msg = String.format(
                    getString(R.string.dialog_you_need_to_specify),
                    Utils.cropString(customer.getFirst(), 25),
                    formattedRequirements);

            Intent intent = new Intent(getActivity(), ProfileActivity.class)
                    .putExtra("POPUP_INFO", msg)
                    .putExtra("PHONE_NUM_REQUIRED", true);

            if (MENU_TYPE_DELIVERY == orderType) {
                intent.putExtra("DELIVERY_ADDR_REQUIRED", true);
            }

            mRequestAction = requestAction;
            ActivityNav.applyAnimAndStartActivityForResult(this, intent,
                    REQUEST_CODE_PROFILE1, ActivityNav.AnimType.SlideFromBottomToTop);
            return;
        }

        // Any order needs a table number?
        switch (orderType) {
            // Dine-in may need a table number. TableNumReceivedAction stores it under
            // KEY_TABLE_REF and re-enters, and on that pass the key is present, so this step is
            // skipped.
            case MENU_TYPE_DINE_IN:
                if (getOrderManager()
                        .requiresTableNum(getRestaurant(), orderType) &&
                        !mPaymentBundle.containsKey(KEY_TABLE_REF)) {
                    TableNumController tnCtrl =
                            createDataController(TableNumController.class);
                    tnCtrl.requestTableNumber(getRestaurant(), true,
                            new TableNumReceivedAction()
                                    .setParam(KEY_REQUEST_ACTION, requestAction)
                                    .setParam(KEY_MENU_TYPE, orderType));

                    return;
                }
                break;

            // When the address or charge is missing, both are taken from the order manager's
            // stored delivery address, but only if that address exists and its charge is not -1.
            case MENU_TYPE_DELIVERY:
                if (!mPaymentBundle.containsKey(KEY_DELIVERY_ADDRESS) ||
                        !mPaymentBundle.containsKey(KEY_DELIVERY_CHARGE)) {
                    DeliveryAddress deliveryAddress = getOrderManager()
                            .getDeliveryAddress(getRestaurant());
                    if (deliveryAddress != null &&
                            deliveryAddress.getAddress() != null &&
                            deliveryAddress.getDeliveryCharge() != -1) {
                        mPaymentBundle.putParcelable(KEY_DELIVERY_ADDRESS,
                                deliveryAddress.getAddress());
                        mPaymentBundle.putDouble(KEY_DELIVERY_CHARGE,
                                deliveryAddress.getDeliveryCharge());
                    }
                }

                // We know the delivery address for sure?
                if (!displayAddressPicker && mPaymentBundle.containsKey(KEY_DELIVERY_ADDRESS) &&
                        mPaymentBundle.containsKey(KEY_DELIVERY_CHARGE)) {
                    break;
                }


                // Otherwise the address chooser opens, prefilled with any known address;
                // proceeding calls onProceedToPayment, which re-enters this method. Order types
                // with no case here go straight to payment.
                DeliveryAddressChooserFragment.newInstance(
                        mPaymentBundle.getParcelable(KEY_DELIVERY_ADDRESS),
                        getString(R.string.label_proceed_to_payment),true)
                        .setTargetFragment(this)
                        .setParam(KEY_REQUEST_ACTION, requestAction)
                        .show(getActivity().getSupportFragmentManager(),
                                FTAG_DELIVERY_ADDRESS_CHOOSER);
                return;
        }

        // What payment types are accepted?
        // default values
        List<CustomerCard> loyaltyCards = new ArrayList<CustomerCard>();
        List<CustomerCard> giftCards = new ArrayList<CustomerCard>();


        // No payment type has been chosen yet, so this pass works out which types to offer, then
        // either shows a picker or chooses one, and returns.
        if (!mPaymentBundle.containsKey(KEY_PAYMENT_TYPE)) {
            double totalAvailableAmountGift = 0;
            double totalAvailableAmountLoyalty = 0;
            // Reset on each pass; a true value means a reload offer is shown because the gift
            // balance may not cover the order.
            openReload = false;
            List<PaymentType> paymentTypes = getRestaurant().getSupportedPaymentTypes(orderType);
            // Retrieve loyalty cards data
            //if customer is guest disable loyalty cards
            if(!customer.isGuest()) {
                // A Loyalty or Gift card is kept only when its program id matches the restaurant's
                // program of that kind; a LoyaltyAndGift card counts as a gift card whatever its
                // program.
                List<CustomerCard> cards = customer.getCustomerCards();
                if (cards != null && !cards.isEmpty())
                    for (CustomerCard c : cards) {
                        if (c.getCardType().equals(Card.CardType.Loyalty.name()) && getRestaurant().getLoyaltyProgram() != null &&
                             getRestaurant().getLoyaltyProgram().getProgramId() == c.getPaymentCardProgram().getProgramId()) {
                                loyaltyCards.add(c);
                        } else if (c.getCardType().equals(Card.CardType.Gift.name()) && getRestaurant().getGiftProgram() != null
                                && getRestaurant().getGiftProgram().getProgramId() == c.getPaymentCardProgram().getProgramId()) {
                                    giftCards.add(c);
                        }else if (c.getCardType().equals(Card.CardType.LoyaltyAndGift.name())){
                            giftCards.add(c);
                        }
                    }
            }
            //checking if gifts cards are eligible to make order
            if((getRestaurant().getGiftProgram()!=null&&getRestaurant().getGiftProgram().getProgramId()!=-1)||(getRestaurant().getLoyaltyAndGiftProgram()!=null&&getRestaurant().getLoyaltyAndGiftProgram().getProgramId()!=-1)) {
                // When several cards match, the last one in the customer's list wins.
                CustomerCard mCurrentCard = null;

                if (getCustomerManager().getCustomer().getCustomerCards() != null && getCustomerManager().getCustomer().getCustomerCards().size() != 0) {
                    for (CustomerCard card : getCustomerManager().getCustomer().getCustomerCards()) {
                        if (getRestaurant().getGiftProgram() != null && card.getPaymentCardProgram().getProgramId() == getRestaurant().getGiftProgram().getProgramId()){
                            mCurrentCard = card;
                        }else if(getRestaurant().getLoyaltyAndGiftProgram()!=null && card.getPaymentCardProgram().getProgramId() == getRestaurant().getLoyaltyAndGiftProgram().getProgramId()){
                            mCurrentCard = card;
                        }
                    }
                }

                // Example: subtotal 30 and gift balance 20 set openReload. So does a GiftCard type
                // that is not offered for this order type. With a subtotal of 0 and a balance of
                // 0, GiftCard is removed from the offered types instead.
                if (mCurrentCard != null) {
                    float subtotal = Utils.getSubtotal(mOrderMenuItems);
                    if (getCustomerManager().getCustomer() != null && getRestaurant().getGiftProgram() != null) {
                        PaymentCardBalance balance = getCustomerManager().getCustomer().getCurrentRestaurantCardBalance(getRestaurant().getGiftProgram().getProgramId());
                        if (balance != null) {
                            double totalAvailableAmount = balance.getTotalAvailableAmount();
                            if (subtotal > totalAvailableAmount|| !getRestaurant().getSupportedPaymentTypes(orderType).contains(Restaurant.PaymentType.GiftCard)) {
                                openReload = true;
                            } else {
                                if(getRestaurant().getSupportedPaymentTypes(orderType).contains(Restaurant.PaymentType.GiftCard)&&totalAvailableAmount <= 0){
                                    Log.e("remove1", "remove");
                                    paymentTypes.remove(Restaurant.PaymentType.GiftCard);
                                }
                                openReload = false;
                            }
                        }
                    }
                }
            }
            // Filter valid gift cards
            if (!giftCards.isEmpty())
            {
                    // The gift balance comes from the customer's default gift card, either when
                    // its program is this restaurant's gift program or when it is a combined card.
                    if (customer.getDefaultGiftCardBalance()!=null&&getRestaurant().getGiftProgram()!=null&&getRestaurant().getGiftProgram().getProgramId() == customer.getCustomerDefaultGifCard().getPaymentCardProgram().getProgramId()) {
                        totalAvailableAmountGift = customer.getDefaultGiftCardBalance().getTotalAvailableAmount();
                    } else {
                        if (customer.getDefaultGiftCardBalance()!=null&&customer.getCustomerDefaultGifCard().getCardType().equals(Card.CardType.LoyaltyAndGift.name())) {
                            totalAvailableAmountGift = customer.getDefaultGiftCardBalance().getTotalAvailableAmount();
                        }
                    }
                float subtotal = Utils.getSubtotal(mOrderMenuItems);
                // This overrides the earlier openReload. Example: subtotal 25 with balance 40
                // gives false, and with balance 0 gives true.
                openReload = subtotal > totalAvailableAmountGift?true:false;
                if (totalAvailableAmountGift > 0){
                    if (paymentTypes == null){
                        paymentTypes = new ArrayList<Restaurant.PaymentType>();
                    }
                } else if(totalAvailableAmountGift<0){
                    // A negative balance is shown as 0.
                    totalAvailableAmountGift = 0;
                }
            }
            else
            {
                // The customer has no usable gift card, so GiftCard is not offered.
                if(getRestaurant().getSupportedPaymentTypes(orderType).contains(Restaurant.PaymentType.GiftCard))
                    paymentTypes.remove(Restaurant.PaymentType.GiftCard);
            }

            // Filter valid loyalty cards
            if (!loyaltyCards.isEmpty())
            {
                // The balances of all matching loyalty cards are added up. Example: cards holding
                // 5 and 7.5 give 12.5, and LoyaltyCard stays on offer.
                for(CustomerCard c : loyaltyCards)
                {
                    if(c != null) {
                        if (c.getCardType().equals(Card.CardType.Loyalty.name()) && getRestaurant().getLoyaltyProgram().getProgramId() == c.getPaymentCardProgram().getProgramId())
                            totalAvailableAmountLoyalty += c.getPaymentCardBalance().getTotalAvailableAmount() ;
                    }
                }
                if (totalAvailableAmountLoyalty > 0){
                    if (paymentTypes == null){
                        paymentTypes = new ArrayList<Restaurant.PaymentType>();
                    }
                } else{
                    // A total of zero or less means the loyalty balance cannot pay, so LoyaltyCard
                    // is removed.
                    if(getRestaurant().getSupportedPaymentTypes(orderType).contains(Restaurant.PaymentType.LoyaltyCard))
                        paymentTypes.remove(Restaurant.PaymentType.LoyaltyCard);
                }
            }
            else
            {
                if(getRestaurant().getSupportedPaymentTypes(orderType).contains(Restaurant.PaymentType.LoyaltyCard))
                    paymentTypes.remove(Restaurant.PaymentType.LoyaltyCard);
            }

            // Nothing can pay for the order: the bundle is cleared and a toast is shown, and no
            // action is reported.
            if (paymentTypes.isEmpty()) {
                mPaymentBundle.clear();
                Toast.makeText(getActivity(),
                        getString(R.string.msg_no_payments_methods),
                        Toast.LENGTH_SHORT).show();
            } else {
                // Let the user select the payment type
                String loyalty = "";
                // Reload case: the gift label joins the reload text with the balance. Example: a
                // balance of 40 gives the formatted label followed by "40.0".
                if(openReload) {
                    if (paymentTypes.contains(Restaurant.PaymentType.LoyaltyCard))
                        loyalty = String.valueOf(totalAvailableAmountLoyalty);

                    // Credit cards are accepted, so the saved masked card is fetched first; the
                    // default type is chosen once it arrives.
                    if (paymentTypes.contains(Restaurant.PaymentType.CreditCard)) {
                        String giftFinal = String.format(getString(R.string.label_reload_with_credit_card), getRestaurant().getGiftProgramName())+String.valueOf(totalAvailableAmountGift);
                        boolean condition = getRestaurant().getGiftProgram() != null ? true : false;

                        getCreditCard(requestAction,orderType, giftFinal, loyalty,paymentTypes,condition);
                    } else {

                        // The picker is built only when a gift program exists; otherwise the
                        // paymentFragment field still holds the picker from an earlier pass.
                        if (getRestaurant().getGiftProgram() != null) {
                            String programName = getRestaurant().getGiftProgramName();
                            String giftFinal = String.format(getString(R.string.label_reload_with_credit_card), programName)+String.valueOf(totalAvailableAmountGift);
                            paymentFragment =
                                    PaymentTypePickerFragmentV2.newInstance(orderType, paymentTypes,
                                            openReload, loyalty,
                                            giftFinal,getRestaurant().getGiftProgramName(),getRestaurant().getLoyaltyProgram() != null ? getRestaurant().getLoyaltyProgram().getProgramName() : "","");
                            Utils.hideProgressDialog(getActivity());
                        }

                        paymentFragment.setTargetFragment(OrderDataController.this)
                                .setParam(KEY_REQUEST_ACTION, requestAction);
                        // A picker that is already visible is not shown a second time.
                        if(!paymentFragment.isVisible()) {
                            paymentFragment.show(getActivity(), "PAYMENT_TYPE_CHOOSER");
                        }
                    }
                }else{
                    String gift = "";
                    if (paymentTypes.contains(Restaurant.PaymentType.LoyaltyCard))
                        loyalty =  String.valueOf(totalAvailableAmountLoyalty);

                    if (paymentTypes.contains(Restaurant.PaymentType.GiftCard))
                        gift =  String.valueOf(totalAvailableAmountGift);

                    if (paymentTypes.contains(Restaurant.PaymentType.CreditCard)) {
                        // When condition is false, getCreditCard only hides its progress dialog
                        // and chooses no type.
                        boolean condition = getRestaurant().getGiftProgram() != null || getRestaurant().getLoyaltyAndGiftProgram()!=null;
                        getCreditCard(requestAction, orderType, gift, loyalty, paymentTypes,condition);
                    } else {
                        // With no credit card option, a type is chosen without a picker.
                        // updateOrderPaymentType stores it and re-enters, and that pass finds
                        // KEY_PAYMENT_TYPE and finishes.
                        OrderDefaultSelector selector = new OrderDefaultSelector(mCustomerDefaultPaymentType, paymentTypes, false);
                        PaymentType paymentType = selector.getDefaultPaymentType();

                        updateOrderPaymentType(paymentType, "",requestAction);
                    }
                }

            }

            // This pass ends here; the order completes on the pass that follows the payment
            // choice.
            return;
        }
        // A payment type is present, so this is the final step.
        PaymentType paymentType = mPaymentBundle.getParcelable(KEY_PAYMENT_TYPE);

        // For membership payment, the customer's membership code for this restaurant is stored on
        // the order before it is reported.
        if(paymentType.equals(PaymentType.Membership)&&getCustomerManager().getCustomer()!=null&&getCustomerManager().getCustomer().getCurrentRestaurantCustomerMembership(getRestaurant())!=null){
            getOrderManager().setMembershipCode(getRestaurant(),getCustomerManager().getCustomer().getCurrentRestaurantCustomerMembership(getRestaurant()).getMembershipCode(),true);
        }

        // The collected choices go to the caller, and then all state is reset so the next order
        // starts empty.
        performAction(requestAction,
                ACTION_ORDER_PREPARED, mPaymentBundle);
        mPaymentBundle.clear();
        mOrderMenuItems = null;
    }

    /**
     * Looks up the customer's saved card, then passes whether one exists to OrderDefaultSelector;
     * the chosen type goes through updateOrderPaymentType.
     */
    private void getCreditCard(final String requestAction,final int orderType, final String giftFinal,final String loyaltyFinal,final List<PaymentType> paymentTypesFinal,final boolean condition) {
        Utils.showProgressDialog(getActivity(), mAccentColor);

        getBaseActivity().getPaymentManager().getMaskedCardByCustomerId(getCustomerManager().getCustomer().getId(),
                new ResponseListener<MaskedCard[]>() {
                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<MaskedCard[]> response) {
                        // The progress dialog shown above is hidden on every response, whether or
                        // not it has a result.
                        Utils.hideProgressDialog(getActivity());

                        String maskCard = "";
                        if(response.hasResult()){
                            // Only the first masked card in the result is used; with no result the
                            // mask stays empty, and the selector is told no card exists.
                            MaskedCard c = response.getResult()[0];
                            maskCard =  Utils.getCardMask(c);
                        }
                        if(condition) {
                            OrderDefaultSelector selector = new OrderDefaultSelector(mCustomerDefaultPaymentType, paymentTypesFinal, !(maskCard.isEmpty()));
                            PaymentType paymentType = selector.getDefaultPaymentType();
                            updateOrderPaymentType(paymentType, maskCard, requestAction);

                        }
                    }
                });
    }

    /**
     * The menu type is read from the bundle, so it must have been stored by prepareOrder earlier
     * in this flow.
     */
    @Override
    public void onClick(AlertFragment fragment, DialogInterface dialog, int which) {
        String requestAction = fragment.getStringParam(KEY_REQUEST_ACTION);
        int menuType = mPaymentBundle.getInt(KEY_MENU_TYPE);

        // Phone or address prompt: positive opens the profile under REQUEST_CODE_PROFILE2, whose
        // RESULT_OK re-runs canViewDeliveryMenu; any other button cancels.
        if (FTAG_PHONE_NUM_OR_ADDRESS_REQUIRED2.equals(fragment.getTag())) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                Intent intent = new Intent(getActivity(), ProfileActivity.class)
                        .putExtra("PHONE_NUM_REQUIRED", true);

                if (MENU_TYPE_DELIVERY == menuType) {
                    intent.putExtra("DELIVERY_ADDR_REQUIRED", true);
                }

                mRequestAction = requestAction;
                ActivityNav.applyAnimAndStartActivityForResult(this, intent,
                        REQUEST_CODE_PROFILE2,
                        ActivityNav.AnimType.SlideFromBottomToTop);
            } else {
                performAction(requestAction, "DataControllerFragment.ACTION_CANCELED", null);
            }
        } else if (FTAG_ANOTHER_RESTAURANT.equals(fragment.getTag())) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    performAction(requestAction, ACTION_TAKE_OUT_MENU, null);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    performAction(requestAction, "DataControllerFragment.ACTION_CANCELED", null);
                    break;

                case DialogInterface.BUTTON_NEUTRAL:
                    // Enable delivery for another restaurant
                    Restaurant restaurant =
                            fragment.getParcelableParam(KEY_RESTAURANT);
                    // The address and charge are stored for the suggested restaurant rather than
                    // the current one, and that restaurant is passed in the arguments for the
                    // delivery menu.
                    DeliveryAddress deliveryAddress = fragment.
                            getParcelableParam(KEY_DELIVERY_ADDRESS);
                    getOrderManager().
                            setDeliveryAddress(deliveryAddress, restaurant);

                    Bundle args = new Bundle();
                    args.putParcelable(KEY_RESTAURANT, restaurant);
                    performAction(requestAction, ACTION_DELIVERY_MENU, args);
                    break;
            }
        }
    }


    /**
     * Question dialogs share this callback: unreachable address leads to take-out, get-delivery
     * switches the restaurant, and any other question opens the add-card screen.
     */
    @Override
    public void onPositiveChosen(QuestionAlertFragment fragment) {
        if (FTAG_UNREACHABLE_ADDRESS.equals(fragment.getTag())) {
            String requestAction = fragment.getStringParam(KEY_REQUEST_ACTION);
            performAction(requestAction, ACTION_TAKE_OUT_MENU, null);
        } else if (FTAG_GET_DELIVERY.equals(fragment.getTag())) {
            // Enable delivery for another restaurant
            Restaurant restaurant =
                    fragment.getParcelableParam(KEY_RESTAURANT);
            DeliveryAddress deliveryAddress = fragment.
                    getParcelableParam(KEY_DELIVERY_ADDRESS);
            // As in onClick: the address and charge are stored for the suggested restaurant, which
            // is then handed to the delivery menu.
            getOrderManager().setDeliveryAddress(deliveryAddress, restaurant);

            Bundle args = new Bundle();
            args.putParcelable(KEY_RESTAURANT, restaurant);

            String requestAction = fragment.getStringParam(KEY_REQUEST_ACTION);
            performAction(requestAction, ACTION_DELIVERY_MENU, args);
        } else {

            // Add new card
            Intent addCardIntent = new Intent(getActivity(), PaymentActivity.class);
            addCardIntent.putExtra("placeMyOrder", true);
            addCardIntent.putExtra("fromOrder", true);

            // Its result resumes prepareOrder using onPaymentTypeChosenRequestAction and
            // onPaymentTypeChosenMenuType.
            startActivityForResult(addCardIntent, REQUEST_CODE_ADD_CARD_FROM_ORDER);
        }
    }

    /**
     * Kept apart from 1001 to 1003 so that onActivityResult can tell this result from the profile
     * results.
     */
    private final int REQUEST_CODE_ADD_CARD_FROM_ORDER = 1013;
    /**
     * Set only when a membership payment still needs a code; read back when membership cards
     * change or a card is added, to resume prepareOrder.
     */
    String onPaymentTypeChosenRequestAction;
    int onPaymentTypeChosenMenuType;

    /**
     * Only the unreachable-address question reports a cancel; closing any other question dialog
     * does nothing here.
     */
    @Override
    public void onCancel(QuestionAlertFragment fragment) {
        if (FTAG_UNREACHABLE_ADDRESS.equals(fragment.getTag())) {
            String requestAction = fragment.getStringParam(KEY_REQUEST_ACTION);
            performAction(requestAction, "DataControllerFragment.ACTION_CANCELED", null);
        }
    }

    /**
     * Opens the card number entry using the restaurant's membership format as the input mask. Its
     * tag is empty and its positive text is the add label, which is how onPositiveChosen
     * recognises it.
     */
    private void openMembershipCardEnterDialog(){
        String defaultText = "";
        String mask = getRestaurant().getMembershipProgramFormat();
        String programName = getRestaurant().getMembershipProgramName();

        String title = String.format(getResources().getString(R.string.enter_card_number_program_name), programName);
        String positiveBtnText = getResources().getString(R.string.lbl_add);
        EditTextDialogFragment dialogFragment = EditTextDialogFragment.newInstance(title, defaultText, mask, positiveBtnText, "",false,true);
        dialogFragment.setTargetFragment(OrderDataController.this);
        dialogFragment.setDisplayCloseIcon(true);
        dialogFragment.show(getActivity().getSupportFragmentManager(), "");
    }

    @Override public void onPaymentTypeChosen(PaymentTypePickerFragmentV2 fragment,
                                              PaymentType paymentType,
                                              String maskedCard) {
        String requestAction = fragment.getStringParam(KEY_REQUEST_ACTION);
        updateOrderPaymentType(paymentType, maskedCard, requestAction);
    }

    /**
     * Records the choice, then either asks for a membership number or re-enters prepareOrder,
     * which now finds KEY_PAYMENT_TYPE and reports the order.
     */
    void updateOrderPaymentType(PaymentType paymentType, String maskedCard, String requestAction) {

        mPaymentBundle.putParcelable(KEY_PAYMENT_TYPE, paymentType);
        mPaymentBundle.putString(KEY_MASKED_CARD, maskedCard);

        // This flag is true only for LoyaltyCard payment.
        boolean flag = paymentType == PaymentType.LoyaltyCard ? true :false;
        mPaymentBundle.putBoolean(KEY_LOYALTY_CARD_BALANCE_FLAG, flag);

        int menuType = mPaymentBundle.getInt(KEY_MENU_TYPE);

        boolean checkMembership = false;

        // A membership is counted as missing when the customer has none for this restaurant or its
        // code is empty.
        if(getCustomerManager().getCustomer().getCurrentRestaurantCustomerMembership(getRestaurant())==null||TextUtils.isEmpty(getCustomerManager().getCustomer().getCurrentRestaurantCustomerMembership(getRestaurant()).getMembershipCode())){
            checkMembership = true;
        }

        // The action and menu type are stored because the card dialog's reply returns without
        // them.
        if(paymentType==PaymentType.Membership&&checkMembership){
            onPaymentTypeChosenMenuType = menuType;
            onPaymentTypeChosenRequestAction = requestAction;

            openMembershipCardEnterDialog();

        }else{
            prepareOrder(requestAction, menuType, false, mOrderMenuItems);
        }
    }

    /**
     * Cancelling the picker clears the collected choices but keeps mOrderMenuItems.
     */
    @Override public void onCancel(PaymentTypePickerFragmentV2 fragment) {
        mPaymentBundle.clear();

        String requestAction = fragment.getStringParam(KEY_REQUEST_ACTION);
        performAction(requestAction, "DataControllerFragment.ACTION_CANCELED", null);
    }

    /**
     * Two choosers share this callback and are told apart by tag.
     */
    @Override public void onProceedToPayment(DeliveryAddressChooserFragment fragment,
            Address address) {
        String requestAction = fragment.getStringParam(KEY_REQUEST_ACTION);
        int menuType = mPaymentBundle.getInt(KEY_MENU_TYPE);

        if (FTAG_DELIVERY_ADDRESS_CHOOSER.equals(fragment.getTag())) {
            // Well, "proceed to payment" has been chosen
            mPaymentBundle.putParcelable(KEY_DELIVERY_ADDRESS, address);
            // need to re-calculate the delivery charge
            mPaymentBundle.remove(KEY_DELIVERY_CHARGE);

            Bundle args = new Bundle();
            args.putParcelable(KEY_DELIVERY_ADDRESS, address);
            performAction(requestAction, ACTION_DELIVERY_ADDRESS_CHANGED, args, false);

            prepareOrder(requestAction, menuType, false, mOrderMenuItems);
        } else if (FTAG_DELIVERY_LOCATION_CHOOSER.equals(fragment.getTag())) {
            // The location chooser only prices the chosen address by its postal code;
            // getDeliveryCharge then decides which action follows.
            getDeliveryCharge(requestAction, address.getPostalCode(),address);
        }
    }

    /**
     * Only the address chooser opened by prepareOrder answers take-out.
     */
    @Override public void onTakeOut(DeliveryAddressChooserFragment fragment) {
        if (FTAG_DELIVERY_ADDRESS_CHOOSER.equals(fragment.getTag())) {
            String requestAction = fragment.getStringParam(KEY_REQUEST_ACTION);
            performAction(requestAction, ACTION_TAKE_OUT_MENU, null);
        }
    }

    /**
     * Delivery from another restaurant: only that restaurant is passed on, and nothing is stored
     * here.
     */
    @Override
    public void onDelivery(DeliveryAddressChooserFragment fragment,
                           Restaurant restaurant,
                           DeliveryAddress deliveryAddress) {
        if (FTAG_DELIVERY_ADDRESS_CHOOSER.equals(fragment.getTag())) {
            String requestAction = fragment.getStringParam(KEY_REQUEST_ACTION);

            Bundle args = new Bundle();
            args.putParcelable(KEY_RESTAURANT, restaurant);
            performAction(requestAction, ACTION_DELIVERY_MENU, args);
        }
    }

    /**
     * Only the location chooser reports a cancel; closing the address chooser reports nothing.
     */
    @Override public void onCancel(DeliveryAddressChooserFragment fragment) {
        if (FTAG_DELIVERY_LOCATION_CHOOSER.equals(fragment.getTag())) {
            String requestAction = fragment.getStringParam(KEY_REQUEST_ACTION);
            performAction(requestAction, "DataControllerFragment.ACTION_CANCELED", null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            // The action is read and reset to null before branching, so a later result cannot
            // reuse a stale action.
            case REQUEST_CODE_PROFILE1: {
                int menuType = mPaymentBundle.getInt(KEY_MENU_TYPE);
                String ra = mRequestAction;
                mRequestAction = null;

                if (resultCode == Activity.RESULT_OK) {
                    prepareOrder(ra, menuType, false, mOrderMenuItems);
                } else {
                    performAction(ra, "DataControllerFragment.ACTION_CANCELED", null);
                }
                break;
            }

            // A profile finished from the phone or address prompt restarts the delivery check
            // rather than the order.
            case REQUEST_CODE_PROFILE2: {
                String ra = mRequestAction;
                mRequestAction = null;

                if (resultCode == Activity.RESULT_OK) {
                    canViewDeliveryMenu(ra, false);
                } else {
                    performAction(ra, "DataControllerFragment.ACTION_CANCELED", null);
                }
                break;
            }

            case REQUEST_CODE_ADD_ADDRESS: {
                String ra = mRequestAction;
                mRequestAction = null;

                if (resultCode == Activity.RESULT_OK) {
                    canViewDeliveryMenu(ra, false);
                } else {
                    performAction(ra, "DataControllerFragment.ACTION_CANCELED", null);
                }
                break;
            }

            // A masked card in the "masked_card" extra is stored in the bundle before prepareOrder
            // resumes; a cancelled add-card screen reports nothing.
            case REQUEST_CODE_ADD_CARD_FROM_ORDER:
                if(resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        String maskedCard = data.getStringExtra("masked_card");
                        mPaymentBundle.putString(KEY_MASKED_CARD, maskedCard);
                    }
                    // Update current UI to reflect a newly added card before payment
                    prepareOrder(onPaymentTypeChosenRequestAction, onPaymentTypeChosenMenuType, false, mOrderMenuItems);
                }
                break;
        }
    }

    /**
     * Runs when a table number arrives. It receives the controller as targetFragment, stores the
     * table number under KEY_TABLE_REF, and re-enters prepareOrder with the action and menu type
     * carried as its own parameters.
     */
    public static class TableNumReceivedAction
            extends com.lorlalin.core.fragments.controllers.TableNumController.TableNumReceivedAction {
        @Override public void onAction(BaseActivity activity,
                                       Fragment targetFragment,
                                       TableNumController fragment, int rId, String tNum, String sNum) {
            OrderDataController odCtrl = (OrderDataController) targetFragment;
            odCtrl.mPaymentBundle.putString(KEY_TABLE_REF, tNum);

            String requestAction = getStringParam(KEY_REQUEST_ACTION);
            int menuType = getIntParam(KEY_MENU_TYPE);
            odCtrl.prepareOrder(requestAction, menuType, false, odCtrl.mOrderMenuItems);
        }
    }

    /**
     * Goes through the hosting BaseActivity, so it needs an attached activity.
     */
    private OrderServiceManager getOrderManager() {
        return getBaseActivity().getOrderManager();
    }

    /**
     * Returns null when there is no BaseActivity.
     */
    private CustomerServiceManager getCustomerManager() {
        BaseActivity baseActivity = getBaseActivity();
        if(baseActivity == null) {
            return null;
        }
        return baseActivity.getCustomerManager();
    }

    /**
     * Kept between passes so that a picker built earlier can be reused, and so isVisible can stop
     * the same picker from being shown twice.
     */
    private PaymentTypePickerFragmentV2 paymentFragment = null;
    private boolean openReload = false;

    /**
     * Hides the progress dialog from the card-add request and resumes the order with the action
     * and menu type saved when membership payment was chosen.
     */
    @Override
    public void onUserMemberShipCardsChanged(Customer customer) {
        Utils.hideProgressDialog(getBaseActivity());
        prepareOrder(onPaymentTypeChosenRequestAction, onPaymentTypeChosenMenuType, false, mOrderMenuItems);
    }
}
