/*
 * Adds optional TextID and LanguageCode attributes to DisplayText, so the element body is the
 * inherited text and the two values are attributes. SuperBuilder lets one builder set both the
 * parent's text and these fields. The no-arg constructor is private, which leaves it only for
 * reflective use.
 */
package eu.elnerex.mapi.opi.core;

import jakarta.xml.bind.annotation.XmlAttribute;
import org.simpleframework.xml.Attribute;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@NoArgsConstructor( access = AccessLevel.PRIVATE )
public class MainText extends DisplayText {

    @XmlAttribute(name = "TextID")
    @Attribute(name = "TextID", required = false)
    private String textID;

    @XmlAttribute(name = "LanguageCode")
    @Attribute(name = "LanguageCode", required = false)
    private String languageCode;

    /**
     * Sets only the text; the text id and language code stay null and are left out when
     * serialized.
     */
    public MainText(String text) {
        super(text);
    }

    public MainText(String text, String textID, String languageCode) {
        super(text);
        this.textID = textID;
        this.languageCode = languageCode;
    }

    public String textID() {
        return this.textID;
    }

    public String languageCode() {
        return this.languageCode;
    }
}
