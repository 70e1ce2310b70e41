/*
 * Runs a reset to factory settings with the terminal as a state machine built on
 * PaymentAdministrationStateMachine, acting also as the OPI service's channel-0 delegate.
 * factoryReset registers with the OPI service and starts at CONNECT_TO_TERMINAL, and the connected
 * callback moves to REQUEST_FACTORY_RESET. Each send blocks on a latch until received releases it,
 * after which the inherited parser handles the reply. The terminal may send device requests in
 * between: an input request makes the delegate prompt for a value, whose answer or abort is
 * returned as a device response, and display requests go to display output. Service responses end
 * in the success or failure state, connection callbacks divert to the error state, and each of
 * those moves to FINALISING, which disconnects and unregisters.
 */
package eu.elnerex.mapi.opi.de.payment.administration.factoryReset;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.machine.InputCommandCallback;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.terminal.ExternalTerminal.SocketMode;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.core.terminal.client.Channel0Client;
import eu.elnerex.mapi.opi.de.payment.CardServiceRequest;
import eu.elnerex.mapi.opi.de.payment.DeviceResponse;
import eu.elnerex.mapi.opi.de.payment.OpiStateMachine.State;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.XmlSerializer;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationStateMachine;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ResetToFactorySettingsStateMachine extends PaymentAdministrationStateMachine<TerminalDelegate, Void, Void> implements Channel0Client.Delegate
{
    private CardServiceRequest request;
    /**
     * Input and command from the delegate and its abort flag, held from INPUT_COMMAND until
     * SEND_DEVICE_RESPONSE, which clears all three.
     */
    private String input;
    private boolean abort;
    private String command;

    public ResetToFactorySettingsStateMachine(XmlSerializer xmlSerializer, OpiService opiService, ExternalTerminal terminal)
    {
        super(xmlSerializer, opiService, terminal);
    }

    public void factoryReset(TerminalDelegate delegate)
    {
        MPALogging.log("FactoryReset started");
        // The delegate is stored before registering, so callbacks arriving from then on have a
        // delegate to report to.
        this.delegate = delegate;
        opiService.addDelegate(this);

        moveTo(State.CONNECT_TO_TERMINAL);
    }

    @Override
    protected void runState()
    {
        // Dispatches the current state to its handler; a state not listed here does nothing.
        MPALogging.log("Handling state: " + state);

        switch (state)
        {
            case CONNECT_TO_TERMINAL:
                connectToTerminal();
                break;
            case REQUEST_FACTORY_RESET:
                requestResetToFactorySettings();
                break;
            case SERVICE_RESPONSE_RECEIVED:
                serviceResponseReceived();
                break;
            case COMMUNICATE_SUCCESS_STATE:
                communicateSuccessState();
                break;
            case SEND_DEVICE_RESPONSE:
                sendDeviceResponse();
                break;
            case DISPLAY_OUTPUT:
                displayOutput();
                break;
            case COMMUNICATE_FAILURE_STATE:
                communicateFailureState();
                break;
            case COMMUNICATE_ERROR_STATE:
                communicateErrorState();
                break;
            case DEVICE_REQUEST_RECEIVED:
                deviceRequestReceived();
                break;
            case INPUT_COMMAND:
                inputCommand();
                break;
            case FINALISING:
                finalising();
                break;
            default:
                break;
        }
    }

    private void finalising()
    {
        // Ends the run by closing the connection and unregistering, so later channel callbacks no
        // longer reach this machine.
        opiService.disconnect();
        opiService.removeDelegate(this);
    }

    private void communicateErrorState()
    {
        // Logs the failed action with the error's description, then reports the error on the
        // main-loop scheduler, both as the MAPIError and wrapped in an Error.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("factory reset")
                .protocol(terminal.terminalType().toString())
                .terminal_action_result(error.description())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        androidMainLoopSchedulerInstance.execute(() ->
                                         {
                                             delegate.onError(error);
                                             delegate.onError(new Error(error));
                                         });
        // Entering FINALISING before releasing the latch means a woken sendToTerminal finds that
        // state and does not move to the error state a second time.
        moveTo(State.FINALISING);
        // A send still waiting for a reply returns; the error has been reported here.
        if (latch != null)
        {
            latch.countDown();
        }
    }

    private void communicateFailureState()
    {
        androidMainLoopSchedulerInstance.execute(() ->
                                         {
                                             PaymentAdministrationResult<Void> result = PaymentAdministrationResult.failure(serviceResponse);
                                             delegate.onPaymentAdministrationError(result);
                                             delegate.onError(new Error(MAPIError.REQUEST_TERMINAL_STATUS_FAILED, result));
                                         });
        moveTo(State.FINALISING);
    }

    private void sendDeviceResponse()
    {
        // Input, command and abort are cleared once the response is built. A later device response,
        // such as one for a display request, then carries no stale values.
        DeviceResponse response = DeviceResponse.from(deviceRequest, input, abort, command, workstationId);
        input = null;
        command = null;
        abort = false;
        sendToTerminal(toXml(response));
    }

    private void requestResetToFactorySettings()
    {
        // The request is built for single-socket mode from the workstation id alone.
        sendToTerminal(toXml(ServiceRequest.resetToFactorySettings(workstationId, SocketMode.SINGLE_SOCKET)));
    }

    /**
     * Blocks the calling thread until received() releases the latch. If a connection callback sets
     * an error during the wait, the reply is not parsed: the callback's error path has already run
     * and released the latch.
     */
    protected void sendToTerminal(String message)
    {
        // A fresh single-count latch is made before the message goes out, so a fast reply already
        // has a latch to release.
        latch = new CountDownLatch(1);

        opiService.sendToTerminal(message);

        try
        {
            latch.await();
        }
        catch (InterruptedException e)
        {
            // An interrupted wait is treated as a lost connection, and the reply is never parsed.
            MPALogging.log("Unable to await on CountDownLatch " + e);
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            moveTo(State.COMMUNICATE_ERROR_STATE);
            return;
        }

        // A null error means received released the latch; otherwise a connection callback set it,
        // and the error state is entered here only if that path has not already reached
        // FINALISING.
        if (error == null)
        {
            handleMessageReceived();
        }
        else if (state != State.FINALISING)
        {
            moveTo(State.COMMUNICATE_ERROR_STATE);
        }
    }

    private void deviceRequestReceived()
    {
        // Input is checked first, so a request that is both an input and a display request goes to
        // INPUT_COMMAND.
        if (deviceRequest.isInput())
        {
            moveTo(State.INPUT_COMMAND);
        }
        else if (deviceRequest.isDisplayOut())
        {
            moveTo(State.DISPLAY_OUTPUT);
        }
        else
        {
            stopMachineWithError(MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL);
        }
    }

    private void inputCommand()
    {
        List<String> text = deviceRequest.output().textLines();
        // The command comes from the request; the input callback copies it into the field, so the
        // device response echoes the command that was prompted.
        String command = deviceRequest.input().command();
        // Input and abort are reset before prompting; the command field was already cleared by the
        // previous device response.
        input = null;
        abort = false;
        // The delegate is prompted only when there is at least one text line and a non-empty
        // command. Otherwise the flow ends with RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL.
        if (text != null && !text.isEmpty() && command != null && !command.isEmpty())
        {
            // The delegate gets the text lines, the command and the allowed input length. Nothing
            // blocks here: the machine moves on only when one of the callback's methods is called.
            delegate.inputCommand(text, command, deviceRequest.input().length(), new InputCommandCallback()
            {
                @Override
                public void input(String input)
                {
                    // The outer reference is needed because the parameter input shadows the field
                    // of the same name.
                    ResetToFactorySettingsStateMachine.this.input = input;
                    ResetToFactorySettingsStateMachine.this.command = command;
                    moveTo(State.SEND_DEVICE_RESPONSE);
                }

                @Override
                public void abort()
                {
                    // On abort the command field stays null, so the response carries only the
                    // abort flag.
                    abort = true;
                    moveTo(State.SEND_DEVICE_RESPONSE);
                }
            });
        }
        else
        {
            stopMachineWithError(MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL);
        }
    }

    private void stopMachineWithError(MAPIError error)
    {
        // Stores the error where the error state reads it, then switches to that state.
        this.error = error;
        moveTo(State.COMMUNICATE_ERROR_STATE);
    }

    private void serviceResponseReceived()
    {
        // String.valueOf logs a null overall result as the text null; calling equals on the
        // constant then sends a null result down the failure path instead of throwing.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("factory reset")
                .protocol(terminal.terminalType().toString())
                .terminal_action_result(String.valueOf(serviceResponse.overallResult()))
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());        if (ResultState.SUCCESS.equals(serviceResponse.overallResult()))
        {
            moveTo(State.COMMUNICATE_SUCCESS_STATE);
        }
        else
        {
            moveTo(State.COMMUNICATE_FAILURE_STATE);
        }
    }

    private void communicateSuccessState()
    {
        // Reports success through the inherited callback with the terminal's overall result, then
        // finishes.
        successCallback(PaymentAdministrationResult.success(serviceResponse.overallResult()));
        moveTo(State.FINALISING);
    }

    // Channel0Client.Delegate

    @Override
    public void received(String message)
    {
        // Stores the raw reply for the parser that runs once the blocked sendToTerminal wakes,
        // then releases its latch.
        response = message;
        latchCountdown();
    }

    @Override
    public void connectionFailed()
    {
        error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
        moveTo(State.COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connectionLost()
    {
        // A connection loss after a t2 timeout keeps RESPONSE_TIMEOUT as the reported error and
        // does not enter the error state again.
        if (!MAPIError.RESPONSE_TIMEOUT.equals(error))
        {
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            moveTo(State.COMMUNICATE_ERROR_STATE);
        }
    }

    @Override
    public void t2Timeout()
    {
        error = MAPIError.RESPONSE_TIMEOUT;
        moveTo(State.COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connected()
    {
        // The reset request goes out only once the connection is up.
        moveTo(State.REQUEST_FACTORY_RESET);
    }
}
