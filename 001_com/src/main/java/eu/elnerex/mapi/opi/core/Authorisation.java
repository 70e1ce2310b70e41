/*
 * Holds the authorisation details of a terminal reply as XML attributes. Each field is mapped for
 * both JAXB and Simple XML under the same attribute name, and every attribute is optional. The
 * values are read through record-style accessors. The receipt copy count is stored as raw text and
 * parsed only when it is read. The hand-written builder collects each value and passes all of them
 * to the all-args constructor in build().
 */
package eu.elnerex.mapi.opi.core;

import eu.elnerex.mapi.opi.core.util.UsefulMethods;

import jakarta.xml.bind.annotation.XmlAttribute;
import org.simpleframework.xml.Attribute;

public class Authorisation {

    /**
     * With required = false, an absent attribute leaves the field at its Java default: null for
     * the Strings and false for the booleans below.
     */
    @XmlAttribute(name = "TimeStamp")
    @Attribute( name = "TimeStamp", required = false)
    private String timestamp;

    @XmlAttribute(name = "ApprovalCode")
    @Attribute( name = "ApprovalCode", required = false)
    private String approvalCode;

    @XmlAttribute(name = "Token")
    @Attribute( name = "Token", required = false)
    private String token;

    @XmlAttribute(name = "CardToken")
    @Attribute( name = "CardToken", required = false)
    private String cardToken;

    @XmlAttribute(name = "MaskedCardNumber")
    @Attribute( name = "MaskedCardNumber", required = false)
    private String maskedCardNumber;

    @XmlAttribute(name = "AcquirerBatch")
    @Attribute( name = "AcquirerBatch", required = false)
    private String acquirerBatch;

    @XmlAttribute(name = "CardCircuit")
    @Attribute( name = "CardCircuit", required = false)
    private String cardCircuit;

    /**
     * Kept as the raw attribute text; the int conversion happens in receiptCopies(), so a
     * malformed value only fails when it is read.
     */
    @XmlAttribute(name = "ReceiptCopies")
    @Attribute( name = "ReceiptCopies", required = false)
    private String receiptCopies;

    /**
     * The XML name RequestSignature maps to the customer signature flag, not the merchant one,
     * which has its own attribute.
     */
    @XmlAttribute(name = "RequestSignature")
    @Attribute( name = "RequestSignature", required = false)
    private boolean requestCustomerSignature;

    @XmlAttribute(name = "RequestMerchantSignature")
    @Attribute( name = "RequestMerchantSignature", required = false)
    private boolean requestMerchantSignature;

    @XmlAttribute(name = "RequestIdentification")
    @Attribute( name = "RequestIdentification", required = false)
    private boolean requestCustomerIdentification;

    /**
     * An absent suppress flag reads as false, meaning nothing is suppressed.
     */
    @XmlAttribute(name = "SuppressPrintVat")
    @Attribute( name = "SuppressPrintVat", required = false)
    private boolean suppressPrintVat;

    @XmlAttribute(name = "SuppressPrintAmount")
    @Attribute( name = "SuppressPrintAmount", required = false)
    private boolean suppressPrintAmount;

    @XmlAttribute(name = "TrxReferenceNumber")
    @Attribute( name = "TrxReferenceNumber", required = false)
    private String trxReferenceNumber;


    /**
     * JAXB needs this no-arg constructor to create the object before it fills the annotated
     * fields.
     */
    public Authorisation() {
    }

    /**
     * The parameter order must match the argument order in AuthorisationBuilder.build(). Many
     * parameters share type String, so two swapped arguments would still compile.
     */
    public Authorisation(String timestamp, String approvalCode, String token, String cardToken, String maskedCardNumber, String acquirerBatch, String cardCircuit, String receiptCopies, boolean requestCustomerSignature, boolean requestMerchantSignature, boolean requestCustomerIdentification, boolean suppressPrintVat, boolean suppressPrintAmount, String trxReferenceNumber) {
        this.timestamp = timestamp;
        this.approvalCode = approvalCode;
        this.token = token;
        this.cardToken = cardToken;
        this.maskedCardNumber = maskedCardNumber;
        this.acquirerBatch = acquirerBatch;
        this.cardCircuit = cardCircuit;
        this.receiptCopies = receiptCopies;
        this.requestCustomerSignature = requestCustomerSignature;
        this.requestMerchantSignature = requestMerchantSignature;
        this.requestCustomerIdentification = requestCustomerIdentification;
        this.suppressPrintVat = suppressPrintVat;
        this.suppressPrintAmount = suppressPrintAmount;
        this.trxReferenceNumber = trxReferenceNumber;
    }

    public static AuthorisationBuilder builder() {
        return new AuthorisationBuilder();
    }

    public String timestamp() {
        return this.timestamp;
    }

    public String approvalCode() {
        return this.approvalCode;
    }

    public String token() {
        return this.token;
    }

    public String cardToken() {
        return this.cardToken;
    }

    public String maskedCardNumber() {
        return this.maskedCardNumber;
    }

    public String acquirerBatch() {
        return this.acquirerBatch;
    }

