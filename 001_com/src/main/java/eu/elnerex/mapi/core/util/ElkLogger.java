package eu.elnerex.mapi.core.util;

import eu.elnerex.mapi.core.logging.MPALogging;

/**
 * Logs transactions and terminal actions through MPALogging, on this device only.
 */
public class ElkLogger {

    private static final ElkLogger INSTANCE = new ElkLogger();

    private volatile boolean abortByMerchant;

    private volatile boolean abortOnNewConnection;

    private volatile boolean handlerInstalled;

    private ElkLogger() {
    }

    public static ElkLogger instance() {
        return INSTANCE;
    }

    /**
     * Writes the record. The abort flags set since the last record go with it and are then cleared.
     */
    public synchronized void log(LogRequest request) {
        StringBuilder line = new StringBuilder(String.valueOf(request));
        if (abortByMerchant) {
            line.append(" abortByMerchant=true");
        }
        if (abortOnNewConnection) {
            line.append(" abortOnNewConnection=true");
        }
        abortByMerchant = false;
        abortOnNewConnection = false;
        MPALogging.log(line.toString());
    }

    public void logException(Exception exception, String requestType) {
        MPALogging.log("Exception" + (requestType != null ? " for " + requestType : ""), exception);
    }

    public synchronized void setAbortByMerchant(boolean abortByMerchant) {
        this.abortByMerchant = abortByMerchant;
    }

    public synchronized void setAbortOnNewConnection(boolean abortOnNewConnection) {
        this.abortOnNewConnection = abortOnNewConnection;
    }

    /**
     * Logs uncaught exceptions, then hands them to the handler that was set before. Installed once.
     */
    public synchronized void initDefaultUncaughtExceptionHandler() {
        if (handlerInstalled) {
            return;
        }
        handlerInstalled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            MPALogging.log("Uncaught exception in " + thread.getName() + ": " + throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}
