/*
 * Carries the outcome of a payment operation. It adds payment-specific fields to those inherited
 * from Result, such as state, error code and text, timestamp and eReceiptUrl. The success factory,
 * failure(PaymentResultConvertible) and the previousPayment factories copy a
 * PaymentResultConvertible through buildIt and then adjust a few fields. The other two failure
 * overloads fill only the state and error fields. Fields are written in place, so when a factory
 * calls another factory and then assigns fields, as previousPaymentSuccess does, the later
 * assignments win.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.requests.ResultState;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * This class is used to transport the Information of a Payment-Result
 *
 * @see Result
 * @see PaymentReceipt
 */
@ToString(callSuper = true)
@Getter
@Accessors(fluent = true, chain = true)
public class PaymentResult extends Result {


	/** payment STAN */
	private String paymentSTAN;

	/** payment amount in currency */
	private Money amount;

	/** the acquirer of the payment */
	private String acquirerId;

	/** the request ID from the actual payment transaction */
	private String requestId;

	/** which card was used for payment */
	private PaymentCard card;

	/** receipt number assigned to this payment */
	private String receiptNumber;

	/** which merchant is responsible for this payment */
	private String merchantId;

	/** eg. PIN **/
	private String cardHolderAuthentication;

	/**  the cardholder verification method or null when not applicable. */
	private String authorisationType;

	/** approval number for the payment **/
	private String approvalCode;

	/** action code of the payment **/
	private String actionCode;

	/**
	 * This and answerCode are copied from the source by buildIt, and copied again by
	 * previousPaymentSuccess.
	 */
	private String returnCode;

	private String answerCode;

	/** which workstation is/has been used for the payment */
	private String workstationId;

	/** trx reference number assigned to this payment */
	private String trxReferenceNumber;

	/** token of the payment */
	private String token;

	/** tokenised card (if available) */
	private String cardToken;

	/**
	 * Protected, so code outside this class, its package and its subclasses gets instances from
	 * the static factories.
	 */
	protected PaymentResult(){}

	/**
	 * Each fluent setter stores its argument as given, null included, and returns this, which lets
	 * buildIt set every field from the source's values.
	 */
	public PaymentResult acquirerId(String acquirerId) {
		this.acquirerId = acquirerId;
		return this;
	}

	public PaymentResult actionCode(String actionCode) {
		this.actionCode = actionCode;
		return this;
	}

	public PaymentResult amount(Money amount) {
		this.amount = amount;
		return this;
	}

	public PaymentResult answerCode(String answerCode) {
		this.answerCode = answerCode;
		return this;
	}

	public PaymentResult approvalCode(String approvalCode) {
		this.approvalCode = approvalCode;
		return this;
	}

	public PaymentResult authorisationType(String authorisationType) {
		this.authorisationType = authorisationType;
		return this;
	}

	public PaymentResult card(PaymentCard card) {
		this.card = card;
		return this;
	}

	public PaymentResult cardHolderAuthentication(String cardHolderAuthentication) {
		this.cardHolderAuthentication = cardHolderAuthentication;
		return this;
	}

	public PaymentResult cardToken(String cardToken) {
		this.cardToken = cardToken;
		return this;
	}

	public PaymentResult merchantId(String merchantId) {
		this.merchantId = merchantId;
		return this;
	}

	public PaymentResult paymentSTAN(String paymentSTAN) {
		this.paymentSTAN = paymentSTAN;
		return this;
	}

	public PaymentResult receiptNumber(String receiptNumber) {
		this.receiptNumber = receiptNumber;
		return this;
	}

	public PaymentResult requestId(String requestId) {
		this.requestId = requestId;
		return this;
	}

	public PaymentResult returnCode(String returnCode) {
		this.returnCode = returnCode;
		return this;
	}

	public PaymentResult token(String token ){
		this.token = token;
		return this;
	}

	public PaymentResult trxReferenceNumber(String trxReferenceNumber) {
		this.trxReferenceNumber = trxReferenceNumber;
		return this;
	}

	public PaymentResult workstationId(String workstationId) {
		this.workstationId = workstationId;
		return this;
	}

	/**
	 * Unlike amount(Money), this overload returns nothing and writes only when both parts are
	 * non-null; amount(BigDecimal.TEN, null) leaves any earlier amount in place instead of
	 * clearing it.
	 */
	public void amount(BigDecimal amount, Currency currency) {
		if ((amount != null) && (currency != null)) {
			this.amount = new Money(amount, currency);
		}
	}

	/**
	 * The state comes from o.overallResult() through buildIt, so this factory does not itself mark
	 * the result as failed. A card is attached only when the circuit is non-null; an empty circuit
	 * string still builds one.
	 */
	public static PaymentResult failure(PaymentResultConvertible o) {
		PaymentResult result = PaymentResult.buildIt(o);
		result.errorCode = o.errorCode();
		result.errorText = o.errorText();
		if (o.cardCircuit() != null) {
			PaymentCard card = PaymentCard.builder()
					.card(o.cardCircuit())
					.pan(o.cardPAN())
					.panHash(o.panHash())
					.expiryDate(o.expiryDate())
					.build();
			result.card = card;
		}
		return result;
	}

