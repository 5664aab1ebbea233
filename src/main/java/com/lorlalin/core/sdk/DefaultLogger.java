/*
 * Every level method passes its message to log(level, tag, msg, forceLog), which prints through
 * Log.println only when forceLog is set or isLoggable accepts the level. The Throwable variants
 * first append a newline and the stack trace text to the message. A single mutable threshold field
 * is shared by all calls. The tag plays no part in filtering.
 */
package com.lorlalin.core.sdk;

import android.util.Log;

/**
 * The SDK's logger when the host gives none: writes to the Android log what is at or above its
 * level (INFO unless set).
 */
class DefaultLogger implements Logger {
    /**
     * Compared against the android.util.Log priority constants, where VERBOSE is lowest and ERROR
     * highest, so with the default INFO the d and v calls print nothing unless forced.
     */
    private int mLogLevel = Log.INFO;

    @Override
    public int getLogLevel() {
        return mLogLevel;
    }

    @Override
    public void setLogLevel(int level) {
        mLogLevel = level;
    }

    @Override
    public boolean isLoggable(String tag, int level) {
        return level >= mLogLevel;
    }

    @Override
    public void d(String tag, String msg, Throwable tr) {
        log(Log.DEBUG, tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    @Override
    public void v(String tag, String msg, Throwable tr) {
        log(Log.VERBOSE, tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    @Override
    public void i(String tag, String msg, Throwable tr) {
        log(Log.INFO, tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    @Override
    public void w(String tag, String msg, Throwable tr) {
        log(Log.WARN, tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    @Override
    public void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    @Override
    public void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    @Override
    public void log(int level, String tag, String msg) {
        log(level, tag, msg, false);
    }

    @Override
    public void log(int level, String tag, String msg, boolean forceLog) {
        // forceLog skips the threshold, e.g. log(Log.DEBUG, tag, msg, true) still prints while the
        // level is INFO.
        if (forceLog || isLoggable(tag, level)) {
            Log.println(level, tag, msg);
        }
    }
}
