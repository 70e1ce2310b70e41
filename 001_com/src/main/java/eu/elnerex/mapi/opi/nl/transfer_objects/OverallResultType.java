/*
 * Lists the overall results a response can carry, each tied to its OverallResult attribute text;
 * findByValue turns that text back into a constant by exact, case-sensitive match.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import java.util.Optional;

/**
 * Overall result of a specific request or command (for attribute
 * OverallResult).
 */
public enum OverallResultType {

	SUCCESS("Success"),

	FAILURE("Failure"),

	PRINT_LAST_TICKET("PrintLastTicket"),

	DEVICE_UNAVAILABLE("DeviceUnavailable"),

	MANAGEMENT("Management"),

	ABORTED("Aborted"),

	TIMED_OUT("TimedOut"),

	FORMAT_ERROR("FormatError"),

	PARSING_ERROR("ParsingError"),

	VALIDATION_ERROR("ValidationError"),

	MISSING_MANDATORY_DATA("MissingMandatoryData"),

	LOGGEDOUT("Loggedout"),

	/**
	 * The constant name differs from its text: the attribute reads "AlreadyActivated", and
	 * findByValue matches only that exact text.
	 */
	TERMINAL_ALREADY_ACTIVATED("AlreadyActivated");

	private String value;

	OverallResultType(final String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	public static Optional<OverallResultType> findByValue(String value) {
		for (OverallResultType type : values()) {
			if (type.value().equals(value)) {
				return Optional.of(type);
			}
		}
		return Optional.empty();
	}

}
