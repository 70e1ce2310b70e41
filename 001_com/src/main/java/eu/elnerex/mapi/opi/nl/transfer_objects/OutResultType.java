/*
 * Maps each output result to its OutResult attribute text; findByValue returns the constant whose
 * text equals the input exactly, and an empty Optional for null or unmatched text.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import java.util.Optional;

/**
 * Result of a specific request or command (for attribute OutResult).
 */
public enum OutResultType {
	SUCCESS("Success"),

	FAILURE("Failure"),

	DEVICE_UNAVAILABLE("DeviceUnavailable");

	private String value;

	OutResultType(final String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	public static Optional<OutResultType> findByValue(String value) {
		for (OutResultType type : values()) {
			if (type.value().equals(value)) {
				return Optional.of(type);
			}
		}
		return Optional.empty();
	}

}
