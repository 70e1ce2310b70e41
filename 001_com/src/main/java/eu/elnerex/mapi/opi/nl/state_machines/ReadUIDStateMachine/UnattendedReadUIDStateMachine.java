/*
 * Unattended variant of the read-UID flow. It keeps the base card detection request and base
 * result handling, and adds only display handling. The customer display text is shown when the
 * device request asks for it. Cashier text lines from the device request output come next,
 * followed by any message from the cashier display device request.
 */
package eu.elnerex.mapi.opi.nl.state_machines.ReadUIDStateMachine;

import eu.elnerex.mapi.opi.nl.transfer_objects.TextLine;

import org.apache.commons.lang3.ObjectUtils;

import java.util.Collections;
import java.util.stream.Collectors;

public class UnattendedReadUIDStateMachine extends ReadUIDStateMachine {

    @Override
    protected void handleCustomerDisplay() {
        if (context().deviceRequest().hasCustomerDisplayOutput()) {
            context().tokenServiceDelegate().showOnCustomerDisplay(customerDisplayMainText(), customerDisplaySubText());
        }
    }

    @Override
    protected void handleDisplayCashier() {
        // Text lines are shown only when the output and its list are both present and non-empty.
        if (ObjectUtils.isNotEmpty(context().deviceRequest().output()) && ObjectUtils.isNotEmpty(context().deviceRequest().output().textLines())) {
            context().tokenServiceDelegate().showTerminalOutputLines(
                    context().deviceRequest().output().textLines()
                            .stream()
                            .map(TextLine::toCoreTextLine)
                            .collect(Collectors.toList())
            );
        }

        processCashierDisplayOutputDeviceRequest().ifPresent(message ->
                context().tokenServiceDelegate().showTerminalOutput(Collections.singletonList(message))
        );
    }

    /**
     * Builder that makes the token flow builder construct unattended instances.
     */
    public static class Builder extends ReadUIDStateMachine.Builder {

        @Override
        protected UnattendedReadUIDStateMachine createConstruction() {
            return new UnattendedReadUIDStateMachine();
        }
    }
}
