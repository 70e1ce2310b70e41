package eu.elnerex.mapi.core.terminal;

import eu.elnerex.mapi.core.api.PasswordLevel;
import eu.elnerex.mapi.core.api.response.result.PrinterStatusType;
import eu.elnerex.mapi.core.payment.ReceiptMode;
import eu.elnerex.mapi.core.virtual_socket.OpiCommunicationDelegate;

import net.jcip.annotations.Immutable;

import java.util.List;

/**
 * Connection and transaction settings for one external terminal. Create it with builder(); the
 * instance mutators below then change this same object in place and return it.
 */
@Immutable
@SuppressWarnings("JavadocReference")
public class ExternalTerminal {
    /**
     * The IP address of the external terminal.
     *
     * @param ipAddress the IP address
     * @return the IP address
     */
    private String ipAddress;

    /**
     * The port of the external terminal.
     *
     * @param port the port
     * @return the port
     */
    private int port;

    /**
     * The port of the external terminal when using legacy dual socket mode.
     *
     * @param compatibilityPort the compatibility port
     * @return the compatibility port
     */
    private int compatibilityPort;

    /**
     * Mode for the connection between connector and external terminal.
     * The Mode enum is deprecated.
     *
     * @param mode The connection mode
     * @return The connection mode
     */
    private Mode mode;

    /**
     * SocketMode for the connection between connector and external terminal
     *
     * @param socketMode The connection mode
     * @return The connection mode
     */
    private SocketMode socketMode;

    /**
     * The terminal type.
     * TerminalType.ATTENDED and TerminalType.UNATTENDED are deprecated.
     * Use TerminalType.ATTENDED_OPI_DE, TerminalType.ATTENDED_OPI_NL, TerminalType.ATTENDED_OPI_CH, TerminalType.UNATTENDED_OPI_DE, TerminalType.UNATTENDED_OPI_NL or TerminalType.UNATTENDED_OPI_CH.
     *
     * @param terminalType The terminal type
     * @return The terminal type
     */
    private TerminalType terminalType;

    /**
     * The language code of the external terminal.
     *
     * @param languageCode the language code
     * @return the language code
     */
    private LanguageCode languageCode;

    /**
     * The shift number used for a transaction
     *
     * @param shiftNumber
     * @return the shift number
     */

    private Integer shiftNumber;

    /**
     * The workstation ID used for a transaction
     *
     * @param workstationId
     * @return the workstation ID
     */

    private String workstationId;

    /**
     * The terminal ID used when this external terminal is accessed by a Service Provider.
     *
     * @param terminalId the terminal ID
     * @return the terminal ID
     */
    private String terminalId;

    /**
     * An object which is capable of sending and receiving request and responses
     * conforming the OPI protocol.
     *
     * @return The OPI communication delegate
     */
    private OpiCommunicationDelegate communicationDelegate;

    /**
     * Optional: An indication whether the terminal is accessed by the merchant or a service provider.
     * Default value: LOCAL
     *
     * @param terminalAccessedBy The value of the "TerminalAccessedBy" parameter
     * @return Indication how the external terminal is accessed
     * <p>
     * Available types are defined in {@link TerminalAccessedBy} enum.
     */
    private TerminalAccessedBy terminalAccessedBy;

    /**
     * Optional: The email address of the merchant that the terminal will send a shift report to if tendered from the terminal
     *
     * @param merchantEmailAddress The email address of the merchant
     * @return The email address of the merchant
     */
    private String merchantEmailAddress;

    /**
     * Optional: The email address of the customer that the terminal will send a receipt to
     *
     * @param customerEmailAddress The email address of the customer
     * @return The email address of the customer
     */
    private String customerEmailAddress;

    /**
     * Optional: Status of the printer of the terminal
     *
     * @return Present status of the printer
     */
    private final PrinterStatusType printerStatus;

    /**
     * Optional: The text that will be displayed on the terminal at different moments in the transaction process
     *
     * @param terminalDisplayText Collection of display texts
     * @return The collection of display texts
     */
    private List<TerminalDisplayText> terminalDisplayText;

    /**
     * Optional: Set to true if extended transaction information must be requested from the terminal when obtaining the transaction status
     * Default value: false
     *
     * @param requestTransactionInformation The value of the "RequestTransactionInformation" parameter
     * @return True: Request extended transaction information, False: not
     */
    private boolean requestTransactionInformation;

