package eu.elnerex.mapi.core.payment;

/**
 * Where receipts are printed; its name() is sent as the ReceiptMode element of the request.
 */
public enum ReceiptMode {
    POS,
    TERMINAL,
    NONE
}
