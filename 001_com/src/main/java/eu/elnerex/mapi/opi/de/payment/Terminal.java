/*
 * Carries a terminal's TerminalID and STAN, read as optional XML attributes so either may be null;
 * ServiceResponse reads terminalID from it.
 */
package eu.elnerex.mapi.opi.de.payment;

import org.simpleframework.xml.Attribute;

public class Terminal {

	@Attribute(name = "TerminalID", required = false)
	private String terminalID;

	@Attribute(name = "STAN", required = false)
	private String stan;

	public Terminal(String terminalID, String stan) {
		this.terminalID = terminalID;
		this.stan = stan;
	}

	public Terminal() {
	}

	public String terminalID() {
		return terminalID;
	}

	public String stan() {
		return stan;
	}

}
