/*
 * Wraps a device target as element text with an optional Version attribute, storing the enum in
 * its toString form.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.opi.core.terminal.DeviceTarget;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class EReceiptDeviceTarget {
    @Text(required = false)
    @XmlValue
    private String deviceTarget;

    @Attribute(name = "Version", required = false)
    @XmlAttribute(name = "Version")
    private String version;

    public EReceiptDeviceTarget(DeviceTarget deviceTarget) {
        this.deviceTarget = deviceTarget.toString();
    }

    public EReceiptDeviceTarget(DeviceTarget deviceTarget, String version) {
        this.deviceTarget = deviceTarget.toString();
        this.version = version;
    }

    public String version() {
        return version;
    }

    /**
     * Parses the stored text with DeviceTarget.valueOf, which matches enum constant names, so this
     * throws if the text is not one of those names.
     */
    public DeviceTarget deviceTarget() {
        return DeviceTarget.valueOf(deviceTarget);
    }
}