    /**
     * No Builder default applies here, so it is false unless supportMifareCards(true) is called.
     */
    private boolean supportMifareCards;

    /**
     * Optional: Password level to be supported when executing sign-on on the terminal
     *
     * @param passwordLevel The value of the "PasswordLevel" parameter
     * @return Password level supported when executing sign-on on the terminal
     */
    private PasswordLevel passwordLevel;

    /**
     * Optional: Set to true if partial authorization is supported
     * Default value: false
     *
     * @param partialApprovalAllowed The value of the "PartialApprovalAllowed" parameter
     * @return True: partial authorization supported, False: partial authorization not supported
     */
    private boolean partialApprovalAllowed;

    /**
     * Optional: Defines whether and how receipts should be printed
     *
     * @param receiptMode The value of the ReceiptMode parameter
     * @return Where to print receipt
     * <p>
     * Available types are defined in ReceiptMode enum.
     */
    private final ReceiptMode receiptMode;

    /**
     * Optional: Set to true if a previous connection should be terminated before connecting with this terminal
     * If not provided, the default value is "false"
     *
     * @param cutPreviousConnection The value of the "CutPreviousConnection" parameter
     * @return value specifying whether a previous connection should be terminated
     */
    private boolean cutPreviousConnection;

    /**
     * Optional: Set to true if a token should be requested from the terminal
     * Default value: false
     *
     * @param requestToken True: request a token from the terminal, False: do not request a token
     * @return value specifying whether a token should be requested
     */
    private boolean requestToken;

    /**
     * Creates an ExternalTerminal.Builder.
     *
     * @return The ExternalTerminal.Builder
     */
    @Deprecated
    public static Builder newBuilder() {
        // Returns the same kind of Builder as builder(); the two factories differ only in the
        // deprecation mark.
        return new Builder();
    }

    /**
     * Creates an ExternalTerminal.Builder.
     *
     * @return The ExternalTerminal.Builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Package-private, so outside callers go through the Builder. Several neighbouring parameters
     * share a type (port and compatibilityPort, the String ids and emails, the booleans), so a
     * swapped argument here or at the build() call still compiles and silently exchanges values.
     */
    ExternalTerminal(String ipAddress, int port, int compatibilityPort, Mode mode, SocketMode socketMode, TerminalType terminalType, LanguageCode languageCode, Integer shiftNumber, String workstationId, String terminalId, OpiCommunicationDelegate communicationDelegate, TerminalAccessedBy terminalAccessedBy, String merchantEmailAddress, String customerEmailAddress, PrinterStatusType printerStatus, List<TerminalDisplayText> terminalDisplayText, boolean requestTransactionInformation, boolean supportMifareCards, PasswordLevel passwordLevel, boolean partialApprovalAllowed, ReceiptMode receiptMode, boolean cutPreviousConnection, boolean requestToken) {
        this.ipAddress = ipAddress;
        this.port = port;
        this.compatibilityPort = compatibilityPort;
        this.mode = mode;
        this.socketMode = socketMode;
        this.terminalType = terminalType;
        this.languageCode = languageCode;
        this.shiftNumber = shiftNumber;
        this.workstationId = workstationId;
        this.terminalId = terminalId;
        this.communicationDelegate = communicationDelegate;
        this.terminalAccessedBy = terminalAccessedBy;
        this.merchantEmailAddress = merchantEmailAddress;
        this.customerEmailAddress = customerEmailAddress;
        this.printerStatus = printerStatus;
        // The list reference is stored as given, so later changes to the caller's list are visible
        // through terminalDisplayText().
        this.terminalDisplayText = terminalDisplayText;
        this.requestTransactionInformation = requestTransactionInformation;
        this.supportMifareCards = supportMifareCards;
        this.passwordLevel = passwordLevel;
        this.partialApprovalAllowed = partialApprovalAllowed;
        this.receiptMode = receiptMode;
        this.cutPreviousConnection = cutPreviousConnection;
        this.requestToken = requestToken;
    }

    /**
     * Each mutator writes this instance and returns it for chaining. Changing ipAddress, port,
     * compatibilityPort or mode also changes equals and hashCode, so a terminal held as a key in a
     * hash-based collection must not be changed through these. There is no mutator for
     * printerStatus or receiptMode; both are final and only the Builder sets them.
     */
    public ExternalTerminal communicationDelegate(final OpiCommunicationDelegate communicationDelegate) {
        this.communicationDelegate = communicationDelegate;
        return this;
    }

