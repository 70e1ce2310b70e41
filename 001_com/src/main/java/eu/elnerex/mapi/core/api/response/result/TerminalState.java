/*
 * Lists terminal states with their strings, and findByValue resolves a string to a state or to
 * UNKNOWN when nothing matches exactly.
 */
package eu.elnerex.mapi.core.api.response.result;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.experimental.Accessors;

@AllArgsConstructor
@Accessors(fluent = true)
public enum TerminalState {
	
	IDLE("Idle"),
	REPRINT_TICKET("ReprintTicket"),
	LOGGED_OUT("LoggedOut"),
	BUSY("Busy"),
	INOPERABLE("Inoperable"),
	/**
	 * This string is lowercase, unlike most others, and the comparison is case-sensitive, so
	 * "Ready" maps to UNKNOWN.
	 */
	READY("ready"),
	LOCKED("locked"),
	UNKNOWN("Unknown");

	@Getter
	private String value;
	
	public static TerminalState findByValue(String value) {
		for (TerminalState terminalState : values()) {
			if(terminalState.value().equals(value)) {
				return terminalState;
			}
		}
		return UNKNOWN;
	}

	/**
	 * Printing or concatenating a state gives its string, not the constant name.
	 */
	@Override
	public String toString() {
	    return value;
	}

}
