/*
 * Receives the outcome and the intermediate requests of a payment, on top of the error, e-journal,
 * printer, signature and terminal output callbacks of its parent interfaces. Of the methods
 * declared here, only onPaymentSuccess must be implemented. The others are defaults, and all of
 * them except the delivery step do nothing.
 */
package eu.elnerex.mapi.core.api.response.delegate;

import eu.elnerex.mapi.core.DeliveryBoxCallback;
import eu.elnerex.mapi.core.machine.InputCommandCallback;
import eu.elnerex.mapi.core.payment.EJournalDelegate;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.ErrorDelegate;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.payment.PrinterOutputDelegate;
import eu.elnerex.mapi.core.payment.SignatureDelegate;
import eu.elnerex.mapi.core.payment.TerminalOutputDelegate;
import eu.elnerex.mapi.opi.de.payment.machine.CustomerSignatureCallback;

import java.util.List;

public interface PaymentDelegate extends ErrorDelegate, EJournalDelegate, PrinterOutputDelegate, SignatureDelegate, TerminalOutputDelegate {

  void onPaymentSuccess(PaymentResult paymentResult);

  /**
   * Failed payment results arrive here, and the default drops them, so a client must override this
   * to see them.
   */
  default void onPaymentError(PaymentResult paymentResult) {}

  /**
   * The default delivers at once, so a client that does not override it lets the payment go on.
   */
  default void onDeliverGoodsOrServices(DeliveryBoxCallback deliveryBoxCallback) {
    deliveryBoxCallback.proceed(true);
  }

  default void eReceipt(EReceiptRequest eReceiptRequest) {}

  default void drawCustomerSignature(CustomerSignatureCallback callback) {}

  /**
   * A client answers the prompt by calling input or abort on the callback; the default calls
   * neither.
   */
  default void inputCommand(List<String> displayLines, String inputMode, int maxLength, InputCommandCallback callback) {}
}