    public ExternalTerminal compatibilityPort(final int compatibilityPort) {
        this.compatibilityPort = compatibilityPort;
        return this;
    }

    public ExternalTerminal customerEmailAddress(final String customerEmailAddress) {
        this.customerEmailAddress = customerEmailAddress;
        return this;
    }

    public ExternalTerminal cutPreviousConnection(final boolean cutPreviousConnection) {
        this.cutPreviousConnection = cutPreviousConnection;
        return this;
    }

    public ExternalTerminal ipAddress(final String ipAddress) {
        this.ipAddress = ipAddress;
        return this;
    }

    public ExternalTerminal languageCode(final LanguageCode languageCode) {
        this.languageCode = languageCode;
        return this;
    }

    public ExternalTerminal merchantEmailAddress(final String merchantEmailAddress) {
        this.merchantEmailAddress = merchantEmailAddress;
        return this;
    }

    public ExternalTerminal mode(final Mode mode) {
        this.mode = mode;
        return this;
    }

    public ExternalTerminal partialApprovalAllowed(final boolean partialApprovalAllowed) {
        this.partialApprovalAllowed = partialApprovalAllowed;
        return this;
    }

    public ExternalTerminal passwordLevel(final PasswordLevel passwordLevel) {
        this.passwordLevel = passwordLevel;
        return this;
    }

    public ExternalTerminal port(final int port) {
        this.port = port;
        return this;
    }

    public ExternalTerminal requestToken(final boolean requestToken) {
        this.requestToken = requestToken;
        return this;
    }

    public ExternalTerminal requestTransactionInformation(final boolean requestTransactionInformation) {
        this.requestTransactionInformation = requestTransactionInformation;
        return this;
    }

    public ExternalTerminal shiftNumber(final Integer shiftNumber) {
        this.shiftNumber = shiftNumber;
        return this;
    }

    public ExternalTerminal socketMode(final SocketMode socketMode) {
        this.socketMode = socketMode;
        return this;
    }

    public ExternalTerminal supportMifareCards(final boolean supportMifareCards) {
        this.supportMifareCards = supportMifareCards;
        return this;
    }

    public ExternalTerminal terminalAccessedBy(final TerminalAccessedBy terminalAccessedBy) {
        this.terminalAccessedBy = terminalAccessedBy;
        return this;
    }

    public ExternalTerminal terminalDisplayText(final List<TerminalDisplayText> terminalDisplayText) {
        this.terminalDisplayText = terminalDisplayText;
        return this;
    }

    public ExternalTerminal terminalId(final String terminalId) {
        this.terminalId = terminalId;
        return this;
    }

    public ExternalTerminal terminalType(final TerminalType terminalType) {
        this.terminalType = terminalType;
        return this;
    }

    public ExternalTerminal workstationId(final String workstationId) {
        this.workstationId = workstationId;
        return this;
    }

    /**
     * The delegate which is capable of sending and receiving request and responses
     * conforming the OPI protocol.
     *
     * @return The opi communication delegate.
     */
    public OpiCommunicationDelegate communicationDelegate() {
        return this.communicationDelegate;
    }

    public TerminalAccessedBy terminalAccessedBy() {
        return this.terminalAccessedBy;
    }

    public PasswordLevel passwordLevel() {
        return this.passwordLevel;
    }

    public boolean partialApprovalAllowed() {
        return this.partialApprovalAllowed;
    }

    public ReceiptMode receiptMode() {
        return this.receiptMode;
    }

    public boolean cutPreviousConnection() {
        return this.cutPreviousConnection;
    }

    public boolean requestToken() {
        return this.requestToken;
    }

    public String ipAddress() {
        return this.ipAddress;
    }

    public int port() {
        return this.port;
    }

    public int compatibilityPort() {
        return this.compatibilityPort;
    }

    public Mode mode() {
        return this.mode;
    }

    public SocketMode socketMode() {
        return this.socketMode;
    }

