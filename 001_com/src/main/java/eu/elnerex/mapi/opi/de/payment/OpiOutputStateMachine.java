/*
 * Adds terminal display handling to the OPI state machine. Text lines from the current device
 * request are passed to a delegate on the Android main loop, either for the cashier display or for
 * the customer display. The machine then moves on to send the device response. A latch lets a
 * subclass count down before the stored message is routed.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.payment.TerminalOutputDelegate;
import eu.elnerex.mapi.core.payment.TextLine;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.core.OpiService;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

public abstract class OpiOutputStateMachine<D extends TerminalOutputDelegate> extends OpiStateMachine {

    /**
     * A subclass must set this before displayOutput runs, because the scheduled lambdas call it.
     */
    protected D delegate;
    protected final AndroidMainLoopScheduler androidMainLoopSchedulerInstance = AndroidMainLoopScheduler.instance();
    protected CountDownLatch latch;
    private XmlSerializer serializer;

    public OpiOutputStateMachine(XmlSerializer serializer, OpiService opiService, ExternalTerminal terminal) {
        super(serializer, opiService, terminal);
    }

    protected void displayOutput() {
        List<String> output = deviceRequest.output().textLines();
        if (output != null && !output.isEmpty()) {
            if (deviceRequest.isOutDeviceTargetCashierDisplay()) {
                // deviceRequest is read again inside the lambda when the main loop runs it, so it
                // should not be replaced before then.
                androidMainLoopSchedulerInstance.execute(() -> {
                    // The cashier display gets the same lines twice, first as plain strings and
                    // then wrapped as TextLine objects.
                    delegate.showTerminalOutput(output);
                    delegate.showTerminalOutputLines(deviceRequest.output().textLines().stream().map(TextLine::new).collect(Collectors.toList()));
                });
            } else if (deviceRequest.isOutDeviceTargetCustomerDisplay()) {
                androidMainLoopSchedulerInstance
                        .execute(() -> delegate.showOnCustomerDisplay(deviceRequest.output().textLines().stream().map(TextLine::new).collect(Collectors.toList())));
            }
        }
        // This move happens even when nothing is shown, as with null or empty output or a target
        // that is neither display.
        moveTo(State.SEND_DEVICE_RESPONSE);
    }

    /**
     * While the latch has counts left, each call takes one away. Once the count is zero, a further
     * call routes the stored response instead. For example, with a latch of 1 the first call drops
     * it to 0 and the second call handles the message. With no latch set, the call does nothing.
     */
    protected void latchCountdown() {
        if (latch != null) {
            if (latch.getCount() != 0) {
                latch.countDown();
            } else {
                handleMessageReceived();
            }
        }
    }

}
