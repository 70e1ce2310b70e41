/*
 * A sink for messages, each tagged by its caller with a LogLevel.
 */
package eu.elnerex.mapi.opi.nl.domain;

public interface Logger {
    void log(LogLevel level, String message);
}
