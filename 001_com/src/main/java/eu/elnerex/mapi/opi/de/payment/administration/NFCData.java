/*
 * Carries two optional NFC values for the ReadUID and UID XML elements. The fluent setters return
 * this so calls can be chained, as in new NFCData(true).UID(uid).
 */
package eu.elnerex.mapi.opi.de.payment.administration;

import org.simpleframework.xml.Element;

public class NFCData {

	@Element(name = "ReadUID", required = false)
	public Boolean readUID;

	@Element(name = "UID", required = false)
	public String UID;

	public NFCData UID(String UID) {
		this.UID = UID;
		return this;
	}

	public NFCData readUID(Boolean readUID) {
		this.readUID = readUID;
		return this;
	}

	public NFCData(Boolean readUID, String UID) {
		this.readUID = readUID;
		this.UID = UID;
	}

	public Boolean readUID() {
		return readUID;
	}

	public String UID() {
		return UID;
	}

	public NFCData(Boolean readUID) {
		this.readUID = readUID;
	}

	public NFCData(String UID) {
		this.UID = UID;
	}
}
