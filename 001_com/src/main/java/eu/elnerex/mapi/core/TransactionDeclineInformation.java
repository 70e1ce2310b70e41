package eu.elnerex.mapi.core;

/**
 * Holds the three decline strings exactly as given. Only the constructor assigns them, and no
 * method shown changes them afterwards. Any of the three may be null.
 */
public class TransactionDeclineInformation {
    private String module;
    private String hostDeclineReason;
    private String terminalDeclineReason;

    /**
     * Instantiates a new Transaction decline information.
     *
     * @param module               the module
     * @param hostDeclineReason    the host decline reason
     * @param terminalDeclineReason the terminal decline reason
     */
    public TransactionDeclineInformation(String module, String hostDeclineReason, String terminalDeclineReason) {
        this.module = module;
        this.hostDeclineReason = hostDeclineReason;
        this.terminalDeclineReason = terminalDeclineReason;
    }

    /**
     * Built through the accessors, so a null module or reason prints as "null".
     */
    public String toString() {
        var result = this;
        return "TransactionDeclineInformation("
                + "module=" + result.module()
                + ", hostDeclineReason=" + result.hostDeclineReason()
                + ", terminalDeclineReason=" + result.terminalDeclineReason()
                + ")";
    }

    /**
     * module method
     *
     * @return a String
     */
    public String module() {
        return this.module;
    }

    /**
     * hostDeclineReason method
     *
     * @return a String
     */
    public String hostDeclineReason() {
        return this.hostDeclineReason;
    }

    /**
     * terminalDeclineReason method
     *
     * @return a String
     */
    public String terminalDeclineReason() {
        return this.terminalDeclineReason;
    }
}
