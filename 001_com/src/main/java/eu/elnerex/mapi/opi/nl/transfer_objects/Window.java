/*
 * Describes a terminal display window: its name, timeout, delayed-response flag and beep setting
 * as attributes, followed by display lines, buttons, an optional bottom line button and an
 * e-receipt address as elements. All parts are optional and stay null when missing in the XML,
 * including the two lists, which are not replaced by empty lists. The builder and full constructor
 * store the given lists as they are, so later changes to a passed list show in the window.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.api.request.type.ScreenBeep;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import java.util.List;

import lombok.Builder;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
public class Window {

    /**
     * The field is named targetWindow but maps to the Name attribute in both libraries.
     */
    @XmlAttribute(name = "Name")
    @Attribute(name = "Name", required = false)
    private String targetWindow;

    @XmlAttribute(name = "Timeout")
    @Attribute(name = "Timeout", required = false)
    private Integer timeout;

    @XmlAttribute(name = "DelayedResponse")
    @Attribute(name = "DelayedResponse", required = false)
    protected Boolean delayedResponse;

    @XmlAttribute(name = "ScreenBeep")
    @Attribute(name = "ScreenBeep", required = false)
    private ScreenBeep screenBeep;

    /**
     * Inline mapping writes each entry as its own DisplayLine element directly inside Window with
     * no wrapper element; the JAXB list mapping likewise repeats the element.
     */
    @XmlElement(name = "DisplayLine")
    @ElementList(entry = "DisplayLine", inline = true, required = false)
    private List<String> displayLines;

    @XmlElement(name = "Button")
    @ElementList(entry = "Button", inline = true, required = false)
    private List<Button> buttons;

    @XmlElement(name = "BottomLineButton")
    @Element(name = "BottomLineButton", required = false)
    protected BottomLineButton bottomLineButton;

    @XmlElement(name = "E-ReceiptUrl")
    @Element(name = "E-ReceiptUrl", required = false)
    private String eReceiptUrl;

    public Window(String targetWindow, Integer timeout, Boolean delayedResponse, ScreenBeep screenBeep, List<String> displayLines, List<Button> buttons, BottomLineButton bottomLineButton, String eReceiptUrl) {
        this.targetWindow = targetWindow;
        this.timeout = timeout;
        this.delayedResponse = delayedResponse;
        this.screenBeep = screenBeep;
        this.displayLines = displayLines;
        this.buttons = buttons;
        this.bottomLineButton = bottomLineButton;
        this.eReceiptUrl = eReceiptUrl;
    }

    public String targetWindow() {
        return targetWindow;
    }

    public Integer timeout() {
        return timeout;
    }

    public Boolean delayedResponse() {
        return delayedResponse;
    }

    public ScreenBeep screenBeep() {
        return screenBeep;
    }

    public List<String> displayLines() {
        return displayLines;
    }

    public List<Button> buttons() {
        return buttons;
    }

    public BottomLineButton bottomLineButton() {
        return bottomLineButton;
    }

    public String eReceiptUrl() {
        return eReceiptUrl;
    }

}