    public boolean isAttendedTerminal() {
        // ATTENDED, ATTENDED_OPI_NL, ATTENDED_OPI_DE and ATTENDED_OPI_CH return true; the
        // unattended types return false. terminalType must be non-null here,
        // or the equals call throws NullPointerException.
        return terminalType.equals(TerminalType.ATTENDED) || terminalType.equals(TerminalType.ATTENDED_OPI_NL)
                || terminalType.equals(TerminalType.ATTENDED_OPI_DE) || terminalType.equals(TerminalType.ATTENDED_OPI_CH);
    }

    /**
     * Although deprecated, mode is still one of the four fields used by equals and hashCode.
     */
    @Deprecated
    public enum Mode {
        COMPATIBLE, INCOMPATIBLE
    }

    /**
     * socketMode takes no part in equals or hashCode, so two terminals differing only in socket
     * mode are equal.
     */
    public enum SocketMode {
        SINGLE_SOCKET,
        DUAL_SOCKET
    }

    public TerminalType terminalType() {
        return this.terminalType;
    }

    public LanguageCode languageCode() {
        return languageCode;
    }

    public Integer shiftNumber() {
        return shiftNumber;
    }

    public String workstationId() {
        return workstationId;
    }

    public String terminalId() {
        return terminalId;
    }

    public String merchantEmailAddress() {
        return merchantEmailAddress;
    }

    public String customerEmailAddress() {
        return customerEmailAddress;
    }

    public List<TerminalDisplayText> terminalDisplayText() {
        return terminalDisplayText;
    }

    public PrinterStatusType printerStatus() {
        return printerStatus;
    }

    public boolean requestTransactionInformation() {
        return requestTransactionInformation;
    }

    public boolean supportMifareCards() {
        return supportMifareCards;
    }

    @SuppressWarnings("PMD")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes rather than using instanceof means an instance of a subclass is never
        // equal to a plain ExternalTerminal.
        if (o == null || getClass() != o.getClass()) return false;

        ExternalTerminal terminal = (ExternalTerminal) o;

