/*
 * Takes log output as single strings, one call per log line.
 */
package eu.elnerex.mapi.core.logging;

public interface MPALogger {
    void log(String log);
}
