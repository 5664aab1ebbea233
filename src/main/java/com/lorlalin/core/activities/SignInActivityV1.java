/*
 * Presents the sign-in screen with email sign-in, account creation, and Facebook or Twitter
 * sign-in, wiring each social row only when the configured sign-in options contain its name.
 * Social sign-in goes through SocialHubManager, and the PendingSignInInfo it returns is kept
 * across recreation. In onActivityResult that handle turns the provider's result into an
 * OpenProviderAuth, which is sent to the server OAuth login, and success finishes with RESULT_OK.
 * Email sign-in and sign-up finish this screen right after starting their activity, and a terms
 * text with clickable links is built from a string resource.
 */
package com.lorlalin.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.util.CommonUtils;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.signup.SignUpActivity;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.OpenProviderAuth;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.managers.SocialHubManager;
import com.lorlalin.core.managers.handlers.OnUserSignin;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

/**
 * The Sign In activity facilitates signing in to accounts with various options,
 * including social networks such as Facebook and Twitter.
 */
public class SignInActivityV1 extends BaseActivity implements View.OnClickListener, EditTextDialogFragment.Callback {

    // Saved Instance Constants
    private static final String KEY_PENDING_SIGN_IN_INFO = "PENDING_SIGN_IN_INFO";

    // Request Codes
    private static final int SIGN_UP = 223;
    /**
     * Request codes for child screens; RESULT_OK under either one closes this screen with
     * RESULT_OK.
     */
    private static final int CHANGE_PASSWORD = 225;

    private boolean mOpenAddCardDialog = false;

    // The stored listener
    private static OnUserSignin mListener;

    // The helper classes
    private SocialHubManager.PendingSignInInfo mPendingSignInInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        // Restore if possible
        if (savedInstanceState != null) {
            // Restores the pending social sign-in handle, which onActivityResult needs once the
            // provider returns.
            mPendingSignInInfo = savedInstanceState.getParcelable(KEY_PENDING_SIGN_IN_INFO);
        }

        if(getIntent().hasExtra("open_add_popup")){
            // Read only when the extra is present; otherwise the field stays false.
            mOpenAddCardDialog = getIntent().getBooleanExtra("open_add_popup",false);
        }

