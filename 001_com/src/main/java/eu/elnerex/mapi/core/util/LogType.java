/*
 * Tells whether a LogRequest describes a transaction or a terminal action.
 */
package eu.elnerex.mapi.core.util;

public enum LogType {
    TRANSACTION,
    TERMINAL_ACTION
}
