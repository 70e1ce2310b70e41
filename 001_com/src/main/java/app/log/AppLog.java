/*
 * Routes every public method through print to the single sink log(int, String, String), which
 * differ only in priority and name. print folds an optional throwable into the text as a stack
 * trace. The varargs overloads first pass through format. Overload choice decides the path: a tag
 * with one message picks the Object overload, a String with a Throwable picks the Throwable one.
 */
package app.log;

import android.util.Log;

import java.util.Locale;

/**
 * The app's logger. Every call goes to android.util.Log; a null tag is logged as "AppLog", and a
 * throwable is logged with its stack trace.
 */
public final class AppLog {

    /**
     * The constructor is private, so this is the only instance; every logging method is static and
     * does not need it.
     */
    public static final AppLog INSTANCE = new AppLog();

    private static final String DEFAULT_TAG = "AppLog";

    private AppLog() {
    }

    /**
     * String.valueOf turns a null message into "null", because Log.println does not accept a null
     * message.
     */
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag != null ? tag : DEFAULT_TAG, String.valueOf(msg));
    }

    private static void print(int priority, String tag, Object msg, Throwable t) {
        // A Throwable given as the message with no separate throwable becomes the throwable, so
        // error(tag, e) logs e.toString() followed by its stack trace.
        if (msg instanceof Throwable && t == null) {
            t = (Throwable) msg;
            msg = t.toString();
        }
        String text = String.valueOf(msg);
        if (t != null) {
            text = text + '\n' + Log.getStackTraceString(t);
        }
        log(priority, tag, text);
    }

    private static String format(String fmt, Object... args) {
        // Formats only when arguments are given, so a plain message containing '%' is returned as
        // is. Locale.ENGLISH keeps "%.2f" with 1.5 as "1.50" whatever the device locale.
        return args != null && args.length > 0 ? String.format(Locale.ENGLISH, fmt, args) : fmt;
    }

    // Debug

    public static void debug(String tag, Object msg) { print(Log.DEBUG, tag, msg, null); }

    public static void debug(String tag, String msg, Throwable t) { print(Log.DEBUG, tag, msg, t); }

    /**
     * A call with only a tag and a String resolves to debug(String, Object), not here, so this
     * runs only when arguments follow fmt.
     */
    public static void debug(String tag, String fmt, Object... args) { print(Log.DEBUG, tag, format(fmt, args), null); }

    public static void d(String tag, Object msg) { print(Log.DEBUG, tag, msg, null); }

    public static void logDebug(String tag, Object msg) { print(Log.DEBUG, tag, msg, null); }

    public static void debugWithLabel(String tag, String label, String msg) {
        print(Log.DEBUG, tag, label + ": " + msg, null);
    }

    // Info

    public static void info(String tag, Object msg) { print(Log.INFO, tag, msg, null); }

    public static void info(String tag, String msg, Throwable t) { print(Log.INFO, tag, msg, t); }

    public static void info(String tag, String fmt, Object... args) { print(Log.INFO, tag, format(fmt, args), null); }

    /**
     * Logs at INFO; only log(int, String, String) takes an explicit priority.
     */
    public static void log(String tag, Object msg) { print(Log.INFO, tag, msg, null); }

    public static void log(String tag, String msg, Throwable t) { print(Log.INFO, tag, msg, t); }

    public static void logInfo(String tag, Object msg) { print(Log.INFO, tag, msg, null); }

    public static void logInfo(String tag, String msg, Throwable t) { print(Log.INFO, tag, msg, t); }

    public static void logMessage(String tag, Object msg) { print(Log.INFO, tag, msg, null); }

    public static void logFormatted(String tag, Object msg) { print(Log.INFO, tag, msg, null); }

    public static void infoWithError(String tag, String msg, Throwable t) { print(Log.INFO, tag, msg, t); }

    public static void infoWithException(String tag, String msg, Throwable t) { print(Log.INFO, tag, msg, t); }

    // Warn

    public static void warn(String tag, Object msg) { print(Log.WARN, tag, msg, null); }

    public static void warn(String tag, String msg, Throwable t) { print(Log.WARN, tag, msg, t); }

    public static void warn(String tag, String fmt, Object... args) { print(Log.WARN, tag, format(fmt, args), null); }

    public static void w(String tag, Object msg) { print(Log.WARN, tag, msg, null); }

    public static void w(String tag, String msg, Throwable t) { print(Log.WARN, tag, msg, t); }

    public static void warning(String tag, Object msg) { print(Log.WARN, tag, msg, null); }

    public static void logWarning(String tag, Object msg) { print(Log.WARN, tag, msg, null); }

    public static void logWarning(String tag, String msg, Throwable t) { print(Log.WARN, tag, msg, t); }

    public static void warnWithError(String tag, String msg, Throwable t) { print(Log.WARN, tag, msg, t); }

    // Error

    public static void error(String tag, Object msg) { print(Log.ERROR, tag, msg, null); }

    public static void error(String tag, String msg, Throwable t) { print(Log.ERROR, tag, msg, t); }

    public static void e(String tag, Object msg) { print(Log.ERROR, tag, msg, null); }

    public static void e(String tag, String msg, Throwable t) { print(Log.ERROR, tag, msg, t); }

    public static void logError(String tag, Object msg) { print(Log.ERROR, tag, msg, null); }

    public static void logError(String tag, String msg, Throwable t) { print(Log.ERROR, tag, msg, t); }

    public static void logException(String tag, Object msg) { print(Log.ERROR, tag, msg, null); }

    /**
     * Callers pass the caught exception as msg, which print turns into a stack trace.
     */
    public static void logExceptionWithTag(String tag, Object msg) { print(Log.ERROR, tag, msg, null); }

    public static void exception(String tag, Object msg) { print(Log.ERROR, tag, msg, null); }

    /**
     * With a tag, source prefixes the text: exception("Pay", e, "Sync", "failed") logs "Sync:
     * failed" under "Pay". With a null tag, source becomes the tag and msg stands alone; if both
     * are null, log falls back to "AppLog".
     */
    public static void exception(String tag, Throwable t, String source, String msg) {
        print(Log.ERROR, tag != null ? tag : source, tag != null ? source + ": " + msg : msg, t);
    }

}