        init();
    }

    public boolean displayTopShadow() {
        return false;
    }

    /**
     * Replaces the base styling without calling it: the action bar is hidden, custom views are
     * enabled and the up arrow is turned off.
     */
    @Override
    public void setActionBarStyle() {
        getSupportActionBar().hide();
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null handle is stored, so a restore with nothing pending reads null.
        if (mPendingSignInInfo != null) {
            outState.putParcelable(KEY_PENDING_SIGN_IN_INFO, mPendingSignInInfo);
        }
    }


    public void init() {

        // Closing sets no result, so the caller receives RESULT_CANCELED.
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        Button signInBtn = (Button) findViewById(R.id.btn_sign_in);
        signInBtn.setOnClickListener(this);

        Button createAccountBtn = (Button) findViewById(R.id.btn_sign_up);
        createAccountBtn.setOnClickListener(this);

        // A social row is wired only when the options contain "facebook" or "twitter"; otherwise
        // the row is set to GONE.
        String[] signInOptions = getAppSettings().getSignInOptions();

        // If the sign in option is facebook in the config, allow this to show
        if (CommonUtils.contains(signInOptions, "facebook")) {
            findTextView(R.id.btn_sign_in_with_fb).setOnClickListener(this);
        } else {
            findViewById(R.id.layout_sign_in_with_fb).setVisibility(View.GONE);
        }

        // If the sign in option is twitter in the config, allow that to show
        if (CommonUtils.contains(signInOptions, "twitter")) {
            findTextView(R.id.btn_sign_in_with_tw).setOnClickListener(this);
        } else {
            findViewById(R.id.layout_sign_in_with_tw).setVisibility(View.GONE);
        }

        // Utils.formatWithAppName first processes the string resource, String.format then inserts
        // the package name, and the result is parsed as HTML; LinkMovementMethod makes its links
        // respond to taps.
        TextView termsTextView = (TextView)findViewById(R.id.sign_in_terms);
        termsTextView.setText(Html.fromHtml(String.format(Utils.formatWithAppName(this,
                getString(R.string.hint_sign_in_terms)),getApplicationContext().getPackageName())));
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        Utils.stripUnderlines(termsTextView);

    }


    @Override
    public void onClick(View view) {
        // Email sign-in starts without a result and this screen finishes at once; sign-up starts
        // for result, but this screen also finishes right away.
        int id = view.getId();
        if (id == R.id.btn_sign_in) {
            Intent intent = new Intent(this, SigninActivityFirstScreen.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.btn_sign_in_with_fb) {
            // Both social buttons keep the handle returned by startSignInForResult, since
            // onActivityResult hands the provider's result to that handle.
            mPendingSignInInfo = getSocialHubManager().startSignInForResult(SocialHubManager.SocialType.Facebook, this);
        } else if (id == R.id.btn_sign_in_with_tw) {
            mPendingSignInInfo = getSocialHubManager().startSignInForResult(SocialHubManager.SocialType.Twitter, this);
        } else if (id == R.id.btn_sign_up) {
            Intent signUp = new Intent(this, SignUpActivity.class);
            ActivityNav.applyAnimAndStartActivityForResult(this, signUp, SIGN_UP,
                                                                ActivityNav.AnimType.SlideFromRightToLeft);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // While a social sign-in is pending, every result is offered to the handle; a response
        // with a result starts the server OAuth login, otherwise its error message appears in an
        // alert.
        if (mPendingSignInInfo != null) {
            mPendingSignInInfo.processResponseData(requestCode, resultCode, data,
                new ResponseListener<OpenProviderAuth>() {
                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<OpenProviderAuth> response) {
                        if (response.hasResult()) {
                            getCustomerManager().loginOAuth(response.getResult(),
                                new RequestStateHandler<Customer>(SignInActivityV1.this) {
                                    @Override
                                    protected void onSuccess(Customer result) {
                                        setResult(RESULT_OK);
                                        finish();
                                    }

                                    @Override
                                    protected void onError(RequestContext rCtx, ResponseError error) {
                                        // Clears the session of the provider that was used, taken
                                        // from the pending handle, before the base handler deals
                                        // with the error.
                                        getSocialHubManager().clearSocialSession(mPendingSignInInfo.getSocialType());
                                        super.onError(rCtx, error);
                                    }
                                });
                        } else {
                            AlertFragment.newInstance(response.getError().getMessage()).show(SignInActivityV1.this);
                        }
                    }
                });
        }

        // RESULT_OK from sign-up or password change counts as a completed sign-in and is passed on
        // to the caller.
        if (requestCode == SIGN_UP || requestCode == CHANGE_PASSWORD) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }



    @Override
    public void onPositiveChosen(EditTextDialogFragment fragment) {
        // Only the dialog tagged EMAIL triggers a reset, and a null or empty entry is ignored.
        if("EMAIL".equals(fragment.getTag())) {
            String email = fragment.getText();

            if(validateEmail(email)) {
                resetPassword(email);
            }
        }
    }

    @Override
    public void onCancel(EditTextDialogFragment fragment) {

    }

    private boolean validateEmail(String email) {
        // Rejects only null or empty input; the address format is not checked.
        return email != null && !email.equalsIgnoreCase("");
    }

    private void resetPassword(String email) {
        final Customer customer = new Customer();
        customer.setEmail(email);

        // On success a toast confirms the email, and ChangePasswordActivity starts for result with
        // the address under CUSTOMER_EMAIL.
        getCustomerManager().resetPassword(customer, new RequestStateHandler<Customer>(this) {

            @Override
            protected void onSuccess(Customer result) {
                showToast(getString(R.string.msg_password_sent_to_email));

                Intent intent = new Intent(SignInActivityV1.this, ChangePasswordActivity.class);
                intent.putExtra("CUSTOMER_EMAIL", customer.getEmail());
                startActivityForResult(intent, CHANGE_PASSWORD);
            }
        });

    }

    /**
     * Handles option selected on the menu at the top
     *
     * @param item The item to check for interaction
     * @return true if the item was handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the screen; other items go to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTrackableName() {
        return "SignIn";
    }
}