        // Equality rests only on port, compatibilityPort, ipAddress and mode; all other settings
        // are ignored.
        if (port != terminal.port) return false;
        if (compatibilityPort != terminal.compatibilityPort) return false;
        // Null-safe comparison: two null addresses count as equal, while null and non-null do not.
        if (ipAddress != null ? !ipAddress.equals(terminal.ipAddress) : terminal.ipAddress != null) return false;
        // Enum constants are singletons, so == is enough, and two null modes are equal.
        return mode == terminal.mode;
    }

    @SuppressWarnings("PMD")
    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal terminals get equal hashes. Example with
        // null ipAddress, port 20002, compatibilityPort 0 and null mode: 0, then 20002, then
        // 620062, then 19221922.
        int result = ipAddress != null ? ipAddress.hashCode() : 0;
        result = 31 * result + port;
        result = 31 * result + compatibilityPort;
        result = 31 * result + (mode != null ? mode.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Every field is printed through its accessor, so changes to the accessors show up here
        // too.
        return "ExternalTerminal(ipAddress=" + this.ipAddress() + ", port=" + this.port() + ", compatibilityPort=" + this.compatibilityPort() + ", mode=" + this.mode() + ", socketMode=" + this.socketMode() + ", terminalType=" + this.terminalType() + ", languageCode=" + this.languageCode() + ", shiftNumber=" + this.shiftNumber() + ", workstationId=" + this.workstationId() + ", terminalId=" + this.terminalId() + ", communicationDelegate=" + this.communicationDelegate() + ", terminalAccessedBy=" + this.terminalAccessedBy() + ", merchantEmailAddress=" + this.merchantEmailAddress() + ", customerEmailAddress=" + this.customerEmailAddress() + ", printerStatus=" + this.printerStatus() + ", terminalDisplayText=" + this.terminalDisplayText() + ", requestTransactionInformation=" + this.requestTransactionInformation() + ", supportMifareCards=" + this.supportMifareCards() + ", passwordLevel=" + this.passwordLevel() + ", partialApprovalAllowed=" + this.partialApprovalAllowed() + ", receiptMode=" + this.receiptMode() + ", cutPreviousConnection=" + this.cutPreviousConnection() + ", requestToken=" + this.requestToken() + ")";
    }

    public enum TerminalType {
        /**
         * @deprecated Use TerminalType.ATTENDED_OPI_DE, TerminalType.ATTENDED_OPI_NL, or TerminalType.ATTENDED_OPI_CH.
         */
        @Deprecated ATTENDED,
        /**
         * @deprecated Use TerminalType.UNATTENDED_OPI_DE, TerminalType.UNATTENDED_OPI_NL, or TerminalType.UNATTENDED_OPI_CH.
         */
        @Deprecated UNATTENDED,
        ATTENDED_OPI_NL,
        ATTENDED_OPI_DE,
        ATTENDED_OPI_CH,
        UNATTENDED_OPI_DE,
        UNATTENDED_OPI_NL,
        UNATTENDED_OPI_CH
    }

    /**
     * build() only uses this when cutPreviousConnection was never called on the Builder.
     */
    private static boolean defaultCutPreviousConnection() {
        return false;
    }

    /**
     * build() only uses this when requestToken was never called on the Builder.
     */
    private static boolean defaultRequestToken() {
        return false;
    }

    /**
     * Builder
     */
    public static class Builder {
        private String ipAddress;

        private int port;

        private int compatibilityPort;

        private Mode mode;

        private SocketMode socketMode;

        private TerminalType terminalTypeValue;

        /**
         * Each Value/Set pair records whether the setter was called at all. build() can then tell
         * an untouched field, which gets its default, apart from one set explicitly, even to null
         * or false.
         */
        private boolean terminalTypeSet;

        private LanguageCode languageCode;

        private Integer shiftNumber;

        private String workstationId;

        private String terminalId;

        private OpiCommunicationDelegate communicationDelegate;

        private TerminalAccessedBy terminalAccessedByValue;

        private boolean terminalAccessedBySet;

        private String merchantEmailAddress;

        private String customerEmailAddress;

        /**
         * The Builder is the only place printerStatus and receiptMode can be given, since the
         * terminal holds them in final fields with no mutator.
         */
        private PrinterStatusType printerStatus;

        private List<TerminalDisplayText> terminalDisplayText;

        private boolean requestTransactionInformation;

        private boolean supportMifareCards;

        private PasswordLevel passwordLevel;

        private boolean partialApprovalAllowed;

        private ReceiptMode receiptMode;

        private boolean cutPreviousConnectionValue;

        private boolean cutPreviousConnectionSet;

        private boolean requestTokenValue;

        private boolean requestTokenSet;

        Builder() {
        }

        /**
         * Each call makes a new terminal from the current Builder state, so one Builder can
         * produce several terminals. Fields without a Set flag keep Java defaults: 0 for ports,
         * false for booleans, null for references.
         */
        public ExternalTerminal build() {
            TerminalType terminalType = this.terminalTypeValue;
            // Only the flag is checked, so terminalType(null) yields a null terminal type rather
            // than the default. isAttendedTerminal() then throws.
            if (!this.terminalTypeSet) {
                terminalType = ExternalTerminal.defaultTerminalType();
            }
            TerminalAccessedBy terminalAccessedBy = this.terminalAccessedByValue;
            if (!this.terminalAccessedBySet) {
                terminalAccessedBy = ExternalTerminal.defaultTerminalAccessedBy();
            }
            boolean cutPreviousConnection = this.cutPreviousConnectionValue;
            if (!this.cutPreviousConnectionSet) {
                cutPreviousConnection = ExternalTerminal.defaultCutPreviousConnection();
            }
            boolean requestToken = this.requestTokenValue;
            if (!this.requestTokenSet) {
                requestToken = ExternalTerminal.defaultRequestToken();
            }
            // Argument order must match the constructor exactly. terminalType, terminalAccessedBy,
            // cutPreviousConnection and requestToken come from the resolved locals, not the raw
            // builder fields.
            return new ExternalTerminal(this.ipAddress, this.port, this.compatibilityPort, this.mode, this.socketMode, terminalType, this.languageCode, this.shiftNumber, this.workstationId, this.terminalId, this.communicationDelegate, terminalAccessedBy, this.merchantEmailAddress, this.customerEmailAddress, this.printerStatus, this.terminalDisplayText, this.requestTransactionInformation, this.supportMifareCards, this.passwordLevel, this.partialApprovalAllowed, this.receiptMode, cutPreviousConnection, requestToken);
        }

        /**
         * @return Sets <code>communicationDelegate</code> to new value. - The Communication Delegate
         */
        public ExternalTerminal.Builder communicationDelegate(final OpiCommunicationDelegate communicationDelegate) {
            this.communicationDelegate = communicationDelegate;
            return this;
        }

        /**
         * @return Sets <code>compatibilityPort</code> to new value. - The opi legacy Dual Socket port.
         */
        public ExternalTerminal.Builder compatibilityPort(final int compatibilityPort) {
            this.compatibilityPort = compatibilityPort;
            return this;
        }

        /**
         * @return Sets <code>customerEmailAddress</code> to new value. - Optional: The email address of the customer that the terminal will send a receipt to.
         */
        public ExternalTerminal.Builder customerEmailAddress(final String customerEmailAddress) {
            this.customerEmailAddress = customerEmailAddress;
            return this;
        }

        /**
         * @return Sets <code>cutPreviousConnection</code> to new value. - Optional: Set to true if a previous connection should be terminated before connecting with this terminal. If not provided, the default value is "false"
         */
        public ExternalTerminal.Builder cutPreviousConnection(final boolean cutPreviousConnection) {
            // Setting the flag makes build() keep this value even when it equals the default.
            this.cutPreviousConnectionValue = cutPreviousConnection;
            this.cutPreviousConnectionSet = true;
            return this;
        }

        /**
         * @return Sets <code>ipAddress</code> to new value. - The ip address of the opi external terminal to connect to.
         */
        public ExternalTerminal.Builder ipAddress(final String ipAddress) {
            this.ipAddress = ipAddress;
            return this;
        }

        /**
         * @return Sets <code>languageCode</code> to new value. - Optional: The runtime language used in case that a payment requires a change of language.
         */
        public ExternalTerminal.Builder languageCode(final LanguageCode languageCode) {
            this.languageCode = languageCode;
            return this;
        }

        /**
         * @return Sets <code>merchantEmailAddress</code> to new value. - Optional: The email address of the merchant that the terminal will send a shift report to if tendered from the terminal
         */
        public ExternalTerminal.Builder merchantEmailAddress(final String merchantEmailAddress) {
            this.merchantEmailAddress = merchantEmailAddress;
            return this;
        }

        /**
         * @return Sets <code>mode</code> to new value. - The mode for connecting with the external terminal.
         */
        public ExternalTerminal.Builder mode(final Mode mode) {
            this.mode = mode;
            return this;
        }

        /**
         * @return Sets <code>partialApprovalAllowed</code> to new value. - Optional: Set to true if partial authorization is supported Default value: false
         */
        public ExternalTerminal.Builder partialApprovalAllowed(final boolean partialApprovalAllowed) {
            this.partialApprovalAllowed = partialApprovalAllowed;
            return this;
        }

        /**
         * @return Sets <code>passwordLevel</code> to new value. - Optional: Password level to be supported when executing sign-on on the terminal
         */
        public ExternalTerminal.Builder passwordLevel(final PasswordLevel passwordLevel) {
            this.passwordLevel = passwordLevel;
            return this;
        }

        /**
         * @return Sets <code>port</code> to new value. - The port of the opi external terminal to connect to.
         */
        public ExternalTerminal.Builder port(final int port) {
            this.port = port;
            return this;
        }

        /**
         * @return Sets <code>printerStatus</code> to new value. - Optional: Status of the printer of the terminal
         */
        public ExternalTerminal.Builder printerStatus(final PrinterStatusType printerStatus) {
            this.printerStatus = printerStatus;
            return this;
        }

        /**
         * @return Sets <code>receiptMode</code> to new value. - Optional: Defines whether and how receipts should be printed
         */
        public ExternalTerminal.Builder receiptMode(final ReceiptMode receiptMode) {
            this.receiptMode = receiptMode;
            return this;
        }

        /**
         * @return Sets <code>requestToken</code> to new value. - Optional: Set to true if a token should be requested from the terminal Default value: false
         */
        public ExternalTerminal.Builder requestToken(final boolean requestToken) {
            this.requestTokenValue = requestToken;
            this.requestTokenSet = true;
            return this;
        }

        /**
         * @return Sets <code>requestTransactionInformation</code> to new value. - Optional: Set to true if extended transaction information must be requested from the terminal when obtaining the transaction status Default value: false
         */
        public ExternalTerminal.Builder requestTransactionInformation(final boolean requestTransactionInformation) {
            this.requestTransactionInformation = requestTransactionInformation;
            return this;
        }

        /**
         * @return Sets <code>shiftNumber</code> to new value. - Optional: The shift number used for a transaction
         */
        public ExternalTerminal.Builder shiftNumber(final Integer shiftNumber) {
            this.shiftNumber = shiftNumber;
            return this;
        }

        /**
         * @return Sets <code>socketMode</code> to new value. - The socketMode for connecting with the external terminal.
         */
        public ExternalTerminal.Builder socketMode(final SocketMode socketMode) {
            this.socketMode = socketMode;
            return this;
        }

        /**
         * Unlike the defaulted fields, this one has no Set flag, so leaving it out gives false.
         */
        public ExternalTerminal.Builder supportMifareCards(final boolean supportMifareCards) {
            this.supportMifareCards = supportMifareCards;
            return this;
        }

        /**
         * @return Sets <code>terminalAccessedBy</code> to new value. - Optional: An indication whether the terminal is accessed by the merchant or a service provider. Default value: LOCAL
         * @see TerminalAccessedBy
         */
        public ExternalTerminal.Builder terminalAccessedBy(final TerminalAccessedBy terminalAccessedBy) {
            this.terminalAccessedByValue = terminalAccessedBy;
            this.terminalAccessedBySet = true;
            return this;
        }

        /**
         * @return Sets <code>terminalDisplayText</code> to new value. - Optional: The text that will be displayed on the terminal at different moments in the transaction process
         */
        public ExternalTerminal.Builder terminalDisplayText(final List<TerminalDisplayText> terminalDisplayText) {
            this.terminalDisplayText = terminalDisplayText;
            return this;
        }

        /**
         * @return Sets <code>terminalId</code> to new value. - Optional: The terminal ID used when this external terminal is accessed by a Service Provider.
         */
        public ExternalTerminal.Builder terminalId(final String terminalId) {
            this.terminalId = terminalId;
            return this;
        }

        /**
         * @return Sets <code>terminalType</code> to new value. - The terminal type. Default value: ATTENDED
         */
        public ExternalTerminal.Builder terminalType(final TerminalType terminalType) {
            this.terminalTypeValue = terminalType;
            this.terminalTypeSet = true;
            return this;
        }

        @Override
        public String toString() {
            // Shows the raw Value fields, so an unset terminalType or terminalAccessedBy prints as
            // null even though build() would substitute its default.
            return "ExternalTerminal.Builder(ipAddress=" + this.ipAddress + ", port=" + this.port + ", compatibilityPort=" + this.compatibilityPort + ", mode=" + this.mode + ", socketMode=" + this.socketMode + ", terminalType$value=" + this.terminalTypeValue + ", languageCode=" + this.languageCode + ", shiftNumber=" + this.shiftNumber + ", workstationId=" + this.workstationId + ", terminalId=" + this.terminalId + ", communicationDelegate=" + this.communicationDelegate + ", terminalAccessedBy$value=" + this.terminalAccessedByValue + ", merchantEmailAddress=" + this.merchantEmailAddress + ", customerEmailAddress=" + this.customerEmailAddress + ", printerStatus=" + this.printerStatus + ", terminalDisplayText=" + this.terminalDisplayText + ", requestTransactionInformation=" + this.requestTransactionInformation + ", supportMifareCards=" + this.supportMifareCards + ", passwordLevel=" + this.passwordLevel + ", partialApprovalAllowed=" + this.partialApprovalAllowed + ", receiptMode=" + this.receiptMode + ", cutPreviousConnection$value=" + this.cutPreviousConnectionValue + ", requestToken$value=" + this.requestTokenValue + ")";
        }

        /**
         * @return Sets <code>workstationId</code> to new value. - Optional: The workstation ID used for a transaction
         */
        public ExternalTerminal.Builder workstationId(final String workstationId) {
            this.workstationId = workstationId;
            return this;
        }
    }

    /**
     * Used by build() only when terminalAccessedBy was never set on the Builder.
     */
    private static TerminalAccessedBy defaultTerminalAccessedBy() {
        return TerminalAccessedBy.LOCAL;
    }

    /**
     * The default is the deprecated ATTENDED; isAttendedTerminal() returns true for it.
     */
    private static TerminalType defaultTerminalType() {
        return TerminalType.ATTENDED;
    }
}
