/*
 * Runs a Twitter sign-in or status post chosen by the SOCIAL_ACTION intent extra and returns the
 * outcome to the caller as an activity result. Sign-in first builds an OpenProviderAuth from the
 * existing session on a background task; if that yields null or fails, interactive authorization
 * starts and its listener repeats the lookup. Posting first loads the stored access token; with a
 * token it shows a PostDialogFragment carrying that token, and the dialog's post click sends the
 * status. The shared mTwitter field must be set in onCreate before any of these tasks or the
 * listener run, because all of them use it.
 */
package com.lorlalin.core.social.twitter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.requests.task.TaskRequest;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.OpenProviderAuth;
import com.lorlalin.core.fragments.dialogs.PostDialogFragment;
import com.lorlalin.core.managers.SocialHubManager;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

import net.londatiga.android.TwitterApp;
import net.londatiga.android.TwitterSession;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;

@SuppressWarnings("ALL")
public class TwitterRequestActivity extends BaseActivity implements PostDialogFragment.OnPostClickListener {

    /**
     * Key under which handleAccessToken stores the token in the dialog's params and onPostClick
     * reads it back, so both must use this same key.
     */
    private static final String KEY_ACCESS_TOKEN = "ACCESS_TOKEN";

    /**
     * Assigned in onCreate and then used by the background tasks, by the authorization listener
     * and by getAccessToken.
     */
    private TwitterApp mTwitter;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default result, so any finish without an explicit result, such as a back press or
        // onCanceled, reports a cancel to the caller.
        setResult(RESULT_CANCELED);
        mTwitter = Utils.getTwitterApp(this);

        Intent intent = getIntent();
        // A missing extra reads as 0 and goes to the default branch unless a SocialHubManager
        // constant equals 0.
        int socialAction = intent.getIntExtra("SOCIAL_ACTION", 0);

