/*
 * Copies single values out of a terminal's CardServiceResponse into PaymentDetails and PaymentCard
 * builders. Each method walks one fixed chain of accessors, such as tender, then
 * authorisationResponse, then approvalCode, wrapped in Optional, so a null at any step means the
 * builder setter is simply not called and its value stays as it was. The methods keep no state and
 * do not depend on each other, so callers can invoke any subset in any order against the same
 * builders. The response argument itself must be non-null, since only the first accessor's result
 * is wrapped.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.payment.AuthorisationResponse;
import eu.elnerex.mapi.opi.nl.domain.PaymentCard;
import eu.elnerex.mapi.opi.nl.domain.PaymentDetails;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.OriginalHeader;
import eu.elnerex.mapi.opi.nl.transfer_objects.Tender;
import eu.elnerex.mapi.opi.nl.transfer_objects.TerminalResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import java.util.Optional;

public class PaymentCardHelper {

    /**
     * If the tender is null, or the tender carries no authorisation response, the acquirer batch
     * on the builder is left unchanged.
     */
    public void convertAcquirerBatch(CardServiceResponse response,
                                     PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder) {
        Optional.ofNullable(response.tender()).map(Tender::authorisationResponse).map(AuthorisationResponse::acquirerBatch).ifPresent(paymentDetailsBuilder::acquirerBatch);

    }

    public void convertApprovalCode(CardServiceResponse response,
                                    PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder) {
        Optional.ofNullable(response.tender()).map(Tender::authorisationResponse).map(AuthorisationResponse::approvalCode).ifPresent(paymentDetailsBuilder::approvalCode);
    }

    public void convertTrxReferenceNumber(CardServiceResponse response,
                                          PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder) {
        Optional.ofNullable(response.tender()).map(Tender::authorisationResponse).map(AuthorisationResponse::trxReferenceNumber).ifPresent(paymentDetailsBuilder::trxReferenceNumber);
    }

    public void convertTimeStamp(CardServiceResponse response,
                                 PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder) {
        Optional.ofNullable(response.tender()).map(Tender::authorisationResponse).map(AuthorisationResponse::timestamp).ifPresent(paymentDetailsBuilder::timestamp);
    }

    /**
     * Reads from the tender's total amount rather than its authorisation response, so a tender
     * without authorisation data can still supply an amount.
     */
    public void convertAmount(CardServiceResponse response,
                              PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder) {
        Optional.ofNullable(response.tender()).map(Tender::totalAmount).map(TotalAmount::amount).ifPresent(paymentDetailsBuilder::amount);
    }

    public void convertCurrency(CardServiceResponse response,
                                PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder) {
        Optional.ofNullable(response.tender()).map(Tender::totalAmount).map(TotalAmount::currency).ifPresent(paymentDetailsBuilder::currency);
    }

    /**
     * Follows the terminal branch of the response, independent of whether a tender is present.
     */
    public void convertTerminalId(CardServiceResponse response,
                                  PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder) {
        Optional.ofNullable(response.terminal()).map(TerminalResponse::terminalId).ifPresent(paymentDetailsBuilder::terminalId);
    }

    public void convertStan(CardServiceResponse response,
                            PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder) {
        Optional.ofNullable(response.terminal()).map(TerminalResponse::stan).ifPresent(paymentDetailsBuilder::stan);
    }

    /**
     * Takes the request id echoed in the response's original header and stores it as the payment's
     * requestId.
     */
    public void convertOriginalHeaderRequestId(CardServiceResponse response,
                                               PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder) {
        Optional.ofNullable(response.originalHeader()).map(OriginalHeader::requestId).ifPresent(paymentDetailsBuilder::requestId);
    }

    /**
     * Fills the card builder rather than the payment details builder; a missing tender or
     * authorisation response leaves cardCircuit unset.
     */
    public void convertCardCircuit(CardServiceResponse response,
                                    PaymentCard.PaymentCardBuilder paymentCardBuilder) {
        Optional.ofNullable(response.tender()).map(Tender::authorisationResponse).map(AuthorisationResponse::cardCircuit).ifPresent(paymentCardBuilder::cardCircuit);
    }

    /**
     * The masked card number is written to the builder's pan field, so pan only ever receives the
     * masked form from this method.
     */
    public void convertMaskedCardNumber(CardServiceResponse response,
                                        PaymentCard.PaymentCardBuilder paymentCardBuilder) {
        Optional.ofNullable(response.tender()).map(Tender::authorisationResponse).map(AuthorisationResponse::maskedCardNumber).ifPresent(paymentCardBuilder::pan);
    }

    /**
     * Token and cardToken below are separate fields of the authorisation response, each copied to
     * its same-named builder field.
     */
    public void convertToken(CardServiceResponse response,
                             PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder) {
        Optional.ofNullable(response.tender()).map(Tender::authorisationResponse).map(AuthorisationResponse::token).ifPresent(paymentDetailsBuilder::token);
    }

    public void convertCardToken(CardServiceResponse response,
                                 PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder) {
        Optional.ofNullable(response.tender()).map(Tender::authorisationResponse).map(AuthorisationResponse::cardToken).ifPresent(paymentDetailsBuilder::cardToken);
    }

    /**
     * Like the request id above, this reads the original header, leaving the workstation id
     * untouched when the header or its value is null.
     */
    public void convertOriginalHeaderWorkstationId(CardServiceResponse response,
                                                   PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder) {
        Optional.ofNullable(response.originalHeader()).map(OriginalHeader::workstationId).ifPresent(paymentDetailsBuilder::workstationId);
    }

}
