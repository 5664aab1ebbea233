/*
 * Static logging calls for the five android.util.Log levels, with or without a Throwable. Each
 * public method wraps its level's Log call, bound to the caller's tag, in a LogCB and passes it
 * with the message to one private splitter. Every level therefore treats null text, newlines and
 * long lines the same way. The Throwable variants first fold the stack trace into the message
 * text.
 */
package com.lorlalin.core.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

public class LogHelper {

    /**
     * Upper bound on characters per emitted chunk; a 450-character line with no newline is logged
     * as chunks of 205, 205 and 40.
     */
    private static final int MAX_LOG_LENGTH = 205;

    public static void v(@NonNull final String tag, @Nullable String msg) {
        log(msg, new LogCB() {
            @Override
            public void log(@NonNull String msg) {
                Log.v(tag, msg);
            }
        });
    }

    public static void d(@NonNull final String tag, @Nullable String msg) {
        log(msg, new LogCB() {
            @Override
            public void log(@NonNull String msg) {
                Log.d(tag, msg);
            }
        });
    }

    public static void i(@NonNull final String tag, @Nullable String msg) {
        log(msg, new LogCB() {
            @Override
            public void log(@NonNull String msg) {
                Log.i(tag, msg);
            }
        });
    }

    public static void w(@NonNull final String tag, @Nullable String msg) {
        log(msg, new LogCB() {
            @Override
            public void log(@NonNull String msg) {
                Log.w(tag, msg);
            }
        });
    }

    public static void e(@NonNull final String tag, @Nullable String msg) {
        log(msg, new LogCB() {
            @Override
            public void log(@NonNull String msg) {
                Log.e(tag, msg);
            }
        });
    }

    public static void v(@NonNull final String tag, @Nullable String msg, @Nullable final Throwable tr) {
        log(msg, tr, new LogCB() {
            @Override
            public void log(@NonNull String msg) {
                Log.v(tag, msg);
            }
        });
    }

    public static void d(@NonNull final String tag, @Nullable String msg, @Nullable final Throwable tr) {
        log(msg, tr, new LogCB() {
            @Override
            public void log(@NonNull String msg) {
                Log.d(tag, msg);
            }
        });
    }

    public static void i(@NonNull final String tag, @Nullable String msg, @Nullable final Throwable tr) {
        log(msg, tr, new LogCB() {
            @Override
            public void log(@NonNull String msg) {
                Log.i(tag, msg);
            }
        });
    }

    public static void w(@NonNull final String tag, @Nullable String msg, @Nullable final Throwable tr) {
        log(msg, tr, new LogCB() {
            @Override
            public void log(@NonNull String msg) {
                Log.w(tag, msg);
            }
        });
    }

    public static void e(@NonNull final String tag, @Nullable String msg, @Nullable final Throwable tr) {
        log(msg, tr, new LogCB() {
            @Override
            public void log(@NonNull String msg) {
                Log.e(tag, msg);
            }
        });
    }

    // Splits the message at newlines and into chunks of at most MAX_LOG_LENGTH characters.
    private static void log(@Nullable String msg, @NonNull LogCB cb) {
        // A null message is logged as the literal text "null" instead of being skipped.
        if (msg == null) {
            cb.log("null");
            return;
        }

        // An empty message makes the loop run zero times, so nothing at all is logged.
        int length = msg.length();
        for (int offset = 0; offset < length; ) {
            int newline = msg.indexOf('\n', offset);
            // With no further newline, the rest of the message is treated as the last line.
            newline = newline != -1 ? newline : length;
            // The do-while runs at least once, so an empty line is still logged. For example, the
            // text a, newline, newline, b yields the chunks "a", "" and "b".
            do {
                int end = Math.min(newline, offset + MAX_LOG_LENGTH);
                cb.log(msg.substring(offset, end));
                offset = end;
            } while (offset < newline);
            // Steps past the newline character itself, so a trailing newline adds no empty chunk
            // after the last line.
            offset++;
        }
    }

    private static void log(@Nullable String msg, @Nullable Throwable tr, @NonNull LogCB cb) {
        // With no Throwable this is the plain path. Otherwise the stack trace goes on its own line
        // after the message, or is logged alone when the message is null.
        if (tr == null) {
            log(msg, cb);
        } else if (msg != null) {
            log(msg + '\n' + Log.getStackTraceString(tr), cb);
        } else {
            log(Log.getStackTraceString(tr), cb);
        }
    }

    private interface LogCB {

        void log(@NonNull String msg);

    }

}
