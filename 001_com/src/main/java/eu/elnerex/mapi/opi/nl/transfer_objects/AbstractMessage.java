/*
 * Common base of the OPI NL XML messages. It is annotated for both Simple XML and Jakarta XML
 * Binding, so either mapper handles the same attributes in the default namespace: request id,
 * workstation id, reference number, request type, e-journal and application id. Subclasses extend
 * the self-typed builder, and each level's builder constructor calls the one above it, so subclass
 * builders inherit the request id default set here. Every path except the all-arguments
 * constructor draws a random request id when none is supplied.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.RequestType;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;

import java.util.Random;

@NamespaceList({
        @Namespace(reference = (AbstractMessage.NAMESPACE_DEFAULT_VALUE))
})
public class AbstractMessage {
    // Used both as the Simple XML namespace reference and as the value of the xmlns attribute
    // written through JAXB.
    static final String NAMESPACE_DEFAULT_VALUE = "http://www.nrf-arts.org/IXRetail/namespace";

    // The field is final and initialised to the constant, so JAXB always writes the default
    // namespace as the xmlns attribute.
    @jakarta.xml.bind.annotation.XmlAttribute
    private final String xmlns = NAMESPACE_DEFAULT_VALUE;

    public String xmlns() {
        return NAMESPACE_DEFAULT_VALUE;
    }

    @Attribute(name = "RequestID")
    @jakarta.xml.bind.annotation.XmlAttribute(name = "RequestID")
    private String requestId;
    @Attribute(name = "WorkstationID", required = false)
    @jakarta.xml.bind.annotation.XmlAttribute(name = "WorkstationID")
    private String workstationId;
    @Attribute(name = "ReferenceNumber", required = false)
    @jakarta.xml.bind.annotation.XmlAttribute(name = "ReferenceNumber")
    private Integer referenceNumber;
    @Attribute(name = "RequestType", required = false)
    @jakarta.xml.bind.annotation.XmlAttribute(name = "RequestType")
    protected String requestType;
    // Mapped only through Simple XML; there is no Jakarta annotation on this field.
    @Attribute(name = "E-Journal", required = false)
    private String eJournal;
    @Attribute(name = "ApplicationID", required = false)
    @jakarta.xml.bind.annotation.XmlAttribute(name = "ApplicationID")
    private String applicationID;

    // Uses a new Random on each call. The result is a decimal string in the range 0 to
    // Integer.MAX_VALUE minus one, for example "1734502211".
    private static String defaultRequestId() {
        return String.valueOf(new Random().nextInt(Integer.MAX_VALUE));
    }

    protected AbstractMessage(AbstractMessageBuilder<?, ?> b) {
        // The set flag separates two cases: an explicit requestId(null) stays null, while making
        // no requestId call at all draws a random id.
        this.requestId = b.requestId$set ? b.requestId$value : defaultRequestId();
        this.workstationId = b.workstationId;
        this.referenceNumber = b.referenceNumber;
        this.requestType = b.requestType;
        this.eJournal = b.eJournal;
        this.applicationID = b.applicationID;
    }

    public static AbstractMessageBuilder<?, ?> builder() {
        return new AbstractMessageBuilderImpl();
    }

    public AbstractMessage() {
        this.requestId = defaultRequestId();
    }

    // Takes every value as given, including a null request id; no default is applied.
    public AbstractMessage(final String requestId, final String workstationId, final Integer referenceNumber, final String requestType, final String eJournal, final String applicationID) {
        this.requestId = requestId;
        this.workstationId = workstationId;
        this.referenceNumber = referenceNumber;
        this.requestType = requestType;
        this.eJournal = eJournal;
        this.applicationID = applicationID;
    }

    public String requestId() {
        return this.requestId;
    }

    public String workstationId() {
        return this.workstationId;
    }

    public Integer referenceNumber() {
        return this.referenceNumber;
    }

    public String eJournal() {
        return this.eJournal;
    }

    public String applicationID() {
        return this.applicationID;
    }

    // Converts the stored string on each call. A value that RequestType.findByValue does not match
    // makes orElseThrow throw.
    public RequestType requestType() {
        return RequestType.findByValue(requestType).orElseThrow();
    }

    private static final class AbstractMessageBuilderImpl extends AbstractMessageBuilder<AbstractMessage, AbstractMessageBuilderImpl> {
        @Override
        protected AbstractMessageBuilderImpl self() {
            return this;
        }

        @Override
        public AbstractMessage build() {
            return new AbstractMessage(this);
        }
    }

    // Self-typed, so setters inherited by subclass builders return the subclass builder type B.
    // This lets a chain mix base and subclass setters before build().
    public static abstract class AbstractMessageBuilder<C extends AbstractMessage, B extends AbstractMessageBuilder<C, B>> {
        private boolean requestId$set;
        private String requestId$value;
        private String workstationId;
        private Integer referenceNumber;
        private String requestType;
        private String eJournal;
        private String applicationID;

        public B requestId(final String requestId) {
            this.requestId$value = requestId;
            this.requestId$set = true;
            return this.self();
        }

        public B workstationId(final String workstationId) {
            this.workstationId = workstationId;
            return this.self();
        }

        public B referenceNumber(final Integer referenceNumber) {
            this.referenceNumber = referenceNumber;
            return this.self();
        }

        public B requestType(final String requestType) {
            this.requestType = requestType;
            return this.self();
        }

        public B eJournal(final String eJournal) {
            this.eJournal = eJournal;
            return this.self();
        }

        public B applicationID(final String applicationID) {
            this.applicationID = applicationID;
            return this.self();
        }

        protected abstract B self();

        public abstract C build();

        /**
         * Prints requestId$value even when it was never set, which shows null rather than the
         * random id build() would draw.
         */
        public String toString() {
            return "AbstractMessage.AbstractMessageBuilder(requestId$value=" + this.requestId$value + ", workstationId=" + this.workstationId + ", referenceNumber=" + this.referenceNumber + ", requestType=" + this.requestType + ", eJournal=" + this.eJournal + ", applicationID=" + this.applicationID + ")";
        }
    }
}
