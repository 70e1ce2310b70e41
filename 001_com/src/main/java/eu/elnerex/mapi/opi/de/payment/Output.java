/*
 * The Output part of an OPI message for Simple XML. It holds the target device, the result, the
 * text lines, a QR code and a receipt URL expiry date. All of them are optional. The state machine
 * reads textLines and the target to decide which display shows the lines.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.opi.core.terminal.DeviceTarget;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.List;

public class Output {

    @Attribute(name = "OutDeviceTarget", required = false)
    private DeviceTarget deviceTarget;
    @Attribute(name = "OutResult", required = false)
    private String result;
    /**
     * Inline means each TextLine element sits directly inside Output with no wrapper element. The
     * list starts empty, so a parsed Output with no lines returns an empty list rather than null.
     */
    @ElementList(entry = "TextLine", inline = true, required = false)
    private List<String> textLines = new ArrayList<>();

    @Element(name = "QRCode", required = false)
    private String qrCode;

    @Element(name = "DigitalReceiptURLExpirationDate", required = false)
    private String digitalReceiptUrlExpirationDate;

    public Output(DeviceTarget deviceTarget, String result, List<String> textLines, String qrCode, String digitalReceiptUrlExpirationDate) {
        this.deviceTarget = deviceTarget;
        this.result = result;
        // The list is stored as passed, so a null argument leaves textLines null.
        this.textLines = textLines;
        this.qrCode = qrCode;
        this.digitalReceiptUrlExpirationDate = digitalReceiptUrlExpirationDate;
    }

    /**
     * Simple XML builds the object through this no-argument constructor and then fills the fields
     * from the XML.
     */
    public Output() {
    }

    public DeviceTarget deviceTarget() {
        return deviceTarget;
    }

    public String result() { return result; }

    public List<String> textLines() {
        return textLines;
    }

    public String qrCode() {
        return qrCode;
    }

    public String digitalReceiptUrlExpirationDate() {
        return digitalReceiptUrlExpirationDate;
    }

    @Override
    public String toString() {
        // Only the text lines and the target appear here; the result, QR code and expiry date are
        // left out.
        return "Output{" +
                "textLines=" + textLines +
                ", deviceTarget='" + deviceTarget + '\'' +
                '}';
    }
}
