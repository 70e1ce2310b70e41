/*
 * Whether a logged transaction or terminal action was initiated or completed.
 */
package eu.elnerex.mapi.core.util;

public enum LogStatus {
    INITIATED,
    COMPLETED
}
