/*
 * Flattens a card service response from the terminal into one payment record that is read through
 * fluent getters. fromCardServiceResponse copies the request identifiers, terminal data, amount
 * and authorisation data, null-checking each nested part so that an absent part leaves its fields
 * null. acquirerId, merchantId, token and cardToken are not set by that mapping and stay null
 * unless a builder caller sets them.
 */
package eu.elnerex.mapi.opi.nl.domain;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.payment.AuthorisationResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.TerminalResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@NoArgsConstructor
@AllArgsConstructor
@Builder
@Getter
@Accessors(fluent = true)
public class PaymentDetails {

    private String requestId;
    private String stan;
    private String terminalId;
    private String currency;
    private BigDecimal amount;
    private String timestamp;
    private String acquirerId;
    private String acquirerBatch;
    private String merchantId;
    private PaymentCard paymentCard;
    private String approvalCode;
    private String workstationId;
    private Boolean requestCustomerSignature;
    private Boolean requestMerchantSignature;
    private Boolean requestCustomerIdentification;
    private String trxReferenceNumber;
    private String token;
    private String cardToken;

    /**
     * A null cardServiceResponse throws NullPointerException at the first accessor call, while any
     * nested part may be null.
     */
    public static PaymentDetails fromCardServiceResponse(CardServiceResponse cardServiceResponse) {

        final PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder = PaymentDetails.builder()
                .requestId(cardServiceResponse.requestId())
                .workstationId(cardServiceResponse.workstationId());

        final TerminalResponse terminal = cardServiceResponse.terminal();

        if (terminal != null) {
            paymentDetailsBuilder
                    .stan(terminal.stan())
                    .terminalId(terminal.terminalId());
        }

        if (cardServiceResponse.tender() != null) {

            // A tender without totalAmount keeps currency and amount null, but the authorisation
            // data below is still copied.
            final TotalAmount totalAmount = cardServiceResponse.tender().totalAmount();

            if (totalAmount != null) {
                paymentDetailsBuilder
                        .currency(totalAmount.currency())
                        .amount(totalAmount.amount());
            }

            final AuthorisationResponse authorisationResponse = cardServiceResponse.tender().authorisationResponse();

            if (authorisationResponse != null) {
                // The PaymentCard built here gets only the circuit and the masked number, so its
                // expiryDate and cardUID stay null.
                paymentDetailsBuilder
                        .timestamp(authorisationResponse.timestamp())
                        .acquirerBatch(authorisationResponse.acquirerBatch())
                        .approvalCode(authorisationResponse.approvalCode())
                        .paymentCard(PaymentCard.builder()
                                .cardCircuit(authorisationResponse.cardCircuit())
                                .pan(authorisationResponse.maskedCardNumber())
                                .build())
                        .trxReferenceNumber(authorisationResponse.trxReferenceNumber());
                // Comparing constant-first yields false for a null requestType instead of
                // throwing. The three signature and identification flags are copied only when the
                // last message is repeated; otherwise they remain null Booleans rather than false.
                if (RequestType.REPEAT_LAST_MESSAGE.equals(cardServiceResponse.requestType())) {
                    paymentDetailsBuilder
                            .requestCustomerIdentification(authorisationResponse.requestCustomerIdentification())
                            .requestMerchantSignature(authorisationResponse.requestMerchantSignature())
                            .requestCustomerSignature(authorisationResponse.requestCustomerSignature());
                }
            }
        }

        return paymentDetailsBuilder.build();
    }
}
