/*
 * Maps the printer status strings of a response to enum constants, and findByValue turns a string
 * back into its constant or into an empty Optional.
 */
package eu.elnerex.mapi.core.api.response.result;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.experimental.Accessors;

@AllArgsConstructor
@Accessors(fluent = true)
public enum PrinterStatusType {
	
	AVAILABLE("Available"),
	UNAVAILABLE("Unavailable"),
	PAPER_EMPTY("PaperEmpty"),
	PAPER_LOW("PaperLow");

	@Getter
	private String value;
	
	public static Optional<PrinterStatusType> findByValue(String value) {
		for (PrinterStatusType type : values()) {
			if(type.value().equals(value)) {
				return Optional.of(type);
			}
		}
		// Text that matches no constant, including null, yields an empty Optional instead of an
		// exception.
		return Optional.empty();
	}

}
