/*
 * Fans log messages out to a process-wide list of registered loggers, prefixing each with the
 * calling thread's name; the exception variant also sends the full stack trace as a second
 * message.
 */
package eu.elnerex.mapi.core.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class MPALogging {
    private static List<MPALogger> loggers = new ArrayList<>();

    public static void addLogger(MPALogger logger) {
        loggers.add(logger);
    }

    public static void log(String log) {
        // Iterates a copy so a logger registered mid-call does not disturb this loop.
        for (MPALogger logger : new ArrayList<>(loggers)) {
            logger.log(Thread.currentThread().getName() + ": " + log);
        }
    }

    public static List<MPALogger> getLoggers() {
        return loggers;
    }

    public static void log(String log, Exception e) {
        for (MPALogger logger : new ArrayList<>(loggers)) {
            logger.log(Thread.currentThread().getName() + ": " + log);
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            logger.log(errors.toString());
        }
    }
}
