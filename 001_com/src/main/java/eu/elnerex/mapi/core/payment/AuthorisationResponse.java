/*
 * Holds the outcome of a payment authorisation as fourteen values fixed at construction, with no
 * setters. Each value can be read two ways: a fluent accessor named after the field, or a JavaBean
 * getter (is-prefixed for booleans) returning the same field. toString lists every value through
 * the fluent accessors.
 */
package eu.elnerex.mapi.core.payment;

public class AuthorisationResponse {
    private String timestamp;
    private String approvalCode;
    private String maskedCardNumber;
    private String acquirerBatch;
    private String cardCircuit;
    /**
     * Stored as given; nothing checks that the count is positive.
     */
    private int receiptCopies;
    /**
     * These five flags are plain stored values; the class itself acts on none of them.
     */
    private boolean requestCustomerSignature;
    private boolean requestMerchantSignature;
    private boolean requestCustomerIdentification;
    private boolean suppressPrintVat;
    private boolean suppressPrintAmount;
    private String trxReferenceNumber;
    private String token;
    private String cardToken;

    /**
     * Arguments are taken in field declaration order with no validation. Many neighbouring
     * parameters share a type, for example the three leading Strings, so swapping two compiles
     * silently and yields a wrong but valid-looking object.
     */
    public AuthorisationResponse(String timestamp, String approvalCode, String maskedCardNumber, String acquirerBatch, String cardCircuit, int receiptCopies, boolean requestCustomerSignature, boolean requestMerchantSignature, boolean requestCustomerIdentification, boolean suppressPrintVat, boolean suppressPrintAmount, String trxReferenceNumber, String token, String cardToken) {
        this.timestamp = timestamp;
        this.approvalCode = approvalCode;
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
        this.token = token;
        this.cardToken = cardToken;
    }

    /**
     * Null String fields appear as the text null; token and cardToken are printed in full like
     * every other field, so the result carries whatever those strings hold.
     */
    public String toString() {
        return "AuthorisationResponse(timestamp=" + this.timestamp() + ", approvalCode=" + this.approvalCode() + ", maskedCardNumber=" + this.maskedCardNumber() + ", acquirerBatch=" + this.acquirerBatch() + ", cardCircuit=" + this.cardCircuit() + ", receiptCopies=" + this.receiptCopies() + ", requestCustomerSignature=" + this.requestCustomerSignature() + ", requestMerchantSignature=" + this.requestMerchantSignature() + ", requestCustomerIdentification=" + this.requestCustomerIdentification() + ", suppressPrintVat=" + this.suppressPrintVat() + ", suppressPrintAmount=" + this.suppressPrintAmount() + ", trxReferenceNumber=" + this.trxReferenceNumber() + ", token=" + this.token() + ", cardToken=" + this.cardToken() + ")";
    }

    /**
     * Fluent accessors return the stored field directly; Strings are immutable, so callers cannot
     * alter the stored values through them.
     */
    public String timestamp() {
        return this.timestamp;
    }

    public String approvalCode() {
        return this.approvalCode;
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

    public int receiptCopies() {
        return this.receiptCopies;
    }

    public boolean requestCustomerSignature() {
        return this.requestCustomerSignature;
    }

    public boolean requestMerchantSignature() {
        return this.requestMerchantSignature;
    }

    public boolean requestCustomerIdentification() {
        return this.requestCustomerIdentification;
    }

    public boolean suppressPrintVat() {
        return this.suppressPrintVat;
    }

    public boolean suppressPrintAmount() {
        return this.suppressPrintAmount;
    }

    public String trxReferenceNumber() {
        return this.trxReferenceNumber;
    }

    public String token() {
        return this.token;
    }

    public String cardToken() {
        return this.cardToken;
    }

    /**
     * Bean-style getters duplicate the fluent accessors above; code that looks for get/is methods
     * by naming convention will see these and not the fluent ones.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public String getMaskedCardNumber() {
        return maskedCardNumber;
    }

    public String getAcquirerBatch() {
        return acquirerBatch;
    }

    public String getCardCircuit() {
        return cardCircuit;
    }

    public int getReceiptCopies() {
        return receiptCopies;
    }

    /**
     * Boolean fields use the is prefix rather than get, following the JavaBean convention for
     * primitive booleans.
     */
    public boolean isRequestCustomerSignature() {
        return requestCustomerSignature;
    }

    public boolean isRequestMerchantSignature() {
        return requestMerchantSignature;
    }

    public boolean isRequestCustomerIdentification() {
        return requestCustomerIdentification;
    }

    public boolean isSuppressPrintVat() {
        return suppressPrintVat;
    }

    public boolean isSuppressPrintAmount() {
        return suppressPrintAmount;
    }

    public String getTrxReferenceNumber() {
        return trxReferenceNumber;
    }

    /**
     * Returns the same token string that toString prints.
     */
    public String getToken() {
        return token;
    }

    public String getCardToken() {
        return cardToken;
    }
}
