package logging;

import app.log.AppLog;

/** Logs a caught exception through AppLog, with its stack trace. */
public final class QuickToast {

    private QuickToast() {
    }

    public static void logException(String tag, Throwable e) {
        AppLog.logException(tag, e);
    }
}
