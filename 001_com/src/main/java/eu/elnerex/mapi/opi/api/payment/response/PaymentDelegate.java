package eu.elnerex.mapi.opi.api.payment.response;

/**
 * The payment delegate of the older API; it is accepted by both the OPI-DE and the OPI-NL
 * payment services.
 */
@Deprecated
public interface PaymentDelegate extends eu.elnerex.mapi.opi.de.payment.PaymentDelegate, eu.elnerex.mapi.opi.nl.payment.PaymentDelegate {
}
