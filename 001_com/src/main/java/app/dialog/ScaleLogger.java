/*
 * Logging callback the scale classes use for debug messages and for errors given as a throwable or
 * as values.
 */
package app.dialog;

public interface ScaleLogger {
    void LogD(String tag, String message, Object... args);

    void LogE(String tag, Throwable throwable);

    void LogE(String tag, Object... args);
}
