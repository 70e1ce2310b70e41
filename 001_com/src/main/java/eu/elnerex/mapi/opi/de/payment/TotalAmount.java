/*
 * Represents a money amount with its currency and, in reconciliation totals, the card circuit,
 * payment type and number of payments; ServiceRequest builds one through the Lombok builder, and
 * ServiceResponse reads them back through the explicit getters.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.payment.CardCircuit;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Builder
@Setter
@Accessors(fluent = true)
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class TotalAmount {

	/**
	 * The amount is the element's text body, while the other values are attributes of the same
	 * element.
	 */
	@Text(required = false)
	private BigDecimal amount;

	@Attribute(name = "Currency", required = false)
	private String currency;

	@Attribute(name = "CardCircuit", required = false)
	private CardCircuit cardCircuit;

	@Attribute(name = "PaymentType", required = false)
	private String paymentType;

	@Attribute(name = "NumberPayments", required = false)
	private Integer numberPayments;

	public BigDecimal amount() {
		return amount;
	}

	public String currency() {
		return currency;
	}

	public CardCircuit cardCircuit() {
		return cardCircuit;
	}

	public String paymentType() {
		return paymentType;
	}

	public Integer numberPayments() {
		return numberPayments;
	}

}