    public String cardCircuit() {
        return this.cardCircuit;
    }

    public boolean requestCustomerSignature() {
        return this.requestCustomerSignature;
    }

    public boolean requestMerchantSignature() {
        return this.requestMerchantSignature;
    }

    public boolean requestCustomerIdentification() {
        return requestCustomerIdentification;
    }

    public boolean suppressPrintVat() {
        return suppressPrintVat;
    }

    public boolean suppressPrintAmount() {
        return suppressPrintAmount;
    }

    public String trxReferenceNumber() {
        return trxReferenceNumber;
    }

    // -1 when no receipt copy count was given
    public int receiptCopies() {
        // A numeric text such as "2" returns 2. Text that is present but not a plain integer, such
        // as "two" or " 2", makes Integer.parseInt throw NumberFormatException.
        return UsefulMethods.notAnEmptyString(this.receiptCopies) ? Integer.parseInt(receiptCopies) : -1;
    }

    /**
     * Each setter stores one value and returns this for chaining. Fields that are never set reach
     * the constructor as null or false. build() can be called repeatedly, and each call creates a
     * new Authorisation from the builder's current values.
     */
    public static class AuthorisationBuilder {

        private String timestamp;
        private String approvalCode;
        private String token;
        private String cardToken;
        private String maskedCardNumber;
        private String acquirerBatch;
        private String cardCircuit;
        private String receiptCopies;
        private boolean requestCustomerSignature;
        private boolean requestMerchantSignature;
        private boolean requestCustomerIdentification;
        private boolean suppressPrintVat;
        private boolean suppressPrintAmount;
        private String trxReferenceNumber;

        AuthorisationBuilder() {
        }

        public AuthorisationBuilder acquirerBatch(String acquirerBatch) {
            this.acquirerBatch = acquirerBatch;
            return this;
        }

        public AuthorisationBuilder approvalCode(String approvalCode) {
            this.approvalCode = approvalCode;
            return this;
        }

        public Authorisation build() {
            // Passes all fourteen values positionally, so this list has to follow the
            // constructor's parameter order exactly.
            return new Authorisation(timestamp, approvalCode, token, cardToken, maskedCardNumber, acquirerBatch, cardCircuit, receiptCopies, requestCustomerSignature, requestMerchantSignature, requestCustomerIdentification, suppressPrintVat, suppressPrintAmount, trxReferenceNumber);
        }

        public AuthorisationBuilder cardCircuit(String cardCircuit) {
            this.cardCircuit = cardCircuit;
            return this;
        }

        public AuthorisationBuilder cardToken(String cardToken) {
            this.cardToken = cardToken;
            return this;
        }

        public AuthorisationBuilder maskedCardNumber(String maskedCardNumber) {
            this.maskedCardNumber = maskedCardNumber;
            return this;
        }

        public AuthorisationBuilder receiptCopies(String receiptCopies) {
            this.receiptCopies = receiptCopies;
            return this;
        }

        public AuthorisationBuilder requestCustomerIdentification(boolean requestCustomerIdentification) {
            this.requestCustomerIdentification = requestCustomerIdentification;
            return this;
        }

        public AuthorisationBuilder requestCustomerSignature(boolean requestCustomerSignature) {
            this.requestCustomerSignature = requestCustomerSignature;
            return this;
        }

        public AuthorisationBuilder requestMerchantSignature(boolean requestMerchantSignature) {
            this.requestMerchantSignature = requestMerchantSignature;
            return this;
        }

        public AuthorisationBuilder suppressPrintAmount(boolean suppressPrintAmount) {
            this.suppressPrintAmount = suppressPrintAmount;
            return this;
        }

        public AuthorisationBuilder suppressPrintVat(boolean suppressPrintVat) {
            this.suppressPrintVat = suppressPrintVat;
            return this;
        }

        public AuthorisationBuilder timestamp(String timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Prints every collected value, including the tokens and the masked card number, in the
         * builder's field order.
         */
        public String toString() {
            return "Authorisation.AuthorisationBuilder(timestamp=" + this.timestamp + ", approvalCode=" + this.approvalCode + ", token=" + this.token + ", cardToken=" + this.cardToken + ", maskedCardNumber=" + this.maskedCardNumber + ", acquirerBatch=" + this.acquirerBatch + ", cardCircuit=" + this.cardCircuit + ", receiptCopies=" + this.receiptCopies + ", requestCustomerSignature=" + this.requestCustomerSignature + ", requestMerchantSignature=" + this.requestMerchantSignature + ", requestCustomerIdentification=" + this.requestCustomerIdentification + ", suppressPrintVat=" + this.suppressPrintVat + ", suppressPrintAmount=" + this.suppressPrintAmount + ", trxReferenceNumber=" + this.trxReferenceNumber + ")";
        }

        public AuthorisationBuilder token(String token) {
            this.token = token;
            return this;
        }

        public AuthorisationBuilder trxReferenceNumber(String trxReferenceNumber) {
            this.trxReferenceNumber = trxReferenceNumber;
            return this;
        }
    }
}
