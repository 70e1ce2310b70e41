/*
 * Levels that a Logger receives with each message; only two are defined.
 */
package eu.elnerex.mapi.opi.nl.domain;

public enum LogLevel {
    TRACE,
    DEBUG
}
