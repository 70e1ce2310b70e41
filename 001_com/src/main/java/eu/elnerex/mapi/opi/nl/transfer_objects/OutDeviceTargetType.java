/*
 * Maps each output device target to the exact text used in the OutDeviceTarget attribute and back.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import java.util.Optional;

/**
 * Logical device target (destination) of the output result (for attribute
 * OutDeviceTarget).
 */
public enum OutDeviceTargetType {
	CASHIER_DISPLAY("CashierDisplay"),

	PRINTER("Printer"),

	JOURNAL_PRINTER("JournalPrinter"),

	E_JOURNAL("E-Journal"),

	DELIVERY_BOX("DeliveryBox"),

	CUSTOMER_DISPLAY("CustomerDisplay");

	private String value;

	OutDeviceTargetType(final String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	/**
	 * Scans the constants in declaration order with a case-sensitive match; "Printer" gives
	 * PRINTER, while null or unknown text gives an empty Optional.
	 */
	public static Optional<OutDeviceTargetType> findByValue(String value) {
		for (OutDeviceTargetType type : values()) {
			if (type.value().equals(value)) {
				return Optional.of(type);
			}
		}
		return Optional.empty();
	}

}
