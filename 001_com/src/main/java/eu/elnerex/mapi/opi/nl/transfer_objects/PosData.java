/*
 * Carries the point-of-sale data block of a message, mapped to XML elements and attributes under
 * both the JAXB and Simple XML annotations. Fluent setters fill fields and return the same
 * instance for chaining. Getters read the fields back, and some convert raw strings into
 * PrinterStatusType or Date. A new instance already reports the three printer statuses as
 * available and stamps the current local time, so callers set only what differs. All instances
 * share one date formatter, and every use of it is synchronized.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;


import eu.elnerex.mapi.core.api.response.result.PrinterStatusType;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PosData {

    /**
     * SimpleDateFormat keeps mutable parse state and is not thread-safe, so this shared instance
     * is only used inside blocks synchronized on itself. The pattern has milliseconds but no zone,
     * so times are written and read in the JVM's default time zone.
     */
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    private static String formatDate(Date date) {
        synchronized (simpleDateFormat) {
            return simpleDateFormat.format(date);
        }
    }

    /**
     * The three printer statuses default to the AVAILABLE value, so they are non-null and get
     * serialized even when no setter is called.
     */
    @XmlElement(name = "PrinterStatus")
    @Element(name = "PrinterStatus", required = false)
    private String printerStatus = PrinterStatusType.AVAILABLE.value();

    @XmlElement(name = "JournalPrinterStatus")
    @Element(name = "JournalPrinterStatus", required = false)
    private String journalPrinterStatus = PrinterStatusType.AVAILABLE.value();

    @XmlElement(name = "E-JournalStatus")
    @Element(name = "E-JournalStatus", required = false)
    private String eJournalStatus = PrinterStatusType.AVAILABLE.value();

    /**
     * Stamped with the current time in the formatter's pattern when the instance is created, by
     * either constructor. Passing a string to the posTimeStamp setter overrides it.
     */
    @XmlElement(name = "POSTimeStamp")
    @Element(name = "POSTimeStamp", required = false)
    private String posTimeStamp = formatDate(new Date());

    @XmlElement(name = "MerchantReference")
    @Element(name = "MerchantReference", required = false)
    private String merchantReference;

    @XmlElement(name = "AcquirerDiscretionaryData")
    @Element(name = "AcquirerDiscretionaryData", required = false)
    private String acquirerDiscretionaryData;

    /**
     * Fields marked as attributes, like this one, go on the PosData element itself rather than
     * into child elements.
     */
    @XmlAttribute(name = "ApprovalCode")
    @Attribute(name = "ApprovalCode", required = false)
    private String approvalCode;

    @XmlAttribute(name = "Token")
    @Attribute(name = "Token", required = false)
    private String token;

    @XmlAttribute(name = "RelatedRequestType")
    @Attribute(name = "RelatedRequestType", required = false)
    private String relatedRequestType;

    @XmlElement(name = "ShiftNumber")
    @Element(name = "ShiftNumber", required = false)
    private String shiftNumber;

    @XmlElement(name = "Adjustment")
    @Element(name = "Adjustment", required = false)
    private Boolean adjustment;

    @XmlAttribute(name = "LanguageCode")
    @Attribute(name = "LanguageCode", required = false)
    private String languageCode;

    /**
     * Primitive, so it defaults to false and cannot be null, unlike the Boolean flags, which stay
     * null until set.
     */
    @XmlElement(name = "SupportOfPartialApproval")
    @Element(name = "SupportOfPartialApproval", required = false)
    private boolean supportOfPartialApproval;

    @XmlAttribute(name = "RequestTransactionInformation")
    @Attribute(name = "RequestTransactionInformation", required = false)
    private Boolean requestTransactionInformation;

    @XmlAttribute(name = "IncludeFlexo", required = false)
    @Attribute(name = "IncludeFlexo", required = false)
    private Boolean includeFlexo;

    @XmlAttribute(name = "IncludeCardTunnel", required = false)
    @Attribute(name = "IncludeCardTunnel", required = false)
    private Boolean includeCardTunnel;

    @XmlAttribute(name = "RequestListOfOpenPreAuthorisations")
    @Attribute(name = "RequestListOfOpenPreAuthorisations", required = false)
    private Boolean requestListOfOpenPreAuthorisations;

    @XmlAttribute(name = "RequestToken", required = false)
    @Attribute(name = "RequestToken", required = false)
    private Boolean requestToken;

    public PosData acquirerDiscretionaryData(String acquirerDiscretionaryData) {
        this.acquirerDiscretionaryData = acquirerDiscretionaryData;
        return this;
    }

    public PosData adjustment(Boolean adjustment) {
        this.adjustment = adjustment;
        return this;
    }

    public PosData approvalCode(String approvalCode) {
        this.approvalCode = approvalCode;
        return this;
    }

    /**
     * The printer-status setters take raw strings, while the matching getters return a
     * PrinterStatusType or null. A value that PrinterStatusType does not know is stored and
     * serialized as given but reads back as null.
     */
    public PosData eJournalStatus(String eJournalStatus) {
        this.eJournalStatus = eJournalStatus;
        return this;
    }

    public PosData includeCardTunnel(Boolean includeCardTunnel) {
        this.includeCardTunnel = includeCardTunnel;
        return this;
    }

    public PosData includeFlexo(Boolean includeFlexo) {
        this.includeFlexo = includeFlexo;
        return this;
    }

    public PosData journalPrinterStatus(String journalPrinterStatus) {
        this.journalPrinterStatus = journalPrinterStatus;
        return this;
    }

    public PosData languageCode(String languageCode) {
        this.languageCode = languageCode;
        return this;
    }

    public PosData merchantReference(String merchantReference) {
        this.merchantReference = merchantReference;
        return this;
    }

    /**
     * Stores the string as given. Only the posTimeStamp getter parses it, so a string in another
     * format is accepted here and fails later.
     */
    public PosData posTimeStamp(String posTimeStamp) {
        this.posTimeStamp = posTimeStamp;
        return this;
    }

    public PosData printerStatus(String printerStatus) {
        this.printerStatus = printerStatus;
        return this;
    }

    public PosData relatedRequestType(String relatedRequestType) {
        this.relatedRequestType = relatedRequestType;
        return this;
    }

    public PosData requestListOfOpenPreAuthorisations(Boolean requestListOfOpenPreAuthorisations) {
        this.requestListOfOpenPreAuthorisations = requestListOfOpenPreAuthorisations;
        return this;
    }

    public PosData requestToken(Boolean requestToken) {
        this.requestToken = requestToken;
        return this;
    }

    public PosData requestTransactionInformation(Boolean requestTransactionInformation) {
        this.requestTransactionInformation = requestTransactionInformation;
        return this;
    }

    public PosData shiftNumber(String shiftNumber) {
        this.shiftNumber = shiftNumber;
        return this;
    }

    public PosData supportOfPartialApproval(boolean supportOfPartialApproval) {
        this.supportOfPartialApproval = supportOfPartialApproval;
        return this;
    }

    public PosData token(String token) {
        this.token = token;
        return this;
    }

    public String merchantReference() {
        return merchantReference;
    }

    public PosData() {
    }

    /**
     * Parses the stored string with the shared formatter. It throws ParseException when the start
     * of the text does not match the yyyy-MM-dd'T'HH:mm:ss.SSS pattern, and any trailing text
     * after a match is ignored.
     */
    public Date posTimeStamp() throws ParseException {
        synchronized (simpleDateFormat) {
            return simpleDateFormat.parse(posTimeStamp);
        }
    }

    /**
     * Maps the raw string to a PrinterStatusType and returns null instead of an empty Optional
     * when no type matches. The next two getters do the same for their fields.
     */
    public PrinterStatusType printerStatus() {
        return PrinterStatusType.findByValue(printerStatus).orElse(null);
    }

    public PrinterStatusType journalPrinterStatus() {
        return PrinterStatusType.findByValue(journalPrinterStatus).orElse(null);
    }

    public PrinterStatusType eJournalStatus() {
        return PrinterStatusType.findByValue(eJournalStatus).orElse(null);
    }

    public String acquirerDiscretionaryData() {
        return acquirerDiscretionaryData;
    }

    public String approvalCode() {
        return approvalCode;
    }

    public String token() {
        return token;
    }

    public String relatedRequestType() {
        return relatedRequestType;
    }

    public String shiftNumber() {
        return shiftNumber;
    }

    public Boolean adjustment() {
        return adjustment;
    }

    public String languageCode() {
        return languageCode;
    }

    public boolean supportOfPartialApproval() {
        return supportOfPartialApproval;
    }

    public Boolean requestTransactionInformation() {
        return requestTransactionInformation;
    }

    public Boolean includeFlexo() {
        return includeFlexo;
    }

    public Boolean includeCardTunnel() {
        return includeCardTunnel;
    }

    public Boolean requestListOfOpenPreAuthorisations() {
        return requestListOfOpenPreAuthorisations;
    }

    public Boolean requestToken() {
        return requestToken;
    }

    /**
     * Field initializers still supply the printer statuses and timestamp here, so only the
     * merchant reference differs from the no-arg form.
     */
    public PosData(String merchantReference) {
        this();
        this.merchantReference = merchantReference;
    }
}
