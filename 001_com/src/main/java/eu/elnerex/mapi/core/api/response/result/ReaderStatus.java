/*
 * Maps card reader status strings to enum constants, and findByValue matches each description
 * exactly and case-sensitively.
 */
package eu.elnerex.mapi.core.api.response.result;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.experimental.Accessors;

@AllArgsConstructor
@Accessors(fluent = true)
public enum ReaderStatus {
	
	ENABLED("Enabled"),
	DISABLED("Disabled"),
	UNKNOWN("Unknown");

	@Getter
	private String description;
	
	public static ReaderStatus findByValue(String value) {
		for (ReaderStatus readerStatus : values()) {
			if(readerStatus.description().equals(value)) {
				return readerStatus;
			}
		}
		// Any unmatched string, including null or different casing, falls back to UNKNOWN.
		return UNKNOWN;
	}

}
