/*
 * Adds administration results and e-receipt requests to the error callbacks; the three methods
 * declared here all default to doing nothing.
 */
package eu.elnerex.mapi.core.payment;

public interface BasePaymentAdministrationDelegate extends ErrorDelegate {

    default void onPaymentAdministrationSuccess(PaymentAdministrationResult paymentAdministrationResult) {}

    default void onPaymentAdministrationError(PaymentAdministrationResult paymentAdministrationResult) {}

    default void eReceipt(EReceiptRequest eReceiptRequest) {}
}
