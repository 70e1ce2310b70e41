/*
 * Base for OPI NL service requests. It adds optional POSdata and PrivateData elements to the
 * common message fields, and POSdata defaults to a new PosData unless a caller sets it.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Element;

public abstract class AbstractServiceRequest extends AbstractMessage {
    @Element(name = "POSdata", required = false)
    @XmlElement(name = "POSdata")
    private PosData posData;
    @Element(name = "PrivateData", required = false)
    @XmlElement(name = "PrivateData")
    private PrivateData privateData;

    private static PosData defaultPosData() {
        return new PosData();
    }

    protected AbstractServiceRequest(AbstractServiceRequestBuilder<?, ?> b) {
        super(b);
        // As with requestId in the parent builder, only an explicit posData call, even one passing
        // null, prevents a default PosData from being created.
        this.posData = b.posData$set ? b.posData$value : defaultPosData();
        this.privateData = b.privateData;
    }

    /**
     * Also gets a random request id through AbstractMessage's no-argument constructor.
     */
    public AbstractServiceRequest() {
        this.posData = defaultPosData();
    }

    /**
     * posData is stored as given, so passing null leaves it absent, unlike a builder that never
     * calls posData.
     */
    public AbstractServiceRequest(final PosData posData, final PrivateData privateData) {
        this.posData = posData;
        this.privateData = privateData;
    }

    public PosData posData() {
        return this.posData;
    }

    public PrivateData privateData() {
        return this.privateData;
    }

    public static abstract class AbstractServiceRequestBuilder<C extends AbstractServiceRequest, B extends AbstractServiceRequestBuilder<C, B>> extends AbstractMessage.AbstractMessageBuilder<C, B> {
        private boolean posData$set;
        private PosData posData$value;
        private PrivateData privateData;

        public B posData(final PosData posData) {
            this.posData$value = posData;
            this.posData$set = true;
            return this.self();
        }

        public B privateData(final PrivateData privateData) {
            this.privateData = privateData;
            return this.self();
        }

        protected abstract B self();

        public abstract C build();

        public String toString() {
            return "AbstractServiceRequest.AbstractServiceRequestBuilder(super=" + super.toString() + ", posData$value=" + this.posData$value + ", privateData=" + this.privateData + ")";
        }
    }
}
