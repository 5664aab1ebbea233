package com.lorlalin.core.sdk;

/**
 * Logging contract gated by a settable level. Callers should check isLoggable before building
 * costly messages. The log overload with forceLog set to true sends regardless of the current
 * level. Level arguments are the Android log priority constants listed in each method's docs. The
 * level set here decides what the level-checked methods send.
 */
public interface Logger {

    /**
     * Gets the current log level.
     *
     * @return the log level.
     */
    int getLogLevel();

    /**
     * Set the current log level.
     *
     * @param level The log level to change to.
     */
    void setLogLevel(int level);

    /**
     * Checks if the given level is enabled. You should check this before building expensive
     * messages to prevent unnecessary logging.
     *
     * @param tag   The log tag.
     * @param level one of the following:
     *              <p/>
     *              {@link Log#DEBUG}
     *              {@link Log#VERBOSE}
     *              {@link Log#INFO}
     *              {@link Log#WARN}
     *              {@link Log#ERROR}
     * @return true if there is nothing preventing a log from being sent.
     */
    boolean isLoggable(String tag, int level);

    /**
     * Prints the stack trace if the current level is {@link Log#DEBUG}
     *
     * @param tag The log tag.
     * @param msg The log message.
     * @param tr  The exception.
     */
    void d(String tag, String msg, Throwable tr);

    /**
     * Prints the stack trace if the current level is {@link Log#VERBOSE}
     *
     * @param tag The log tag.
     * @param msg The log message.
     * @param tr  The exception.
     */
    void v(String tag, String msg, Throwable tr);

    /**
     * Prints the stack trace if the current level is {@link Log#INFO}
     *
     * @param tag The log tag.
     * @param msg The log message.
     * @param tr  The exception.
     */
    void i(String tag, String msg, Throwable tr);

    /**
     * Prints the stack trace if the current level is {@link Log#WARN}
     *
     * @param tag The log tag.
     * @param msg The log message.
     * @param tr  The exception.
     */
    void w(String tag, String msg, Throwable tr);

    /**
     * Prints the stack trace if the current level is {@link Log#ERROR}
     *
     * @param tag The log tag.
     * @param msg The log message.
     * @param tr  The exception.
     */
    void e(String tag, String msg, Throwable tr);

    /**
     * Logs the message with the {@link Log#DEBUG} prior if the current level is {@link Log#DEBUG}.
     *
     * @param tag The log tag.
     * @param msg The log message.
     */
    void d(String tag, String msg);

    /**
     * Logs the message with the {@link Log#VERBOSE} prior if the current level is {@link Log#VERBOSE}.
     *
     * @param tag The log tag.
     * @param msg The log message.
     */
    void v(String tag, String msg);

    /**
     * Logs the message with the {@link Log#INFO} prior if the current level is {@link Log#INFO}.
     *
     * @param tag The log tag.
     * @param msg The log message.
     */
    void i(String tag, String msg);

    /**
     * Logs the message with the {@link Log#WARN} prior if the current level is {@link Log#WARN}.
     *
     * @param tag The log tag.
     * @param msg The log message.
     */
    void w(String tag, String msg);

    /**
     * Logs the message with the {@link Log#ERROR} prior if the current level is {@link Log#ERROR}.
     *
     * @param tag The log tag.
     * @param msg The log message.
     */
    void e(String tag, String msg);

    /**
     * Sends a log to the Android log if level is less than or equal to the set level.
     *
     * @param level      One of the following:
     *                   <p/>
     *                   {@link Log#DEBUG}
     *                   {@link Log#VERBOSE}
     *                   {@link Log#INFO}
     *                   {@link Log#WARN}
     *                   {@link Log#ERROR}
     * @param tag        The log tag.
     * @param msg        The log message.
     */
    void log(int level, String tag, String msg);

    /**
     * Sends a log to the static Android log if level is less than or equal to the set level.
     *
     * @param level      One of the following:
     *                   <p/>
     *                   {@link Log#DEBUG}
     *                   {@link Log#VERBOSE}
     *                   {@link Log#INFO}
     *                   {@link Log#WARN}
     *                   {@link Log#ERROR}
     * @param tag        The log tag.
     * @param msg        The message you would like logged.
     * @param forceLog   Whether to force the log statement regardless of the current level.
     */
    void log(int level, String tag, String msg, boolean forceLog);
}
