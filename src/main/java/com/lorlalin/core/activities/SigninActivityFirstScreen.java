/*
 * Runs the email/password sign-in screen and starts social sign-in, sign-up and password reset
 * from it. A successful email login sets RESULT_OK, calls checkResetPasswordRequiredFlag, may
 * notify the static sign-in listener, then requests the customer's cards; the screen closes when
 * that card request reports a change or an error. Social sign-in, sign-up and change-password
 * flows come back through onActivityResult, which finishes with RESULT_OK on success.
 * mPendingSignInInfo is the one piece of state that must survive recreation, so it is saved and
 * restored with the instance state.
 */
package com.lorlalin.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.signup.SignUpActivity;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.OpenProviderAuth;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.managers.SocialHubManager;
import com.lorlalin.core.managers.handlers.OnUserSignin;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

import java.util.List;

public class SigninActivityFirstScreen extends BaseActivity
        implements View.OnClickListener, EditTextDialogFragment.Callback {

    /**
     * Request codes for the sign-up and change-password screens; onActivityResult finishes this
     * screen with RESULT_OK when either comes back with RESULT_OK.
     */
    private static final int SIGN_UP = 223;
    private static final int CHANGE_PASSWORD = 225;
    private static final String KEY_PENDING_SIGN_IN_INFO = "PENDING_SIGN_IN_INFO";
    /**
     * Static, so one listener is shared by every instance and must be set through
     * setUserSigninListener before login. It is called only when the launching intent carried
     * open_add_popup as true.
     */
    private static OnUserSignin mListener;
    private EditText mEmail;
    private EditText mPassword;
    /**
     * Handle for an in-progress Facebook or Twitter sign-in. It is kept in the saved state so a
     * result that arrives after the activity was recreated can still be processed.
     */
    private SocialHubManager.PendingSignInInfo mPendingSignInInfo;
    private boolean mOpenAddCardDialog = false;
    private RelativeLayout mBackButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this and the fullscreen
        // flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_first_screen);

        if (savedInstanceState != null) {
            mPendingSignInInfo = savedInstanceState.getParcelable(KEY_PENDING_SIGN_IN_INFO);
        }
        // Without the extra the flag stays false, and login success will not notify mListener.
        if (getIntent().hasExtra("open_add_popup")) {
            mOpenAddCardDialog = getIntent().getBooleanExtra("open_add_popup", false);
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPendingSignInInfo != null) {
            outState.putParcelable(KEY_PENDING_SIGN_IN_INFO, mPendingSignInInfo);
        }
    }

    @Override
    public String getTrackableName() {
        return "SignIn";
    }


    /**
     * Binds only the sign-in, back and forgot-password views here, and pre-fills the email field
     * from an "email" extra when one is present.
     */
    public void init() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        Button signInBtn = (Button) findViewById(R.id.btn_sign_in);

        signInBtn.setOnClickListener(this);


        mBackButton = (RelativeLayout) findViewById(R.id.back_btn);
        mBackButton.setOnClickListener(this);


        TextView forgotPasswordTextView = findTextView(R.id.forgot_password_text);
        forgotPasswordTextView.setOnClickListener(this);

        mEmail = findEditText(R.id.sign_in_email_text);
        if (getIntent().hasExtra("email")) {
            String email = getIntent().getStringExtra("email");
            mEmail.setText(email);
        }
        mPassword = findEditText(R.id.sign_in_password_text);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_sign_in) {
            login();
        } else if (id == R.id.btn_sign_in_with_fb) {
            // Facebook button selected
            mPendingSignInInfo = getSocialHubManager()
                    .startSignInForResult(SocialHubManager.SocialType.Facebook, this);
        } else if (id == R.id.btn_sign_in_with_tw) {
            // Twitter button selected
            mPendingSignInInfo = getSocialHubManager()
                    .startSignInForResult(SocialHubManager.SocialType.Twitter, this);
        } else if (id == R.id.btn_sign_up) {
            // The sign-up screen is pre-filled with whatever email and password are typed; a
            // RESULT_OK from it closes this screen too.
            Intent signUp = new Intent(this, SignUpActivity.class);
            signUp.putExtra("CUSTOMER_EMAIL", mEmail.getText().toString());
            signUp.putExtra("CUSTOMER_PASS", mPassword.getText().toString());
            ActivityNav.applyAnimAndStartActivityForResult(this, signUp, SIGN_UP, ActivityNav.AnimType.SlideFromRightToLeft);
        } else if (id == R.id.forgot_password_text) {
            // Forces the soft keyboard visible so the reset dialog's email field can be typed into
            // at once.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            showForgotPasswordDialog();
        } else if (id == R.id.back_btn) {
            finish();
        }
    }


    private void login() {

        if (isValidValues()) {
            final String pass = mPassword.getText().toString();
            String email = mEmail.getText().toString();
            final Customer customer = new Customer();
            customer.setEmail(email);

            // With an external account provider the password is sent as the MD5 string from Utils,
            // otherwise as typed.
            if (getTacitApp().getSettings().isExternalAccountProvider()) {
                customer.setPassword(Utils.getMD5EncryptedString(pass));
            } else {
                customer.setPassword(pass);
            }

            getCustomerManager().loginCustomer(customer, new RequestStateHandler<Customer>(this) {

                @Override
                protected void onSuccess(Customer result) {
                    // Order on success: hide the keyboard, mark RESULT_OK, check the
                    // reset-password flag with the plain password, notify the listener, then load
                    // cards, whose callback closes the screen.
                    closeKeyboard();
                    setResult(RESULT_OK);
                    checkResetPasswordRequiredFlag(pass);
                    if (mListener != null && mOpenAddCardDialog) {
                        mListener.onUserSignin();
                    }
                    requestCustomerCards();
                }

            });
        } else {
            // When validation fails, a typed password means the email was the problem, so the
            // missing-email message is shown; an empty password gets the password message.
            if (mPassword != null && !mPassword.getText().toString().isEmpty()) {
                showAlert("",
                        getString(R.string.msg_missinng_email), false);
            } else {
                showAlert("", getString(R.string.password_is_wrong), false);
            }

        }
    }

    /*
    *  request user's cards from server
    * */
    private void requestCustomerCards() {
        // Only onUserCardsChanged and onError act, and both just close the screen, so the screen
        // closes after the card load whether it succeeds or fails.
        getCustomerManager().getCustomerCardsWithBalance(new OnUserCardsChangedListener() {
            @Override
            public void onUserCardUpdated(CustomerCard card, PaymentCardBalance cardBalance) {

            }

            @Override
            public void onUserCardsAdded(Customer customer, CustomerCard addedCard) {

            }

            @Override
            public void onUserCardRemoved(CustomerCard card, PaymentCardBalance cardBalance, List<CustomerCard> deleleted) {

            }

            @Override
            public void onUserCardsChanged(Customer customer) {
                SigninActivityFirstScreen.this.finish();
            }

            @Override
            public void onUserBalanceChanged(PaymentCardBalance balance) {

            }

            @Override
            public void onError(ResponseError error) {
                SigninActivityFirstScreen.this.finish();
            }
        }, getCustomerManager().getCustomer());
    }

    /**
     * setup User Sign listener
     *
     * @param listener listener notified after sign in
     */
    public static void setUserSigninListener(OnUserSignin listener) {
        mListener = listener;
    }

    /**
     * validation for wrong values
     *
     * @return true if email and password are filled in and the email is valid
     */
    private boolean isValidValues() {
        if (!Utils.checkEmailIsValid(mEmail.getText()
                .toString())
                || mEmail.getText().toString().equalsIgnoreCase("")) {

            return false;
        }
        if (mPassword == null
                || mPassword.getText().toString().equalsIgnoreCase("")) {
            return false;
        }


        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is offered to a pending social sign-in, whatever the request code,
        // before the sign-up and change-password check below.
        if (mPendingSignInInfo != null) {
            mPendingSignInInfo.processResponseData(requestCode, resultCode, data, new ResponseListener<OpenProviderAuth>() {
                @Override
                public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<OpenProviderAuth> response) {
                    if (response.hasResult()) {
                        // Exchanges the provider's auth result for an app login. On failure, the
                        // social session of the same type is cleared before the default error
                        // handling runs.
                        getCustomerManager().loginOAuth(response.getResult(), new RequestStateHandler<Customer>(SigninActivityFirstScreen.this) {
                            @Override
                            protected void onSuccess(Customer result) {
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            protected void onError(RequestContext rCtx, ResponseError error) {
                                getSocialHubManager().clearSocialSession(mPendingSignInInfo.getSocialType());
                                super.onError(rCtx, error);
                            }
                        });
                    } else {
                        // The provider gave no result, so its error message is shown in an alert
                        // and the screen stays open.
                        AlertFragment.newInstance(response.getError().getMessage()).show(SigninActivityFirstScreen.this);
                    }
                }
            });
        }

        if ((requestCode == SIGN_UP || requestCode == CHANGE_PASSWORD) && (RESULT_OK == resultCode)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void showForgotPasswordDialog() {
        // The reset dialog is pre-filled with the current email, and its tag "EMAIL" is what
        // onPositiveChosen checks before acting.
        EditTextDialogFragment fragment =
                EditTextDialogFragment.newInstance(getString(R.string.label_password_reset),
                        mEmail.getText().toString(), getString(R.string.label_email),
                        getString(R.string.sign_in_dialog_positiv_btn),
                        getString(R.string.sign_in_dialog_negativ_btn), false)
                        .setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        fragment.setPositiveButtonBackground(R.drawable.alert_positive_button);
        fragment.setNegativeButtonBackground(R.drawable.alert_negative_button);
        fragment.show(getSupportFragmentManager(), "EMAIL");
    }

    @Override
    public void onPositiveChosen(EditTextDialogFragment fragment) {
        if ("EMAIL".equals(fragment.getTag())) {
            String email = fragment.getText();
            if (validateEmail(email)) {
                resetPassword(email);
            }
        }
    }

    @Override
    public void onCancel(EditTextDialogFragment fragment) {

    }

    /**
     * Checks only that the value is non-null and non-empty; unlike isValidValues, the email format
     * is not checked here.
     */
    private boolean validateEmail(String email) {
        return email != null && !email.equalsIgnoreCase("");
    }

    private void resetPassword(final String email) {
        final Customer customer = new Customer();
        customer.setEmail(email);
        getCustomerManager().resetPassword(customer, new RequestStateHandler<Customer>(this) {
            @Override
            protected void onSuccess(Customer result) {
                // After the reset mail is sent, the user is taken to ChangePasswordActivity under
                // CHANGE_PASSWORD, so a successful change also closes this screen.
                showToast(getString(R.string.msg_password_sent_to_email));

                Intent intent = new Intent(SigninActivityFirstScreen.this, ChangePasswordActivity.class);
                intent.putExtra("CUSTOMER_EMAIL", customer.getEmail());
                startActivityForResult(intent, CHANGE_PASSWORD);
            }
        });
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

    private void closeKeyboard() {
        // close keyboard
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);

    }


}
