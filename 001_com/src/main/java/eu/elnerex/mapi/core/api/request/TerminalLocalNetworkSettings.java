/*
 * Holds a terminal's local network configuration: a DHCP flag plus static IP address, subnet mask,
 * gateway and two DNS servers, created through either constructor or the Lombok builder.
 */
package eu.elnerex.mapi.core.api.request;

import lombok.Builder;
import lombok.Getter;
import lombok.experimental.Accessors;

@Builder
@Getter
@Accessors(fluent = true)
public class TerminalLocalNetworkSettings {

	public TerminalLocalNetworkSettings(boolean dhcp, String ipAddress, String subnetMask, String gateway, String dns1,
			String dns2) {
		super();
		this.dhcp = dhcp;
		this.ipAddress = ipAddress;
		this.subnetMask = subnetMask;
		this.gateway = gateway;
		this.dns1 = dns1;
		this.dns2 = dns2;
	}

	/**
	 * DHCP-only form; the five address fields are left null.
	 */
	public TerminalLocalNetworkSettings(boolean dhcp) {
		super();
		this.dhcp = dhcp;
	}

	private final boolean dhcp;
	private String ipAddress;
	private String subnetMask;
	private String gateway;
	private String dns1;
	private String dns2;
}
