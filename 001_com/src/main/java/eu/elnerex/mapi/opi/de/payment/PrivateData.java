package eu.elnerex.mapi.opi.de.payment;

/**
 * The PrivateData element of an OPI-DE request: the structured DefaultPrivateData or a
 * PrivateDataInnerString holding it as text.
 */
public interface PrivateData {
}
