/*
 * Holds the terminal's local network settings for XML: a DHCP flag and, optionally, address, mask,
 * gateway and two DNS servers as text. The Lombok builder fills the public all-arguments
 * constructor, and the getters return each value unchanged.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Element;
import lombok.Builder;

@Builder
public class LocalNetworkData {

	/**
	 * Dhcp is the only element Simple XML requires here; as a primitive it is false when the
	 * builder does not set it.
	 */
	@XmlElement(name = "Dhcp")
	@Element(name = "Dhcp")
	private boolean dhcp;

	@XmlElement(name = "IPAddress")
	@Element(name = "IPAddress", required = false)
	private String ipAddress;

	@XmlElement(name = "SubnetMask")
	@Element(name = "SubnetMask", required = false)
	private String subnetMask;

	@XmlElement(name = "Gateway")
	@Element(name = "Gateway", required = false)
	private String gateway;

	@XmlElement(name = "DNS1")
	@Element(name = "DNS1", required = false)
	private String dns1;

	@XmlElement(name = "DNS2")
	@Element(name = "DNS2", required = false)
	private String dns2;

	public LocalNetworkData(boolean dhcp, String ipAddress, String subnetMask, String gateway, String dns1,
			String dns2) {
		this.dhcp = dhcp;
		this.ipAddress = ipAddress;
		this.subnetMask = subnetMask;
		this.gateway = gateway;
		this.dns1 = dns1;
		this.dns2 = dns2;
	}

	public boolean dhcp() {
		return dhcp;
	}

	public String ipAddress() {
		return ipAddress;
	}

	public String subnetMask() {
		return subnetMask;
	}

	public String gateway() {
		return gateway;
	}

	public String dns1() {
		return dns1;
	}

	public String dns2() {
		return dns2;
	}

}
