/*
 * Wraps the outcome of a request: the inherited Result fields carry state, terminal data and error
 * details, and an optional payload of type S holds a nested result. Static factories build
 * instances from a bare ResultState, from a PaymentResultConvertible or from another Result, each
 * copying a different subset of fields. Fields a factory does not copy stay as the no-argument
 * constructor leaves them. Some factories force SUCCESS or FAILURE, while others take the state
 * from overallResult() of the source.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.requests.ResultState;

public class PaymentAdministrationResult<S> extends Result  {

    /**
     * Optional typed payload; null unless set through the one-argument constructor, result(S), or
     * the factories that take a Result.
     */
    private S result;

    /**
     * Returns this so a payload can be attached in a chain after a factory call, e.g.
     * PaymentAdministrationResult.<X>success(state).result(x).
     */
    public PaymentAdministrationResult<S> result(S result) {
        this.result = result;
        return this;
    }

    public S result() {
        return this.result;
    }

    public PaymentAdministrationResult() {}

    public PaymentAdministrationResult(S result) {
        this.result = result;
    }

    /**
     * Stores the state as given with no payload, terminal id or error fields, so a non-success
     * state passed here is kept unchanged.
     */
    public static <S> PaymentAdministrationResult<S> success(final ResultState resultState) {
        PaymentAdministrationResult<S> paymentAdministrationResult = new PaymentAdministrationResult<>();
        paymentAdministrationResult.state = resultState;
        return paymentAdministrationResult;
    }

    /**
     * State comes from overallResult() rather than being forced to SUCCESS, and terminal,
     * reconciliation, receipt and authorisation fields are copied one by one. The source is not
     * kept as payload, so result() stays null. A field added to PaymentResultConvertible reaches
     * callers only if it is copied here too.
     */
    public static <S> PaymentAdministrationResult<S> success(final PaymentResultConvertible intermediatePaymentResult) {
        PaymentAdministrationResult<S> paymentAdministrationResult = new PaymentAdministrationResult<>();
        paymentAdministrationResult.state = intermediatePaymentResult.overallResult();
        paymentAdministrationResult.terminalId = intermediatePaymentResult.terminalId();
        paymentAdministrationResult.terminalConfiguration = intermediatePaymentResult.terminalConfiguration();
        paymentAdministrationResult.oamServerApplications = intermediatePaymentResult.oamServerApplications();
        paymentAdministrationResult.cardCircuits = intermediatePaymentResult.cardCircuits();
        paymentAdministrationResult.requestTypes = intermediatePaymentResult.requestTypes();
        paymentAdministrationResult.cashbackPossible = intermediatePaymentResult.cashbackPossible();
        paymentAdministrationResult.reconciliationResponse = intermediatePaymentResult.reconciliation();
        paymentAdministrationResult.passwordLevel = intermediatePaymentResult.passwordLevel();
        paymentAdministrationResult.passwordCheck = intermediatePaymentResult.passwordCheck();
        paymentAdministrationResult.elmeVersionInfo = intermediatePaymentResult.elmeVersionInfo();
        paymentAdministrationResult.merchantReferenceNumber = intermediatePaymentResult.merchantReferenceNumber();
        paymentAdministrationResult.regularCustomer = intermediatePaymentResult.regularCustomer();

        paymentAdministrationResult.displayResponse = intermediatePaymentResult.displayResponse();
        paymentAdministrationResult.eReceiptUrl = intermediatePaymentResult.eReceiptUrl();
        paymentAdministrationResult.openPreAuthorisations = intermediatePaymentResult.openPreAuthorisations();
        paymentAdministrationResult.timestamp = intermediatePaymentResult.timestamp();
        paymentAdministrationResult.accounts = intermediatePaymentResult.accounts();
        paymentAdministrationResult.authorisationResponse = intermediatePaymentResult.authorisationResponse();
        paymentAdministrationResult.cardLanguageCode = intermediatePaymentResult.cardLanguageCode();
        paymentAdministrationResult.flexoParameters = intermediatePaymentResult.flexoParameters();

        paymentAdministrationResult.tunnelResponse = intermediatePaymentResult.tunnelResponse();
        return paymentAdministrationResult;
    }

    public static <S> PaymentAdministrationResult<S> success(final ResultState resultState, final String terminalId) {
        PaymentAdministrationResult<S> paymentAdministrationResult = new PaymentAdministrationResult<>();
        paymentAdministrationResult.state = resultState;
        paymentAdministrationResult.terminalId = terminalId;
        return paymentAdministrationResult;
    }

    /**
     * Forces SUCCESS whatever the source holds, stores the source itself as payload and copies
     * only a subset of its fields; error code and text are not copied. The source must not be
     * null, as its getters are called directly.
     */
    public static <S extends Result> PaymentAdministrationResult<S> success(final S intermediatePaymentResult) {
        PaymentAdministrationResult<S> paymentAdministrationResult = new PaymentAdministrationResult<>();
        paymentAdministrationResult.state= ResultState.SUCCESS;
        paymentAdministrationResult.result = intermediatePaymentResult;
        paymentAdministrationResult.terminalId = intermediatePaymentResult.terminalId();
        paymentAdministrationResult.terminalConfiguration = intermediatePaymentResult.terminalConfiguration();

        paymentAdministrationResult.transactionOverview = intermediatePaymentResult.transactionOverview();
        paymentAdministrationResult.cardCircuits = intermediatePaymentResult.cardCircuits();
        paymentAdministrationResult.openPreAuthorisations = intermediatePaymentResult.openPreAuthorisations();

        paymentAdministrationResult.displayResponse = intermediatePaymentResult.displayResponse();
        paymentAdministrationResult.eReceiptUrl = intermediatePaymentResult.eReceiptUrl();

        return paymentAdministrationResult;
    }

    /**
     * Forces FAILURE, copies only error code and text, and keeps the source as payload so result()
     * returns it; a null source throws NullPointerException at errorCode().
     */
    public static <S extends Result> PaymentAdministrationResult<S> failure(final S intermediatePaymentResult) {
        PaymentAdministrationResult<S> paymentAdministrationResult = new PaymentAdministrationResult<>();
        paymentAdministrationResult.state = ResultState.FAILURE;
        paymentAdministrationResult.errorCode = intermediatePaymentResult.errorCode();
        paymentAdministrationResult.errorText = intermediatePaymentResult.errorText();
        paymentAdministrationResult.result = intermediatePaymentResult;
        return paymentAdministrationResult;
    }

    /**
     * Takes the state from overallResult() as the matching success factory does, but copies only
     * error code and text, decline information and tunnel response; the payload stays null.
     */
    public static <S> PaymentAdministrationResult<S> failure(final PaymentResultConvertible intermediatePaymentResult) {
        PaymentAdministrationResult<S> paymentAdministrationResult = new PaymentAdministrationResult<>();
        paymentAdministrationResult.state = intermediatePaymentResult.overallResult();
        paymentAdministrationResult.errorCode = intermediatePaymentResult.errorCode();
        paymentAdministrationResult.errorText = intermediatePaymentResult.errorText();
        paymentAdministrationResult.transactionDeclineInformation = intermediatePaymentResult.transactionDeclineInformation();
        paymentAdministrationResult.tunnelResponse = intermediatePaymentResult.tunnelResponse();
        return paymentAdministrationResult;
    }

    // The error code is the name of the given state
    public static <S> PaymentAdministrationResult<S> failure(final ResultState resultState) {
        // The state is stored unchanged, so this factory does not check that it is a failure
        // state.
        PaymentAdministrationResult<S> paymentAdministrationResult = new PaymentAdministrationResult<>();
        paymentAdministrationResult.errorCode = resultState.toString();
        paymentAdministrationResult.state = resultState;
        return paymentAdministrationResult;
    }

    @Override
    public String toString() {
        // Prints the payload under the resultState label, then the text produced by
        // Result.toString().
        return "PaymentAdministrationResult{resultState=" + this.result + "} " + super.toString();
    }
}
