/*
 * Holds the authorisation details of a terminal payment reply, read from XML attributes by Simple
 * XML; every attribute is optional, so any getter may return null when the terminal leaves that
 * attribute out, and the class has getters only, with no setters.
 */
package eu.elnerex.mapi.opi.de.payment;

import org.simpleframework.xml.Attribute;

public class Authorisation {
    @Attribute(name = "ActionCode", required = false)
    private String actionCode;

    @Attribute(name = "ApprovalCode", required = false)
    private String approvalCode;

    @Attribute(name = "AcquirerID", required = false)
    private String acquirerId;

    /**
     * The XML attribute is CardPAN while the field and getter use a longer name, so match the wire
     * format by the attribute name.
     */
    @Attribute(name = "CardPAN", required = false)
    private String tenderAuthorisationCardPan;

    @Attribute(name = "Merchant", required = false)
    private String merchantId;

    @Attribute(name = "ReceiptNumber", required = false)
    private String receiptNumber;

    @Attribute(name = "AuthorisationType", required = false)
    private String authorisationType;

    @Attribute(name = "ReturnCode", required = false)
    private String returnCode;

    public String tenderAuthorisationCardPan() {
        return tenderAuthorisationCardPan;
    }

    /**
     * Kept as the raw attribute text; nothing here parses it into a date or time.
     */
    @Attribute(name = "TimeStamp", required = false)
    private String timestamp;

    public String timestamp() {
        return timestamp;
    }

    public String acquirerId() {
        return acquirerId;
    }

    public String merchantId() {
        return merchantId;
    }

    public String approvalCode() {
        return approvalCode;
    }

    public String authorisationType() {
        return authorisationType;
    }

    public String receiptNumber() {
        return receiptNumber;
    }

    public String actionCode() {
        return actionCode;
    }

    public String returnCode() {
        return returnCode;
    }
}
