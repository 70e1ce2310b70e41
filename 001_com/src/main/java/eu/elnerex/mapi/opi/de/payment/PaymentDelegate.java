package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.payment.PrinterOutputDelegate;
import eu.elnerex.mapi.core.payment.TerminalOutputDelegate;
import eu.elnerex.mapi.opi.de.payment.machine.CustomerSignatureCallback;
import eu.elnerex.mapi.core.machine.InputCommandCallback;

import java.util.List;

/**
 * OPI DE payment callbacks combining the core payment, error, printer and terminal output
 * delegates. Every method added here has an empty default, so implementers override only the ones
 * they need.
 */
public interface PaymentDelegate extends eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate,
  ErrorDelegate,
  PrinterOutputDelegate,
  TerminalOutputDelegate {

  /**
   * Call back method which will be called when we need to ask the user for a signature from the customer
   * @param signatureAsked {@link SignatureAsked}
   */
  default void askCustomerSignature(SignatureAsked signatureAsked) {
  }

  /**
   * Handed to askCustomerSignature. By default signatureAsked() does nothing.
   */
  interface SignatureAsked {
    default void signatureAsked() {
    }
  }

  /**
   * Call back method which will be called when we need to present a signature pad to the user
   * @param callback {@link CustomerSignatureCallback}
   */
  @Deprecated
  default void drawCustomerSignature(CustomerSignatureCallback callback) {
  }

  /**
   * Callback method that is invoked when CallPay OPI DE needs user input
   *
   * @param displayLines the lines to display to the user
   * @param inputMode    the input mode of the user input
   * @param maxLength    the maximum length for the input
   * @param callback     the callback to pass the user input to CallPay OPI DE
   */
  @Deprecated
  default void inputCommand(List<String> displayLines, String inputMode, int maxLength, InputCommandCallback callback) {
  }

}
