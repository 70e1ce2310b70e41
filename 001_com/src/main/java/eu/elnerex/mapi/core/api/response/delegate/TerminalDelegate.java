/*
 * Callback interface that a terminal session reports to. It bundles administration, e-journal,
 * printer, signature and terminal-output callbacks and adds two of its own. Every method declared
 * here has an empty default body, so implementers override only the events they handle.
 */
package eu.elnerex.mapi.core.api.response.delegate;

import eu.elnerex.mapi.core.api.response.result.ConfigData;
import eu.elnerex.mapi.core.machine.InputCommandCallback;
import eu.elnerex.mapi.core.payment.BasePaymentAdministrationDelegate;
import eu.elnerex.mapi.core.payment.EJournalDelegate;
import eu.elnerex.mapi.core.payment.PrinterOutputDelegate;
import eu.elnerex.mapi.core.payment.SignatureDelegate;
import eu.elnerex.mapi.core.payment.TerminalOutputDelegate;

import java.util.List;

public interface TerminalDelegate extends BasePaymentAdministrationDelegate, EJournalDelegate, PrinterOutputDelegate, SignatureDelegate, TerminalOutputDelegate {
  default void configData(ConfigData configData) {};
  default void inputCommand(List<String> options, String text, int timeout, InputCommandCallback inputCommandCallback){};
}
