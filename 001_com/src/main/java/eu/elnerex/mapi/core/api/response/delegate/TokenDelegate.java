/*
 * Callback interface for token operations. It adds e-receipt and token-success callbacks to the
 * inherited e-journal, error, printer and terminal-output ones, and both additions do nothing
 * unless overridden.
 */
package eu.elnerex.mapi.core.api.response.delegate;

import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.payment.EJournalDelegate;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.payment.PrinterOutputDelegate;
import eu.elnerex.mapi.core.payment.TerminalOutputDelegate;

public interface TokenDelegate extends EJournalDelegate, ErrorDelegate, PrinterOutputDelegate, TerminalOutputDelegate {

  default void eReceipt(EReceiptRequest eReceiptRequest) {};
  default void onTokenSuccess(TokenResult tokenResult) {};

}
