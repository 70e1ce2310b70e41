/*
 * Runs one OPI exchange with a payment terminal as a state machine. It registers a listener on the
 * communication delegate, sends the service request that a subclass builds as XML, and then routes
 * each incoming terminal message. A device request goes to display, printer, journal, e-receipt or
 * cashier-input handling; a service response goes to response handling only when its request ID
 * matches the one sent. Device requests fill the shared OpiNlStateMachineContext with receipts,
 * journal XML and bitmaps, and are answered with XML device responses. The service response
 * triggers printing of the collected items, optional identification and signature steps, and a
 * Result handed to the delegate. Subclasses supply the request, the response class and the
 * signature decisions, and the nested builders set transport, mapper, encoding, workstation ID and
 * flow values before start() is called.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.Callback;
import eu.elnerex.mapi.core.CashierInputCallback;
import eu.elnerex.mapi.core.InputCallback;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.payment.CashierInput;
import eu.elnerex.mapi.core.payment.CommandRequest;
import eu.elnerex.mapi.core.payment.DisplayTextRequest;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.MainTextRequest;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.receipt.Barcode;
import eu.elnerex.mapi.core.payment.receipt.Logo;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.LanguageCode;
import eu.elnerex.mapi.core.virtual_socket.OpiCommunicationDelegate;
import eu.elnerex.mapi.opi.core.util.AbstractBuilder;
import eu.elnerex.mapi.opi.core.util.OpiMessageAnalyzer;
import eu.elnerex.mapi.opi.nl.domain.Delegate;
import eu.elnerex.mapi.opi.nl.domain.LogLevel;
import eu.elnerex.mapi.opi.nl.domain.Logger;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.payment.OpiConnectionManager;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.Command;
import eu.elnerex.mapi.opi.nl.transfer_objects.DeviceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.DeviceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.EReceipt;
import eu.elnerex.mapi.opi.nl.transfer_objects.OutDeviceTargetType;
import eu.elnerex.mapi.opi.nl.transfer_objects.OutResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.Output;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.Param;
import eu.elnerex.mapi.opi.nl.transfer_objects.PosData;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.TextLine;
import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.opi.nl.xml.SimpleXmlMapper;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import static eu.elnerex.mapi.core.payment.TextlineFormatting.findByValue;
import static eu.elnerex.mapi.opi.core.util.UsefulMethods.notNull;
import static eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineStateType.*;
import static eu.elnerex.mapi.opi.nl.transfer_objects.DeviceResponse.buildOutput;
import static org.apache.commons.lang3.ObjectUtils.isNotEmpty;

/**
 * S is the concrete machine type, used so the builders can return and fill it. R is the service
 * response type that handleServiceResponse deserialises into. The single context holds every value
 * passed from one state to the next, so states communicate only through it.
 */
