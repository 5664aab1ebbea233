/*
 * Replacement for net.londatiga.android.TwitterSession (a blog sample, never published): keeps the
 * Twitter access token of TwitterApp in SharedPreferences.
 */
package net.londatiga.android;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.auth.AccessToken;

public class TwitterSession {

    private static final String PREFS_NAME = "twitter_session";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_TOKEN_SECRET = "access_token_secret";
    private static final String KEY_USER_ID = "user_id";

    private final SharedPreferences mPreferences;

    TwitterSession(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    void storeAccessToken(AccessToken accessToken) {
        mPreferences.edit()
                .putString(KEY_TOKEN, accessToken.getToken())
                .putString(KEY_TOKEN_SECRET, accessToken.getTokenSecret())
                .putLong(KEY_USER_ID, accessToken.getUserId())
                .apply();
    }

    void resetAccessToken() {
        mPreferences.edit().clear().apply();
    }

    /**
     * The stored token, or null when none is stored.
     */
    public AccessToken getAccessToken() {
        String token = mPreferences.getString(KEY_TOKEN, null);
        String tokenSecret = mPreferences.getString(KEY_TOKEN_SECRET, null);
        if (token == null || tokenSecret == null) {
            return null;
        }
        return new AccessToken(token, tokenSecret, mPreferences.getLong(KEY_USER_ID, 0));
    }
}
