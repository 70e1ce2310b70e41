package eu.elnerex.mapi.core.api.response;

/**
 * Status of a shift in a reconciliation, matched from the upper-cased Status attribute.
 */
public enum TransactionOverviewStatus {
    OPEN,
    CLOSED
}
