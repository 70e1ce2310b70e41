/*
 * Adapts OPI NL domain callbacks to a TerminalDelegate for payment administration requests. Every
 * callback is posted to the Android main loop scheduler, and the wrapped delegate is called from
 * there. Menu and cashier-input prompts take a second hop onto the executor service, so those two
 * calls run on an executor thread rather than on the main loop. onResult turns the result's state
 * text into success, failure or error callbacks on the wrapped delegate.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.Callback;
import eu.elnerex.mapi.core.InputCallback;
import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Menu;
import eu.elnerex.mapi.core.MenuInputCallback;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.payment.CashierInput;
import eu.elnerex.mapi.core.payment.DisplayTextRequest;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.MainTextRequest;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.payment.TextLine;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.opi.nl.domain.Delegate;
import eu.elnerex.mapi.opi.nl.domain.Result;

import org.apache.commons.lang3.ObjectUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class OpiPaymentAdministrationDelegate<T, F> implements Delegate {

    /**
     * Receives every forwarded call; the same object gets both the success and the error
     * callbacks.
     */
    private final TerminalDelegate paymentAdministrationDelegate;
    /**
     * Taken once per delegate from the scheduler's shared instance.
     */
    private final AndroidMainLoopScheduler androidMainLoopSchedulerInstance = AndroidMainLoopScheduler.instance();
    /**
     * Runs only the menu and cashier-input calls, after they have passed through the main loop.
     */
    private final ExecutorService executorService;

    public OpiPaymentAdministrationDelegate(TerminalDelegate paymentAdministrationDelegate,
                                            ExecutorService executorService) {
        this.paymentAdministrationDelegate = paymentAdministrationDelegate;
        this.executorService = executorService;
    }

    @Override
    public void showTerminalOutput(List<String> message) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.showTerminalOutput(message));
    }

    @Override
    public void showTerminalOutputLines(List<TextLine> textLines) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.showTerminalOutputLines(textLines));
    }

    @Override
    public void showOnCustomerDisplay(MainTextRequest mainTextRequest, DisplayTextRequest displayTextRequest) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.showOnCustomerDisplay(mainTextRequest, displayTextRequest));
    }

    @Override
    public void printJournalReceipt(final PaymentReceipt paymentReceipt) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.printJournalReceipt(paymentReceipt));
    }

    @Override
    public void printMerchantReceiptAndSignature(final PaymentReceipt paymentReceipt) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.printMerchantReceiptAndSignature(paymentReceipt));
    }

    @Override
    public void printCustomerReceiptAndSignature(final PaymentReceipt paymentReceipt) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.printCustomerReceiptAndSignature(paymentReceipt));
    }

    @Override
    public void storeEJournal(String eJournal) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.storeEJournal(eJournal));
    }

    @Override
    public void askCustomerIdentification(Callback callback) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.askCustomerIdentification(callback));
    }

    @Override
    public void askCustomerSignature(Callback callback) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.askCustomerSignature(callback));
    }

    @Override
    public void askMerchantSignature(Callback callback) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.askMerchantSignature(callback));
    }

    @Override
    public void onResult(final Result result) {
        // A null result, or a result with a null state, reports nothing to the wrapped delegate.
        androidMainLoopSchedulerInstance.execute(() -> {
            if (result != null && result.state() != null) {
                // The state is trimmed and compared ignoring case against the enum's text, so a
                // state of " Success " is matched as the trimmed "Success".
                if (ResultState.SUCCESS.toString().equalsIgnoreCase(result.state().trim())) {
                    // If the result carries the last payment, that payment is wrapped as a
                    // successful PaymentResult inside the administration result; otherwise the
                    // whole result is wrapped directly.
                    if (result.lastPaymentResult() != null) {
                        PaymentAdministrationResult paymentAdministrationResult = PaymentAdministrationResult.success(PaymentResult.success(new ConvertibleResultWrapper(result.lastPaymentResult())));
                        paymentAdministrationDelegate.onPaymentAdministrationSuccess(paymentAdministrationResult);
                    } else {
                        PaymentAdministrationResult paymentAdministrationResult = PaymentAdministrationResult.success(new ConvertibleResultWrapper(result));
                        paymentAdministrationDelegate.onPaymentAdministrationSuccess(paymentAdministrationResult);
                    }
                } else if (ResultState.FAILURE.toString().equalsIgnoreCase(result.state().trim())
                        || ResultState.TERMINAL_ALREADY_ACTIVATED.toString().equalsIgnoreCase(result.state().trim())
                        || ResultState.PRINT_LAST_TICKET.toString().equalsIgnoreCase(result.state().trim())
                        || ResultState.ABORTED.toString().equalsIgnoreCase(result.state().trim())) {
                    // Failure, terminal already activated, print last ticket and aborted are all
                    // failures. The delegate gets onPaymentAdministrationError first and then
                    // onError, which carries the result's own error if it is neither null nor
                    // empty and PAYMENT_ADMINISTRATION_ERROR otherwise.
                    PaymentAdministrationResult paymentAdministrationResult = PaymentAdministrationResult.failure(new ConvertibleResultWrapper(result));
                    paymentAdministrationDelegate.onPaymentAdministrationError(paymentAdministrationResult);
                    paymentAdministrationDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(ObjectUtils.isNotEmpty(result.error()) ? result.error() : MAPIError.PAYMENT_ADMINISTRATION_ERROR, paymentAdministrationResult));
                } else if (ResultState.TIMED_OUT.toString().equalsIgnoreCase(result.state().trim())) {
                    // Both onError overloads are called in turn, first with the raw error code and
                    // then with an Error wrapping that same code.
                    paymentAdministrationDelegate.onError(MAPIError.RESPONSE_TIMEOUT);
                    paymentAdministrationDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.RESPONSE_TIMEOUT));
                } else {
                    // Any state not matched above is treated as a lost terminal connection and is
                    // reported through both onError overloads.
                    paymentAdministrationDelegate.onError(MAPIError.TERMINAL_CONNECTION_LOST);
                    paymentAdministrationDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.TERMINAL_CONNECTION_LOST));
                }
            }
        });
    }

    @Override
    public void stopMenu() {
        androidMainLoopSchedulerInstance.execute(paymentAdministrationDelegate::stopMenu);
    }

    @Override
    public void showTerminalOutputMenu(final MenuInputCallback menuInputCallback, final Menu menu) {
        // Two hops: the task is queued on the main loop, and from there it is handed to
        // executorService, so showTerminalOutputMenu itself runs on an executor thread.
        androidMainLoopSchedulerInstance.execute(() ->
                executorService.execute(() ->
                        paymentAdministrationDelegate.showTerminalOutputMenu(menuInputCallback, menu)));
    }

    @Override
    public void askCashierInput(CashierInput cashierInput, final InputCallback inputCallback) {
        // Same two-hop path as the menu prompt, so askCashierInput runs on an executor thread.
        androidMainLoopSchedulerInstance.execute(() ->
                executorService.execute(() ->
                        paymentAdministrationDelegate.askCashierInput(cashierInput, inputCallback)));
    }

    @Override
    public void eReceipt(EReceiptRequest eReceiptRequest) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.eReceipt(eReceiptRequest));
    }

    @Override
    public void cardUID(String cardUID) {
        androidMainLoopSchedulerInstance.execute(() -> paymentAdministrationDelegate.cardUID(cardUID));
    }
}
