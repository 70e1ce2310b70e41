/*
 * Payment figures for one card circuit on a terminal: the circuit, the number of payments, the
 * acquirer and a Money amount, all set once by the constructor. Each field can be read through a
 * Lombok fluent getter such as amount() and through an explicit getX method that returns the same
 * field. Lombok generates toString.
 */
package eu.elnerex.mapi.core.api.response;

import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.Money;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

@ToString
public class TerminalTransactions {
    /**
     * Arguments are stored as given, with no null or range checks; numberOfPayments may be any
     * int.
     */
    public TerminalTransactions(CardCircuit cardCircuit, int numberOfPayments, String acquirer, Money amount) {
        super();
        this.cardCircuit = cardCircuit;
        this.numberOfPayments = numberOfPayments;
		this.acquirer = acquirer;
        this.amount = amount;
    }
	@Getter
	@Accessors(fluent = true)
    private CardCircuit cardCircuit;
	@Getter
	@Accessors(fluent = true)
	private int numberOfPayments;
	@Getter
	@Accessors(fluent = true)
	private String acquirer;
	@Getter
	@Accessors(fluent = true)
	private Money amount;

	public CardCircuit getCardCircuit() {
		return cardCircuit;
	}

	public int getNumberOfPayments() {
		return numberOfPayments;
	}

	public String getAcquirer() {
		return acquirer;
	}

	public Money getAmount() {
		return amount;
	}
}
