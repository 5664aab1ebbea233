/*
 * Runs a short-lived Facebook sign-in or link share chosen by the "SOCIAL_ACTION" int extra, then
 * finishes with a result for the caller. onCreate sets up the SDK and a CallbackManager and starts
 * the flow. The Facebook screens answer through onActivityResult, which hands their results to
 * that CallbackManager so the registered callbacks fire. Sign-in fetches the user's profile from
 * the Graph API and returns it as an OpenProviderAuth under "OPEN_PROVIDER_AUTH". Failures go
 * through handleErrorMsg, which logs the error and returns RESULT_FAILED with an "ERROR" text.
 */
package com.lorlalin.core.social.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.OpenProviderAuth;
import com.lorlalin.core.managers.SocialHubManager;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookRequestActivity extends BaseActivity {

    @Override
    public String getTrackableName() {
        return null;
    }

    private static final String[] SIGN_IN_PERMISSIONS = new String[]{"email", "public_profile"};
    private static final String[] POST_PERMISSIONS = new String[]{"email", "public_profile",
            "publish_actions"};

    /**
     * Shared by the login and share callbacks; it receives results only through onActivityResult.
     */
    private CallbackManager callbackManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets cancelled as the default result, so any path that finishes without setting its own
        // result reports a cancel.
        setResult(RESULT_CANCELED);
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // Starts a flow only on a fresh launch; after recreation the flow is already running and
        // its result still arrives through onActivityResult. A missing "SOCIAL_ACTION" reads as 0
        // and, unless 0 is one of the case values, falls to the default branch.
        if (!isFinishing() && savedInstanceState == null) {
            Intent intent = getIntent();
            int socialAction = intent.getIntExtra("SOCIAL_ACTION",0);

            switch(socialAction){
                case SocialHubManager.SOCIAL_ACTION_SIGN_IN:
                    signin();
                    break;

                case SocialHubManager.SOCIAL_ACTION_POST:
                    ShareDialog shareDialog = new ShareDialog(this);

                    // Registered before show, so the dialog's result has a callback to reach.
                    shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            finish();
                        }

                        @Override
                        public void onCancel() {
                            setResult(RESULT_CANCELED);
                            finish();
                        }

                        @Override
                        public void onError(FacebookException e) {

                            // A null or empty message does not go to handleErrorMsg, so the
                            // activity finishes with the cancelled result from onCreate.
                            if (e.getLocalizedMessage() != null && !e.getLocalizedMessage().isEmpty()) {
                                handleErrorMsg(e.getLocalizedMessage());
                            }else{
                                finish();
                            }
                        }
                    });

                    // When the share dialog cannot be shown, the activity finishes with the
                    // default cancelled result.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        String postText = intent.getStringExtra("POST_TEXT");

                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setContentTitle(getString(R.string.app_name))
                                .setContentDescription(
                                        postText)
                                .setContentUrl(Uri.parse("http://developers.facebook.com/android"))
                                .build();

                        shareDialog.show(linkContent);
                    } else {
                        finish();
                    }

                    break;

                default:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;

            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the login and share callbacks never run and the activity stays
        // open.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts the Facebook login, then on success sends a GET to "/me" for email, first_name and
     * last_name using the current access token. The JSON reply fills an OpenProviderAuth with the
     * provider "Facebook", the login's token string and the user's id. A reply without an "email"
     * key gives an empty email.
     */
    public void signin() {
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("read_stream", "email"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                Log.e("on success ",loginResult.toString());
                Bundle bundle = new Bundle();
                bundle.putString("fields", "email,first_name,last_name");


                new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/me",
                        bundle,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                Log.e("on success ","sss");

                                // A failed request yields a response without a JSON body
                                if(response == null || response.getJSONObject() == null){
                                    // A null response or a response with no JSON body ends the
                                    // flow with RESULT_FAILED and no extras.
                                    setResult(RESULT_FAILED);
                                    FacebookRequestActivity.this.finish();
                                    return;
                                }
                                try {
                                    Log.e("getRawResponse",""+ response.getRawResponse());

                                    JSONObject responseJson = response.getJSONObject();


                                    // getString throws JSONException when first_name, last_name or
                                    // id is missing; then the trace is printed, finish is not
                                    // called, and the result is still the cancelled one from
                                    // onCreate.
                                    String firstname = responseJson.getString("first_name");
                                    String lastname = responseJson.getString("last_name");
                                    String email = "";
                                    if (responseJson.has("email")) {
                                        email = responseJson.getString("email");
                                    }

                                    String userID = responseJson.getString("id");

                                    OpenProviderAuth customerOAuth = new OpenProviderAuth();
                                    customerOAuth.setFirstName(firstname);
                                    customerOAuth.setLastName(lastname);
                                    customerOAuth.setEmail(email);
                                    customerOAuth.setProvider("Facebook");
                                    customerOAuth.setAccessToken(loginResult.getAccessToken().getToken());
                                    customerOAuth.setUserId(userID);
                                    setResult(RESULT_OK, new Intent().putExtra("OPEN_PROVIDER_AUTH", customerOAuth));
                                    FacebookRequestActivity.this.finish();
                                }catch (
                                        JSONException e)

                                {
                                    e.printStackTrace();
                                }
                            }

                        }

                ).

                        executeAsync();

            }

            @Override
            public void onCancel() {
                FacebookRequestActivity.this.setResult(RESULT_CANCELED);
                FacebookRequestActivity.this.finish();
            }

            @Override
            public void onError(FacebookException exception) {
                // A null error message skips handleErrorMsg and ends with RESULT_FAILED and no
                // "ERROR" extra.
                if (exception.getLocalizedMessage() != null) {
                    handleErrorMsg(exception.getLocalizedMessage());
                } else {
                    setResult(RESULT_FAILED);
                    finish();
                }
            }
        });
    }

    /**
     * Posts the full error to the log manager under "FB login", then returns RESULT_FAILED with a
     * user-facing text in "ERROR". For fbError "Timeout" the text is the "cannot sign up with"
     * string, a space, the Facebook label, then ". Timeout"; a null fbError leaves off the suffix.
     */
    private void handleErrorMsg(String fbError){
        String logMsg = getString(R.string.msg_cannot_sign_up_with) + " " + getString(R.string.label_fb) + ". Error: " + fbError;
        getLogManager().postLog("FB login", logMsg);

            String errMsg = getString(R.string.msg_cannot_sign_up_with) + " " + getString(R.string.label_fb) + (fbError != null ? ". " + fbError : "");

                setResult(RESULT_FAILED,new Intent().putExtra("ERROR",errMsg));
                finish();

}
}
