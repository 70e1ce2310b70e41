/*
 * Holds one reconciliation total for a card circuit and payment type: an amount and a payment
 * count, fixed at construction. Lombok adds fluent getters such as amount() next to the
 * hand-written getX methods, which read the same fields.
 */
package eu.elnerex.mapi.core.api.response.result;

import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.Money;

import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

@ToString
@Getter
@Accessors(fluent = true)
public class ReconciliationCardCircuitTotal {

    private Money amount;
    private CardCircuit cardCircuit;
    private String PaymentType;
    private int numberPayments;

    public ReconciliationCardCircuitTotal(final Money amount, final CardCircuit cardCircuit, final String paymentType,
					  final int numberPayments) {
	this.amount = amount;
	this.cardCircuit = cardCircuit;
	// The constructor parameter paymentType is stored in the capitalised field PaymentType, which
	// getPaymentType returns.
	this.PaymentType = paymentType;
	this.numberPayments = numberPayments;
    }

    public Money getAmount() {
	return amount;
    }

    public CardCircuit getCardCircuit() {
	return cardCircuit;
    }

    public String getPaymentType() {
	return PaymentType;
    }

    public int getNumberPayments() {
	return numberPayments;
    }
	
}
