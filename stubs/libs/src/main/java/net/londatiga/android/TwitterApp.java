/*
 * Replacement for net.londatiga.android.TwitterApp (a blog sample, never published): a twitter4j
 * 4.0.7 client holding the consumer key and the stored access token. authorize() runs the OAuth
 * flow: request token from Twitter, sign-in page in a WebView dialog, access token from the
 * returned verifier, kept in TwitterSession. Results reach the TwDialogListener on the main
 * thread; a failure (e.g. api.twitter.com unreachable) goes to onError.
 * Built as new TwitterApp(context, consumerKey, consumerSecret); authorize() needs an Activity
 * context for its dialog.
 */
package net.londatiga.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterApp {

    /**
     * onComplete gets the signed-in screen name.
     */
    public interface TwDialogListener {
        void onComplete(String value);

        void onError(String value);

        void onCancel();
    }

    private static final String CALLBACK_URL = "twitterapp://connect";

    private final Context mContext;
    private final String mConsumerKey;
    private final String mConsumerSecret;
    private final TwitterSession mSession;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Twitter mTwitter;
    private TwDialogListener mListener;

    public TwitterApp(Context context, String consumerKey, String consumerSecret) {
        mContext = context;
        mConsumerKey = consumerKey;
        mConsumerSecret = consumerSecret;
        mSession = new TwitterSession(context);
        mTwitter = createTwitter(mSession.getAccessToken());
    }

    private Twitter createTwitter(AccessToken accessToken) {
        Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(mConsumerKey, mConsumerSecret);
        if (accessToken != null) {
            twitter.setOAuthAccessToken(accessToken);
        }
        return twitter;
    }

    public void setListener(TwDialogListener listener) {
        mListener = listener;
    }

    public Twitter getTwitter() {
        return mTwitter;
    }

    public TwitterSession getTwitterSession() {
        return mSession;
    }

    /**
     * Forgets the stored token; the client is signed out.
     */
    public void resetAccessToken() {
        mSession.resetAccessToken();
        mTwitter = createTwitter(null);
    }

    public void authorize() {
        // A new client without the old token: twitter4j refuses a request token while it has one.
        final Twitter twitter = createTwitter(null);
        mTwitter = twitter;
        new Thread() {
            @Override
            public void run() {
                try {
                    final RequestToken requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showLoginDialog(twitter, requestToken);
                        }
                    });
                } catch (TwitterException e) {
                    postError(e.getMessage() != null ? e.getMessage() : "Error getting request token");
                } catch (RuntimeException e) {
                    postError(e.getMessage() != null ? e.getMessage() : "Error getting request token");
                }
            }
        }.start();
    }

    private void showLoginDialog(final Twitter twitter, final RequestToken requestToken) {
        final Dialog dialog = new Dialog(mContext);
        WebView webView = new WebView(mContext);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(CALLBACK_URL)) {
                    return false;
                }
                dialog.setOnCancelListener(null);
                dialog.dismiss();
                getAccessToken(twitter, requestToken, Uri.parse(url).getQueryParameter("oauth_verifier"));
                return true;
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mListener.onCancel();
            }
        });
        dialog.setContentView(webView);
        dialog.show();
        webView.loadUrl(requestToken.getAuthenticationURL());
    }

    private void getAccessToken(final Twitter twitter, final RequestToken requestToken,
                                final String verifier) {
        new Thread() {
            @Override
            public void run() {
                try {
                    final AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                    mSession.storeAccessToken(accessToken);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onComplete(accessToken.getScreenName());
                        }
                    });
                } catch (TwitterException e) {
                    postError("Error getting access token");
                } catch (RuntimeException e) {
                    postError("Error getting access token");
                }
            }
        }.start();
    }

    private void postError(final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onError(message);
            }
        });
    }
}
