/*
 * Reports what happened on a window: its name and result as attributes, plus which button and
 * which bottom line button were pressed. Both pressed fields share the ButtonPressed type and
 * differ only by element name, so one, both or neither may be present; each absent one is null.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import lombok.Builder;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
public class WindowResponse {

    @XmlAttribute(name = "Name")
    @Attribute(name = "Name", required = false)
    private String name;

    /**
     * Result is kept as raw text with no mapping to a fixed set of values.
     */
    @XmlAttribute(name = "Result")
    @Attribute(name = "Result", required = false)
    private String result;

    @XmlElement(name = "ButtonPressed")
    @Element(name = "ButtonPressed", required = false)
    private ButtonPressed buttonPressed;

    @XmlElement(name = "BottomLineButtonPressed")
    @Element(name = "BottomLineButtonPressed", required = false)
    private ButtonPressed bottomLineButtonPressed;

    public WindowResponse(String name, String result, ButtonPressed buttonPressed, ButtonPressed bottomLineButtonPressed) {
        this.name = name;
        this.result = result;
        this.buttonPressed = buttonPressed;
        this.bottomLineButtonPressed = bottomLineButtonPressed;
    }

    public String name() {
        return name;
    }

    public String result() {
        return result;
    }

    public ButtonPressed buttonPressed() {
        return buttonPressed;
    }

    public ButtonPressed bottomLineButtonPressed() {
        return bottomLineButtonPressed;
    }
}
