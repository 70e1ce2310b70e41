package eu.elnerex.mapi.opi.terminalDiscovery;

/**
 * The discovery delegate of the older API; besides onError(Error) it is told of an error without
 * details.
 */
@Deprecated
public interface TerminalDiscoveryDelegate extends eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate {

    default void onError() {}
}
