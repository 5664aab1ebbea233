/*
 * Process-wide debug switches and logging helpers. init reads the debug, debug_tags and
 * collect_logs settings once from a Properties object, falling back to the app's debuggable flag.
 * The debug methods write to the Android log only when debugging is on and the tag is allowed.
 * They can also keep a bounded in-memory copy, which send shares through a chooser. Watch dogs
 * time an operation from creation to finish, and the assert methods throw AssertException when
 * their check fails. The logging methods synchronize on the class, so the tag list and log queue
 * are used under one lock.
 */
package com.ellaza.asyncrequest.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Queue;

public final class DebugUtils {

    /**
     * Public and mutable, so it can be switched directly without init; init overwrites it.
     */
    public static boolean DEBUG = false;

    public static boolean COLLECT_LOGS = false;

    private static boolean INITIALIZED = false;

    private static final Queue<String> DEBUG_LOG_COLLECTOR = new LinkedList<>();
    /**
     * An empty list lets every tag through; otherwise only the listed tags are logged.
     */
    private static final List<String> DEBUG_TAGS = new ArrayList<>();


    public static synchronized void init(Context context, Properties config) {
        if (INITIALIZED) {
            // A second init call is refused, so the tag list is never filled twice.
            throw new IllegalStateException();
        }
        if (config.containsKey("debug")) {
            DEBUG = Boolean.parseBoolean(config.getProperty("debug"));
        } else {
            DEBUG = hasDebugFlag(context);
        }


        if (config.containsKey("debug_tags")) {
            String tags = config.getProperty("debug_tags");
            if (!TextUtils.isEmpty(tags)) {
                String[] split = tags.split(",");
                // A value of just "all" leaves the list empty, which lets every tag through. For
                // "net, db, " the entries net and db are added and the blank piece is skipped.
                if (split.length != 1 || !split[0].trim().equals("all")) {
                    for (int i = 0; i < split.length; ++i) {
                        String tag = split[i].trim();
                        if (!TextUtils.isEmpty(tag)) {
                            DEBUG_TAGS.add(tag);
                        }
                    }
                }
            }
        }

        if (config.containsKey("collect_logs")) {
            COLLECT_LOGS = Boolean.parseBoolean(config.getProperty("collect_logs"));
        } else {
            // Without an explicit setting, logs are collected exactly when debugging is on.
            COLLECT_LOGS = DEBUG;
        }
        INITIALIZED = true;
    }

