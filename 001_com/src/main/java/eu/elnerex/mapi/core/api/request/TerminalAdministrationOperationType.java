/*
 * Names the terminal administration operations, each with the text returned by description();
 * CONFIG_DATA is the only one.
 */
package eu.elnerex.mapi.core.api.request;

public enum TerminalAdministrationOperationType {
	CONFIG_DATA("GetConfigData");

	private final String description;

	public String description() {
		return description;
	}

	TerminalAdministrationOperationType(String description) {
		this.description = description;
	}
}
