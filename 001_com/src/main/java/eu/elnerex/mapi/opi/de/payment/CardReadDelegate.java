package eu.elnerex.mapi.opi.de.payment;

/**
 * The card read delegate of the older OPI-DE API.
 */
@Deprecated
public interface CardReadDelegate extends eu.elnerex.mapi.core.payment.CardReadDelegate {
}
