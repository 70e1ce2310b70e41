package eu.elnerex.mapi.opi;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;

/**
 * The administration delegate of the first OPI API; it gets the same callbacks as a
 * TerminalDelegate.
 */
@Deprecated
public interface PaymentAdministrationDelegate extends TerminalDelegate {
}
