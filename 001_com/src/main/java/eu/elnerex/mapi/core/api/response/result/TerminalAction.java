/*
 * Lists the actions a terminal reports, each tied to its exact string, and findByValue maps an
 * incoming string back to its constant.
 */
package eu.elnerex.mapi.core.api.response.result;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.experimental.Accessors;

@AllArgsConstructor
@Accessors(fluent = true)
public enum TerminalAction {
    
    OK("Ok"),
    DEACTIVATED("Deactivated"),
    DAY_CLOSED("DayClosed"),
    NO_CHANGE("NoChange"),
    INITIALIZING("Initializing"),
    TMS_SESSION("TmsSession"),
    HOST_SESSION("HostSession"),
    LOCAL_MENU("LocalMenu"),
    TAMPER("Tamper"),
    NOT_ENOUGH_MEMORY("NotEnoughMemory"),
    HARDWARE_PROBLEM("HardwareProblem"),
    REPRINT_TICKET("ReprintTicket"),
    OTHER("Other"),
    UNKNOWN("Unknown");

    @Getter
    private String value;
    
    /**
     * Scans values() in order and compares text exactly and case-sensitively. Unmatched input,
     * null included, returns UNKNOWN, so a literal "Unknown" cannot be told apart from an
     * unrecognised value.
     */
    public static TerminalAction findByValue(String value) {
	for (TerminalAction terminalAction : values()) {
	    if(terminalAction.value().equals(value)) {
		return terminalAction;
	    }
	}
	return UNKNOWN;
    }

}
