/*
 * Presents the sign-in screen and routes the user to email sign-in, account creation, Facebook
 * sign-in or Twitter sign-in, closing the screen once one of these reports success. init wires the
 * buttons and shows or hides the skip, close and social controls according to app settings, and
 * onClick dispatches by view id. The Facebook path runs through the SDK login, then a Graph "me"
 * request for id, name and email, then a server OAuth login built from values held in activity
 * fields (mFirstName, mLastName, mAccessToken). Child screens started for result report back
 * through onActivityResult, which also hands every result to the Facebook callback manager once it
 * exists.
 */
package com.lorlalin.core.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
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

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Sign In activity facilitates signing in to accounts with various options,
 * including social networks such as Facebook and Twitter.
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener, EditTextDialogFragment.Callback {

    // Saved Instance Constants
    private static final String KEY_PENDING_SIGN_IN_INFO = "PENDING_SIGN_IN_INFO";

    // Request Codes
    private static final int SIGN_UP = 223;
    /**
     * Request codes for child screens; onActivityResult treats RESULT_OK under SIGN_UP,
     * CHANGE_PASSWORD or SIGN_IN as a finished sign-in, and SIGN_IN is public so other classes can
     * use the same code.
     */
    private static final int CHANGE_PASSWORD = 225;
    public static final int SIGN_IN = 233;

    public final static int SIGNIN_REQUEST_CODE = 234;

    private boolean mOpenAddCardDialog = false;

    // The stored listener
    private static OnUserSignin mListener;

    // The helper classes
    private SocialHubManager.PendingSignInInfo mPendingSignInInfo;

    // API auth using facebook

    private CallbackManager fbCallbackManager;
    /**
     * Permissions asked of Facebook; assigned in initFacebook, so it is null until the first
     * Facebook sign-in attempt.
     */
    private List<String> fbPermissionNeeds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // The action bar is hidden here as well as in setActionBarStyle.
        getSupportActionBar().hide();

        // Restore if possible
        if (savedInstanceState != null) {
            // Restores the pending social sign-in handle stored by onSaveInstanceState, so
            // recreating the activity keeps it.
            mPendingSignInInfo = savedInstanceState.getParcelable(KEY_PENDING_SIGN_IN_INFO);
        }

        if(getIntent().hasExtra("open_add_popup")){
            // Read only when the extra is present; otherwise the field keeps its false default.
            mOpenAddCardDialog = getIntent().getBooleanExtra("open_add_popup",false);
        }

        // LAYOUT_FULLSCREEN lets the content draw behind the status bar, and LAYOUT_STABLE keeps
        // the insets fixed while system bars change.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);


        init();
    }

    /**
     * Reports that this screen wants no top shadow.
     */
    public boolean displayTopShadow() {
        return false;
    }

    @Override
    public void setActionBarStyle() {
        super.setActionBarStyle();
        getSupportActionBar().hide();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null handle is stored, so onCreate reads null back when nothing was pending.
        if (mPendingSignInInfo != null) {
            outState.putParcelable(KEY_PENDING_SIGN_IN_INFO, mPendingSignInInfo);
        }
    }


    public void init() {

        // Finishing here sets no result, so the caller receives RESULT_CANCELED.
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        Button signInBtn = (Button) findViewById(R.id.btn_sign_in);
        signInBtn.setOnClickListener(this);

        TextView signInLater = (TextView) findViewById(R.id.signup_later);
        signInLater.setOnClickListener(this);

        Button createAccountBtn = (Button) findViewById(R.id.btn_sign_up);
        createAccountBtn.setOnClickListener(this);

        getAppSettings().getSignInOptions();

        // On API 21 and later, each button's existing background becomes the content of a
        // RippleDrawable, which keeps its look and adds a white or gray touch ripple; older
        // versions keep the plain background.
        Drawable drawableSignIn = signInBtn.getBackground();
        Drawable drawableSignUp = createAccountBtn.getBackground();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RippleDrawable signInRippleDrawable = new RippleDrawable(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)),
                    drawableSignIn,
                    null);

            RippleDrawable signUpRippleDrawable = new RippleDrawable(ColorStateList.valueOf(ContextCompat.getColor(this,R.color.gray)),
                    drawableSignUp,
                    null);

            signInBtn.setBackground(signInRippleDrawable);
            createAccountBtn.setBackground(signUpRippleDrawable);
        }

        // An optional caller-supplied message replaces the header text.
        if(getIntent().hasExtra("POPUP_INFO")){
            String headerMsg = getIntent().getStringExtra("POPUP_INFO");
            TextView headerText = (TextView)findViewById(R.id.sign_in_header_text);
            headerText.setText(headerMsg);
        }


        // When sign-up is required, both ways of leaving without an account, the later link and
        // the close button, are removed.
        if(getTacitApp().getSettings().getSignUpRequired()){
            signInLater.setVisibility(View.GONE);
            findViewById(R.id.btn_close).setVisibility(View.GONE);
        }

        // Each social row is shown and given a click listener only when enabled in settings; a
        // disabled row is set to GONE so it takes no space.
        if (getTacitApp().getSettings().isFacebookEnabled()){
            findViewById(R.id.layout_sign_in_with_fb).setVisibility(View.VISIBLE);
            findTextView(R.id.btn_sign_in_with_fb).setOnClickListener(this);
        } else {
            findViewById(R.id.layout_sign_in_with_fb).setVisibility(View.GONE);
        }

        if (getTacitApp().getSettings().isTwitterEnabled()){
            findViewById(R.id.layout_sign_in_with_tw).setVisibility(View.VISIBLE);
            findTextView(R.id.btn_sign_in_with_tw).setOnClickListener(this);
        } else {
            findViewById(R.id.layout_sign_in_with_tw).setVisibility(View.GONE);
        }

    }


    @Override
    public void onClick(View view) {
        // Email sign-in and sign-up start for result so that their RESULT_OK can close this screen
        // in onActivityResult; the later link just finishes.
        int id = view.getId();
        if (id == R.id.btn_sign_in) {
            Intent intent = new Intent(this, SigninActivityFirstScreen.class);
            ActivityNav.applyAnimAndStartActivityForResult(this, intent,SIGN_IN,
                    ActivityNav.AnimType.SlideFromRightToLeft);
        } else if (id == R.id.btn_sign_in_with_fb) {
            facebookSignIn();
        } else if (id == R.id.btn_sign_in_with_tw) {
            // The handle returned for Twitter is kept in mPendingSignInInfo and saved across
            // recreation.
            mPendingSignInInfo = getSocialHubManager().startSignInForResult(SocialHubManager.SocialType.Twitter, this);
        } else if (id == R.id.btn_sign_up) {
            Intent signUp = new Intent(this, SignUpActivity.class);
            ActivityNav.applyAnimAndStartActivityForResult(this, signUp, SIGN_UP,
                                                                ActivityNav.AnimType.SlideFromRightToLeft);
        } else if (id == R.id.signup_later) {
            finish();
        }
    }

    /**
     * initFacebook runs before every login, so fbPermissionNeeds and fbCallbackManager are set
     * before LoginManager uses them and before onActivityResult forwards results.
     */
    private void facebookSignIn() {
        initFacebook();
        LoginManager.getInstance().logInWithReadPermissions(this,fbPermissionNeeds);
    }


    // facebook profile

    String mFirstName = "";
    /**
     * Filled from the Facebook profile by getFBProfileData; syncWithFB requires both names to be
     * non-empty, so the empty defaults block the OAuth login.
     */
    String mLastName = "";
    /**
     * Token from the last successful Facebook login, used for the Graph request and sent to the
     * server as the OAuth access token.
     */
    AccessToken mAccessToken = null;

    /**
     * Copies the profile's names into the activity fields; the profile id is only logged, because
     * syncWithFB takes the id from the Graph response.
     */
    private void getFBProfileData(Profile profile) {
        String facebookId = profile.getId();
        mFirstName = profile.getFirstName();
        mLastName = profile.getLastName();

        Log.e("facebook id ",facebookId);
    }

    /**
     * initilize facebook communication
     */
    private void initFacebook() {
        // The SDK is initialized on each call; the callback below receives login outcomes once
        // fbCallbackManager is fed from onActivityResult.
        FacebookSdk.sdkInitialize(getApplicationContext());

        FacebookCallback<LoginResult> fbCallback = new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                mAccessToken = loginResult.getAccessToken();
                // With no current profile, login is started again instead of going on without
                // names.
                Profile profile = Profile.getCurrentProfile();
                if (profile != null) {
                    getFBProfileData(profile);

                    GraphRequest graphRequest = GraphRequest.newMeRequest(mAccessToken,jsonObjectCallback());
                    Bundle parameters = new Bundle();
                    // The Graph request asks only for id, name and email, and its response reaches
                    // syncWithFB through jsonObjectCallback.
                    parameters.putString("fields", "id,name,email");
                    graphRequest.setParameters(parameters);
                    graphRequest.executeAsync();

                } else {
                    facebookSignIn();
                }
            }

            @Override
            public void onCancel() {
                Log.e("cancel","cancel");
            }

            @Override
            public void onError(FacebookException error) {
                // An error with no message is dropped silently; any other error is shown in an
                // alert.
                if (error != null && error.getLocalizedMessage() != null) {
                    AlertFragment.newInstance(error.getLocalizedMessage()).show(SignInActivity.this);
                }
            }
        };

        // Each call creates a new manager and registers the callback with it, replacing the one
        // used by earlier attempts.
        fbCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(fbCallbackManager, fbCallback);

        fbPermissionNeeds = Arrays.asList("email", "public_profile");

    }

    /**
     * Hands the Graph response object to syncWithFB; a null object throws a NullPointerException
     * there, which its catch block handles.
     */
    private GraphRequest.GraphJSONObjectCallback jsonObjectCallback() {

        return new GraphRequest.GraphJSONObjectCallback() {

            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                syncWithFB(object);
            }
        };
    }

    /**
     * OAuth request last built by syncWithFB; replaced on each Facebook sync.
     */
    OpenProviderAuth customerOAuth;

    /**
     * Builds the server OAuth request from the stored names and token plus the Graph id and email.
     * Example: a response with an id but no email throws JSONException at the email read after id
     * is set, so the catch branch sends the same request without an email.
     */
    private void syncWithFB(JSONObject object) {
        String emailFromFB = "";
        String id = "";

        try {
            // The id is read first so that a profile without an email can still sign in below
            id = object.getString("id");
            emailFromFB = object.getString("email");

            // Login is sent only when first name, last name and id are all non-empty; otherwise
            // nothing happens and the screen stays open with no message.
            if (mFirstName != null && mLastName != null
                    && !mFirstName.isEmpty() && !mLastName.isEmpty()
                    && id != null && !id.isEmpty()) {
                customerOAuth = new OpenProviderAuth();
                customerOAuth.setFirstName(mFirstName);
                customerOAuth.setLastName(mLastName);
                customerOAuth.setEmail(emailFromFB);
                customerOAuth.setProvider("Facebook");
                customerOAuth.setAccessToken(mAccessToken.getToken());
                customerOAuth.setUserId(id);
                getCustomerManager().loginOAuth(customerOAuth,
                        new RequestStateHandler<Customer>(this) {

                            @Override
                            protected void onSuccess(Customer result) {
                                // After login, a customer with no phone is also sent to
                                // ProfileActivity with the phone flag; this screen finishes with
                                // RESULT_OK either way.
                                if (result != null) {
                                    String phone = result.getPhone();
                                    if (phone == null || phone.isEmpty()) {
                                        Intent intent = new Intent(SignInActivity.this, ProfileActivity.class);
                                        intent.putExtra("phone", true);
                                        ActivityNav.applyAnimAndStartActivity(SignInActivity.this,intent,
                                                ActivityNav.AnimType.SlideFromBottomToTop);
                                    }
                                }

                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            protected void onError(RequestContext rCtx, ResponseError error) {
                                // Clears the Facebook social session before handing the error to
                                // the base handler.
                                getSocialHubManager().clearSocialSession(SocialHubManager.SocialType.Facebook);
                                super.onError(rCtx, error);
                            }
                        });

            }
        } catch (JSONException | NullPointerException e) {
            // Reached when the object is null or lacks an id or email; if the id read itself
            // failed, id is still empty and no login is sent.
            emailFromFB = "";
            if (mFirstName != null && mLastName != null
                    && !mFirstName.isEmpty() && !mLastName.isEmpty()
                    && id != null && !id.isEmpty()) {
                customerOAuth = new OpenProviderAuth();
                customerOAuth.setFirstName(mFirstName);
                customerOAuth.setLastName(mLastName);
                customerOAuth.setProvider("Facebook");
                customerOAuth.setAccessToken(mAccessToken.getToken());
                customerOAuth.setUserId(id);
                getCustomerManager().loginOAuth(customerOAuth,
                        new RequestStateHandler<Customer>(this) {

                            @Override
                            protected void onSuccess(Customer result) {
                                // This branch skips the phone check and simply finishes with
                                // RESULT_OK.
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            protected void onError(RequestContext rCtx, ResponseError error) {
                                getSocialHubManager().clearSocialSession(SocialHubManager.SocialType.Facebook);
                                super.onError(rCtx, error);
                            }
                        });

            }

            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the Facebook callback manager first so the login callback can fire;
        // it is null until a Facebook sign-in has started.
        if (fbCallbackManager != null) {
            fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // RESULT_OK from sign-up, email sign-in or password change means the user is signed in, so
        // this screen passes RESULT_OK on to its caller.
        if (requestCode == SIGN_UP || requestCode == CHANGE_PASSWORD || requestCode == SIGN_IN) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }



    @Override
    public void onPositiveChosen(EditTextDialogFragment fragment) {
        // Only the dialog tagged EMAIL triggers a reset; a null or empty entry is ignored without
        // feedback.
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

    /**
     * Rejects only null or empty input; the format is not checked, so a string of spaces passes.
     */
    private boolean validateEmail(String email) {
        return email != null && !email.equalsIgnoreCase("");
    }

    private void resetPassword(String email) {
        final Customer customer = new Customer();
        customer.setEmail(email);

        // On success the user is told a password was sent, and ChangePasswordActivity opens with
        // the email; its RESULT_OK then closes this screen through CHANGE_PASSWORD.
        getCustomerManager().resetPassword(customer, new RequestStateHandler<Customer>(this) {

            @Override
            protected void onSuccess(Customer result) {
                showToast(getString(R.string.msg_password_sent_to_email));

                Intent intent = new Intent(SignInActivity.this, ChangePasswordActivity.class);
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
        // Both sign-in activities report this same trackable name.
        return "SignIn";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and does nothing, so the screen closes only through the close
        // button, the later link, the home item or a completed sign-in.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
