/*
 * Represents one reader's status as an XML element whose Reader attribute names the reader and
 * whose text content holds the status. The constructor is private, so code outside the class
 * creates instances through the single-use Builder.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "ReaderStatus")
public class ReaderStatus {

    @XmlAttribute(name = "Reader")
    @Attribute(name = "Reader", required = false)
    private String reader;

    @Text
    @XmlValue
    private String readerStatus;

    private ReaderStatus() {
    }

    public String getReader() {
        return reader;
    }

    public String getValue() {
        return readerStatus;
    }

    public static class Builder {

        private ReaderStatus readerStatus = new ReaderStatus();

        public Builder reader(String reader) {
            readerStatus.reader = reader;
            return this;

        }

        public Builder readerStatus(String status) {
            readerStatus.readerStatus = status;
            return this;
        }

        /**
         * Hands out the instance and nulls the field, so a second build returns null and any later
         * setter call throws NullPointerException.
         */
        public ReaderStatus build() {
            ReaderStatus underConstruction = this.readerStatus;
            this.readerStatus = null;
            return underConstruction;
        }
    }
}
