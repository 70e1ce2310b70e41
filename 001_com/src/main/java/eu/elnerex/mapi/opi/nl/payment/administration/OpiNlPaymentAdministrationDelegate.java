package eu.elnerex.mapi.opi.nl.payment.administration;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;

/**
 * The OPI-NL administration delegate of the older API; it gets the same callbacks as a
 * TerminalDelegate.
 */
@Deprecated
public interface OpiNlPaymentAdministrationDelegate extends TerminalDelegate {
}
