/*
 * Outcome states, each tied to a wire name that toString returns and that from parses back.
 */
package eu.elnerex.mapi.core.requests;

public enum ResultState {
    SUCCESS("Success"),
    FAILURE("Failure"),
    PARTIAL_FAILURE("PartialFailure"),
    DEVICE_UNAVAILABLE("DeviceUnavailable"),
    DEVICE_CONFIGURATION_FAILURE("DeviceConfigurationFailed"),
    TIMED_OUT("TimedOut"),
    ABORTED("Aborted"),
    FORMAT_ERROR("FormatError"),
    PARSING_ERROR("ParsingError"),
    VALIDATION_ERROR("ValidationError"),
    MISSING_MANDATORY_DATA("MissingMandatoryData"),
    BUSY("Busy"),
    UNKNOWN("Unknown"),
    PC_COMMUNICATION_FAILED("PcConfigurationFailed"),
    NO_ACTIVE_PAYMENT("NoActivePayment"),
    PAYMENT_ONGOING("PaymentOnGoing"),
    RECEIPT_CALL_FAILED("ReceiptCallFailed"),
    PRINT_LAST_TICKET("PrintLastTicket"),
    COMMUNICATION_ERROR("CommunicationError"),
    TERMINAL_ALREADY_ACTIVATED("AlreadyActivated");


    private final String name;

    ResultState(String name) {
        this.name = name;
    }

    /**
     * Compares ignoring case, so "timedout" yields TIMED_OUT. Null or an unlisted name yields
     * UNKNOWN. The wire names differ from each other even ignoring case, so from(s.toString())
     * returns s for every constant.
     */
    public static ResultState from(String name) {
        if( name != null ) {
            for(ResultState state : ResultState.values() ) {
                if( state.name.equalsIgnoreCase(name)) {
                    return state;
                }
            }
        }
        return UNKNOWN;
    }

    /**
     * Returns the wire name rather than the constant name, so valueOf(toString()) fails for
     * constants such as TIMED_OUT.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
