/*
 * Holds the optional Authorisation and TotalAmount child elements of a tender as parsed by Simple
 * XML; either may be null when absent.
 */
package eu.elnerex.mapi.opi.de.payment;

import org.simpleframework.xml.Element;

public class Tender {

	@Element(name = "Authorisation", required = false)
	private Authorisation authorisation;

	@Element(name = "TotalAmount", required = false)
	private TotalAmount totalAmount;

	public TotalAmount totalAmount() {
		return totalAmount;
	}

	public Authorisation authorisation() {
		return authorisation;
	}
}
