package eu.elnerex.mapi.core.payment;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * This class is used to transport the Information for a Payment card
 */
@Builder(builderClassName = "Builder")
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class PaymentCard {

	/** Card circuit name **/
	private String card;

	/** plain PAN **/
	private String pan;

	/** hashed PAN **/
	private String panHash;

	/** Expiry date for the card **/
	private String expiryDate;

	/**
	 * Returns the same field as cardCircuit(); both read the card circuit name.
	 */
	public String card() {
		return this.card;
	}

	public String pan() {
		return this.pan;
	}

	public String panHash() {
		return this.panHash;
	}

	public String expiryDate() {
		return this.expiryDate;
	}

	/**
	 * Alias of card(); toString labels this same field cardCircuit.
	 */
	public String cardCircuit() {
		return this.card;
	}

	@Override
	public String toString() {
		return "PaymentCard{" +
				"cardCircuit=" + card +
				", pan='" + maskedPan(pan) + '\'' +
				", panHash='" + panHash + '\'' +
				", expiryDate='" + expiryDate + '\'' +
				'}';
	}

	/**
	 * Masks a card number for logs: only the last four digits stay visible. Null stays null.
	 */
	public static String maskedPan(String pan) {
		return pan == null ? null : (pan.length() > 4 ? "****" + pan.substring(pan.length() - 4) : "****");
	}

}
