/*
 * Carries a device identification as XML: hardware and serial number are attributes, and the
 * element's own text is the identification value. Instances come from XML binding or from the
 * nested builder, which fills one object in place and hands it over on build.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class Identification {

	@XmlAttribute(name = "Hardware")
	@Attribute(name = "Hardware", required = false)
	private String hardware;

	@XmlAttribute(name = "SerialNumber")
	@Attribute(name = "SerialNumber", required = false)
	private String serialNumber;

	@XmlValue
	@Text(required = false)
	private String identification;

	public String hardware() {
		return hardware;
	}

	public String serialNumber() {
		return serialNumber;
	}

	public String identification() {
		return identification;
	}

	public static class Builder {

		private Identification underConstruction;

		public Builder() {
			underConstruction = new Identification();
		}

		public Builder hardware(String hardware) {
			underConstruction.hardware = hardware;
			return this;
		}

		public Builder serialNumber(String serialNumber) {
			underConstruction.serialNumber = serialNumber;
			return this;
		}

		public Builder value(String identification) {
			underConstruction.identification = identification;
			return this;
		}

		/**
		 * Hands over the built object and drops the reference, so each builder yields one
		 * instance; a second build returns null and any setter after build hits a null reference.
		 */
		public Identification build() {
			final Identification underConstruction = this.underConstruction;
			this.underConstruction = null;
			return underConstruction;
		}
	}

}
