/*
 * Bitmap content carried as the element's text, with an optional BitmapHash attribute, mapped for
 * both Simple XML and Jakarta XML Binding.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class BitmapData {
    @Attribute(name = "BitmapHash", required = false)
    @jakarta.xml.bind.annotation.XmlAttribute(name = "BitmapHash")
    private String bitmapHash;
    @XmlValue
    @Text(required = false)
    private String bitmapData;

    public BitmapData(final String bitmapHash, final String bitmapData) {
        this.bitmapHash = bitmapHash;
        this.bitmapData = bitmapData;
    }

    public BitmapData() {
    }

    public String bitmapHash() {
        return bitmapHash;
    }

    public String bitmapData() {
        return bitmapData;
    }
}
