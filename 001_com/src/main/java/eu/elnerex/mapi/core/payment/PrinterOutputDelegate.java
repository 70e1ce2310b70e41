/*
 * Receives the receipts to print as PaymentReceipt objects: journal, merchant, customer and DCC
 * offer. Each one is dropped unless a client overrides its method.
 */
package eu.elnerex.mapi.core.payment;

public interface PrinterOutputDelegate {

    default void printJournalReceipt(PaymentReceipt paymentReceipt) {}

    default void printMerchantReceiptAndSignature(PaymentReceipt paymentReceipt) {}

    default void printCustomerReceiptAndSignature(PaymentReceipt paymentReceipt) {}

    default void printDccOffer(PaymentReceipt paymentReceipt) {}
}
