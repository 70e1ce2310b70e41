/*
 * Adapts OPI NL domain callbacks to a PaymentDelegate for payment transactions. Each callback is
 * posted to the Android main loop scheduler and forwarded from there to the wrapped delegate.
 * Delivery of goods and cashier-input prompts are additionally handed to the executor service, so
 * they run on an executor thread. onResult separates only a success state from all other states,
 * and each non-success state is reported as a payment failure.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.Callback;
import eu.elnerex.mapi.core.DeliveryBoxCallback;
import eu.elnerex.mapi.core.InputCallback;
import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.payment.CashierInput;
import eu.elnerex.mapi.core.payment.DisplayTextRequest;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.MainTextRequest;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.payment.TextLine;
import eu.elnerex.mapi.opi.nl.domain.Delegate;
import eu.elnerex.mapi.opi.nl.domain.Result;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class OpiPaymentDelegate implements Delegate {

    /**
     * Receives every forwarded call, including both the success and the failure outcomes.
     */
    private final PaymentDelegate paymentDelegate;
    /**
     * Taken once per delegate from the scheduler's shared instance.
     */
    private final AndroidMainLoopScheduler androidMainLoopSchedulerInstance = AndroidMainLoopScheduler.instance();
    /**
     * Used only for the delivery and cashier-input calls, after they have passed through the main
     * loop.
     */
    private final ExecutorService executorService;

    public OpiPaymentDelegate(PaymentDelegate paymentDelegate, ExecutorService executorService) {
        this.paymentDelegate = paymentDelegate;
        this.executorService = executorService;
    }

    @Override
    public void showTerminalOutput(List<String> message) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.showTerminalOutput(message));
    }

    @Override
    public void showTerminalOutputLines(List<TextLine> textLines) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.showTerminalOutputLines(textLines));
    }

    @Override
    public void showOnCustomerDisplay(MainTextRequest mainTextRequest, DisplayTextRequest displayTextRequest) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.showOnCustomerDisplay(mainTextRequest, displayTextRequest));
    }

    @Override
    public void onDeliverGoodsOrServices(DeliveryBoxCallback deliveryBoxCallback) {
        // The task is queued on the main loop and then passed to executorService, so
        // onDeliverGoodsOrServices runs on an executor thread.
        androidMainLoopSchedulerInstance.execute(() -> executorService.execute(() -> paymentDelegate.onDeliverGoodsOrServices(deliveryBoxCallback)));
    }

    @Override
    public void printJournalReceipt(final PaymentReceipt paymentReceipt) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.printJournalReceipt(paymentReceipt));
    }

    @Override
    public void printMerchantReceiptAndSignature(final PaymentReceipt paymentReceipt) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.printMerchantReceiptAndSignature(paymentReceipt));
    }

    @Override
    public void printCustomerReceiptAndSignature(final PaymentReceipt paymentReceipt) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.printCustomerReceiptAndSignature(paymentReceipt));
    }

    @Override
    public void printDccOffer(PaymentReceipt paymentReceipt) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.printDccOffer(paymentReceipt));
    }

    @Override
    public void storeEJournal(String eJournal) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.storeEJournal(eJournal));
    }

    @Override
    public void askCustomerIdentification(Callback callback) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.askCustomerIdentification(callback));
    }

    @Override
    public void askCustomerSignature(Callback callback) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.askCustomerSignature(callback));
    }

    @Override
    public void askMerchantSignature(Callback callback) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.askMerchantSignature(callback));
    }

    @Override
    public void onResult(final Result result) {
        androidMainLoopSchedulerInstance.execute(() -> {
            // A null result, or a result with a null state, reports nothing to the payment
            // delegate.
            if (result != null && result.state() != null) {
                // The state is trimmed and compared ignoring case against a literal, so " SUCCESS
                // " counts as success; any other non-null state takes the failure branch.
                if ("Success".equalsIgnoreCase(result.state().trim())) {
                    PaymentResult paymentResult = PaymentResult.success(new ConvertibleResultWrapper(result));
                    paymentDelegate.onPaymentSuccess(paymentResult);
                } else {
                    // On failure, onPaymentError comes first, then onError with PAYMENT_ERROR
                    // carrying the same PaymentResult; the result's own error text is not used
                    // here.
                    PaymentResult paymentResult = PaymentResult.failure(new ConvertibleResultWrapper(result));
                    paymentDelegate.onPaymentError(paymentResult);
                    paymentDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.PAYMENT_ERROR, paymentResult));
                }
            }
        });
    }

    @Override
    public void askCashierInput(CashierInput cashierInput, final InputCallback inputCallback) {
        // Same two-hop path as delivery, so askCashierInput runs on an executor thread.
        androidMainLoopSchedulerInstance.execute(() -> executorService.execute(() -> paymentDelegate.askCashierInput(cashierInput, inputCallback)));
    }

    @Override
    public void eReceipt(EReceiptRequest eReceiptRequest) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.eReceipt(eReceiptRequest));
    }

    @Override
    public void cardUID(String cardUID) {
        androidMainLoopSchedulerInstance.execute(() -> paymentDelegate.cardUID(cardUID));
    }
}
