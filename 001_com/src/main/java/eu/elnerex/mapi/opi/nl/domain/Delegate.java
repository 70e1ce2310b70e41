/*
 * Gathers the callbacks an OPI-NL flow needs into one interface; implementers must supply
 * onResult, and the other methods declared here have defaults.
 */
package eu.elnerex.mapi.opi.nl.domain;

import eu.elnerex.mapi.core.DeliveryBoxCallback;
import eu.elnerex.mapi.core.payment.EJournalDelegate;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.payment.PrinterOutputDelegate;
import eu.elnerex.mapi.core.payment.SignatureDelegate;
import eu.elnerex.mapi.core.payment.TerminalOutputDelegate;

/**
 * What an OPI-NL state machine reports to: output, receipts, signatures, input and the result.
 */
public interface Delegate extends ErrorDelegate, EJournalDelegate, PrinterOutputDelegate, SignatureDelegate, TerminalOutputDelegate {

    void onResult(Result result);

    /**
     * The default never calls proceed, unlike the core PaymentDelegate, whose default proceeds
     * with true.
     */
    default void onDeliverGoodsOrServices(DeliveryBoxCallback deliveryBoxCallback) {}

    default void eReceipt(EReceiptRequest eReceiptRequest) {}
}
