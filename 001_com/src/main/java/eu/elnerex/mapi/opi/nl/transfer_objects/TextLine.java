/*
 * Represents one text line whose text is the element content and whose height, width and menu item
 * are attributes, and converts it to the core payment TextLine. Height and width stay raw strings
 * and are only interpreted when toCoreTextLine maps them to SINGLE or DOUBLE.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.payment.TextlineFormatting;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.apache.commons.lang3.ObjectUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class TextLine {

    @XmlAttribute(name = "MenuItem")
    @Attribute(name = "MenuItem", required = false)
    private String menuItem;

    @XmlValue
    @Text(required = false)
    private String text;

    @XmlAttribute(name = "Height")
    @Attribute(name = "Height", required = false)
    private String height;

    @XmlAttribute(name = "Width")
    @Attribute(name = "Width", required = false)
    private String width;

    public String height() {
        return this.height;
    }

    public String width() {
        return this.width;
    }

    public String menuItem() {
        return this.menuItem;
    }

    public String text() {
        return text;
    }

    /**
     * Defaults both sizes to "Single" so a line built in code carries explicit size attributes
     * when written out.
     */
    public TextLine(String text) {
        this.text = text;
        height = "Single";
        width = "Single";
    }

    /**
     * Takes the size strings unchecked; any value other than double is later treated as SINGLE.
     */
    public TextLine(String text, String height, String width) {
        this.text = text;
        this.width = width;
        this.height = height;
    }

    public eu.elnerex.mapi.core.payment.TextLine toCoreTextLine() {
        return new eu.elnerex.mapi.core.payment.TextLine(text, toTextLineFormatting(height), toTextLineFormatting(width), menuItem);

    }

    /**
     * Only a non-empty value that reads double after trimming, in any case, gives DOUBLE: " Double
     * " gives DOUBLE, while null, "" or "Triple" all give SINGLE.
     */
    private TextlineFormatting toTextLineFormatting(String text) {

        if (ObjectUtils.isNotEmpty(text) && text.trim().equalsIgnoreCase("double")) {
            return TextlineFormatting.DOUBLE;
        } else {
            return TextlineFormatting.SINGLE;
        }
    }
}