        switch (socialAction) {
            case SocialHubManager.SOCIAL_ACTION_SIGN_IN:
                // The user lookup does network work, so it runs as a TaskRequest, and the
                // RequestStateHandler callbacks then act on the result.
                new TaskRequest<OpenProviderAuth>() {
                    @Override
                    public OpenProviderAuth executeTask(RequestContext rCtx, Bundle args) throws ResponseError, RequestCanceledException {
                        return getOpenProviderAuth();
                    }
                }.executeAsync(new RequestStateHandler<OpenProviderAuth>(this) {
                    @Override
                    protected void onSuccess(OpenProviderAuth openProviderAuth) {
                        // A null result means getOpenProviderAuth caught a TwitterException, so
                        // interactive authorization is started and the listener's onComplete
                        // repeats the lookup.
                        if (openProviderAuth == null) {
                            mTwitter.setListener(mTwLoginDialogListener);
                            mTwitter.authorize();
                        } else {
                            setResult(RESULT_OK, new Intent().putExtra(
                                    "OPEN_PROVIDER_AUTH", openProviderAuth));
                            finish();
                        }
                    }

                    @Override
                    protected void onError(RequestContext rCtx, ResponseError responseError) {
                        // Any request error also falls back to authorization rather than reporting
                        // failure directly.
                        mTwitter.setListener(mTwLoginDialogListener);
                        mTwitter.authorize();
                    }
                });
                break;
            case SocialHubManager.SOCIAL_ACTION_POST:
                new TaskRequest<AccessToken>() {
                    @Override
                    public AccessToken executeTask(RequestContext rCtx, Bundle args) throws ResponseError, RequestCanceledException {
                        return getAccessToken();
                    }
                }.executeAsync(new RequestStateHandler<AccessToken>(this) {
                    @Override
                    protected void onSuccess(AccessToken accessToken) {
                        // No stored session token, so the user is authorized first; the listener's
                        // onComplete reloads the token and then shows the post dialog.
                        if (accessToken == null) {
                            mTwitter.setListener(mTwLoginDialogListener);
                            mTwitter.authorize();
                        } else {
                            handleAccessToken(accessToken);

                        }
                    }

                    @Override
                    protected void onError(RequestContext rCtx, ResponseError responseError) {
                        mTwitter.setListener(mTwLoginDialogListener);
                        mTwitter.authorize();
                    }
                });
                break;
            default:
                setResult(RESULT_CANCELED);
                finish();
        }
    }

    /**
     * Receives the outcome of mTwitter.authorize() and, on completion, re-reads the intent to
     * repeat the requested action now that a session should exist.
     */
    private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
        @Override
        public void onComplete(String value) {
            // Skips starting new work when the activity is already closing before authorization
            // reports back.
            if (isFinishing())
                return;
            Intent intent = getIntent();
            int socialAction = intent.getIntExtra("SOCIAL_ACTION", 0);
            switch (socialAction) {
                case SocialHubManager.SOCIAL_ACTION_SIGN_IN:
                    new TaskRequest<OpenProviderAuth>() {
                        @Override
                        public OpenProviderAuth executeTask(RequestContext rCtx, Bundle args) throws ResponseError, RequestCanceledException {
                            return getOpenProviderAuth();
                        }
                    }.executeAsync(new RequestStateHandler<OpenProviderAuth>(TwitterRequestActivity.this) {
                        @Override
                        protected void onSuccess(OpenProviderAuth openProviderAuth) {
                            // Unlike the first attempt in onCreate, a null here ends the sign-in
                            // with RESULT_FAILED instead of authorizing again.
                            if (openProviderAuth == null) {
                                setResult(RESULT_FAILED, new Intent().putExtra("ERROR",
                                        getString(R.string.msg_twitter_connection_failed)));
                                finish();
                            } else {
                                setResult(RESULT_OK, new Intent().putExtra("OPEN_PROVIDER_AUTH", openProviderAuth));
                                finish();
                            }
                        }

                        @Override
                        protected void onError(RequestContext rCtx, ResponseError responseError) {
                            setResult(RESULT_FAILED, new Intent().putExtra("ERROR",
                                    getString(R.string.msg_twitter_connection_failed)));
                            finish();
                        }
                    });
                    break;
                case SocialHubManager.SOCIAL_ACTION_POST:
                    new TaskRequest<AccessToken>() {
                        @Override
                        public AccessToken executeTask(RequestContext rCtx, Bundle args) throws ResponseError, RequestCanceledException {
                            return getAccessToken();
                        }
                    }.executeAsync(new RequestStateHandler<AccessToken>(TwitterRequestActivity.this) {
                        @Override
                        protected void onSuccess(AccessToken accessToken) {
                            // For posting, a missing token even after authorization starts another
                            // authorization through this same listener.
                            if (accessToken == null) {
                                mTwitter.setListener(mTwLoginDialogListener);
                                mTwitter.authorize();
                            } else {
                                handleAccessToken(accessToken);
                            }
                        }

                        @Override
                        protected void onError(RequestContext rCtx, ResponseError responseError) {
                            mTwitter.setListener(mTwLoginDialogListener);
                            mTwitter.authorize();
                        }
                    });
                    break;
                default:
                    setResult(RESULT_CANCELED);
                    finish();
            }
        }

        @Override
        public void onError(String value) {
            // This exact message from TwitterApp is handled as a user cancel; any other message is
            // returned as the ERROR extra with RESULT_FAILED.
            if ("Error getting access token".equals(value)) {
                onCancel();
            } else {
                setResult(RESULT_FAILED, new Intent().putExtra("ERROR", value));
                finish();
            }
        }

        @Override
        public void onCancel() {
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    /**
     * Called only from background tasks, because showUser makes a network call; it returns null on
     * TwitterException, while other runtime exceptions propagate.
     */
    private OpenProviderAuth getOpenProviderAuth() {
        try {
            Twitter twitter = mTwitter.getTwitter();
            User user = twitter.showUser(twitter.getId());
            OpenProviderAuth providerAuth = new OpenProviderAuth();
            providerAuth.setProvider("Twitter");
            String fullName = user.getName();
            // The name is split at the first space, and the last name keeps that space: "Ada
            // Lovelace" gives first "Ada" and last " Lovelace", while "Cher" gives first "Cher"
            // and last " ".
            if (fullName.indexOf(' ') != -1) {
                providerAuth.setFirstName(fullName.substring(0, fullName.indexOf(' ')));
                providerAuth.setLastName(fullName.substring(fullName.indexOf(' ')));
            } else {
                providerAuth.setFirstName(fullName);
                providerAuth.setLastName(" ");
            }

            providerAuth.setUserId(String.valueOf(user.getId()));
            providerAuth.setAvatarUrl(user.getBiggerProfileImageURL());
            // The token is stored as the string form of the session's AccessToken.
            providerAuth.setAccessToken(twitter.getOAuthAccessToken().toString());
            return providerAuth;
        } catch (TwitterException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void handleAccessToken(@NonNull AccessToken accessToken) {
        // Attaches the token as a serializable dialog param so that it reaches onPostClick
        // together with the typed text; action id 2 and the "POST" tag identify the dialog.
        PostDialogFragment.newInstance(2, getString(R.string.label_twitter))
                .setSerializableParam(KEY_ACCESS_TOKEN, accessToken)
                .show(this, "POST");
    }

    private AccessToken getAccessToken() {
        // Returns null when TwitterApp has no session, and callers treat that as a need to
        // authorize.
        TwitterSession twitterSession = mTwitter.getTwitterSession();
        if (twitterSession != null) {
            return twitterSession.getAccessToken();
        }
        return null;
    }

    /**
     * Posts with a fresh Twitter client configured from the resource consumer key and secret plus
     * the given token, independent of mTwitter's own client.
     */
    private void updateStatus(final String status, final AccessToken accessToken) {
        new TaskRequest<Void>() {
            @Override
            public Void executeTask(RequestContext rCtx, Bundle args) throws ResponseError, RequestCanceledException {
                try {
                    Twitter twitter = new TwitterFactory().getInstance();
                    twitter.setOAuthConsumer(getString(R.string.tw_consumer_key), getString(R.string.tw_consumer_secret));
                    twitter.setOAuthAccessToken(accessToken);
                    twitter.updateStatus(status);

                } catch (Exception e) {
                    // Every exception is wrapped as ResponseError, so any posting failure reaches
                    // onError and ends with RESULT_FAILED and the generic connection-failed
                    // message.
                    throw new ResponseError(e);
                }
                return null;
            }
        }.executeAsync(new RequestStateHandler<Void>(this) {
            @Override
            protected void onSuccess(Void aVoid) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void onError(RequestContext rCtx, ResponseError responseError) {
                setResult(RESULT_FAILED, new Intent().putExtra("ERROR",
                        getString(R.string.msg_twitter_connection_failed)));
                finish();
            }
        });
    }

    @Override
    public void onPostClick(PostDialogFragment dialog, int actionId, String param) {

        // The status text comes from the dialog, and the token is read back under the key that
        // handleAccessToken used to store it.
        String status = dialog.getText();
        AccessToken accessToken = (AccessToken) dialog.getSerializableParam(KEY_ACCESS_TOKEN);

        updateStatus(status, accessToken);
    }

    @Override
    public void onCanceled(PostDialogFragment dialog, int actionId) {
        finish();
    }

    @Override
    public String getTrackableName() {
        return null;
    }
}
