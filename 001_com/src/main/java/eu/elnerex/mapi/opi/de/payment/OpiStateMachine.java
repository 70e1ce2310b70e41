/*
 * A base for OPI DE exchanges with a terminal, driven by states. Subclasses put the current step
 * in state and do that step in runState. moveTo sets the state and runs it at once. Incoming XML
 * is held in response, which handleMessageReceived classifies by its opening tag. The parsed
 * ServiceResponse or DeviceRequest goes into a shared field for the next state to read. Failures
 * set error and move to the error state.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.core.OpiService;

public abstract class OpiStateMachine {

    private final XmlSerializer serializer;
    /**
     * The current step, read by runState. It is only changed through moveTo.
     */
    protected State state;
    protected ServiceResponse serviceResponse;
    protected DeviceRequest deviceRequest;
    protected final OpiService opiService;
    protected ExternalTerminal terminal;

    protected MAPIError error;
    /**
     * The raw XML last received from the terminal, which handleMessageReceived routes.
     */
    protected String response;
    protected final String workstationId;

    public OpiStateMachine(XmlSerializer serializer, OpiService opiService, ExternalTerminal terminal) {
        this.serializer = serializer;
        this.opiService = opiService;
        workstationId = Workstation.id(terminal.workstationId());
        this.terminal = terminal;
    }

    /**
     * Returns null when the serializer throws for any reason, and the exception is dropped, so
     * callers must check for null.
     */
    protected <T> T fromXml(String message, Class<T> clazz) {
        T response;
        try {
            response = serializer.deserialize(message, clazz);
        } catch (Exception e) {
            return null;
        }
        return response;
    }

    protected String toXml(Object object) {
        return serializer.serialize(object);
    }

    /**
     * Does the work for the current state, usually by calling moveTo again.
     */
    protected abstract void runState();

    protected void connectToTerminal() {
        opiService.connect();
    }

    /**
     * Matching ignores case and looks only for the opening tag text. For example,
     * "<CardServiceResponse ..." lowercases to text holding "<cardserviceresponse", but not
     * "<serviceresponse", because the "<" comes before "card".
     */
    protected boolean isCardServiceResponse(String response) {
        return response != null && response.toLowerCase().contains("<cardserviceresponse");
    }

    protected boolean isServiceResponse(String response) {
        return response != null && response.toLowerCase().contains("<serviceresponse");
    }

    protected boolean isDeviceRequest(String response) {
        return response != null && response.toLowerCase().contains("<devicerequest");
    }

    /**
     * runState is called at once on the same thread, so a chain of moves nests on the call stack.
     * Code after a moveTo call runs only when the whole chain has returned.
     */
    protected void moveTo(State state) {
        this.state = state;
        runState();
    }

    /**
     * Routes the last stored response. A service response or a device request is parsed and passed
     * to its state. A device request that did not deserialize, and anything else, including a card
     * service response, records RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL and goes to the error state.
     */
    protected void handleMessageReceived() {
        if (isServiceResponse(response)) {
            // Unlike a device request, a service response that fails to parse still moves on, with
            // serviceResponse left null.
            serviceResponse = fromXml(response, ServiceResponse.class);
            moveTo(State.SERVICE_RESPONSE_RECEIVED);
        } else if (isDeviceRequest(response)) {
            deviceRequest = fromXml(response, DeviceRequest.class);
            if (deviceRequest != null) {
                moveTo(State.DEVICE_REQUEST_RECEIVED);
                // Without this return, the error branch below would also run once the nested state
                // chain returns.
                return;
            }
            error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
            moveTo(State.COMMUNICATE_ERROR_STATE);
        } else {
            error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
            moveTo(State.COMMUNICATE_ERROR_STATE);
        }
    }

    /**
     * These are the steps a subclass's runState can handle. Each subclass uses only the ones it
     * needs.
     */
    public enum State {

        CONNECT_TO_TERMINAL,
        REQUEST_FACTORY_RESET,
        SEND_DEVICE_RESPONSE,
        COMMUNICATE_ERROR_STATE,
        SERVICE_RESPONSE_RECEIVED,
        DEVICE_REQUEST_RECEIVED,
        FINALISING,
        COMMUNICATE_FAILURE_STATE,
        COMMUNICATE_SUCCESS_STATE,
        SEND_CALLTMS_MESSAGE,
        SEND_CHECK_PASSWORD_MESSAGE,
        ELME_VERSION_INFO,
        INPUT_COMMAND,
        REQUEST_INITIALISATION,
        DISPLAY_OUTPUT,
        PRINTER_OUT,
        PRINTER_RECEIPT_OUT,
        OAM_SERVER_APPLICATIONS,
        REQUEST_ONLINE_AGENT,
        REQUEST_RECONCILIATION,
        REQUEST_REPEAT_LAST_PAYMENT,
        START_MENU,
        START_SERVICE_MENU,
        SEND_STARTUP_MESSAGE,
        REQUEST_CARD_READER_STATUS,
        REQUEST_STATUS,
        REQUEST_TERMINAL_OPERATION,
        REQUEST_REPRINT_LAST_TICKET,
        PRINT_RECEIPTS,
        PRINTER_DEVICE_REQUEST_MESSAGE_RECEIVED,
        PRINTER_RECEIPT_DEVICE_REQUEST_MESSAGE_RECEIVED,
        CARD_SERVICE_RESPONSE_RECEIVED,
        START_ABORT,
        FINALIZING_ABORT,
        COMMUNICATE_ABORT_ERROR_STATE,
        COMMUNICATE_ABORT_SUCCESS_STATE,
        REQUEST_PAYMENT,
        DISPENSER,
        PRINT_MERCHANT_RECEIPT,
        DISCONNECT_FROM_TERMINAL,
        COMMUNICATE_PAYMENT_SUCCESS_STATE,
        DRAW_CUSTOMER_SIGNATURE,
        PRINT_CUSTOMER_RECEIPT,
        PRINT_E_RECEIPT,
        COMMUNICATE_PAYMENT_ERROR_STATE,
        ASK_FOR_CUSTOMER_SIGNATURE,
        REQUEST_CARD_READ
    }

}