public abstract class AbstractOpiNlStateMachine<S extends AbstractOpiNlStateMachine<S, R>,
        R extends AbstractResponse>
        extends AbstractContextStateMachine<OpiNlStateMachineStateType, S,
                OpiNlStateMachineContext<R>> {

    /**
     * Works on the decoded message text: it tells device requests from service responses, pulls
     * out request IDs and extracts raw e-journal XML.
     */
    private final OpiMessageAnalyzer opiMessageAnalyzer = new OpiMessageAnalyzer();

    /**
     * Every outgoing XML document is written here, and incoming messages arrive through the
     * callback registered in REGISTERING_ON_VIRTUAL_SOCKET. It must be set through the builder
     * before start(), because it is dereferenced without a null check.
     */
    protected OpiCommunicationDelegate communicationDelegate;
    /**
     * Optional. log() drops messages while this is null, so a machine built without a logger runs
     * silently.
     */
    private Logger logger;
    protected OpiConnectionManager socketManager;
    protected SimpleXmlMapper xmlMapper;
    /**
     * Used both to encode outgoing XML and to decode incoming bytes, so the terminal must use the
     * same charset. It is UTF-8 unless the builder overrides it.
     */
    protected Charset characterEncoding = Charset.forName("UTF-8");
    /**
     * Defaults to Workstation.id() and can be replaced by the builder. It is copied into the
     * context in DETERMINING_WORKSTATION_ID and also written directly into service and device
     * responses.
     */
    private String workstationId = Workstation.id();

    /**
     * Each instance gets its own new context, so machines never share receipts, request IDs or
     * delegates.
     */
    public AbstractOpiNlStateMachine() {
        super(new OpiNlStateMachineContext<>());
    }

    public Charset characterEncoding() {
        return characterEncoding;
    }

    public String workstationId() {
        return workstationId;
    }

    public SimpleXmlMapper xmlMapper() {
        return xmlMapper;
    }

    public Logger logger() {
        return logger;
    }

    /**
     * The first state registers the message listener, and SENDING_SERVICE_REQUEST comes two states
     * later, so the listener exists before any request reaches the terminal.
     */
    @Override
    public void start() {
        nextState(REGISTERING_ON_VIRTUAL_SOCKET);
    }

    @Override
    protected void handleState(final OpiNlStateMachineStateType type) {

        log(LogLevel.DEBUG, "Handling state: " + type);

        // Declared once because all cases of the switch share one scope, and several cases need
        // the same names.
        String xml;
        String text;
        AbstractServiceRequest request;

        switch (type) {
            case REGISTERING_ON_VIRTUAL_SOCKET:
                // Must run before the request is sent; otherwise an early reply would have no
                // listener.
                registerInternalOpiMessageListener();
                nextState(DETERMINING_WORKSTATION_ID);
                break;
            case DETERMINING_WORKSTATION_ID:
                // Copied into the context because the input response builders read
                // context().workstationId() rather than the field.
                context().workstationId(workstationId);
                nextState(SENDING_SERVICE_REQUEST);
                break;
            case SENDING_SERVICE_REQUEST:
                // The request ID is kept so that ANALYSING_NEW_TERMINAL_MESSAGE can accept only
                // replies to this request.
                request = getServiceRequest(context());
                context().requestId(request.requestId());
                xml = xmlMapper.convertToString(request);
                log(LogLevel.TRACE, xml);
                communicationDelegate.write(xml.getBytes(characterEncoding));
                nextState(WAITING_FOR_TERMINAL_ANWSER);
                break;
            case ABORT_REQUEST:
                // Builds the abort with an empty PosData and the machine's workstation ID. The
                // context's request ID is not updated here, so service replies are still matched
                // against the ID stored when the original request was sent.
                request = ServiceRequest.builder()
                        .requestType(RequestType.ABORT_REQUEST.value())
                        .workstationId(workstationId)
                        .posData(new PosData())
                        .build();
                xml = xmlMapper.convertToString(request);
                log(LogLevel.TRACE, xml);
                communicationDelegate.write(xml.getBytes(characterEncoding));
                nextState(WAITING_FOR_TERMINAL_ANWSER);
                break;
            case ANALYSING_NEW_TERMINAL_MESSAGE:
                // The decoded text is stored because the later parsing states deserialise from the
                // text, not from the raw bytes.
                text = new String(context().newTerminalMessage(), characterEncoding);
                context().newTerminalMessageText(text);
                log(LogLevel.TRACE, text);
                // A device request is the terminal asking the POS for something, so it is not
                // matched against our request ID. It is only required to carry an ID, and without
                // one it is dropped with no log entry.
                if (opiMessageAnalyzer.isDeviceRequest(text)) {
                    Optional<String> requestId = opiMessageAnalyzer.extractRequestId(text);
                    if (requestId.isPresent()) {
                        nextState(PROCESSING_DEVICE_REQUEST);
                    }
                } else {
                    Optional<String> requestId = opiMessageAnalyzer.extractRequestId(text);
                    // For example, if the sent request had ID 42 and this reply carries 43 or no
                    // ID at all, the message is logged and discarded and the machine keeps
                    // waiting.
                    if (requestId.isPresent() &&
                            requestId.get().equals(context().requestId())) {
                        nextState(PROCESSING_SERVICE_RESPONSE);
                    } else {
                        log(LogLevel.DEBUG, "Discarding message: not for this state machine " +
                                "(unmatched request ID " + requestId.orElse(null) +" )");
                    }
                }
                break;
            case PROCESSING_DEVICE_REQUEST:
                // The parsed request is stored in the context, and every later device state reads
                // it from there instead of re-parsing.
                DeviceRequest deviceRequest = xmlMapper.convertToInstance(
                        context().newTerminalMessageText(),
                        DeviceRequest.class);
                context().deviceRequest(deviceRequest);
                switch (deviceRequest.requestType()) {
                    // The output state is requested first. For any target except DELIVERY_BOX,
                    // handleDeviceRequest then also requests the success response and the waiting
                    // state. A delivery-box output gets no response requested here, and
                    // processDeliveryBoxOutput is left to subclasses.
                    case OUTPUT:
                        nextState(PROCESSING_OUTPUT_DEVICE_REQUEST);
                        // Assumes an OUTPUT request carries an output element; a null output
                        // throws here.
                        if (!OutDeviceTargetType.DELIVERY_BOX.equals(deviceRequest.output().outDeviceTarget())) {
                            handleDeviceRequest();
                        }
                        break;
                    case INPUT:
                        // The input state is requested before the output state.
                        // PROCESSING_INPUT_DEVICE_REQUEST also reads output(), so an input request
                        // is expected to carry an output element.
                        nextState(PROCESSING_INPUT_DEVICE_REQUEST);
                        if( deviceRequest.output() != null) {
                            nextState(PROCESSING_OUTPUT_DEVICE_REQUEST);
                        }
                        break;
                    default:
                        // For other request types, a success response and the waiting state are
                        // requested first, and then a RuntimeException is thrown.
                        handleDeviceRequest();
                        throw new RuntimeException("DeviceRequest with requestType " + deviceRequest.requestType() + " is currently not supported");
                }
                break;
            case PROCESSING_OUTPUT_DEVICE_REQUEST:
                // Routes on the output target. A target not listed here requests no next state,
                // and a null target makes the enum switch throw a NullPointerException.
                switch (context().deviceRequest().output().outDeviceTarget()) {
                    case CASHIER_DISPLAY:
                        nextState(PROCESSING_CASHIER_DISPLAY_OUTPUT);
                        break;
                    case CUSTOMER_DISPLAY:
                        nextState(PROCESSING_CUSTOMER_DISPLAY_OUTPUT);
                        break;
                    case PRINTER:
                        nextState(PROCESSING_PRINTER_OUTPUT);
                        break;
                    case JOURNAL_PRINTER:
                        nextState(PROCESSING_JOURNAL_PRINTER_OUTPUT);
                        break;
                    case E_JOURNAL:
                        nextState(PROCESSING_E_JOURNAL_OUTPUT);
                        break;
                    case DELIVERY_BOX:
                        nextState(PROCESSING_DELIVERY_BOX_OUTPUT);
                        break;
                }
                break;
            case PROCESSING_CASHIER_DISPLAY_OUTPUT:
                handleDisplayCashier();
                break;
            case PROCESSING_CUSTOMER_DISPLAY_OUTPUT:
                handleCustomerDisplay();
                break;
            case PROCESSING_PRINTER_OUTPUT:
                // An e-receipt is requested as an extra state before the ticket-type state, so
                // both are handled for the same request.
                if (context().deviceRequest().output().eReceipt() != null) {
                    nextState(PROCESSING_E_RECEIPT_OUTPUT);
                }
                // A null ticket type makes this enum switch throw a NullPointerException, and an
                // unlisted type throws the RuntimeException below.
                switch (context().deviceRequest().output().ticketType()) {
                    case CUSTOMER_RECEIPT:
                        nextState(PROCESSING_CUSTOMER_RECEIPT_PRINTER);
                        break;
                    case MERCHANT_RECEIPT:
                        nextState(PROCESSING_MERCHANT_RECEIPT_PRINTER);
                        break;
                    case DCC_OFFER:
                        nextState(PROCESSING_DCC_OFFER_PRINTER);
                        break;
                    default:
                        throw new RuntimeException("DeviceRequest with ticketType " + context().deviceRequest().output().ticketType() + " is currently not supported");
                }

                break;
            case PROCESSING_CUSTOMER_RECEIPT_PRINTER:
                // Stores the customer receipt, and for submenu machines also prints it at once.
                handleProcessPrinterAndJournalOutputDeviceRequest();
                break;
            case PROCESSING_MERCHANT_RECEIPT_PRINTER:
                // Only stored here. The merchant receipt is printed later from
                // PRINTING_RECEIPTS_AND_STORING_E_JOURNAL.
                context().merchantReceipt(context().deviceRequest().output().textLines());
                break;
            case PROCESSING_DCC_OFFER_PRINTER:
                handleProcessingDccOffer();
                break;
            case PROCESSING_JOURNAL_PRINTER_OUTPUT:
                handleProcessingJournalPrinter();
                break;
            case PROCESSING_E_JOURNAL_OUTPUT:
                String xmlEJournal =
                        opiMessageAnalyzer.retrieveEJournalXml(context().newTerminalMessageText());
                context().eJournal(xmlEJournal);
                break;
            case PROCESSING_DELIVERY_BOX_OUTPUT:
                processDeliveryBoxOutput();
                break;
            case PROCESSING_E_RECEIPT_OUTPUT:
                processEReceipt();
                break;
            case PROCESSING_INPUT_DEVICE_REQUEST:
                // Builds the cashier prompt from three parts: the trimmed plain text of the output
                // lines ("" when there is none), the same lines as core text lines (an empty list
                // when null), and a CommandRequest copied from the terminal's command parameters.
                Command cmd = context().deviceRequest().input().command();
                Optional<CashierInput> input =
                        Optional.of(new CashierInput(processCashierDisplayOutputDeviceRequest().orElse(""),
                                Optional.ofNullable(context().deviceRequest().output().textLines())
                                        .orElse(Collections.emptyList()).stream()
                                        .map(TextLine::toCoreTextLine)
                                        .collect(Collectors.toList()), new CommandRequest(
                                        cmd.minLength(),
                                        cmd.maxLength(),
                                        cmd.timeOut(),
                                        cmd.unpredicatableNumber(),
                                        cmd.command())));

               // The Optional comes from Optional.of, so it is always present and the delegate is
               // always asked.
               if (input.isPresent()) {
                    // The response is written from this callback whenever the delegate answers,
                    // not from a state. The command name selects which value type is read. GetChar
                    // reads a char, GetConfirmation reads a boolean, and GetAmount, GetDecimals
                    // and GetMenu read a number. An unknown command, or a missing input or
                    // command, instead requests a plain success output response.
                    context().delegate().askCashierInput(input.get(), new InputCallback() {
                        @Override
                        public void passInput(CashierInputCallback callback) {
                            if(isNotEmpty(context().deviceRequest().input()) && isNotEmpty(context().deviceRequest().input().command())) {
                                switch (context().deviceRequest().input().command().command()) {
                                    case "GetChar":
                                        sendInputDeviceResponse(callback.charCommand());
                                        break;
                                    case "GetConfirmation":
                                        sendInputDeviceResponse(callback.booleanCommand());
                                        break;
                                    case "GetAmount":
                                    case "GetDecimals":
                                    case "GetMenu":
                                        sendInputDeviceResponse(callback.numberCommand());
                                        break;
                                    default:
                                        handleDeviceRequest();
                                }
                            } else {
                                handleDeviceRequest();
                            }
                        }

                        @Override
                        public void abort() {
                            // A cashier abort is still answered with overall SUCCESS, but the
                            // input element marks it as aborted.
                            sendAbortInputDeviceResponse();
                        }
                    });
                    // Requested right after handing the prompt to the delegate, so the machine
                    // waits for the terminal while the cashier answers.
                    nextState(WAITING_FOR_TERMINAL_ANWSER);
                }
                break;
            case SENDING_DEVICE_RESPONSE:
                // Always sends the success variant of the output response.
                handleSuccessDeviceResponse();
                break;
            case PROCESSING_SERVICE_RESPONSE:
                handleServiceResponse();
                break;
            case PRINTING_RECEIPTS_AND_STORING_E_JOURNAL:
                // Requests one state for each collected item that is not null. The order is always
                // customer receipt, merchant receipt, journal, e-journal and then DCC offer, and
                // an item that was never received is skipped.
                if (notNull(context().customerReceipt())) {
                    nextState(PRINTING_CUSTOMER_RECEIPT);
                }
                if (notNull(context().merchantReceipt())) {
                    nextState(PRINTING_MERCHANT_RECEIPT);
                }
                if (notNull(context().journalReceipt())) {
                    nextState(PRINTING_JOURNAL_RECEIPT);
                }
                if (notNull(context().eJournal())) {
                    nextState(STORING_E_JOURNAL);
                }
                if (notNull(context().dccOffer())) {
                    nextState(PRINTING_DCC_OFFER);
                }
                break;
            case PRINTING_CUSTOMER_RECEIPT:
                handlePrintCustomerReceipt();
                break;
            case PRINTING_MERCHANT_RECEIPT:
                handlePrintMerchantReceipt();
                break;
            case PRINTING_JOURNAL_RECEIPT:
                handlePrintJournalReceipt();
                break;
            case STORING_E_JOURNAL:
                handleStoreEJournal();
                break;
            case PRINTING_DCC_OFFER:
                handlePrintDccOffer();
                break;
            case ASKING_CUSTOMER_IDENTIFICATION:
                // The machine moves on to the signature check only when the delegate calls
                // proceed().
                context().delegate().askCustomerIdentification(new Callback() {
                    @Override
                    public void proceed() {
                        nextState(ASKING_SIGNATURE);
                    }
                });
                break;
            case ASKING_SIGNATURE:
                // The merchant check wins. When both signatures are requested, only the merchant
                // is asked, and then the machine goes straight to the result.
                if (requestMerchantSignature(context().serviceResponse())) {
                    nextState(ASKING_MERCHANT_SIGNATURE);
                } else if (requestCustomerSignature(context().serviceResponse())) {
                    nextState(ASKING_CUSTOMER_SIGNATURE);
                } else {
                    nextState(RETURNING_RESULT);
                }
                break;
            case ASKING_MERCHANT_SIGNATURE:
                // The result is returned only after the delegate confirms through proceed().
                context().delegate().askMerchantSignature(new Callback() {
                    @Override
                    public void proceed() {
                        nextState(RETURNING_RESULT);
                    }
                });
                break;
            case ASKING_CUSTOMER_SIGNATURE:
                context().delegate().askCustomerSignature(new Callback() {
                    @Override
                    public void proceed() {
                        nextState(RETURNING_RESULT);
                    }
                });
                break;
            case RETURNING_RESULT:
                // Hands the result to the delegate and then requests the stop state.
                handleReturningResult();
                break;
            case STOPPING_STATE_MACHINE:
                // Final state, which tells the base class that this machine has finished.
                notifyStopped();
                break;
            default:
                break;
        }
    }

    /**
     * Only reached when PROCESSING_PRINTER_OUTPUT found a non-null eReceipt, so eReceipt is not
     * null here. The third request value is always passed as null.
     */
    protected void processEReceipt() {
        EReceipt eReceipt = context().deviceRequest().output().eReceipt();
        context().delegate().eReceipt(new EReceiptRequest(eReceipt.url(), eReceipt.status(), null));
    }

    protected void handleStoreEJournal() {
        context().delegate().storeEJournal(context().eJournal());
    }

    /**
     * The journal receipt carries only text lines, with no logo, barcode or printing flag.
     */
    protected void handlePrintJournalReceipt() {
        PaymentReceipt receipt = PaymentReceipt.builder()
                .formattedTextLines(convertTextlines(context().journalReceipt()))
                .build();
        context().delegate().printJournalReceipt(receipt);
    }

    protected void handlePrintMerchantReceipt() {
        PaymentReceipt receipt = PaymentReceipt.builder()
                .formattedTextLines(convertTextlines(context().merchantReceipt()))
                .build();
        context().delegate().printMerchantReceiptAndSignature(receipt);
    }

    /**
     * A logo or barcode is attached only when both the bitmap and its data are present. The
     * receipt is passed to the delegate even when printCustomerReceipt is false; printingRequired
     * tells the delegate whether to print it.
     */
    protected void handlePrintCustomerReceipt() {
        PaymentReceipt.PaymentReceiptBuilder builder = PaymentReceipt.builder();

        if (context().logoBitmap() != null && context().logoBitmap().bitmapData() != null) {
            builder.logo(new Logo(
                    context().logoBitmap().name(),
                    context().logoBitmap().bitmapData().bitmapData(),
                    context().logoBitmap().bitmapData().bitmapHash()
            ));
        }

        if (context().barcodeBitmap() != null && context().barcodeBitmap().bitmapData() != null) {
            builder.barcode(new Barcode(
                    context().barcodeBitmap().barcodeType(),
                    context().barcodeBitmap().barcodeNr(),
                    context().barcodeBitmap().bitmapData().bitmapData(),
                    context().barcodeBitmap().bitmapData().bitmapHash()
            ));
        }
        PaymentReceipt receipt = builder
                .formattedTextLines(convertTextlines(context().customerReceipt()))
                .printingRequired(context().printCustomerReceipt())
                .build();
        context().delegate().printCustomerReceiptAndSignature(receipt);
    }

    protected void handlePrintDccOffer() {
        PaymentReceipt receipt = PaymentReceipt.builder()
                .formattedTextLines(convertTextlines(context().dccOffer()))
                .build();
        context().delegate().printDccOffer(receipt);
    }

    /**
     * A null list gives an empty list, never null. Height and width are each mapped through
     * findByValue to core formatting values, and text and menu item are copied unchanged.
     */
    protected List<eu.elnerex.mapi.core.payment.TextLine> convertTextlines(List<TextLine> textLines) {
        List<eu.elnerex.mapi.core.payment.TextLine> lines = new ArrayList<>();
        if (textLines != null) {
            for (TextLine line : textLines) {
                lines.add(new eu.elnerex.mapi.core.payment.TextLine(
                        line.text(),
                        findByValue(line.height()),
                        findByValue(line.width()),
                        line.menuItem()));
            }
        }
        return lines;
    }

    /**
     * Only an overall result of SUCCESS takes the success path. Any other result, or a null one,
     * takes the failure path. Both default conversions return null, so the delegate receives null
     * unless a subclass overrides them. The cast is to R because the response was parsed with
     * getServiceResponseClass().
     */
    protected void handleReturningResult() {
        AbstractResponse serviceResponse = context().serviceResponse();
        Result result = OverallResultType.SUCCESS.equals(serviceResponse.overallResultType())
                ? convertServiceResponseToSuccessResult((R) serviceResponse)
                : convertServiceResponseToFailureResult((R) serviceResponse);
        context().delegate().onResult(result);
        nextState(STOPPING_STATE_MACHINE);
    }

    private void registerInternalOpiMessageListener() {
        // The callback only stores the bytes and requests analysis, so parsing runs inside the
        // state flow. A second message overwrites the stored bytes of the first.
        communicationDelegate.newMessage(new OpiCommunicationDelegate.MessageCallback() {
            @Override
            public void message(final byte[] message) {
                // keep the raw message and analyse it in a separate state
                context().newTerminalMessage(message);
                nextState(ANALYSING_NEW_TERMINAL_MESSAGE);
            }
        });
    }

    /**
     * Requests the success response first and then the waiting state, in that order, so the
     * machine waits only after its answer has been sent.
     */
    protected void handleDeviceRequest() {
        nextState(SENDING_DEVICE_RESPONSE);
        nextState(WAITING_FOR_TERMINAL_ANWSER);
    }

    /**
     * With a delegate and non-empty lines, the formatted lines are shown first and then the same
     * text joined as one string. Without a delegate, the token delegate gets only the joined
     * string, and with neither nothing is shown. No device response is sent from here;
     * PROCESSING_DEVICE_REQUEST has already requested one.
     */
    protected void handleDisplayCashier() {
        if (context().delegate() != null && isNotEmpty(context().deviceRequest().output().textLines())) {
        context().delegate().showTerminalOutputLines(context().deviceRequest().output().textLines().stream()
                .map(TextLine::toCoreTextLine)
                .collect(Collectors.toList()));
        }
        Optional<String> output = processCashierDisplayOutputDeviceRequest();
        if (output.isPresent()) {
            if (context().delegate() != null) {
                context().delegate().showTerminalOutput(Collections.singletonList(output.get()));
            } else if (context().tokenServiceDelegate() != null) {
                context().tokenServiceDelegate().showTerminalOutput(Collections.singletonList(output.get()));
            }
        }
    }

    protected void handleCustomerDisplay() {
        // Nothing is shown unless the request has customer display output. Either text passed to
        // the delegate may be null.
        if (context().deviceRequest().hasCustomerDisplayOutput()) {
            context().delegate().showOnCustomerDisplay(customerDisplayMainText(), customerDisplaySubText());
        }
    }

    /**
     * Returns null when the output has no main text, and the delegate receives that null.
     */
    protected MainTextRequest customerDisplayMainText() {
        Output output = context().deviceRequest().output();
        if (output.mainText() != null) {
            return new MainTextRequest(
                    output.mainText().text(),
                    output.mainText().textID(),
                    output.mainText().languageCode());
        }
        return null;
    }

    /**
     * Returns null when the output has no sub text.
     */
    protected DisplayTextRequest customerDisplaySubText() {
        Output output = context().deviceRequest().output();
        if (output.subText() != null) {
            return new DisplayTextRequest(output.subText().text());
        }
        return null;
    }

    protected void handleServiceResponse() {
        // Parsed into the subclass's response class and stored for the signature decisions and the
        // result. The print state is requested before the identification or signature state.
        R response =
                xmlMapper.convertToInstance(context().newTerminalMessageText(),
                        getServiceResponseClass());
        context().serviceResponse(response);
        nextState(PRINTING_RECEIPTS_AND_STORING_E_JOURNAL);
        if (requestCustomerIdentification(response)) {
            nextState(ASKING_CUSTOMER_IDENTIFICATION);
        } else {
            nextState(ASKING_SIGNATURE);
        }
    }

    /**
     * Echoes the terminal's request ID and target with SUCCESS on both the output and the overall
     * result. The request type is always OUTPUT.
     */
    protected void handleSuccessDeviceResponse() {
        DeviceRequest deviceRequest = context().deviceRequest();
        DeviceResponse deviceResponse = DeviceResponse.builder()
                .requestType(RequestType.OUTPUT.value())
                .output(buildOutput(deviceRequest.output().outDeviceTarget(), OutResultType.SUCCESS))
                .requestId(deviceRequest.requestId())
                .workstationId(workstationId)
                .overallResult(OverallResultType.SUCCESS.value())
                .build();
        String xml = xmlMapper.convertToString(deviceResponse);
        log(LogLevel.TRACE, xml);
        communicationDelegate.write(xml.getBytes(characterEncoding));
    }

    /**
     * Same shape as the success response, but FAILURE is set on both the output result and the
     * overall result. workstationId() returns the same field that the success variant reads
     * directly.
     */
    protected void handleFailureDeviceResponse() {
        DeviceRequest deviceRequest = context().deviceRequest();
        DeviceResponse deviceResponse = DeviceResponse.builder()
                .requestType(RequestType.OUTPUT.value())
                .output(buildOutput(deviceRequest.output().outDeviceTarget(), OutResultType.FAILURE))
                .requestId(deviceRequest.requestId())
                .workstationId(workstationId())
                .overallResult(OverallResultType.FAILURE.value())
                .build();
        String xml = xmlMapper.convertToString(deviceResponse);
        log(LogLevel.TRACE, xml);
        communicationDelegate.write(xml.getBytes(characterEncoding));
    }

    /**
     * Answers an aborted cashier prompt. The input element comes from buildAbortInput, the output
     * part still reports SUCCESS, and the workstation ID is read from the context, which holds the
     * same value after DETERMINING_WORKSTATION_ID.
     */
    private void sendAbortInputDeviceResponse() {
        DeviceRequest deviceRequest = context().deviceRequest();
        DeviceResponse deviceResponse = DeviceResponse.builder()
                .requestType(RequestType.INPUT.value())
                .input(DeviceResponse.buildAbortInput())
                .output(buildOutput(deviceRequest.output().outDeviceTarget(), OutResultType.SUCCESS))
                .requestId(context().deviceRequest().requestId())
                .workstationId(context().workstationId())
                .overallResult(OverallResultType.SUCCESS.value())
                .build();
        String xml = xmlMapper.convertToString(deviceResponse);
        log(LogLevel.TRACE, xml);
        communicationDelegate.write(xml.getBytes(characterEncoding));
    }

    /**
     * The value type T (char, boolean or number) follows from the command name in the input
     * callback. It is passed with that name to buildInput, so the two must agree.
     */
    protected <T> void sendInputDeviceResponse(T command) {
        DeviceRequest deviceRequest = context().deviceRequest();
        DeviceResponse deviceResponse = DeviceResponse.builder()
                .requestType(RequestType.INPUT.value())
                .input(DeviceResponse.buildInput(command, deviceRequest.input().command().command()))
                .output(buildOutput(deviceRequest.output().outDeviceTarget(), OutResultType.SUCCESS))
                .requestId(context().deviceRequest().requestId())
                .workstationId(context().workstationId())
                .overallResult(OverallResultType.SUCCESS.value())
                .build();
        String xml = xmlMapper.convertToString(deviceResponse);
        log(LogLevel.TRACE, xml);
        communicationDelegate.write(xml.getBytes(characterEncoding));
    }

    /**
     * Joins the trimmed non-null line texts, each followed by a newline. For example, lines " A ",
     * a line with null text, and "B" give "A\nB\n". When there are no lines, or none with text,
     * the result is empty.
     */
    protected Optional<String> processCashierDisplayOutputDeviceRequest() {
        StringBuilder sb = new StringBuilder();
        if (context().deviceRequest().output().textLines() != null) {
            for (TextLine line : context().deviceRequest().output().textLines()) {
                if (line.text() != null) {
                    sb.append(line.text().trim()).append("\n");
                }
            }
        }
        if (sb.length() > 0) {
            return Optional.of(sb.toString());
        }
        return Optional.empty();
    }

    /**
     * Safe to call before a logger is set; the message is then dropped.
     */
    public void log(LogLevel level, String message) {
        if (notNull(logger)) {
            logger.log(level, message);
        }
    }

    /**
     * The printing flag follows the copy count: 0 copies gives false and 2 gives true, while the
     * lines are stored either way. A logo or barcode is stored only when present, so a later
     * request without one does not clear an earlier value. Submenu machines print the receipt at
     * once instead of waiting for the final print states.
     */
    protected void handleProcessPrinterAndJournalOutputDeviceRequest() {
        boolean printCustomerReceipt = context().deviceRequest().output().receiptCopies() > 0;
        context().customerReceipt(context().deviceRequest().output().textLines());
        context().printCustomerReceipt(printCustomerReceipt);
        if (context().deviceRequest().output().logoBitmap() != null) {
            context().logoBitmap(context().deviceRequest().output().logoBitmap());
        }
        if (context().deviceRequest().output().barcodeBitmap() != null) {
            context().barcodeBitmap(context().deviceRequest().output().barcodeBitmap());
        }
        if (this instanceof SubMenuStateMachine && notNull(context().customerReceipt())) {
            handlePrintCustomerReceipt();
        }
    }

    /**
     * The offer is printed at once, before the terminal gets its device response. It is then
     * taken out of the context, so PRINTING_RECEIPTS_AND_STORING_E_JOURNAL does not print it again.
     */
    protected void handleProcessingDccOffer() {
        context().dccOffer(context().deviceRequest().output().textLines());
        handlePrintDccOffer();
        context().dccOffer(null);
    }

    protected void handleProcessingJournalPrinter() {
        // Only stored. The journal is printed later in PRINTING_JOURNAL_RECEIPT.
        context().journalReceipt(context().deviceRequest().output().textLines());
    }

    /**
     * Reached for a delivery-box output, for which PROCESSING_DEVICE_REQUEST sent no response; a
     * subclass overriding this decides what the terminal gets back.
     */
    protected void processDeliveryBoxOutput() {
        // NOOP: API allows further implementation from extending implementations
    }

    /**
     * Joins the values of every param named RSVUID with no separator. For example, RSVUID=12, X=3
     * and RSVUID=45 give "1245". With no RSVUID param the result is an empty string, and null is
     * returned only when flexo or its params are empty.
     */
    protected String getCardUIDFromCardServiceResponse(CardServiceResponse response) {
        if (isNotEmpty(response.flexo()) && isNotEmpty(response.flexo().param())) {
            return response.flexo().param().stream().filter(parm -> parm.name().equals("RSVUID"))
                    .map(Param::value)
                    .collect(Collectors.joining());
        } else {
            return null;
        }
    }

    /**
     * The returned request's ID is stored and used to match the reply, so it must carry the ID the
     * terminal will echo.
     */
    protected abstract AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context);

    /**
     * Used to deserialise the service response, and the handleReturningResult cast relies on it
     * matching R.
     */
    protected abstract Class<R> getServiceResponseClass();

    /**
     * Default used for any non-SUCCESS overall result, and it returns null.
     */
    protected Result convertServiceResponseToFailureResult(R response) {
        return null;
    }

    /**
     * Decides whether identification is asked before the signature check.
     */
    protected abstract boolean requestCustomerIdentification(R response);

    /**
     * Checked before requestCustomerSignature, so a true here means no customer signature is
     * requested.
     */
    protected abstract boolean requestMerchantSignature(R response);

    protected abstract boolean requestCustomerSignature(R response);

    /**
     * Default used for a SUCCESS overall result, and it returns null.
     */
    protected Result convertServiceResponseToSuccessResult(R response) {
        return null;
    }

    /**
     * Writes straight into the machine under construction, and each setter returns B so calls can
     * be chained. Context setters go through a raw context cast because the builder does not know
     * the response type.
     */
    private abstract static class Builder<S extends AbstractOpiNlStateMachine<S, R>,
            B extends Builder<S, B, R>,
            R extends AbstractResponse> extends
            AbstractBuilder<S> {

        public B characterEncoding(Charset characterEncoding) {
            construction.characterEncoding = characterEncoding;
            return (B) this;
        }

        /**
         * Uses SimpleXmlMapper.instance() instead of a mapper passed in.
         */
        public B xmlMapper() {
            construction.xmlMapper = SimpleXmlMapper.instance();
            return (B) this;
        }

        public B xmlMapper(SimpleXmlMapper xmlMapper) {
            construction.xmlMapper = xmlMapper;
            return (B) this;
        }

        public B opiCommunicationDelegate(OpiCommunicationDelegate communicationDelegate) {
            construction.communicationDelegate = communicationDelegate;
            return (B) this;
        }

        public B socketManager(OpiConnectionManager socketManager) {
            construction.socketManager = socketManager;
            return (B) this;
        }

        public B workstationId(String workstationId) {
            ((AbstractOpiNlStateMachine<?, ?>) construction).workstationId = workstationId;
            return (B) this;
        }

        public B logger(Logger logger) {
            ((AbstractOpiNlStateMachine<?, ?>) construction).logger = logger;
            return (B) this;
        }

        public B languageCode(LanguageCode languageCode) {
            ((OpiNlStateMachineContext) construction.context()).languageCode(languageCode);
            return (B) this;
        }

        public B terminal(ExternalTerminal terminal) {
            ((OpiNlStateMachineContext) construction.context()).terminal(terminal);
            return (B) this;
        }
    }

    public abstract static class AbstractTokenFlowBuilder<S extends AbstractOpiNlStateMachine<S, R>,
            B extends AbstractTokenFlowBuilder<S, B, R>,
            R extends AbstractResponse> extends
            Builder<S, B, R> {

        /**
         * Sets only the token delegate. Cashier display output then goes to it, while states that
         * call context().delegate() have no delegate to call.
         */
        public B initialiseAsTokenFlow(TokenDelegate tokenDelegate) {
            ((OpiNlStateMachineContext) construction.context()).tokenServiceDelegate(tokenDelegate);
            return (B) this;
        }
    }


    public abstract static class AbstractPaymentFlowBuilder<S extends AbstractOpiNlStateMachine<S, R>,
            B extends AbstractPaymentFlowBuilder<S, B, R>,
            R extends AbstractResponse> extends
            Builder<S, B, R> {

        /**
         * Sets the payment and the delegate that receives prompts, receipts and the result.
         */
        public B initialiseAsPaymentFlow(Payment payment, Delegate delegate) {
            ((OpiNlStateMachineContext) construction.context()).payment(payment);
            ((OpiNlStateMachineContext) construction.context()).delegate(delegate);
            return (B) this;
        }
    }

    public abstract static class AbstractAdministrationFlowBuilder<S extends AbstractOpiNlStateMachine<S, R>,
            B extends AbstractAdministrationFlowBuilder<S, B, R>,
            R extends AbstractResponse> extends
            Builder<S, B, R> {

        /**
         * Sets only the delegate, with no payment in the context.
         */
        public B initialiseAsAdministrationFlow(Delegate delegate) {
            ((OpiNlStateMachineContext) construction.context()).delegate(delegate);
            return (B) this;
        }
    }
}
