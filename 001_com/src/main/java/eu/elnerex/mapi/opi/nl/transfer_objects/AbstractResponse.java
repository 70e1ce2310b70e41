/*
 * Adds a required OverallResult attribute and an optional Diagnosis element to every response, and
 * extends the message builder so subclass builders can set both.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public abstract class AbstractResponse extends AbstractMessage {
    @Attribute(name = "OverallResult")
    @jakarta.xml.bind.annotation.XmlAttribute(name = "OverallResult")
    private String overallResult;
    @Element(name = "Diagnosis", required = false)
    @XmlElement(name = "Diagnosis")
    private Diagnosis diagnosis;

    protected AbstractResponse(AbstractResponseBuilder<?, ?> b) {
        super(b);
        this.overallResult = b.overallResult;
        this.diagnosis = b.diagnosis;
    }

    /**
     * This constructor, like the two-argument one, runs AbstractMessage's no-argument constructor
     * implicitly, so it gets a random request id.
     */
    public AbstractResponse() {
    }

    public AbstractResponse(final String overallResult, final Diagnosis diagnosis) {
        this.overallResult = overallResult;
        this.diagnosis = diagnosis;
    }

    /**
     * Parses overallResult on each call and throws when OverallResultType.findByValue finds no
     * match.
     */
    public OverallResultType overallResultType() {
        return OverallResultType.findByValue(overallResult).orElseThrow();
    }

    public Diagnosis diagnosis() {
        return this.diagnosis;
    }

    public static abstract class AbstractResponseBuilder<C extends AbstractResponse, B extends AbstractResponseBuilder<C, B>> extends AbstractMessage.AbstractMessageBuilder<C, B> {
        private String overallResult;
        private Diagnosis diagnosis;

        public B overallResult(final String overallResult) {
            this.overallResult = overallResult;
            return this.self();
        }

        public B diagnosis(final Diagnosis diagnosis) {
            this.diagnosis = diagnosis;
            return this.self();
        }

        protected abstract B self();

        public abstract C build();

        public String toString() {
            return "AbstractResponse.AbstractResponseBuilder(super=" + super.toString() + ", overallResult=" + this.overallResult + ", diagnosis=" + this.diagnosis + ")";
        }
    }
}
