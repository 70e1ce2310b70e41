/*
 * Holds the outcome of a terminal request as one flat object whose fields are filled selectively.
 * resultType separates payment results, which carry PaymentDetails, from administration results,
 * which may carry an earlier payment Result, a transaction overview or card circuits. The other
 * fields are optional extras for either kind. The builder's initialise methods set the type and
 * its payload in one call, and its with... methods attach the extras before build().
 */
package eu.elnerex.mapi.opi.nl.domain;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.response.TransactionOverview;
import eu.elnerex.mapi.core.api.response.result.DisplayResponse;
import eu.elnerex.mapi.core.api.response.result.OpenPreAuthorisation;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.api.response.result.TunnelResponse;
import eu.elnerex.mapi.core.payment.AuthorisationResponse;
import eu.elnerex.mapi.core.payment.CardCircuits;
import eu.elnerex.mapi.core.payment.FlexoParameter;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.experimental.Accessors;

@Getter
@Accessors(fluent = true)
@Builder
public class Result {

    private String state; //Optional

    /**
     * Stays null when neither an initialise method nor the generated resultType(...) setter is
     * called on the builder.
     */
    private ResultType resultType;

    private String terminalId;

    // fields known for ResultType.PAYMENT
    private PaymentDetails paymentDetails;
    // fields set for administration actions
    private Result lastPaymentResult;
    /**
     * Set by the initialiseAsAdministrationResult(TransactionOverview) overload, which also marks
     * the result as administration.
     */
    private TransactionOverview transactionOverview;

    // fields known for ResultType.ADMINISTRATION
    private TerminalConfiguration terminalConfiguration;
    private List<OpenPreAuthorisation> openPreAuthorisations;
    private List<CardCircuits> cardCircuits;

    private TransactionDeclineInformation transactionDeclineInformation;  // Optional

    private TrackingToken trackingToken; // Optional

    private DisplayResponse displayResponse; // Optional

    private AuthorisationResponse authorisationResponse; //Optional

    private String cardLanguageCode; // Optional

    //Error
    private MAPIError error; // Optional

    private List<FlexoParameter> flexoParameters; // Optional

    private TunnelResponse tunnelResponse;

    /**
     * No hand-written setter exists for this field, so the builder's Lombok-generated
     * requestID(...) sets it.
     */
    private String requestID;

    /**
     * Lombok adds the field setters and build() to this declared class, so these methods sit
     * beside generated ones such as state(...), which has the same effect as withState. Each
     * initialise method overwrites resultType but clears no payload:
     * initialiseAsPaymentResult(details).initialiseAsAdministrationResult() yields ADMINISTRATION
     * with paymentDetails still set.
     */
    public static class ResultBuilder {

        public ResultBuilder initialiseAsPaymentResult(PaymentDetails paymentDetails) {
            this.resultType = ResultType.PAYMENT;
            this.paymentDetails = paymentDetails;

            return this;
        }

        public ResultBuilder initialiseAsPaymentResult() {
            this.resultType = ResultType.PAYMENT;

            return this;
        }

        /**
         * Nests a whole earlier Result, so a result can hold another result of its own type.
         */
        public ResultBuilder initialiseAsAdministrationResult(Result lastPaymentResult) {
            this.resultType = ResultType.ADMINISTRATION;
            this.lastPaymentResult = lastPaymentResult;

            return this;
        }

        public ResultBuilder initialiseAsAdministrationResult(TransactionOverview transactionOverview) {
            this.resultType = ResultType.ADMINISTRATION;
            this.transactionOverview = transactionOverview;

            return this;
        }

        public ResultBuilder initialiseAsAdministrationResult(List<CardCircuits> cardCircuits) {
            this.resultType = ResultType.ADMINISTRATION;
            this.cardCircuits = cardCircuits;

            return this;
        }

        public ResultBuilder initialiseAsAdministrationResult() {
            this.resultType = ResultType.ADMINISTRATION;

            return this;
        }

        /**
         * Each with... method stores its argument and replaces any earlier value, so passing null
         * clears the field. It returns this for chaining.
         */
        public ResultBuilder withState(String state) {
            this.state = state;

            return this;
        }

        public ResultBuilder withTrackingToken(TrackingToken trackingToken) {
            this.trackingToken = trackingToken;

            return this;
        }

        public ResultBuilder withDisplayResponse(DisplayResponse displayResponse) {
            this.displayResponse = displayResponse;

            return this;
        }

        public ResultBuilder withTunnel(TunnelResponse tunnelResponse) {
            this.tunnelResponse = tunnelResponse;

            return this;
        }

        public ResultBuilder withTransactionDeclineInformation(TransactionDeclineInformation transactionDeclineInformation) {
            this.transactionDeclineInformation = transactionDeclineInformation;

            return this;
        }

        public ResultBuilder withOpenPreAuthorisations(List<OpenPreAuthorisation> openPreAuthorisations) {
            this.openPreAuthorisations = openPreAuthorisations;

            return this;
        }

    }
}
