/*
 * Base for state machines that run payment administration tasks over OPI. It adds a typed success
 * report to the output state machine it extends.
 */
package eu.elnerex.mapi.opi.de.payment.administration;

import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.OpiOutputStateMachine;
import eu.elnerex.mapi.opi.de.payment.XmlSerializer;

public abstract class PaymentAdministrationStateMachine<D extends TerminalDelegate, R, F>
  extends OpiOutputStateMachine<D> {

  public PaymentAdministrationStateMachine(XmlSerializer serializer, OpiService opiService, ExternalTerminal external) {
    super(serializer, opiService, external);
  }

  /**
   * Posts the success callback to the main-loop scheduler, so the delegate runs there instead of
   * on the calling thread.
   */
  protected void successCallback(PaymentAdministrationResult<R> result) {
    androidMainLoopSchedulerInstance.execute(() -> delegate.onPaymentAdministrationSuccess(result));
  }
}
