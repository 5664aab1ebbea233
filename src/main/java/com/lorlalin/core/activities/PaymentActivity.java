/*
 * Shows the signed-in customer's saved payment methods (a masked card and a PayPal account) and
 * lets them add, replace or remove a card and link or unlink PayPal. onCreate picks the starting
 * view from a restored card, the cached customer's vault flags and a stored preference, and may
 * send a guest to sign in first. Card work goes through a CreditCardDataController whose results
 * come back either to the nested action classes or to the CreditCardChoosenListener callbacks.
 * Server calls update the cached customer's flags, and the visibility of the card and PayPal
 * sections is then recomputed from those flags.
 */
package com.lorlalin.core.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalProfileSharingActivity;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.MaskedCard;
import com.lorlalin.core.api.model.PayPalSettings;
import com.lorlalin.core.api.model.SecureCardResponse;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.actions.BaseFragmentAction;
import com.lorlalin.core.fragments.controllers.CreditCardDataController;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.managers.errors.ApiError;
import com.lorlalin.core.managers.handlers.CreditCardChoosenListener;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

/**
 * Acts as the click listener for the scan button and as the listener that receives the
 * card-removal outcome through onRemoved and onError.
 */
public class PaymentActivity extends BaseActivity implements View.OnClickListener, CreditCardChoosenListener {
    /**
     * onCreate checks only whether this extra is present, never its value; if it is present, a
     * scan starts for a signed-in customer.
     */
    public static final String EXTRA_NEED_ADD_CARD = "extra_need_add_card";

    /**
     * Used for the sign-in screen opened for guests; onActivityResult handles this code to
     * continue once sign-in ends.
     */
    private static final int REQUEST_CODE_PROFILE = 1;
    /**
     * Used for the PayPal profile-sharing screen; onActivityResult reads its authorization under
     * this code.
     */
    private static final int REQUEST_CODE_PROFILE_SHARING = 3;

    public static SecureCardResponse secureCardResponse = null;

    /**
     * Bundle key under which mCard is saved in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_CARD = "CARD";

    private final int REQUEST_CODE_ADD_CARD = 1002;
    private final int REQUEST_CODE_ADD_CARD_FROM_ORDER = 1003;

    private View mRootView;
    /**
     * Stays null until restored from saved state or fetched by getMaskedCard; displayCreditCard
     * reads it and needs it to be non-null.
     */
    private MaskedCard mCard;
    /**
     * Copied from app preferences at creation; getMaskedCard's error path sets the preference to
     * true, so a later creation skips the fetch and starts a scan instead.
     */
    private boolean mCardIsRequested = false;
    private RelativeLayout mAddCard;
    private TextView mRemoveCard;
    private LinearLayout mNoCardLayout;
    private LinearLayout mCreditCardLay;
    private RelativeLayout mAddPaypal;
    private LinearLayout mPayPalLayout;
    private TextView mDeletePaypalAccount;
    private ImageView mIvPaymentProcessor;


