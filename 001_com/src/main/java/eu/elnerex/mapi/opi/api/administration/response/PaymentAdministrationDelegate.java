package eu.elnerex.mapi.opi.api.administration.response;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;

/**
 * The administration delegate of the older API; it gets the same callbacks as a TerminalDelegate.
 */
@Deprecated
public interface PaymentAdministrationDelegate extends TerminalDelegate {
}
