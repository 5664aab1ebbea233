/*
 * Builds a dialog that lets the user pick how to pay for an order, and reports the pick or a
 * cancel through the Callback found by getCallback. A factory method stores several values in the
 * arguments Bundle: the payment type list, the menu type, the program names, the masked card and
 * preformatted point strings. onCreateDialog reads them back and drops PayPal from the list. It
 * then either picks the only remaining type at once or shows one button per offered type. Each
 * click goes through onPaymentTypeChosen, which maps the view id to a PaymentType, notifies the
 * callback and dismisses. In reload mode a link that opens ReloadCardActivity replaces the gift
 * card button.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ellaza.asyncrequest.util.DebugUtils;
import com.ellaza.asyncrequest.util.ParcelUtils;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.BaseRestaurantActivity;
import com.lorlalin.core.activities.ReloadCardActivity;
import com.lorlalin.core.activities.order.OrderActivity;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.Restaurant.PaymentType;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.app.Trackable;
import com.lorlalin.core.fragments.actions.BaseFragmentAction;
import com.lorlalin.core.fragments.controllers.CreditCardDataController;
import com.lorlalin.core.ui.widgets.TextView;
import com.lorlalin.core.utils.Utils;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the click listener for its own payment buttons and as the dialog's cancel listener, so a
 * back press or an outside touch reaches the callback as a cancel.
 */
