package com.lorlalin.core.app;

/**
 * Groups four action label strings as interface constants, each implicitly public static final.
 */
public interface ErrorLogs {

    public static final String ACTION_SERVER_EXCEPTION = "Server exception";
    public static final String ACTION_FB_LOGIN = "FB login";
    public static final String ACTION_TWITTER_LOGIN = "Twitter login";
    public static final String ACTION_OAUTH_LOGIN = "OAuth login";
}
