package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.payment.receipt.Barcode;
import eu.elnerex.mapi.core.payment.receipt.Logo;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Receipt structure, to be used in responses from payment operations.
 */
@Builder
@Getter
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class PaymentReceipt {

	private List<TextLine> formattedTextLines;

	private byte[] signature;

	private Logo logo;

	private Barcode barcode;

	private Boolean printingRequired;

	/**
	 * Sets only text lines and signature; logo, barcode and printingRequired stay null.
	 */
	private PaymentReceipt(List<TextLine> formattedTextLines, byte[] signature) {
		this.formattedTextLines = formattedTextLines;
		this.signature = signature;
	}

	/**
	 * Accessor for the unformatted text of the textlines.
	 *
	 * @return List with the text of each textline
	 */
	public List<String> plainTextLines() {
		List<String> plainTextLines = new ArrayList<>();
		// Iterates formattedTextLines directly, so it must be set; each line contributes its text
		// only, dropping height and width.
		for (TextLine textline : this.formattedTextLines) {
			plainTextLines.add(textline.text());
		}
		return plainTextLines;
	}

	/**
	 * Accessor for textlines.
	 *
	 * @return unmodifiable List with formatted textlines, or null if none were set.
	 */
	public List<TextLine> formattedTextLines() {
		// Returns a read-only view over the stored list, not a copy; callers cannot add or remove
		// lines through it.
		return formattedTextLines != null ? Collections.unmodifiableList(formattedTextLines) : null;
	}

	/**
	 * Accessor for signature data
	 *
	 * @return copy of the signature data, or null if none was set
	 */
	public byte[] signature() {
		// Hands out a copy so callers cannot alter the stored signature bytes.
		return signature != null ? Arrays.copyOf(signature, signature.length) : signature;
	}

	@Override
	public String toString() {
		return "PaymentReceipt{" +
				"lines=" + (formattedTextLines != null ? plainTextLines() : null) +
				", customerSignature=" + Arrays.toString(signature) +
				'}';
	}

	/**
	 * Builder for creating receipt data.
	 */
	public static class PaymentReceiptBuilder {

		/**
		 * Sets textlines for the receipt, each with single height and width.
		 * A null line is stored as an empty line.
		 */
		public PaymentReceiptBuilder plainTextLines(List<String> lines) {
			List<TextLine> textLines = new ArrayList<>();
			// The lines list itself must not be null; only its elements are null-checked.
			for (String line : lines) {
				line = line == null ? "" : line;
				textLines.add(new TextLine(line, TextlineFormatting.SINGLE,TextlineFormatting.SINGLE ));
			}
			this.formattedTextLines = textLines;
			return this;
		}
	}
}