    public static boolean hasDebugFlag(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // Reads the debuggable flag from the application info of the app's own package.
            return (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static synchronized WatchDog createWatchDog(final String tag, final String operation) {
        if (DEBUG && (DEBUG_TAGS.isEmpty() || DEBUG_TAGS.contains(tag))) {
            debug(tag, String.format("%s started.", operation));
            return new WatchDog() {

                // The start time is taken when the watch dog is created, so one made at 1000 ms
                // and finished at 1250 ms logs "finished after 250 ms."
                private long mStartTime = System.currentTimeMillis();

                @Override
                public void finish() {
                    long duration = System.currentTimeMillis() - mStartTime;
                    debug(tag, String.format("%s finished after %s ms.", operation, Long.toString(duration)));
                }
            };
        }

        // The shared no-op instance is returned when debugging is off or the tag is filtered out,
        // so callers can call finish without checking.
        return DISABLED_WATCH_DOG;
    }

    public static synchronized WatchDog createWatchDog(Debuggable debuggable, final String operation) {
        // The Debuggable's own switch is checked first; the global switch and the tag filter still
        // apply in the tag overload.
        if (!debuggable.isDebugEnabled()) {
            return DISABLED_WATCH_DOG;
        }

        String tag = debuggable.getDebugTag();
        return createWatchDog(tag, operation);
    }

    public static synchronized void send(Context context) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setType("text/plain");
        // The queue's toString joins all entries, separated by commas, inside brackets, and that
        // joined text is what gets shared.
        shareIntent.putExtra(Intent.EXTRA_TEXT, DEBUG_LOG_COLLECTOR.toString());
        context.startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    public static synchronized void debug(String tag, String msg) {
        if (DEBUG && (DEBUG_TAGS.isEmpty() || DEBUG_TAGS.contains(tag))) {
            Log.d(tag, msg);
            if (COLLECT_LOGS) {
                addToLogCollector(tag, msg);
            }
        }
    }

    public static synchronized void debug(Debuggable debuggable, String msg) {
        if (debuggable.isDebugEnabled()) {
            String tag = debuggable.getDebugTag();
            debug(tag, msg);
        }
    }

    public static synchronized void debug(String tag, Throwable t) {
        if (DEBUG && (DEBUG_TAGS.isEmpty() || DEBUG_TAGS.contains(tag))) {
            Log.d(tag, "", t);
            if (COLLECT_LOGS) {
                addToLogCollector(tag, getStackTraceString(t));
            }
        }
    }

    public static synchronized void debug(Debuggable debuggable, Throwable t) {
        if (debuggable.isDebugEnabled()) {
            String tag = debuggable.getDebugTag();
            debug(tag, t);
        }
    }

    public static synchronized void debug(String tag, Throwable t, String msg) {
        if (DEBUG && (DEBUG_TAGS.isEmpty() || DEBUG_TAGS.contains(tag))) {
            Log.d(tag, msg, t);
            if (COLLECT_LOGS) {
                addToLogCollector(tag, msg + "\n" + getStackTraceString(t));
            }
        }
    }


    public static synchronized void debug(Debuggable debuggable, Throwable t, String msg) {
        if (debuggable.isDebugEnabled()) {
            String tag = debuggable.getDebugTag();
            debug(tag, t, msg);
        }
    }

    private static void addToLogCollector(String tag, String msg) {
        // Drops the oldest entry once more than 1000 are held, so the queue never exceeds 1001
        // entries: at 1001 one is polled, and the new entry brings it back to 1001.
        if (DEBUG_LOG_COLLECTOR.size() > 1_000) {
            DEBUG_LOG_COLLECTOR.poll();
        }
        StringBuilder sb = new StringBuilder();
        // Each entry is formatted as date - [tag]: message, followed by three newlines.
        sb.append(new Date().toString());
        sb.append(" - ");
        sb.append('[');
        sb.append(tag);
        sb.append("]: ");
        sb.append(msg);
        sb.append('\n');
        sb.append('\n');
        sb.append('\n');
        DEBUG_LOG_COLLECTOR.add(sb.toString());
    }

    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            // A null throwable gives an empty trace.
            return "";
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        return sw.toString();
    }


    public static void assertNull(Object obj) {
        if (obj != null) {
            throw new AssertException("obj != null");
        }
    }

    public static void assertNotNull(Object obj) {
        if (obj == null) {
            throw new AssertException("obj == null");
        }
    }

    public static void assertTrue(boolean bool) {
        if (!bool) {
            throw new AssertException("bool is false");
        }
    }

    public static void assertFalse(boolean bool) {
        if (bool) {
            throw new AssertException("bool is tue");
        }
    }

    public static void assertEquals(Object lObj, Object rObj) {
        // Passes when both are the same reference, including both null, or when lObj is non-null
        // and equals rObj.
        if (lObj != rObj && (lObj == null || !lObj.equals(rObj))) {
            throw new AssertException("lObj != rObj");
        }
    }

    public static void assertNotEquals(Object lObj, Object rObj) {
        // The empty branch is the passing case: this is the same test as assertEquals, with the
        // throw moved to the else branch.
        if (lObj != rObj && (lObj == null || !lObj.equals(rObj))) {
        } else {
            throw new AssertException("lObj == rObj");
        }
    }

    public static final class AssertException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        public AssertException(String msg) {
            super(msg);
        }
    }

    public interface WatchDog {

        void finish();
    }

    public interface Debuggable {
        String getDebugTag();
        boolean isDebugEnabled();

    }


    /**
     * Shared no-op watch dog, so disabled timing creates no object per call.
     */
    private static final WatchDog DISABLED_WATCH_DOG = new WatchDog() {

        @Override
        public void finish() {
        }
    };

    private DebugUtils() {
    }

}
