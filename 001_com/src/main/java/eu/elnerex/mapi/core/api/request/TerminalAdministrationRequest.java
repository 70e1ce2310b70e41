/*
 * Immutable data for a terminal administration call: the terminal ID, display orientation and
 * local network settings, built with the Lombok builder and read through fluent getters.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.terminal.DisplayOrientation;

import lombok.Builder;
import lombok.Getter;
import lombok.experimental.Accessors;

@Builder
@Getter
@Accessors(fluent = true)
public class TerminalAdministrationRequest {
	private final String terminalID;
	private final DisplayOrientation displayOrientation;
	private final TerminalLocalNetworkSettings terminalLocalNetworkSettings;
}
