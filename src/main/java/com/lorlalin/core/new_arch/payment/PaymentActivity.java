/*
 * A payment screen that shows the customer's saved credit card and, when started with a selected
 * payment type, the other payment rows to choose from. onCreate reads the launch extras and
 * decides which sections appear. showCreditCard then shows a card restored from saved state,
 * fetches the masked card, sends guests to sign in, or starts a card scan through a
 * CreditCardDataController. Scan, removal and error outcomes come back through the static action
 * classes and the CreditCardChoosenListener callbacks, which redraw the layouts from mCard.
 * Tapping a payment row returns that type as the activity result and closes the screen.
 */
package com.lorlalin.core.new_arch.payment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.IdRes;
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
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.SignInActivity;
import com.lorlalin.core.api.model.Card;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.CustomerMembership;
import com.lorlalin.core.api.model.MaskedCard;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.SecureCardResponse;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.actions.BaseFragmentAction;
import com.lorlalin.core.fragments.controllers.CreditCardDataController;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.managers.errors.ApiError;
import com.lorlalin.core.managers.handlers.CreditCardChoosenListener;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PaymentActivity extends BaseActivity implements View.OnClickListener, CreditCardChoosenListener {
    /**
     * Only the presence of this key matters: showCreditCard checks hasExtra and never reads the
     * value.
     */
    public static final String EXTRA_NEED_ADD_CARD = "extra_need_add_card";
    /**
     * Used both ways: as input, the type to mark as checked; as output, the type the user tapped,
     * put into the result by changePayment.
     */
    public static final String SELECTED_PAYMENT_TYPE_EXTRA = "selected_payment_type_extra";
    public static final String SUPPORTED_PAYMENT_TYPES_EXTRA = "supported_payment_types_extra";
    public static final String MEMBERSHIP_EXTRA = "membership_extra";
    public static SecureCardResponse secureCardResponse = null;
    private final int REQUEST_CODE_ADD_CARD = 1002;
    private final int REQUEST_CODE_ADD_CARD_FROM_ORDER = 1003;
    /**
     * Request code for SignInActivity, started when a guest opens the card section;
     * onActivityResult handles it.
     */
    private static final int REQUEST_CODE_PROFILE = 1;
    /**
     * Request code whose result carries a PayPal authorization under the SDK's extra key.
     */
    private static final int REQUEST_CODE_PROFILE_SHARING = 3;
    private View mRootView;
    /**
     * Masked card on screen. Null means it is not loaded yet, which makes showCreditCard decide
     * whether to fetch, scan or show the add prompt. It is kept across recreation under KEY_CARD.
     */
    private MaskedCard mCard;
    /**
     * Copy of a stored preference that getMaskedCard sets after one of its listed error codes.
     * While it is true, showCreditCard starts a scan instead of fetching the card again.
     */
    private boolean mCardIsRequested = false;
    private RelativeLayout mAddCard;
    private TextView mRemoveCard;
    private static final String KEY_CARD = "CARD";
    private LinearLayout mNoCardLayout;
    private LinearLayout mCreditCardLay;
    private RelativeLayout mAddPaypal;
    private LinearLayout mPayPalLayout;
    private TextView mDeletePaypalAccount;
    private ImageView mIvPaymentProcessor;
    private Restaurant.PaymentType mSelectedPaymentType;
    /**
     * Stays null when the selected-type extra is missing; null is treated as credit card only.
     */
    private ArrayList<Restaurant.PaymentType> mSupportedPaymentTypes;
    /**
     * True only when the activity is started without SELECTED_PAYMENT_TYPE_EXTRA, that is, as a
     * card management screen rather than a chooser.
     */
    private boolean mHideCheckBoxes;
    private CustomerMembership mMembership;

    @Override
    protected void onResume() {
        super.onResume();
        // The tinted action bar background is applied again on every resume, not only on creation.
        setActionBarBg();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the card before showCreditCard runs lets a recreated screen show it without a
        // network request.
        if (savedInstanceState != null) {
            mCard = savedInstanceState.getParcelable(KEY_CARD);
        }
        setContentView(R.layout.activity_payment);

//        Get data from intent
        Bundle extras = getIntent().getExtras();
        // The supported list and the membership are read only when a selected type was passed, so
        // all three stay null in management mode.
        if (extras != null && extras.containsKey(SELECTED_PAYMENT_TYPE_EXTRA)) {
            mSelectedPaymentType = extras.getParcelable(SELECTED_PAYMENT_TYPE_EXTRA);
            mSupportedPaymentTypes = extras.getParcelableArrayList(SUPPORTED_PAYMENT_TYPES_EXTRA);
            if (extras.containsKey(MEMBERSHIP_EXTRA)) {
                mMembership = extras.getParcelable(MEMBERSHIP_EXTRA);
            }
        } else {
            mHideCheckBoxes = true;
        }

        if (mHideCheckBoxes) {
            hideCheckBoxes();
        }

        ActionBar actionBar = getSupportActionBar();

        // No up arrow is drawn, but the home button stays enabled, so onOptionsItemSelected still
        // closes the screen when it is pressed.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(true);

        mRootView = findViewById(R.id.root);
        // Read before showCreditCard, which uses it to choose between fetching and scanning.
        mCardIsRequested = getAppPreferences().isCardRequested();
        mAddCard = findViewById(R.id.add_card_lay);
        mRemoveCard = findViewById(R.id.remove_card);
        mNoCardLayout = findViewById(R.id.no_credit_card_layout);
        mCreditCardLay = findViewById(R.id.credit_card_layout);
        mIvPaymentProcessor = findViewById(R.id.iv_payment_processor);

        // This must come after the view lookups above because showCreditCard uses those fields.
        // For example, a supported list of just Cash skips the card section entirely and only the
        // pick-up row is shown.
        if (mSupportedPaymentTypes == null || mSupportedPaymentTypes.contains(Restaurant.PaymentType.CreditCard)) {
            showCreditCard();
        }

//        Init checkbox if exist supported payment types
        if (mSupportedPaymentTypes != null) {
            // The gift row appears only for a signed-in customer who owns at least one gift-type
            // card.
            if (mSupportedPaymentTypes.contains(Restaurant.PaymentType.GiftCard) && isGiftCardExist()) {
                showGiftCardFields();
                initPaymentType(R.id.gift_card_ll, Restaurant.PaymentType.GiftCard);
            }

            if (mSupportedPaymentTypes.contains(Restaurant.PaymentType.Cash)) {
                initPaymentType(R.id.pick_up_ll, Restaurant.PaymentType.Cash);
            }

            if (mSupportedPaymentTypes.contains(Restaurant.PaymentType.Membership)) {
                showMembershipFields();
                initPaymentType(R.id.membership_ll, Restaurant.PaymentType.Membership);
            }

            //        Check selected payment
            checkSelectedPayment();
        }
    }

    /**
     * Hides the check icons of the card, gift and pick-up rows; the membership check is not
     * touched.
     */
    private void hideCheckBoxes() {
        findViewById(R.id.credit_card_check).setVisibility(View.GONE);
        findViewById(R.id.gift_check).setVisibility(View.GONE);
        findViewById(R.id.pay_on_pick_up_check).setVisibility(View.GONE);
    }

    /**
     * Guests and a missing customer count as having no gift card. Otherwise it returns true at the
     * first card whose type string equals the Gift enum name.
     */
    private boolean isGiftCardExist() {
        Customer customer = getCustomerManager().getCustomer();
        if (customer == null || customer.isGuest()) {
            return false;
        }

        List<CustomerCard> cards = customer.getCustomerCards();
        if (cards != null) {
            for (CustomerCard card : cards) {
                if (card.getCardType().equals(Card.CardType.Gift.name())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Fills the gift row from the first gift card flagged as default. If no card has that flag,
     * the row stays visible with the layout's own text.
     */
    private void showGiftCardFields() {

        Customer customer = getCustomerManager().getCustomer();
        if (customer == null || customer.isGuest()) {
            return;
        }

        List<CustomerCard> cards = customer.getCustomerCards();
        if (cards != null) {
            CustomerCard primaryCard = null;
            for (CustomerCard card : cards) {
                if (card.getCardType().equals(Card.CardType.Gift.name()) && card.getDefaultCardFlag()) {
                    primaryCard = card;
                    break;
                }
            }

            if (primaryCard != null) {
//                Card Name
                String programName = primaryCard.getPaymentCardProgram().getProgramName();
                ((com.lorlalin.core.ui.widgets.TextView) findViewById(R.id.gift_card_tv)).setText(programName);

//                Card Number
                String number = primaryCard.getNumber();
                // Keeps the last four characters. For example, "1234567890" becomes "**** 7890",
                // and a short number such as "12" becomes "**** 12".
                String programNumber = "**** " + (number.length() <= 4 ? number : number.substring(number.length() - 4));
                ((com.lorlalin.core.ui.widgets.TextView) findViewById(R.id.gift_card_number_tv)).setText(programNumber);

//                Card Balance
                double totalAmount = primaryCard.getPaymentCardBalance().getTotalAmount();
                ((com.lorlalin.core.ui.widgets.TextView) findViewById(R.id.gift_card_amount_tv)).setText(getString(R.string.lbl_dollar_of, String.valueOf(totalAmount)));
            }
        }
    }

    /**
     * The number is filled only when the caller passed a membership; otherwise the row shows the
     * layout's default text.
     */
    private void showMembershipFields() {
        if (mMembership != null) {

//                Card Number
            String number = mMembership.getMembershipCode();
            // The same last-four masking as the gift card number.
            String programNumber = "**** " + (number.length() <= 4 ? number : number.substring(number.length() - 4));
            ((com.lorlalin.core.ui.widgets.TextView) findViewById(R.id.membership_number_tv)).setText(programNumber);
        }
    }

    /**
     * Turns on the check icon of the incoming selected type. Types with no matching case leave
     * every icon as the layout set it.
     */
    private void checkSelectedPayment() {
        if (mSelectedPaymentType != null) {
            ImageView checkView = null;

            switch (mSelectedPaymentType) {
                case CreditCard:
                    checkView = findViewById(R.id.credit_card_check);
                    break;
                case GiftCard:
                    checkView = findViewById(R.id.gift_check);
                    break;
                case Cash:
                    checkView = findViewById(R.id.pay_on_pick_up_check);
                    break;
                case Membership:
                    checkView = findViewById(R.id.membership_check);
                    break;
                default:
                    break;
            }

            if (checkView != null) {
                checkView.setImageResource(R.drawable.check_on);
            }
        }

    }

    /**
     * Makes the row visible and wires it so that a tap returns paymentType as the result and
     * finishes.
     */
    private void initPaymentType(@IdRes int viewId, Restaurant.PaymentType paymentType) {
        View view = findViewById(viewId);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePayment(paymentType);
            }
        });
    }

    private void changePayment(Restaurant.PaymentType paymentType) {
        Intent data = new Intent();
        // The cast picks the Parcelable overload of putExtra; an enum is also Serializable, so
        // without it the call could not be resolved.
        data.putExtra(SELECTED_PAYMENT_TYPE_EXTRA, (Parcelable) paymentType);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Sets up the credit card section and may, as a side effect, start sign-in, a fetch or a scan.
     * It calls getCustomer() without a null check, so a customer must be present.
     */
    void showCreditCard() {
        changePaymentPicture();
        if (getCustomerManager().getCustomer().hasCardInVaultFlag()) {
            ((TextView) findViewById(R.id.card_name)).setText(getResources().getText(R.string.update_credit_card));
        }

        mAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The vault flag is read at click time, so a card saved since the screen opened
                // makes this an update rather than an add.
                scanCreditCard(getCustomerManager().getCustomer().hasCardInVaultFlag());
            }
        });
        mRemoveCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is hidden again in onRemoved or onError.
                Utils.showProgressDialog(PaymentActivity.this);
                removeCreditCard();
            }
        });

        // With no card in memory, every card layout is hidden until the branch below settles what
        // to show.
        if (mCard == null) {
            mCreditCardLay.setVisibility(View.GONE);
            mNoCardLayout.setVisibility(View.GONE);
            mAddCard.setVisibility(View.GONE);

            Customer customer = getCustomerManager().getCustomer();
            // A guest cannot hold a card on file, so sign-in is started with an explanatory popup
            // message and its result is handled under REQUEST_CODE_PROFILE.
            if (customer.isGuest()) {
                final String msg = Utils.formatWithAppName(this, getString(R.string.msg_setup_credit_card_on_file), false);
                ActivityNav.applyAnimAndStartActivityForResult(this,
                        new Intent(this, SignInActivity.class).putExtra("POPUP_INFO", msg),
                        REQUEST_CODE_PROFILE, ActivityNav.AnimType.SlideFromBottomToTop);
            } else {
                if (customer.hasCardInVaultFlag()) {
                    // The fetch is attempted only while no earlier fetch has failed with a listed
                    // error; after such a failure the user goes straight to scanning.
                    if (!mCardIsRequested) {
                        getMaskedCard(customer);
                    } else {
                        scanCreditCard(getCustomerManager().getCustomer().hasCardInVaultFlag());
                    }
                } else {
                    // No vaulted card: the add-card prompt is shown.
                    hideCreditCard();
                }


            }
        } else {
            // A card restored from saved state is shown directly, with no request.
            mCreditCardLay.setVisibility(View.VISIBLE);
            mNoCardLayout.setVisibility(View.GONE);
            mRootView.setVisibility(View.VISIBLE);
            displayCreditCard();
        }
        Button scanCardBtn = (Button) mRootView.findViewById(R.id.btn_scan_new_card);
        // The scan button is always hidden here. Its listener is this activity, whose onClick
        // starts a scan.
        scanCardBtn.setVisibility(View.GONE);
        scanCardBtn.setOnClickListener(this);
        Customer customer = getCustomerManager().getCustomer();
        // This auto-scans for EXTRA_NEED_ADD_CARD, but not for guests and not when the branch
        // above already started a scan (no card, card vaulted, earlier fetch failed). That keeps
        // the scan from opening twice.
        if (getIntent().hasExtra(EXTRA_NEED_ADD_CARD) && !customer.isGuest()
                && !(mCard == null && customer.hasCardInVaultFlag() && mCardIsRequested)) {
            scanCreditCard(customer.hasCardInVaultFlag());
        }
    }

    /**
     * Picks the processor logo from the customer's "CCPaymentProcessor" setting. An empty setting
     * keeps the layout's image, and an unrecognised name falls back to the first logo.
     */
    private void changePaymentPicture() {
        Customer customer = getCustomerManager().getCustomer();
        if (customer != null) {
            String processor = customer.findSetting("CCPaymentProcessor", "");
            if (!processor.isEmpty()) {
                int img = R.drawable.ic_payment_moneris;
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
     * The controller reports back through this activity as its CreditCardChoosenListener, in
     * onRemoved or onError.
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
        // Saving the card lets the recreated activity skip the fetch, as handled in onCreate.
        outState.putParcelable(KEY_CARD, mCard);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // After sign-in, a customer who is still a guest closes the screen. A vaulted card is
            // fetched; otherwise a scan starts in add mode.
            case REQUEST_CODE_PROFILE: {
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
            }
            case REQUEST_CODE_PROFILE_SHARING:

                // The PayPal SDK returns the authorization as a parcelable extra; a missing intent
                // or extra is ignored.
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
     * Sends the PayPal authorization code along with the current customer's id. On a reply, the
     * in-memory customer's PayPal flag is updated and the progress dialog is hidden.
     */
    private void sendAuthorizationToServer(PayPalAuthorization authorization) {

        if (authorization == null) {
            return;
        }

        String authorizationCode = authorization.getAuthorizationCode();
        Utils.showProgressDialog(this);
        if (getCustomerManager() != null) {

            if(getCustomerManager().getCustomer()!=null) {
                getPaymentManager().registerPayPalAccount(authorizationCode, getCustomerManager().getCustomer().getId(),

                        new ResponseListener<Customer>() {
                            @Override
                            public void onResponseReceive(@NonNull RequestContext requestContext, @NonNull Response<Customer> response) {

                                if (response.hasResult()) {

                                    Customer customer = response.getResult();


                                    if (getCustomerManager() != null && getCustomerManager().getCustomer() != null) {

                                        // Only the PayPal vault flag is copied from the server's
                                        // customer onto the cached customer; no other field is
                                        // replaced.
                                        getCustomerManager().getCustomer().setHasPayPalInVault(customer.hasPayPalInVault());
                                        Utils.hideProgressDialog(PaymentActivity.this);
                                    }

                                } else {
                                    Utils.hideProgressDialog(PaymentActivity.this);
                                }
                            }
                        });
            }
        }


    }


    /**
     * Requires mCard to be non-null. It switches to the has-card layout and fills in the number,
     * expiry, brand and brand image.
     */
    private void displayCreditCard() {
        LinearLayout moneris = mRootView.findViewById(R.id.moneris_lay);
        TextView monerisEplus = mRootView.findViewById(R.id.moneris_e_plus);

        mCreditCardLay.setVisibility(View.VISIBLE);
        mNoCardLayout.setVisibility(View.GONE);
        mRemoveCard.setVisibility(View.VISIBLE);
        mAddCard.setVisibility(View.VISIBLE);

        monerisEplus.setVisibility(View.GONE);
        moneris.setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.card_name)).setText(getResources().getText(R.string.update_credit_card));

        TextView cardViewNumber = (TextView) mRootView.findViewById(R.id.credit_card_number);
        TextView cardView = (TextView) mRootView.findViewById(R.id.credit_card);
        TextView cardExpDate = (TextView) mRootView.findViewById(R.id.credit_card_exp_date);

        cardViewNumber.setText("**** **** " + Utils.getCardMask(mCard));
        // The expiry is formatted only when it is exactly four characters: the first two, a slash,
        // then the last two. Any other length leaves the expiry view unchanged.
        if (mCard.getExpDate() != null && !mCard.getExpDate().isEmpty() && mCard.getExpDate().length() == 4) {
            String expDate = mCard.getExpDate().substring(0, 2) + "/" + mCard.getExpDate().substring(2, mCard.getExpDate().length());
            cardExpDate.setText(expDate);
        }
        cardView.setText(mCard.getCardType());

        // setCompoundDrawables draws nothing unless bounds are set, so the intrinsic size is
        // applied first.
        Drawable cardImage = Utils.getCardImage(getResources(), mCard);
        if (cardImage != null) {
            cardImage.setBounds(0, 0, cardImage.getIntrinsicWidth(), cardImage.getIntrinsicHeight());
            cardView.setCompoundDrawables(null, null, cardImage, null);
        }

        // In chooser mode the whole card layout becomes a row that returns CreditCard when tapped.
        if (mSelectedPaymentType != null) {
            initPaymentType(R.id.credit_card_layout, Restaurant.PaymentType.CreditCard);
        }
    }


    /**
     * Asks the payment manager for the customer's masked cards and shows only the first. An empty
     * array leaves the screen as it was.
     */
    private void getMaskedCard(Customer customer) {


        getPaymentManager().getMaskedCardByCustomerId(customer.getId(), new RequestStateHandler<MaskedCard[]>(this) {

            @Override
            protected void onSuccess(MaskedCard[] result) {
                if (result.length > 0) {
                    mCard = result[0];
                    mRootView.setVisibility(View.VISIBLE);
                    displayCreditCard();

                    // Callers that pass either of these boolean extras get the masked PAN back
                    // right away, and the screen closes instead of staying open.
                    if (getIntent().getBooleanExtra("chackInToMyTable", false)) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("masked_card", mCard.getMaskedPan());
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else if (getIntent().getBooleanExtra("fromOrder", false)) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("masked_card", mCard.getMaskedPan());
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                }
            }

            @Override
            protected void onError(RequestContext requestContext, ResponseError error) {

                // Only ApiError results with one of the three listed codes get special handling;
                // all other errors go to the handler's default.
                if (error instanceof ApiError) {
                    ApiError apiException = (ApiError) error;

                    if ("ERR100".equals(apiException.getCode())
                            || "ERR016".equals(apiException.getCode())
                            || "ERR031".equals(apiException.getCode())) {

                        // The card screen is hidden behind an alert that offers a new scan or OK.
                        // The choice is handled by CreditCardErrAction.
                        mRootView.setVisibility(View.GONE);
                        AlertFragment alert = AlertFragment.newInstance(error.getLocalizedMessage()).setDisplayCloseIcon(true);

                        alert = alert.setPositiveButtonText(R.string.btn_scan_new_card);
                        alert = alert.setNegativeButtonText(R.string.ok);
                        alert.setAction(new CreditCardErrAction()).show(getSupportFragmentManager());

                        // Persisting this flag makes the next showCreditCard start a scan instead
                        // of fetching again.
                        getAppPreferences().setCardIsRequested(true);
                    } else {
                        super.onError(requestContext, error);
                    }

                } else {
                    super.onError(requestContext, error);
                }

            }
        });
    }

    /**
     * Starts the controller's scan in add or update mode; the outcome arrives in
     * CreditCardChosenAction. It also clears the return-result flag that this action checks before
     * closing on an empty result.
     */
    private void scanCreditCard(boolean isForUpdated) {
        CreditCardDataController dataController = createDataController(CreditCardDataController.class);
        dataController.setAction(new CreditCardChosenAction());
        dataController.setIsForUpdate(isForUpdated);
        dataController.scanCreditCard(null);
        setReturnResultBack(false);
    }

    /**
     * Static, so it holds no activity reference; the activity is passed in. Null args mean the
     * scan produced no card, and non-null args cause the saved card to be fetched again.
     */
    public static final class CreditCardChosenAction
            extends BaseFragmentAction<PaymentActivity, CreditCardDataController> {

        @Override
        public void onAction(PaymentActivity activity,
                             Fragment targetFragment, CreditCardDataController fragment, Bundle args) {

            if (args == null) {
                Customer customer = activity.getCustomerManager().getCustomer();
                // The screen closes after an empty scan only if the customer still has no vaulted
                // card and the return-result flag is set.
                if (!customer.hasCardInVaultFlag() && activity.isReturnResultBack()) {
                    activity.finish();
                }
            } else {
                activity.getMaskedCard(activity.getCustomerManager().getCustomer());
            }
        }
    }

    public static final class CreditCardRemoveAction
            extends BaseFragmentAction<PaymentActivity, CreditCardDataController> {

        @Override
        public void onAction(PaymentActivity activity,
                             Fragment targetFragment, CreditCardDataController fragment, Bundle args) {

        }
    }

    /**
     * Registered only on the scan-new-card button in showCreditCard.
     */
    @Override
    public void onClick(View v) {
        scanCreditCard(getCustomerManager().getCustomer().hasCardInVaultFlag());
    }

    @Override
    public String getTrackableName() {
        return "Payment";
    }
//===================================
//
//    CreditCardChoosenListener
//
//===================================

    @Override
    public void onReload() {

    }

    /**
     * After a removal, the vault flag decides between the add-card prompt and redisplaying the
     * card. A missing customer is treated as having no card.
     */
    @Override
    public void onRemoved() {
        Utils.hideProgressDialog(this);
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
     * Switches to the empty state: the add prompt is shown, the remove link and card layout are
     * hidden, and the label reads as "add".
     */
    public void hideCreditCard() {
        ((TextView) findViewById(R.id.card_name)).setText(getResources().getText(R.string.btn_add_new_starbucs_card));
        mNoCardLayout.setVisibility(View.VISIBLE);
        mRemoveCard.setVisibility(View.GONE);
        mCreditCardLay.setVisibility(View.GONE);
        mAddCard.setVisibility(View.VISIBLE);
    }

    /**
     * Failure path for both removal and the controller: the progress dialog is dismissed before
     * the message is shown.
     */
    @Override
    public void onError(String errorMessage) {
        Utils.hideProgressDialog(this);
        AlertFragment.newInstance(errorMessage).show(this);
    }

    public static final class CreditCardErrAction
            extends AlertFragment.ClickAction<PaymentActivity> {

        @Override
        public void onClick(PaymentActivity activity, AlertFragment fragment, int which) {
            // The negative button closes the screen. The positive button starts a new scan.
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    activity.finish();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    // Mirrors scanCreditCard but does not reset the activity's return-result flag.
                    CreditCardDataController dataController = activity.createDataController(CreditCardDataController.class);
                    dataController.setAction(new CreditCardChosenAction());
                    dataController.setIsForUpdate(activity.getCustomerManager().getCustomer().hasCardInVaultFlag());
                    dataController.scanCreditCard(null);
                    break;
            }
        }
    }

    private void setActionBarBg() {
        Drawable background = getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x);
        // SRC_IN keeps the drawable's alpha shape and replaces its colours with the primary
        // colour.
        background.setColorFilter(new PorterDuffColorFilter(getResources().getColor(com.lorlalin.core.R.color.mgn_primary), PorterDuff.Mode.SRC_IN));
        getSupportActionBar().setBackgroundDrawable(background);
    }
}
