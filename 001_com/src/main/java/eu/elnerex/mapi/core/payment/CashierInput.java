/*
 * Bundles output text, a list of text lines and a command request, all fixed at construction.
 */
package eu.elnerex.mapi.core.payment;

import java.util.List;

public class CashierInput {
    private String output;
    private List<TextLine> outputLines;
    private CommandRequest commandRequest;

    public CashierInput(String output, List<TextLine> outputLines, CommandRequest commandRequest) {
        this.output = output;
        // The list is stored by reference, so later changes by the caller show through
        // outputLines().
        this.outputLines = outputLines;
        this.commandRequest = commandRequest;
    }

    public String output() {
        return this.output;
    }

    public List<TextLine> outputLines() {
        return this.outputLines;
    }

    public CommandRequest commandRequest() {
        return this.commandRequest;
    }
}