	/**
	 * @param unknownState
	 * @return where the error code is set to toString of the argument
	 */
	public static PaymentResult failure(ResultState unknownState) {
		// No other field is set, and a null argument throws NullPointerException at toString.
		PaymentResult result = new PaymentResult();
		result.errorCode = unknownState.toString();
		result.state = unknownState;
		return result;
	}

	/**
	 * The only factory here that forces the state to FAILURE; all payment fields stay unset.
	 */
	public static PaymentResult failure(String errorCode, String errorText) {
		PaymentResult result = new PaymentResult();
		result.state = ResultState.FAILURE;
		result.errorCode = errorCode;
		result.errorText = errorText;
		return result;
	}

	/**
	 * Starts from the full copy, then replaces the request id with the original one and derives
	 * the state from o.originalResult() via ResultState.from, overriding overallResult; no card is
	 * attached.
	 */
	public static PaymentResult previousPaymentFailure(PaymentResultConvertible o) {
		PaymentResult result = PaymentResult.buildIt(o);
		result.errorCode = o.errorCode();
		result.errorText = o.errorText();
		result.requestId = o.originalRequestId();
		result.state = ResultState.from(o.originalResult());
		return result;
	}

	/**
	 * Built on success, so the card is attached. The state and request id are then taken from the
	 * original transaction, and the codes and eReceiptUrl are read from the source again after the
	 * copy.
	 */
	public static PaymentResult previousPaymentSuccess(PaymentResultConvertible o) {
		PaymentResult result = PaymentResult.success(o);
		result.state = ResultState.from(o.originalResult());
		result.requestId = o.originalRequestId();
		result.returnCode = o.returnCode();
		result.actionCode = o.actionCode();
		result.answerCode = o.answerCode();
		result.eReceiptUrl = o.eReceiptUrl();
		return result;
	}

	/**
	 * The card is built even when the circuit is null, unlike in failure; the state still comes
	 * from o.overallResult() and is not forced to a success value.
	 */
	public static PaymentResult success(PaymentResultConvertible o) {
		PaymentCard card = PaymentCard.builder()
				.card(o.cardCircuit())
				.pan(o.cardPAN())
				.panHash(o.panHash())
				.expiryDate(o.expiryDate())
				.build();
		PaymentResult result = PaymentResult.buildIt(o);
		result.card = card;

		return result;
	}

	/**
	 * Copies each value the source offers into a fresh result through the setters, so nulls pass
	 * through unchanged; setters such as terminalId and timestamp write fields inherited from
	 * Result.
	 */
	private static PaymentResult buildIt(PaymentResultConvertible o) {
		PaymentResult result = new PaymentResult();
		result.receiptNumber(o.receiptNumber());
		result.state(o.overallResult());
		result.paymentSTAN(o.stan());
		result.terminalId(o.terminalId());
		// Money is built only when both amount and currency are non-null; with the interface
		// defaults, amount ZERO and currency null, the amount stays null.
		result.amount(o.amount() != null && o.currency() != null ? new Money(o.amount(), o.currency()) : null);
		result.timestamp(o.timestamp());
		result.acquirerId(o.acquirerId());
		result.requestId(o.requestId());
		result.merchantId(o.merchantId());
		result.cardHolderAuthentication(o.cardHolderAuthentication());
		result.authorisationType(o.authorisationType());
		result.approvalCode(o.approvalCode());
		result.errorCode(o.errorCode());
		result.errorText(o.errorText());
		result.terminalConfiguration(o.terminalConfiguration());
		result.transactionOverview(o.transactionOverview());
		result.oamServerApplications(o.oamServerApplications());
		result.workstationId(o.workstationId());
		result.cardCircuits(o.cardCircuits());
		result.transactionDeclineInformation(o.transactionDeclineInformation());
		result.actionCode(o.actionCode());
		result.returnCode(o.returnCode());
		result.answerCode(o.answerCode());
		result.trxReferenceNumber(o.trxReferenceNumber());
		result.trackingToken(o.trackingToken());
		result.openPreAuthorisations(o.openPreAuthorisations());
		result.eReceiptUrl(o.eReceiptUrl());
		result.token(o.token());
		result.displayResponse(o.displayResponse());
		result.ageVerification(o.ageVerification());
		result.hashData(o.hashData());
		result.cardToken(o.cardToken());
		return result;
	}

	/**
	 * These get-prefixed accessors return the same fields as the fluent getters generated by the
	 * annotations.
	 */
	public String getPaymentSTAN() {
		return paymentSTAN;
	}

	public Money getAmount() {
		return amount;
	}

	/**
	 * Returns the timestamp inherited from Result, which buildIt fills from the source.
	 */
	public String getTimestamp() {
		return timestamp;
	}

	public String getAcquirerId() {
		return acquirerId;
	}

	public String getRequestId() {
		return requestId;
	}

	public PaymentCard getCard() {
		return card;
	}

	public String getReceiptNumber() {
		return receiptNumber;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public String getCardHolderAuthentication() {
		return cardHolderAuthentication;
	}

	public String getAuthorisationType() {
		return authorisationType;
	}

	public String getApprovalCode() {
		return approvalCode;
	}

	public String getActionCode() {
		return actionCode;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public String getAnswerCode() {
		return answerCode;
	}

	public String getWorkstationId() {
		return workstationId;
	}

	public String getTrxReferenceNumber() {
		return trxReferenceNumber;
	}

	public String getToken() {
		return token;
	}

}