public class PaymentTypePickerFragmentV2 extends BaseDialogFragment implements Consts, Trackable, View.OnClickListener,
        DialogInterface.OnCancelListener {

    private static final String KEY_MENU_TYPE = "MENU_TYPE";

    /**
     * Bundle keys that newInstance writes and onCreateDialog reads; the program names and the
     * masked card use literal keys instead.
     */
    private static final String KEY_PAYMENT_TYPES = "PAYMENT_TYPES";
    private static final String KEY_OPEN_RELOAD = "OPEN_RELOAD";
    private static final String KEY_LOYALTY_POINTS = "LOYALTY_POINTS";
    private static final String KEY_GIFT_POINTS = "GIFT_POINTS";

    /**
     * Filled from the arguments in onCreateDialog; the loyalty button is offered only when this is
     * non-null and non-empty.
     */
    private String loyaltyProgramName;
    /**
     * Replaced by the argument value when the dialog is built, which may be null.
     */
    private String giftProgramName = "Gift";
    private View mView;

    /**
     * These statics are set by newInstance and copied into the arguments Bundle, from which each
     * instance reads them back when it builds its dialog.
     */
    private static boolean mOpenReload = false;
    /**
     * Returned by getReloadButton; stays null until onCreateDialog gets past both empty-list
     * checks.
     */
    private TextView reload;
    private LinearLayout reloadLay;

    private static String mBalance;
    private static String mLoyaltyPoints;
    private static String mGiftPoints;

    /**
     * Sets mBalance and mGiftPoints; mLoyaltyPoints keeps whatever an earlier call left.
     */
    public static PaymentTypePickerFragmentV2 newInstance(int menuType, List<PaymentType> paymentTypes,
                                                          boolean openReload, String balance, String giftProgramName, String loyaltyProgramName,
                                                          String maskedCard) {
        PaymentTypePickerFragmentV2 f = new PaymentTypePickerFragmentV2();
        Bundle args = new Bundle();
        ParcelUtils.putEnumList(args, KEY_PAYMENT_TYPES, paymentTypes);
        args.putInt(KEY_MENU_TYPE, menuType);
        args.putString("loyalty_program_name", loyaltyProgramName);
        args.putString("gift_program_name", giftProgramName);
        args.putString("masked_card", maskedCard);
        f.setArguments(args);
        mOpenReload = openReload;
        mBalance = balance;
        // The balance also serves as the gift amount, so it is what the gift button and the reload
        // link display.
        mGiftPoints = balance;
        // Writes the statics into the same args object already given to setArguments, so they
        // travel with the fragment.
        putPoints(args);
        return f;
    }

    public static PaymentTypePickerFragmentV2 newInstance(int menuType, List<PaymentType> paymentTypes,
                                                          boolean openReload, String loyaltyPoints, String giftAmount, String giftProgramName, String loyaltyProgramName,
                                                          String maskedCard) {
        PaymentTypePickerFragmentV2 f = new PaymentTypePickerFragmentV2();
        Bundle args = new Bundle();
        ParcelUtils.putEnumList(args, KEY_PAYMENT_TYPES, paymentTypes);
        args.putInt(KEY_MENU_TYPE, menuType);
        args.putString("loyalty_program_name", loyaltyProgramName);
        args.putString("gift_program_name", giftProgramName);
        args.putString("masked_card", maskedCard);
        f.setArguments(args);
        mOpenReload = openReload;
        mLoyaltyPoints = loyaltyPoints;
        mGiftPoints = giftAmount;
        // Precondition: loyaltyPoints must be non-null, or isEmpty throws; an empty value stays
        // empty and later hides the loyalty button.
        if(!mLoyaltyPoints.isEmpty()){
            mLoyaltyPoints = "$"+mLoyaltyPoints;
        }
        // Any exception from formatting is swallowed, leaving the string as it was set above.
        try {
            mGiftPoints = Utils.getAmountDecimalFormat().format(mGiftPoints);
        } catch (Exception e) {
        }
        try {
            mLoyaltyPoints = Utils.getAmountDecimalFormat().format(mLoyaltyPoints);
        } catch (Exception e) {
        }
        // Precondition: giftAmount must be non-null. The dollar sign is added only outside reload
        // mode. For example, with giftAmount "20" and formatting leaving it alone, openReload
        // false gives "$20". openReload true keeps "20", which becomes the reload link text.
        if (!mGiftPoints.isEmpty() && !(openReload)){
            mGiftPoints = "$"+mGiftPoints;
        }
        putPoints(args);
        return f;
    }

    /**
     * Each instance later restores its own values from these args, because a later newInstance
     * call overwrites the shared statics.
     */
    private static void putPoints(Bundle args) {
        args.putBoolean(KEY_OPEN_RELOAD, mOpenReload);
        args.putString(KEY_LOYALTY_POINTS, mLoyaltyPoints);
        args.putString(KEY_GIFT_POINTS, mGiftPoints);
    }

    @Override
    public PaymentTypePickerFragmentV2 setTargetFragment(Fragment fragment) {
        setTargetFragment(fragment, 0);
        return this;
    }

    private int mMenuType;

    @SuppressWarnings("deprecation")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host must be a BaseRestaurantActivity, because the button setup and the credit card
        // choice cast to it to get the restaurant.
        DebugUtils.assertTrue(getActivity() instanceof BaseRestaurantActivity);

        Dialog d = new Dialog(getActivity());
        final Bundle args = getArguments();

        giftProgramName = args.getString("gift_program_name");
        loyaltyProgramName = args.getString("loyalty_program_name");
        String maskedCard = args.getString("masked_card");
        // Resets the shared statics from this instance's own arguments, so the dialog shows the
        // values it was created with, also after recreation.
        mOpenReload = args.getBoolean(KEY_OPEN_RELOAD);
        mLoyaltyPoints = args.getString(KEY_LOYALTY_POINTS);
        mGiftPoints = args.getString(KEY_GIFT_POINTS);

        final List<PaymentType> paymentTypes = ParcelUtils.getEnumList(PaymentType.class, args, KEY_PAYMENT_TYPES);
        for(int x = 0; x < paymentTypes.size(); x++){
           Log.e("paymentTypes: ", paymentTypes.get(x).name());
        }
        // With no payment types, a message is shown, the dialog is dismissed and a cancel is
        // reported; the bare dialog is still returned, as onCreateDialog must.
        if (null == paymentTypes || paymentTypes.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.msg_no_payments_methods),
                    Toast.LENGTH_SHORT).show();

            dismiss();
            onCancel(d);
            return d;
        } else {
            mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_payment_type_picker2, null);
            // Removes PayPal through the iterator, so the list can become empty here; the second
            // empty check below handles that.
            Iterator<PaymentType> iterator = paymentTypes.iterator();
            while(iterator.hasNext()) {
                PaymentType paymentType = iterator.next();
                if(paymentType == PaymentType.PayPal){
                    iterator.remove();
                }
            }
            if (paymentTypes.isEmpty()) {
                Toast.makeText(getActivity(), getString(R.string.msg_no_payments_methods),
                        Toast.LENGTH_SHORT).show();

                dismiss();
                onCancel(d);
                return d;
            }
            // Exactly one remaining type: the picker view is hidden and that type is chosen with
            // no user input.
            if (paymentTypes.size() == 1) {
                mView.setVisibility(View.GONE);

                // Only on first creation, so a dialog restored from saved state does not choose a
                // second time.
                if (null == savedInstanceState) {
                    final PaymentType paymentType = paymentTypes.get(0);
                    // Posted so the choice runs on the main thread after onCreateDialog returns;
                    // onPaymentTypeChosen then notifies the callback and dismisses.
                    mView.post(new Runnable() {

                        @Override
                        public void run() {
                            switch (paymentType) {
                                case CreditCard:
                                    onPaymentTypeChosen(R.id.btn_pay_with_device, null);
                                    break;
                                case Cash:
                                    onPaymentTypeChosen(R.id.btn_pay_with_cash, null);
                                    break;
                                case Starbucs:
                                    onPaymentTypeChosen(R.id.btn_pay_with_starbucs, null);
                                    break;
                                case GiftCard:
                                    Button giftButton = (Button)mView.findViewById(R.id.btn_pay_with_gift);
                                    // Appends the gift amount after three spaces to the layout
                                    // label, although the view itself is hidden.
                                    giftButton.setText(giftButton.getText().toString()+ " " +" "+" "+mGiftPoints);
                                    onPaymentTypeChosen(R.id.btn_pay_with_gift, null);
                                    break;
                                case LoyaltyCard:
                                    DecimalFormat df = new DecimalFormat("0.00");
                                    Button loyaltyButton = (Button)mView.findViewById(R.id.btn_pay_with_loyalty);
                                    if (mLoyaltyPoints != null && !mLoyaltyPoints.isEmpty()){
                                        loyaltyButton.setText(loyaltyButton.getText().toString()+ " " +" "+" "+mLoyaltyPoints);
                                    } else {
                                        loyaltyButton.setVisibility(View.GONE);
                                    }
                                    onPaymentTypeChosen(R.id.btn_pay_with_loyalty, null);
                                    break;
                                case Membership:
                                    onPaymentTypeChosen(R.id.btn_pay_with_mnumber, null);
                                    break;
                                case Bitcoin:
                                    onPaymentTypeChosen(R.id.btn_pay_wth_bitcoin, null);
                                    break;
                                case PayPal:
                                    onPaymentTypeChosen(R.id.btn_pay_with_paypal, null);
                                    break;
                                default:
                                    // Reached only by a PaymentType constant that no case maps to
                                    // a button id.
                                    throw new IllegalArgumentException();
                            }
                        }
                    });
                }
            } else {
                // The menu type drives the membership check, the cash label and the card
                // validation check in onPaymentTypeChosen.
                mMenuType = args.getInt(KEY_MENU_TYPE);

                // Calling dismiss does not invoke onCancel(DialogInterface), so the callback is
                // told about the cancel directly.
                mView.findViewById(R.id.dlg_btn_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        onCancel();
                    }
                });

                Restaurant restaurant = ((BaseRestaurantActivity)getActivity()).getRestaurant();

                // Whether membership is offered comes from the order manager for this restaurant
                // and menu type, not from the paymentTypes list.
                if (getBaseActivity().getOrderManager().supportsMembershipPayments(
                        restaurant, mMenuType)) {
                    Button btn = (Button)mView.findViewById(R.id.btn_pay_with_mnumber);
                    btn.setOnClickListener(this);
                } else {
                    mView.findViewById(R.id.btn_pay_with_mnumber).setVisibility(View.GONE);
                }
                if (paymentTypes.contains(PaymentType.Cash)) {
                    Button btn = (Button)mView.findViewById(R.id.btn_pay_with_cash);
                    // The cash label depends on the menu type through Utils.getPayWithCashLabel.
                    btn.setText(Utils.getPayWithCashLabel(getResources(), mMenuType));
                    btn.setOnClickListener(this);
                } else {
                    mView.findViewById(R.id.btn_pay_with_cash).setVisibility(View.GONE);
                }
                if (paymentTypes.contains(PaymentType.PayPal) && getBaseActivity().getTacitApp().getSettings().getAcceptPayPalPayments()) {
                    RelativeLayout btn = (RelativeLayout)mView.findViewById(R.id.btn_pay_with_paypal);
                    btn.setVisibility(View.VISIBLE);
                    btn.setOnClickListener(this);
                } else {
                    mView.findViewById(R.id.btn_pay_with_paypal).setVisibility(View.GONE);
                }
                if (paymentTypes.contains(PaymentType.CreditCard)) {
                    Button btn = (Button)mView.findViewById(R.id.btn_pay_with_device);
                    // With a masked card, the label becomes the uppercased pay-with-masked string,
                    // a space and the uppercased mask; otherwise the layout label stays.
                    if(maskedCard != null && !maskedCard.isEmpty()) {
                        btn.setText(getResources().getString(R.string.btn_pay_with_masked).toUpperCase()+ " ".toUpperCase() +maskedCard.toUpperCase());
                    }
                    btn.setOnClickListener(this);
                } else {
                    mView.findViewById(R.id.btn_pay_with_device).setVisibility(View.GONE);
                }
                if (paymentTypes.contains(PaymentType.Bitcoin)) {
                    Button btn = (Button)mView.findViewById(R.id.btn_pay_wth_bitcoin);
                    btn.setOnClickListener(this);
                } else {
                    mView.findViewById(R.id.btn_pay_wth_bitcoin).setVisibility(View.GONE);
                }
                if (paymentTypes.contains(PaymentType.Starbucs)) {
                    Button btn = (Button)mView.findViewById(R.id.btn_pay_with_starbucs);
                    btn.setOnClickListener(this);
                } else {
                    mView.findViewById(R.id.btn_pay_with_starbucs).setVisibility(View.GONE);
                }
                // The gift button needs GiftCard in the list and a current customer who holds at
                // least one gift card for this restaurant.
                if (paymentTypes.contains(PaymentType.GiftCard) &&
                        getBaseActivity().getCustomerManager().getCustomer() != null &&
                        getBaseActivity().getCustomerManager().getCustomer().getCustomerGiftCards(restaurant) != null &&
                        !getBaseActivity().getCustomerManager().getCustomer().getCustomerGiftCards(restaurant).isEmpty()) {

                    Button btn = (Button)mView.findViewById(R.id.btn_pay_with_gift);
                    btn.setText(String.format(
                            getResources().getString(R.string.label_pay_with_bonapp_gift), giftProgramName)+
                            " " +" "+" "+mGiftPoints);
                    btn.setOnClickListener(this);
                } else {
                    mView.findViewById(R.id.btn_pay_with_gift).setVisibility(View.GONE);
                }
                // The loyalty button needs LoyaltyCard in the list, a non-empty program name and a
                // current customer who holds at least one loyalty card for this restaurant.
                if (paymentTypes.contains(PaymentType.LoyaltyCard) && loyaltyProgramName != null &&
                        !loyaltyProgramName.isEmpty() && getBaseActivity().getCustomerManager().getCustomer() != null &&
                        getBaseActivity().getCustomerManager().getCustomer().getCustomerLoyaltyCards(restaurant) != null &&
                        !getBaseActivity().getCustomerManager().getCustomer().getCustomerLoyaltyCards(restaurant).isEmpty()) {
                    Button btn = (Button)mView.findViewById(R.id.btn_pay_with_loyalty);
                    if (mLoyaltyPoints != null && !mLoyaltyPoints.isEmpty()){
                        btn.setText(String.format(
                                getResources().getString(R.string.label_pay_with_bonapp_loyalty), loyaltyProgramName)+
                                " " +" "+" "+mLoyaltyPoints);
                    }else {
                        // With no points string the button is hidden, although its click listener
                        // is still set below.
                        btn.setVisibility(View.GONE);
                    }
                    btn.setOnClickListener(this);
                } else {
                    mView.findViewById(R.id.btn_pay_with_loyalty).setVisibility(View.GONE);
                }
            }

            reload = (TextView) mView.findViewById(R.id.btn_reload_with_credit_card2);
            reloadLay = (LinearLayout) mView.findViewById(R.id.reload_lay);
            // Reload mode shows the gift amount as a link to the reload screen and hides the gift
            // button, overriding any visibility set above. This runs for the single-type path as
            // well.
            if (mOpenReload) {
                reloadLay.setVisibility(View.VISIBLE);
                reload.setVisibility(View.VISIBLE);
                reload.setText(mGiftPoints);
                reload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Starts the reload screen before dismissing, so the activity result comes
                        // back under RELOAD_CARD.
                        openReloadCardScreen();
                        dismiss();
                    }
                });
                mView.findViewById(R.id.btn_pay_with_gift).setVisibility(View.GONE);
            }else {
                reloadLay.setVisibility(View.GONE);
                reload.setVisibility(View.GONE);
            }

            // The no-title feature is requested before setContentView, because Dialog does not
            // accept window feature requests after content is set.
            d.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.getWindow().setGravity(Gravity.CENTER);
            d.setContentView(mView);
            // A back press or an outside touch then goes to onCancel(DialogInterface) below.
            d.setOnCancelListener(this);
            return d;
        }
    }

    /**
     * Request code used when starting ReloadCardActivity for a result.
     */
    static int RELOAD_CARD = 12347;

    /**
     * The host must be an OrderActivity with a current customer. The extras are the customer,
     * isAutoReload false, and that customer's default gift card cast to Parcelable.
     */
    public void openReloadCardScreen() {
        Intent reloadIntnet = new Intent((OrderActivity)getActivity(), ReloadCardActivity.class);
        reloadIntnet.putExtra("customer", ((OrderActivity)getActivity()).getCustomerManager().getCustomer());
        reloadIntnet.putExtra("isAutoReload", false);
        reloadIntnet.putExtra("customerCard", (Parcelable) ((OrderActivity)getActivity()).getCustomerManager().getCustomer().getCustomerDefaultGifCard());
        startActivityForResult(reloadIntnet, RELOAD_CARD);
    }

    @Override
    public void onClick(View view) {

        // The clicked view's id selects the payment type in onPaymentTypeChosen.
        int actionId = view.getId();
        onPaymentTypeChosen(actionId, null);
    }

    public TextView getReloadButton() {
        return reload;
    }

    /**
     * Maps a button id to a PaymentType and reports it; only the credit card choice passes
     * maskedCard on. The dialog is dismissed in every case, also when no callback is found or the
     * id matches none.
     */
    private void onPaymentTypeChosen(int actionId, String maskedCard) {
        Callback callback = getCallback(Callback.class);
        if (null != callback) {
            if (actionId == R.id.btn_pay_with_mnumber) {
                callback.onPaymentTypeChosen(this, PaymentType.Membership, null);
            } else if (actionId == R.id.btn_pay_with_cash) {
                callback.onPaymentTypeChosen(this, PaymentType.Cash,null);
            } else if (actionId == R.id.btn_pay_with_device) {
                Restaurant restaurant = ((BaseRestaurantActivity)getActivity()).getRestaurant();
                if (restaurant.isCardValidationRequired(mMenuType)) {
                    callback.onPaymentTypeChosen(this, PaymentType.CreditCard, maskedCard);
                } else {
                    callback.onPaymentTypeChosen(this, PaymentType.CreditCard, maskedCard);
                }
            } else if (actionId == R.id.btn_pay_wth_bitcoin) {
                callback.onPaymentTypeChosen(this, PaymentType.Bitcoin,null);
            } else if (actionId == R.id.btn_pay_with_starbucs) {
                callback.onPaymentTypeChosen(this, PaymentType.Starbucs, null);
            } else if (actionId == R.id.btn_pay_with_gift) {
                callback.onPaymentTypeChosen(this, PaymentType.GiftCard, null);
            } else if (actionId == R.id.btn_pay_with_loyalty) {
                callback.onPaymentTypeChosen(this, PaymentType.LoyaltyCard, null);
            } else if (actionId == R.id.btn_pay_with_paypal) {
                callback.onPaymentTypeChosen(this, PaymentType.PayPal, null);
            }
        }
        dismiss();
    }

    /**
     * Asks a CreditCardDataController for a card, with this fragment as its target, so the result
     * comes back through CreditCardChosenAction.
     */
    private void onPayWithDeviceChosen() {
        CreditCardDataController dataController =
                getBaseActivity().createDataController(CreditCardDataController.class);
        dataController.setTargetFragment(this);
        dataController.setAction(new CreditCardChosenAction());
        dataController.chooseCreditCard();
    }

    /**
     * Handles the card controller's result for the target picker. Null args mean no card was
     * chosen and are reported as a cancel. Otherwise the MASKED_CARD string is forwarded as a
     * credit card choice, so the target must be a PaymentTypePickerFragmentV2.
     */
    public static final class CreditCardChosenAction extends BaseFragmentAction<BaseActivity, CreditCardDataController> {

        @Override
        public void onAction(BaseActivity activity, Fragment targetFragment,
                CreditCardDataController fragment, Bundle args) {
            if (null != targetFragment) {
                if (null == args) {
                    PaymentTypePickerFragmentV2 ptpf = (PaymentTypePickerFragmentV2)targetFragment;
                    ptpf.dismiss();
                    ptpf.onCancel();
                } else {
                    ((PaymentTypePickerFragmentV2)targetFragment)
                            .onPaymentTypeChosen(R.id.btn_pay_with_device,args.getString("MASKED_CARD"));
                }
            }
        }
    }

    /**
     * Implemented by whatever getCallback resolves. The fragment is passed in each call so the
     * receiver can tell which dialog reported.
     */
    public interface Callback {

        public void onPaymentTypeChosen(PaymentTypePickerFragmentV2 fragment, PaymentType paymentType, String maskedCard);

        public void onCancel(PaymentTypePickerFragmentV2 fragment);
    }

    /**
     * Runs for a back press, an outside touch, and the empty-list paths in onCreateDialog, which
     * call it directly.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onCancel();
    }

    /**
     * Tells the callback about the cancel if one is found; otherwise the cancel goes unreported.
     */
    private void onCancel() {
        Callback callback = getCallback(Callback.class);
        if (null != callback) {
            callback.onCancel(this);
        }
    }

    /**
     * Constant screen name reported through Trackable.
     */
    @Override
    public String getTrackableName() {
        return "PaymentOptions";
    }
}
