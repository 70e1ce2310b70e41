package eu.elnerex.mapi.opi.nl.payment;

/**
 * The payment delegate of the older API; it gets the same callbacks as the core PaymentDelegate.
 */
@Deprecated
public interface PaymentDelegate extends eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate {
}