    @Override
    protected void onResume() {
        super.onResume();

        // Applied on every resume, so the tinted bar is set again each time the screen returns to
        // the foreground.
        setActionBarBg();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If a card was saved before recreation, it is restored here and the branch further down
        // shows it without another server call.
        if (savedInstanceState != null) {
            mCard = (MaskedCard) savedInstanceState.getParcelable(KEY_CARD);
        }

        setContentView(R.layout.activity_payment);
        ActionBar actionBar = getSupportActionBar();
        // The up arrow is hidden, but the home button stays enabled; onOptionsItemSelected closes
        // the screen when it is pressed.
        actionBar.setDisplayHomeAsUpEnabled(false);

        actionBar.setHomeButtonEnabled(true);
        mRootView = findViewById(R.id.root);
        mCardIsRequested = getAppPreferences().isCardRequested();
        mAddCard = ((RelativeLayout) findViewById(R.id.add_card_lay));
        mAddPaypal = ((RelativeLayout) findViewById(R.id.add_payPal_lay));
        mDeletePaypalAccount = ((TextView) findViewById(R.id.delete_paypal_account));
        mRemoveCard = ((TextView) findViewById(R.id.remove_card));
        mNoCardLayout = ((LinearLayout) findViewById(R.id.no_credit_card_layout));
        mCreditCardLay = ((LinearLayout) findViewById(R.id.credit_card_layout));
        mPayPalLayout = ((LinearLayout) findViewById(R.id.paypal_layout));
        // PayPal settings are fetched only when the app accepts PayPal and none are stored yet.
        if ((getTacitApp().getSettings().getAcceptPayPalPayments())) {
            if (getPaymentManager().getPayPalSettings(this) == null) {
                getPaymentManager().getPayPalSettings(new ResponseListener<PayPalSettings>() {
                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx,
                                                  @NonNull Response<PayPalSettings> response) {
                        // A result is stored for openPayPal to read, and both PayPal views are
                        // shown when the response arrives; without a result the views keep
                        // whatever state the code below gives them.
                        if (response.hasResult()) {
                            getPaymentManager().storePaypalSettings(PaymentActivity.this, response.getResult());
                            mPayPalLayout.setVisibility(View.VISIBLE);
                            mAddPaypal.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
        mIvPaymentProcessor = (ImageView) findViewById(R.id.iv_payment_processor);

        changePaymentPicture();

        mDeletePaypalAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is hidden in the callback whether or not the call returned a result.
                Utils.showProgressDialog(PaymentActivity.this);

                getPaymentManager().unRegisterPayPalAccount(getCustomerManager().getCustomer().getId(),
                        new ResponseListener<Customer>() {
                            @Override
                            public void onResponseReceive(@NonNull RequestContext rCtx,
                                                          @NonNull Response<Customer> response) {
                                Utils.hideProgressDialog(PaymentActivity.this);

                                // Only a returned customer changes the cached PayPal flag. The
                                // layout is then set from the cached flag, so a failed call
                                // re-applies the old state. For a guest the layout is left as it
                                // is.
                                if (response != null && response.hasResult()) {
                                    getCustomerManager().getCustomer().setHasPayPalInVault(
                                            response.getResult().hasPayPalInVault());
                                }

                                Customer customer = getCustomerManager().getCustomer();
                                if (customer != null && !customer.isGuest()) {
                                    if (customer.hasPayPalInVault()) {
                                        mPayPalLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        mPayPalLayout.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
            }
        });
        // When a card is on file, the add-card label reads as an update action.
        if (getCustomerManager().getCustomer().hasCardInVaultFlag()) {
            ((TextView) findViewById(R.id.card_name)).setText(getResources().getText(R.string.update_credit_card));
        }
        mAddPaypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openPayPal();
            }
        });
        mAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The vault flag decides whether the scan replaces the stored card or adds a new
                // one.
                scanCreditCard(getCustomerManager().getCustomer().hasCardInVaultFlag());
            }
        });
        mRemoveCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // removeCreditCard passes this activity as the listener, and onRemoved or onError
                // hides this dialog.
                Utils.showProgressDialog(PaymentActivity.this);
                removeCreditCard();
            }
        });


        // With no card in hand, the card views are hidden first. Then one of three paths runs: a
        // guest is sent to sign in; a customer with a vault card has it fetched, or is sent
        // straight to a scan if an earlier fetch failed with a listed error; anyone else sees the
        // empty-card layout.
        if (mCard == null) {
            mCreditCardLay.setVisibility(View.GONE);
            mNoCardLayout.setVisibility(View.GONE);
            mAddCard.setVisibility(View.GONE);
            // The add-PayPal row follows the app setting, and the linked-account layout follows
            // the customer's vault flag, for signed-in customers only.
            if (getTacitApp().getSettings().getAcceptPayPalPayments()) {
                mAddPaypal.setVisibility(View.VISIBLE);
            } else {
                mAddPaypal.setVisibility(View.GONE);
            }
            if ((getTacitApp().getSettings().getAcceptPayPalPayments())) {
                if (getCustomerManager().getCustomer() != null && !getCustomerManager().getCustomer().isGuest()) {
                    if (getCustomerManager().getCustomer().hasPayPalInVault()) {
                        mPayPalLayout.setVisibility(View.VISIBLE);
                    } else {
                        mPayPalLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                mPayPalLayout.setVisibility(View.GONE);
            }
            Customer customer = getCustomerManager().getCustomer();
            if (customer.isGuest()) {
                // The result comes back to onActivityResult under REQUEST_CODE_PROFILE, where the
                // same guest and vault checks run again.
                String msg = Utils.formatWithAppName(this, getString(R.string.msg_setup_credit_card_on_file), false);
                ActivityNav.applyAnimAndStartActivityForResult(this,
                        new Intent(this, SignInActivity.class).putExtra("POPUP_INFO", msg),
                        REQUEST_CODE_PROFILE,
                        ActivityNav.AnimType.SlideFromBottomToTop
                );
            } else if (customer.hasCardInVaultFlag()) {
                // mCardIsRequested true means a previous fetch ended in one of the listed errors,
                // so a new card is scanned rather than fetching again.
                if (!mCardIsRequested) {
                    getMaskedCard(customer);

                } else {
                    scanCreditCard(getCustomerManager().getCustomer().hasCardInVaultFlag());
                }
            } else {
                hideCreditCard();
            }
        } else if (mCard != null) {
            // A restored card is shown directly, with no request.
            mCreditCardLay.setVisibility(View.VISIBLE);
            mNoCardLayout.setVisibility(View.GONE);
            mRootView.setVisibility(View.VISIBLE);
            displayCreditCard();
        }

        // The scan button is always hidden here but is still wired to onClick, which starts a
        // scan.
        Button scanCardBtn = (Button) mRootView.findViewById(R.id.btn_scan_new_card);
        scanCardBtn.setVisibility(View.GONE);
        scanCardBtn.setOnClickListener(this);

        Customer customer = getCustomerManager().getCustomer();
        // The scan is skipped when the branch above already started one. For example, with the
        // extra present, no restored card, a vault card and mCardIsRequested true, the earlier
        // code has already called scanCreditCard, so this check stops a second scan.
        if (getIntent().hasExtra(EXTRA_NEED_ADD_CARD) && !customer.isGuest()
                && !(mCard == null && customer.hasCardInVaultFlag() && mCardIsRequested)) {
            scanCreditCard(customer.hasCardInVaultFlag());
        }
    }

    /**
     * Chooses the processor logo from the customer's "CCPaymentProcessor" setting. An empty or
     * missing setting leaves the layout's own image untouched, and a non-empty name matching none
     * of the three cases falls back to the default image assigned first.
     */
    private void changePaymentPicture() {
        int img = R.drawable.ic_payment_moneris;
        Customer customer = getCustomerManager().getCustomer();
        if (customer != null) {
            String processor = customer.findSetting("CCPaymentProcessor", "");
            if (!processor.isEmpty()) {
                switch (processor) {
                    case "Moneris":
                        img = R.drawable.ic_payment_moneris;
                        break;
                    case "Chase":
                        img = R.drawable.ic_payment_chase;
                        break;
                    case "BeanStream":
                        img = R.drawable.ic_payment_beanstream;
                        break;
                }
                mIvPaymentProcessor.setImageResource(img);
            }
        }
    }

    /**
     * PayPal linking needs the stored settings from onCreate's fetch. Without them, the add row is
     * hidden instead of opening the SDK screen. The extras use the SDK's configuration and scope
     * keys, and the result arrives in onActivityResult under REQUEST_CODE_PROFILE_SHARING.
     */
    private void openPayPal() {
        PayPalSettings payPalSettings = getPaymentManager().getPayPalSettings(this);
        if (payPalSettings != null) {
            PayPalConfiguration config = getPaymentManager().getPayPalConfiguration(this,
                    payPalSettings);
            Intent intent = new Intent(this, PayPalProfileSharingActivity.class);

            intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);
            intent.putExtra("com.paypal.android.sdk.requested_scopes", getOauthScopes());

            startActivityForResult(intent, REQUEST_CODE_PROFILE_SHARING);
        } else {
            mAddPaypal.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the removal for the cached customer and passes this activity as the listener; the
     * outcome arrives in onRemoved on success or onError on failure.
     */
    private void removeCreditCard() {
        CreditCardDataController dataController = createDataController(CreditCardDataController.class);
        dataController.setAction(new CreditCardRemoveAction());
        dataController.removeCard(getCustomerManager().getCustomer(), this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps the displayed card across recreation so onCreate can show it without fetching
        // again.
        outState.putParcelable(KEY_CARD, mCard);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_PROFILE:
                // After sign-in, a customer who is still a guest closes the screen. A customer
                // with a vault card has it fetched. Anyone else goes to a scan, which is in add
                // mode because the vault flag is false in that branch.
                Customer customer = getCustomerManager().getCustomer();
                if (customer.isGuest()) {
                    finish();
                } else {
                    if (customer.hasCardInVaultFlag()) {
                        getMaskedCard(customer);

                    } else {
                        scanCreditCard(getCustomerManager().getCustomer().hasCardInVaultFlag());
                    }
                }
                break;
            case REQUEST_CODE_PROFILE_SHARING:
                // A cancelled PayPal flow gives null data or no authorization, and nothing is
                // sent.
                if (data != null) {
                    PayPalAuthorization auth =
                            data.getParcelableExtra("com.paypal.android.sdk.authorization");
                    if (auth != null) {
                        sendAuthorizationToServer(auth);
                    }
                }
                break;
        }
    }
    /**
     * Sends the PayPal authorization code with the customer id. On a result, it copies the
     * returned PayPal flag into the cached customer and shows the PayPal layout. On no result, it
     * only hides the progress dialog.
     */
    private void sendAuthorizationToServer(PayPalAuthorization authorization) {

        if (authorization != null) {
            String authorizationCode = authorization.getAuthorizationCode();
            Utils.showProgressDialog(PaymentActivity.this);

            if (getCustomerManager() != null && getCustomerManager().getCustomer() != null)
                getPaymentManager().registerPayPalAccount(authorizationCode,
                        getCustomerManager().getCustomer().getId(),
                        new ResponseListener<Customer>() {
                            @Override
                            public void onResponseReceive(@NonNull RequestContext rCtx,
                                                          @NonNull Response<Customer> response) {
                                if (response.hasResult()) {
                                    Customer customer = response.getResult();
                                    if (getCustomerManager() != null &&
                                            getCustomerManager().getCustomer() != null) {
                                        getCustomerManager().getCustomer().setHasPayPalInVault(
                                                customer.hasPayPalInVault());
                                        mPayPalLayout.setVisibility(View.VISIBLE);
                                        Utils.hideProgressDialog(PaymentActivity.this);
                                    }
                                } else {
                                    Utils.hideProgressDialog(PaymentActivity.this);
                                }
                            }
                        });
        }
    }
    /**
     * Switches the screen to its card-on-file state and fills the card row from mCard, so mCard
     * must be set before the call. It shows the remove and update controls, resets the label to
     * the update text and re-applies the PayPal visibility rules used in onCreate.
     */
    private void displayCreditCard() {
        LinearLayout moneris = (LinearLayout) mRootView.findViewById(R.id.moneris_lay);
        TextView monerisEplus = ((TextView) mRootView.findViewById(R.id.moneris_e_plus));
        mCreditCardLay.setVisibility(View.VISIBLE);
        if (getTacitApp().getSettings().getAcceptPayPalPayments()) {
            mAddPaypal.setVisibility(View.VISIBLE);
        }
        else {
            mAddPaypal.setVisibility(View.GONE);
        }
        mNoCardLayout.setVisibility(View.GONE);
        mRemoveCard.setVisibility(View.VISIBLE);
        mAddCard.setVisibility(View.VISIBLE);

        monerisEplus.setVisibility(View.GONE);
        moneris.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.card_name)).setText(getResources().getText(R.string.update_credit_card));
        if ((getTacitApp().getSettings().getAcceptPayPalPayments())) {
            if (getCustomerManager().getCustomer() != null && !getCustomerManager().getCustomer().isGuest()) {
                if (getCustomerManager().getCustomer().hasPayPalInVault()) {
                    mPayPalLayout.setVisibility(View.VISIBLE);
                } else {
                    mPayPalLayout.setVisibility(View.GONE);
                }
            }
        } else
            mPayPalLayout.setVisibility(View.GONE);
        TextView cardViewNumber = (TextView) mRootView.findViewById(R.id.credit_card_number);
        TextView cardView = (TextView) mRootView.findViewById(R.id.credit_card);
        TextView cardExpDate = (TextView) mRootView.findViewById(R.id.credit_card_exp_date);
        // The first groups are always printed as asterisks, and only the part returned by
        // Utils.getCardMask follows them.
        cardViewNumber.setText("**** **** " + Utils.getCardMask(mCard));
        // A four-digit expiry date is shown with a slash after the first two digits
        if (mCard.getExpDate() != null && !mCard.getExpDate().isEmpty() && mCard.getExpDate().length() == 4) {
            // For example, "1227" becomes "12/27". Any other length leaves the expiry text as the
            // layout had it.
            String expDate = mCard.getExpDate().substring(0, 2) + "/" + mCard.getExpDate().substring(2, mCard.getExpDate().length());
            cardExpDate.setText(expDate);
        }

        cardView.setText(mCard.getCardType());

        Drawable cardImage = Utils.getCardImage(getResources(), mCard);
        if (cardImage != null) {
            // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
            // intrinsic size first, or the icon would not appear at its full size.
            cardImage.setBounds(0, 0, cardImage.getIntrinsicWidth(), cardImage.getIntrinsicHeight());
            cardView.setCompoundDrawables(null, null, cardImage, null);
        }
    }

    /**
     * Fetches the customer's masked cards and keeps only the first one. An empty array changes
     * nothing. When the screen was opened with "chackInToMyTable" or "fromOrder", the masked PAN
     * is returned to the caller and the screen closes right after showing the card.
     */
    private void getMaskedCard(Customer customer) {

        getPaymentManager().getMaskedCardByCustomerId(customer.getId(),
                new RequestStateHandler<MaskedCard[]>(this) {
                    @Override
                    protected void onSuccess(MaskedCard[] result) {
                        if (result.length > 0) {
                            mCard = result[0];
                            mRootView.setVisibility(View.VISIBLE);
                            displayCreditCard();
                            if (getIntent().getBooleanExtra("chackInToMyTable", false)) {
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("masked_card", mCard.getMaskedPan());
                                setResult(Activity.RESULT_OK, returnIntent);
                                finish();
                            } else if (getIntent().getBooleanExtra("fromOrder", false)) {
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("masked_card", mCard.getMaskedPan());
                                setResult(Activity.RESULT_OK, returnIntent);
                                finish();
                            }
                        }
                    }

                    @Override
                    protected void onError(RequestContext rCtx, ResponseError error) {
                        // Any of the three listed API error codes hides the whole screen, offers a
                        // new scan or OK through CreditCardErrAction, and sets the stored flag so
                        // later visits scan instead of fetching. Every other error goes to
                        // RequestStateHandler's default handling.
                        if (error instanceof ApiError) {
                            final ApiError apiException = (ApiError) error;
                            if ("ERR100".equals(apiException.getCode()) ||
                                    "ERR016".equals(apiException.getCode()) || "ERR031".equals(apiException.getCode())) {

                                mRootView.setVisibility(View.GONE);

                                AlertFragment alert = AlertFragment.newInstance(error.getLocalizedMessage())
                                        .setDisplayCloseIcon(true)
                                        .setPositiveButtonText(R.string.btn_scan_new_card);
                                // OK is the negative button, which CreditCardErrAction takes as
                                // "close the screen".
                                alert.setNegativeButtonText(R.string.ok);
                                alert.setAction(new CreditCardErrAction())
                                        .show(getSupportFragmentManager());

                                getAppPreferences().setCardIsRequested(true);
                            } else {
                                super.onError(rCtx, error);
                            }
                        } else {
                            super.onError(rCtx, error);
                        }
                        // In every error case, the PayPal layout is re-applied from the cached
                        // flag for a signed-in customer, because the hidden root or an alert would
                        // otherwise leave it stale.
                        if (getCustomerManager().getCustomer() != null && !getCustomerManager().getCustomer().isGuest()) {
                            if (getCustomerManager().getCustomer().hasPayPalInVault()) {
                                mPayPalLayout.setVisibility(View.VISIBLE);
                            } else {
                                mPayPalLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * isForUpdated tells the controller whether the scanned card replaces the stored one. The
     * scan's outcome returns through CreditCardChosenAction. The return-result flag cleared here
     * is the one that action reads before closing the screen.
     */
    private void scanCreditCard(boolean isForUpdated) {
        CreditCardDataController dataController = createDataController(CreditCardDataController.class);
        dataController.setAction(new CreditCardChosenAction());
        dataController.setIsForUpdate(isForUpdated);
        dataController.scanCreditCard(null);
        setReturnResultBack(false);
    }

    @Override
    public void onClick(View v) {
        // Handles the hidden scan button by using the same vault-flag rule as the add-card row.
        scanCreditCard(getCustomerManager().getCustomer().hasCardInVaultFlag());
    }

    @Override
    public String getTrackableName() {
        return "Payment";
    }

    @Override
    public void onReload() {

    }

    /**
     * Called once the removal finishes. The remove link is hidden first, and displayCreditCard
     * shows it again if the refreshed customer still has a card in the vault.
     */
    @Override
    public void onRemoved() {
        Utils.hideProgressDialog(PaymentActivity.this);
        mRemoveCard.setVisibility(View.GONE);
        if (getCustomerManager().getCustomer() != null) {
            if (!getCustomerManager().getCustomer().hasCardInVaultFlag()) {
                hideCreditCard();
            } else {
                displayCreditCard();
            }
        } else {
            hideCreditCard();
        }
    }

    /**
     * Puts the screen in its no-card state, with the label switched to the add-new text and only
     * the add row and empty layout visible.
     */
    public void hideCreditCard() {
        ((TextView) findViewById(R.id.card_name)).setText(getResources().getText(R.string.btn_add_new_starbucs_card));
        mNoCardLayout.setVisibility(View.VISIBLE);
        mRemoveCard.setVisibility(View.GONE);
        mCreditCardLay.setVisibility(View.GONE);
        mAddCard.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(String errorMessage) {
        // Hides the dialog shown for removal before the failure message is shown.
        Utils.hideProgressDialog(this);
        AlertFragment.newInstance(errorMessage).show(this);
    }

    /**
     * Receives the scan's outcome. Null args mean no card was stored, and the screen closes only
     * if there is still no vault card and the return-result flag is set. Any args trigger a fresh
     * fetch so the newly stored card is shown.
     */
    public static final class CreditCardChosenAction extends BaseFragmentAction<PaymentActivity, CreditCardDataController> {

        @Override
        public void onAction(PaymentActivity activity, Fragment targetFragment,
                             CreditCardDataController fragment, Bundle args) {
            if (args == null) {
                Customer customer = activity.getCustomerManager().getCustomer();
                if (!customer.hasCardInVaultFlag() && activity.isReturnResultBack()) {
                    activity.finish();
                }
            } else {
                activity.getMaskedCard(activity.getCustomerManager().getCustomer());
            }
        }
    }

    public static final class CreditCardRemoveAction extends BaseFragmentAction<PaymentActivity, CreditCardDataController> {

        @Override
        public void onAction(PaymentActivity activity, Fragment targetFragment,
                             CreditCardDataController fragment, Bundle args) {
        }
    }

    /**
     * The negative button closes the screen. The positive button starts a new scan, whose card
     * comes back to this screen through CreditCardChosenAction.
     */
    public static final class CreditCardErrAction extends AlertFragment.ClickAction<PaymentActivity> {
        @Override
        public void onClick(PaymentActivity activity, AlertFragment fragment, int which) {
            switch (which) {
                case AlertDialog.BUTTON_NEGATIVE:
                    activity.finish();
                    break;
                case AlertDialog.BUTTON_POSITIVE:
                    final CreditCardDataController dataController =
                            activity.createDataController(CreditCardDataController.class);
                    dataController.setAction(new CreditCardChosenAction());
                    // Unlike scanCreditCard, this path leaves the activity's return-result flag
                    // unchanged and takes update mode from the current vault flag.
                    dataController.setIsForUpdate(activity.getCustomerManager().getCustomer().hasCardInVaultFlag());
                    dataController.scanCreditCard(null);
                    break;
                // Any other button value, including whatever the close icon reports, is ignored.
                default:
                    break;
            }
        }
    }

    private void setActionBarBg() {
        Drawable dr = getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x);
        // SRC_IN keeps the drawable's alpha shape but replaces its colours with the primary
        // colour, so the bar takes the app tint in the image's outline.
        dr.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.mgn_primary), PorterDuff.Mode.SRC_IN));
        getSupportActionBar().setBackgroundDrawable(dr);
    }
}
