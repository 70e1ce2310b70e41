/*
 * Holds the mutable state that one OPI NL state machine run shares between its steps: request
 * identifiers, terminal and payment data, device messages, the typed service response and receipt
 * output. Each setter stores its value and returns this, so calls can be chained, and each
 * accessor hands back the stored reference unchanged. posData() and privateData() differ from the
 * rest: on their first call they build their object from languageCode, payment and terminal, then
 * keep it for every later call. Because of that, terminal, payment and languageCode must be set
 * before either lazy method is first used, or the seeded values will be missing.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.LanguageCode;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData.PrivateDataBuilder;
import eu.elnerex.mapi.opi.nl.domain.Delegate;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.BarcodeBitmap;
import eu.elnerex.mapi.opi.nl.transfer_objects.DeviceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.DeviceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.LogoBitmap;
import eu.elnerex.mapi.opi.nl.transfer_objects.PosData;
import eu.elnerex.mapi.opi.nl.transfer_objects.TextLine;

import java.util.List;

import static org.apache.commons.lang3.ObjectUtils.isEmpty;
import static org.apache.commons.lang3.ObjectUtils.isNotEmpty;

public class OpiNlStateMachineContext<R extends AbstractResponse> {

    private String requestId;
    private String workstationId;
    private byte[] newTerminalMessage;
    private String newTerminalMessageText;
    /**
     * Typed by the machine's response class R, so each machine reads back its own response type
     * without a cast.
     */
    private R serviceResponse;
    private DeviceRequest deviceRequest;
    private DeviceResponse deviceResponse;
    private Delegate delegate;
    private TokenDelegate tokenServiceDelegate;
    private LanguageCode languageCode;
    private ExternalTerminal terminal;
    private Payment payment;
    /**
     * Stays null until privateData() or the privateDataBuilder setter fills it; the
     * privateDataBuilder() accessor does not create one.
     */
    private PrivateDataBuilder privateDataBuilder;
    /**
     * Created on demand by posData(); a value passed to the posData setter bypasses the seeding
     * from terminal and payment entirely.
     */
    private PosData posData;
    private List<TextLine> customerReceipt;
    private List<TextLine> merchantReceipt;
    private List<TextLine> journalReceipt;
    private List<TextLine> dccOffer;
    private String eJournal;
    private LogoBitmap logoBitmap;
    private BarcodeBitmap barcodeBitmap;
    /**
     * Defaults to false until the setter is called.
     */
    private boolean printCustomerReceipt;

    public OpiNlStateMachineContext<R> barcodeBitmap(BarcodeBitmap barcodeBitmap) {
        this.barcodeBitmap = barcodeBitmap;
        return this;
    }

    public OpiNlStateMachineContext<R> customerReceipt(List<TextLine> customerReceipt) {
        this.customerReceipt = customerReceipt;
        return this;
    }

    public OpiNlStateMachineContext<R> dccOffer(List<TextLine> dccOffer) {
        this.dccOffer = dccOffer;
        return this;
    }

    public OpiNlStateMachineContext<R> delegate(Delegate delegate) {
        this.delegate = delegate;
        return this;
    }

    public OpiNlStateMachineContext<R> deviceRequest(DeviceRequest deviceRequest) {
        this.deviceRequest = deviceRequest;
        return this;
    }

    public OpiNlStateMachineContext<R> deviceResponse(DeviceResponse deviceResponse) {
        this.deviceResponse = deviceResponse;
        return this;
    }

    public OpiNlStateMachineContext<R> eJournal(String eJournal) {
        this.eJournal = eJournal;
        return this;
    }

    public OpiNlStateMachineContext<R> journalReceipt(List<TextLine> journalReceipt) {
        this.journalReceipt = journalReceipt;
        return this;
    }

    public OpiNlStateMachineContext<R> languageCode(LanguageCode languageCode) {
        this.languageCode = languageCode;
        return this;
    }

    public OpiNlStateMachineContext<R> logoBitmap(LogoBitmap logoBitmap) {
        this.logoBitmap = logoBitmap;
        return this;
    }

    public OpiNlStateMachineContext<R> merchantReceipt(List<TextLine> merchantReceipt) {
        this.merchantReceipt = merchantReceipt;
        return this;
    }

    public OpiNlStateMachineContext<R> newTerminalMessage(byte[] newTerminalMessage) {
        this.newTerminalMessage = newTerminalMessage;
        return this;
    }

    public OpiNlStateMachineContext<R> newTerminalMessageText(String newTerminalMessageText) {
        this.newTerminalMessageText = newTerminalMessageText;
        return this;
    }

    public OpiNlStateMachineContext<R> posData(PosData posData) {
        this.posData = posData;
        return this;
    }

    public OpiNlStateMachineContext<R> printCustomerReceipt(boolean printCustomerReceipt) {
        this.printCustomerReceipt = printCustomerReceipt;
        return this;
    }

    public OpiNlStateMachineContext<R> privateDataBuilder(PrivateDataBuilder privateDataBuilder) {
        this.privateDataBuilder = privateDataBuilder;
        return this;
    }

    public OpiNlStateMachineContext<R> requestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public OpiNlStateMachineContext<R> serviceResponse(R serviceResponse) {
        this.serviceResponse = serviceResponse;
        return this;
    }

    public OpiNlStateMachineContext<R> terminal(ExternalTerminal terminal) {
        this.terminal = terminal;
        return this;
    }

    public OpiNlStateMachineContext<R> tokenServiceDelegate(TokenDelegate tokenServiceDelegate) {
        this.tokenServiceDelegate = tokenServiceDelegate;
        return this;
    }

    public OpiNlStateMachineContext<R> workstationId(String workstationId) {
        this.workstationId = workstationId;
        return this;
    }

    public Payment payment() {
        return payment;
    }

    public Delegate delegate() {
        return delegate;
    }

    public TokenDelegate tokenServiceDelegate() {
        return tokenServiceDelegate;
    }

    public String requestId() {
        return requestId;
    }

    public String workstationId() {
        return workstationId;
    }

    /**
     * Returns the stored array itself, so a caller's changes to its contents show through to every
     * other reader of the context.
     */
    public byte[] newTerminalMessage() {
        return newTerminalMessage;
    }

    public String newTerminalMessageText() {
        return newTerminalMessageText;
    }

    public DeviceRequest deviceRequest() {
        return deviceRequest;
    }

    public DeviceResponse deviceResponse() {
        return deviceResponse;
    }

    public R serviceResponse() {
        return serviceResponse;
    }

    public LanguageCode languageCode() {
        return languageCode;
    }

    public ExternalTerminal terminal() {
        return terminal;
    }

    /**
     * Plain read of the field, which may be null; use privateData() to get a builder that is
     * created and seeded on demand.
     */
    public PrivateDataBuilder privateDataBuilder() {
        return privateDataBuilder;
    }

    public List<TextLine> customerReceipt() {
        return customerReceipt;
    }

    public List<TextLine> merchantReceipt() {
        return merchantReceipt;
    }

    public List<TextLine> journalReceipt() {
        return journalReceipt;
    }

    public List<TextLine> dccOffer() {
        return dccOffer;
    }

    public String eJournal() {
        return eJournal;
    }

    public LogoBitmap logoBitmap() {
        return logoBitmap;
    }

    public BarcodeBitmap barcodeBitmap() {
        return barcodeBitmap;
    }

    public boolean printCustomerReceipt() {
        return printCustomerReceipt;
    }

    public OpiNlStateMachineContext payment(Payment payment) {
        this.payment = payment;
        return this;
    }

    /**
     * Builds the PosData once, when the field is still empty, and caches it, so later changes to
     * terminal, payment or languageCode no longer reach it. Fields are copied only when their
     * source is present; for example, with no terminal set, the request-transaction, token,
     * printer and Mifare flags are never touched.
     */
    public PosData posData() {
        if (isEmpty(posData)) {
            posData = new PosData();
            if (languageCode != null ) {
                posData.languageCode(languageCode.value());
            }
            // Partial approval is only ever switched on here, never written as false, so PosData
            // keeps its own default when the payment does not support it.
            if (payment != null && payment.supportOfPartialApproval()) {
                posData.supportOfPartialApproval(true);
            }
            if (payment != null && !isEmpty(payment.acquirerDiscretionaryData())) {
                posData.acquirerDiscretionaryData(payment.acquirerDiscretionaryData());
            }
            if (isNotEmpty(terminal)) {
                // Copies the terminal's own setting first; the Mifare branch below may overwrite
                // it.
                posData.requestTransactionInformation(terminal.requestTransactionInformation());
                posData.requestToken(terminal.requestToken());
                if (isNotEmpty(terminal.printerStatus())) {
                    posData.printerStatus(terminal.printerStatus().value());
                }
                // Order matters here: a terminal with requestTransactionInformation false but
                // Mifare support ends with the flag true, because this assignment runs after the
                // copy above.
                if (terminal.supportMifareCards()) {
                    posData.includeFlexo(true);
                    posData.requestTransactionInformation(true);
                }
            }
        }
        return posData;
    }

    /**
     * Creates and caches the PrivateData builder on first use, copying the merchant and customer
     * email addresses from the terminal only when the terminal and that address are both
     * non-empty.
     */
    public PrivateDataBuilder privateData() {
        if (isEmpty(privateDataBuilder)) {
            privateDataBuilder = PrivateData.builder();
            if (isNotEmpty(terminal) && isNotEmpty(terminal.merchantEmailAddress())) {
                privateDataBuilder.merchantEmailAddress(terminal.merchantEmailAddress());
            }
            if (isNotEmpty(terminal) && isNotEmpty(terminal.customerEmailAddress())) {
                privateDataBuilder.customerEmailAddress(terminal.customerEmailAddress());
            }
        }
        return privateDataBuilder;
    }

}
