/*
 * Holds the optional PrivateData XML element and maps it with Simple annotations: inline lists,
 * child elements, one root attribute and one text value reached through a path, while three
 * collections stay outside the mapping. Instances come from the no-arg constructor plus chained
 * fluent setters, from the all-args constructor, or from the nested builder. The no-arg
 * constructor and build() give the same defaults: empty collections for OAM applications,
 * processing units, accounts and configuration data, and true for the timed-out flag. The all-args
 * constructor applies no defaults. The object is mutable and keeps collection references exactly
 * as given, so lists and maps passed in stay shared with the caller. configData turns languages,
 * processing units and the configuration map into a ConfigData, and the add methods write into
 * shared collections that must already exist.
 */
package eu.elnerex.mapi.opi.de.payment;


import eu.elnerex.mapi.core.api.request.AgeVerification;
import eu.elnerex.mapi.core.api.response.result.ConfigData;
import eu.elnerex.mapi.opi.de.payment.administration.NFCData;
import eu.elnerex.mapi.opi.de.payment.convert.DefaultPrivateDataConverter;
import eu.elnerex.mapi.opi.de.payment.machine.AdditionalReceiptText;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;
import org.simpleframework.xml.convert.Convert;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

@Convert(DefaultPrivateDataConverter.class)
@Root(name = "PrivateData")
public class DefaultPrivateData implements PrivateData {

    /**
     * inline = true makes each entry a bare repeated Account element directly under PrivateData
     * with no wrapping list element, so <Account>A</Account><Account>B</Account> reads as [A, B].
     * The no-arg constructor and an unset builder field both start it as an empty list.
     */
    @ElementList(entry = "Account", inline = true, required = false)
    public List<String> accounts;

    /**
     * Every mapped member here uses required = false, so an absent element is not an error and the
     * field keeps whatever construction gave it, which is null for this and most other fields.
     */
    @Element(name = "CardRead", required = false)
    private CardRead cardRead;

    @Element(name = "MerchandiseDataContainer", required = false)
    private MerchandiseDataContainer merchandiseDataContainer;

    @Element(name = "LastReceiptNumber", required = false)
    private String lastReceiptNumber;

    @Element(name = "AdditionalHostData", required = false)
    private String additionalHostData;

    @Element(name = "CallTMS", required = false)
    private String callTMS;

    @Element(name = "FactorySettings", required = false)
    private String factorySettings;

    /**
     * Another inline list, of repeated OAMApplication entries; it defaults to a fresh empty
     * ArrayList rather than null on the no-arg and builder paths.
     */
    @ElementList(entry = "OAMApplication", required = false, inline = true)
    private List<String> oamServerApplications;

    /**
     * Mapped as an attribute of the PrivateData root element, as in <PrivateData type="x">, not as
     * a child element.
     */
    @Attribute(name = "type", required = false)
    private String type;

    @Element(name = "TerminalID", required = false)
    private String terminalID;

    /**
     * Raw language list kept as one string; configData splits it on exactly a comma followed by
     * one space, so the separator format matters.
     */
    @Element(name = "AvailableLanguages", required = false)
    private String availableLanguages;

    /**
     * Inline repeated ProcessingUnit elements. configData treats null or an empty list as having
     * no configuration and then ignores the languages and the configuration map entirely.
     */
    @ElementList(entry = "ProcessingUnit", inline = true, required = false)
    private List<ProcessingUnit> processingUnits;

    /**
     * cardCircuitCollection, requestTypes, regularCustomer and accounts are public fields, so code
     * can assign them directly; this has the same effect as the fluent setters, which only store
     * the reference.
     */
    @Element(name = "CardCircuitCollection", required = false)
    public CardCircuitCollection cardCircuitCollection;

    @Element(name = "RequestTypes", required = false)
    public RequestTypes requestTypes;

    @Element(name = "MerchantEmailAddress", required = false)
    private String merchantEmailAddress;

    @Element(name = "CustomerEmailAddress", required = false)
    private String customerEmailAddress;

    @Element(name = "VoiceReferralAID", required = false)
    private String voiceReferralAID;

    @ElementList(entry = "AdditionalText", required = false, inline = true)
    private List<AdditionalReceiptText> additionalText;

    @Element(name = "PaymentCorrelationId", required = false)
    private String paymentCorrelationId;

    @Element(name = "NFCData", required = false)
    private NFCData nfcData;

    @Path("ReducedTaxAmount")
    @Text(required = false)
    protected BigDecimal reducedTaxAmount;

    @Element(name = "PrepaidCard", required = false)
    private String prepaidCard;

    @Element(name = "SerialNumber", required = false)
    private String serialNumber;

    @Element(name = "PasswordLevel", required = false)
    private String passwordLevel;

    @Element(name = "PasswordCheck", required = false)
    private String passwordCheck;

    /**
     * The flags use the Boolean wrapper, so null, meaning absent or never set, stays distinct from
     * an explicit false.
     */
    @Element(name = "PartialApprovalAllowed", required = false)
    private Boolean partialApprovalAllowed;

    @Element(name = "CashbackPossible", required = false)
    private Boolean cashbackPossible;

    @Element(name = "ExternalTransaction", required = false)
    protected ExternalTransaction externalTransaction;

    @Element(name = "MerchantReferenceNumber", required = false)
    private Boolean merchantReferenceNumber;

    @Element(name = "SendDigitalReceiptURL", required = false)
    private Boolean sendDigitalReceiptURL;

    @Element(name = "ReceiptMode", required = false)
    private String receiptMode;

    @Element(name = "RegularCustomer", required = false)
    public Boolean regularCustomer;

    /**
     * Unlike every other flag, this one is true by default on the no-arg constructor and on an
     * unset builder. It is null only when null is set explicitly or passed to the all-args
     * constructor.
     */
    @Element(name = "SendTimedOutForUncertainResult", required = false)
    private Boolean sendTimedOutForUncertainResult;

    @Element(name = "AgeVerification", required = false)
    private AgeVerification ageVerification;

    @Element(name = "HashData", required = false)
    private String hashData;

    /**
     * This map and the two receipt lists carry no Simple annotation, so annotation mapping ignores
     * them. They are filled through setters, the builder or the add methods. The map defaults to
     * an empty HashMap and is handed to ConfigData by configData.
     */
    private Map<String, String> terminalConfigurationData;

    /**
     * Neither receipt list has a default on any construction path shown, so both start null until
     * a list is supplied.
     */
    private List<String> customerReceipt;
    private List<String> merchantReceipt;

    /**
     * Writes straight into the held map, so a map that came in through the setter or the builder
     * is changed in place for its other holders too. With the default HashMap, a repeated key
     * replaces the earlier value. A null map, possible through the all-args constructor or
     * terminalConfigurationData(null), makes put throw NullPointerException. An unmodifiable map
     * throws UnsupportedOperationException.
     */
    public void addConfigurationData(String config, String value) {
        terminalConfigurationData.put(config, value);
    }

    /**
     * Appends only when a customer receipt list exists. With a null list the line is dropped
     * without any error, so a mutable list such as customerReceipt(new ArrayList<>()) must be
     * installed first for lines to be kept.
     */
    public void addCustomerReceiptLine(String line) {
        if (customerReceipt != null)
            customerReceipt.add(line);
    }

    /**
     * Same null-guarded append as for the customer receipt, applied to the merchant list.
     */
    public void addMerchantReceiptLine(String line) {
        if (merchantReceipt != null)
            merchantReceipt.add(line);
    }

    /**
     * With no processing units, whether null or empty, it returns a no-arg ConfigData and never
     * reads availableLanguages, so a null language string is harmless in that case.
     */
    public ConfigData configData() {
        if (processingUnits == null || processingUnits.isEmpty()) {
            return new ConfigData();
        }

        // Otherwise availableLanguages must be non-null: "de-DE, en-GB" splits into two tags that
        // become the locales de_DE and en_GB in that order. toMap keys each unit by number and
        // throws IllegalStateException on a repeated number and NullPointerException on a null
        // name. The TreeMap copy then sorts by number, so units (2, B) then (1, A) give {1=A,
        // 2=B}. The configuration map is passed as the same reference this object holds.
        return new ConfigData(
                Arrays.stream(availableLanguages.split(", "))
                        .map(Locale::forLanguageTag)
                        .collect(Collectors.toList()),
                new TreeMap<>(processingUnits.stream()
                        .collect(Collectors.toMap(ProcessingUnit::processingUnitNumber, ProcessingUnit::processingUnitName))),
                terminalConfigurationData
        );
    }

    /**
     * Starts a fresh builder. Unlike the fluent setters on an existing object, the builder
     * resolves defaults at build time for any of the five defaulted fields that were never set.
     */
    public static DefaultPrivateDataBuilder builder() {
        return new DefaultPrivateDataBuilder();
    }

    /**
     * The getters return the stored references directly, so a returned list or map is live and
     * mutating it changes this object.
     */
    public CardRead cardRead() {
        return cardRead;
    }

    public MerchandiseDataContainer merchandiseDataContainer() {
        return merchandiseDataContainer;
    }

    public String lastReceiptNumber() {
        return lastReceiptNumber;
    }

    public String additionalHostData() {
        return additionalHostData;
    }

    public String callTMS() {
        return callTMS;
    }

    public String factorySettings() {
        return factorySettings;
    }

    public List<String> oamServerApplications() {
        return oamServerApplications;
    }

    public String type() {
        return type;
    }

    public String terminalID() {
        return terminalID;
    }

    public String availableLanguages() {
        return availableLanguages;
    }

    public List<ProcessingUnit> processingUnits() {
        return processingUnits;
    }

    public CardCircuitCollection cardCircuitCollection() {
        return cardCircuitCollection;
    }

    public RequestTypes requestTypes() {
        return requestTypes;
    }

    public String merchantEmailAddress() {
        return merchantEmailAddress;
    }

    public String customerEmailAddress() {
        return customerEmailAddress;
    }

    public String voiceReferralAID() {
        return voiceReferralAID;
    }

    public List<AdditionalReceiptText> additionalText() {
        return additionalText;
    }

    public String paymentCorrelationId() {
        return paymentCorrelationId;
    }

    public NFCData nfcData() {
        return nfcData;
    }

    public BigDecimal reducedTaxAmount() {
        return reducedTaxAmount;
    }

    public String prepaidCard() {
        return prepaidCard;
    }

    public String serialNumber() {
        return serialNumber;
    }

    public String passwordLevel() {
        return passwordLevel;
    }

    public String passwordCheck() {
        return passwordCheck;
    }

    public Boolean partialApprovalAllowed() {
        return partialApprovalAllowed;
    }

    public Boolean cashbackPossible() {
        return cashbackPossible;
    }

    public ExternalTransaction externalTransaction() {
        return externalTransaction;
    }

    public Boolean merchantReferenceNumber() {
        return merchantReferenceNumber;
    }

    public Boolean sendDigitalReceiptURL() {
        return sendDigitalReceiptURL;
    }

    public String receiptMode() {
        return receiptMode;
    }

    public Boolean regularCustomer() {
        return regularCustomer;
    }

    public Boolean sendTimedOutForUncertainResult() {
        return sendTimedOutForUncertainResult;
    }

    public AgeVerification ageVerification() {
        return ageVerification;
    }

    public String hashData() {
        return hashData;
    }

    public List<String> accounts() {
        return accounts;
    }

    /**
     * The same map that addConfigurationData writes to and configData passes on; changes made
     * through this reference show up in both.
     */
    public Map<String, String> terminalConfigurationData() {
        return terminalConfigurationData;
    }

    /**
     * Null unless a list was supplied through the setter, the builder or the all-args constructor.
     */
    public List<String> customerReceipt() {
        return customerReceipt;
    }

    public List<String> merchantReceipt() {
        return merchantReceipt;
    }

    /**
     * The fluent setters mutate this object and return it for chaining. They store the given
     * reference as is, apply no defaults and accept null, so they can undo the defaults the no-arg
     * constructor set.
     */
    public DefaultPrivateData accounts(List<String> accounts) {
        this.accounts = accounts;
        return this;
    }

    public DefaultPrivateData additionalHostData(String additionalHostData) {
        this.additionalHostData = additionalHostData;
        return this;
    }

    public DefaultPrivateData additionalText(List<AdditionalReceiptText> additionalText) {
        this.additionalText = additionalText;
        return this;
    }

    public DefaultPrivateData ageVerification(AgeVerification ageVerification) {
        this.ageVerification = ageVerification;
        return this;
    }

    /**
     * The value must use ", " between tags for configData to see separate language tags; "de,en"
     * stays one tag.
     */
    public DefaultPrivateData availableLanguages(String availableLanguages) {
        this.availableLanguages = availableLanguages;
        return this;
    }

    public DefaultPrivateData callTMS(String callTMS) {
        this.callTMS = callTMS;
        return this;
    }

    public DefaultPrivateData cardCircuitCollection(CardCircuitCollection cardCircuitCollection) {
        this.cardCircuitCollection = cardCircuitCollection;
        return this;
    }

    public DefaultPrivateData cardRead(CardRead cardRead) {
        this.cardRead = cardRead;
        return this;
    }

    public DefaultPrivateData cashbackPossible(Boolean cashbackPossible) {
        this.cashbackPossible = cashbackPossible;
        return this;
    }

    public DefaultPrivateData customerEmailAddress(String customerEmailAddress) {
        this.customerEmailAddress = customerEmailAddress;
        return this;
    }

    /**
     * Supplying a mutable list here is what lets addCustomerReceiptLine keep lines; the list is
     * shared with the caller, not copied.
     */
    public DefaultPrivateData customerReceipt(List<String> customerReceipt) {
        this.customerReceipt = customerReceipt;
        return this;
    }

    public DefaultPrivateData externalTransaction(ExternalTransaction externalTransaction) {
        this.externalTransaction = externalTransaction;
        return this;
    }

    public DefaultPrivateData factorySettings(String factorySettings) {
        this.factorySettings = factorySettings;
        return this;
    }

    public DefaultPrivateData hashData(String hashData) {
        this.hashData = hashData;
        return this;
    }

    public DefaultPrivateData lastReceiptNumber(String lastReceiptNumber) {
        this.lastReceiptNumber = lastReceiptNumber;
        return this;
    }

    public DefaultPrivateData merchandiseDataContainer(MerchandiseDataContainer merchandiseDataContainer) {
        this.merchandiseDataContainer = merchandiseDataContainer;
        return this;
    }

    public DefaultPrivateData merchantEmailAddress(String merchantEmailAddress) {
        this.merchantEmailAddress = merchantEmailAddress;
        return this;
    }

    /**
     * Same rule as the customer list: without a mutable list here, addMerchantReceiptLine discards
     * its lines.
     */
    public DefaultPrivateData merchantReceipt(List<String> merchantReceipt) {
        this.merchantReceipt = merchantReceipt;
        return this;
    }

    public DefaultPrivateData merchantReferenceNumber(Boolean merchantReferenceNumber) {
        this.merchantReferenceNumber = merchantReferenceNumber;
        return this;
    }

    public DefaultPrivateData nfcData(NFCData nfcData) {
        this.nfcData = nfcData;
        return this;
    }

    public DefaultPrivateData oamServerApplications(List<String> oamServerApplications) {
        this.oamServerApplications = oamServerApplications;
        return this;
    }

    public DefaultPrivateData partialApprovalAllowed(Boolean partialApprovalAllowed) {
        this.partialApprovalAllowed = partialApprovalAllowed;
        return this;
    }

    public DefaultPrivateData passwordCheck(String passwordCheck) {
        this.passwordCheck = passwordCheck;
        return this;
    }

    public DefaultPrivateData passwordLevel(String passwordLevel) {
        this.passwordLevel = passwordLevel;
        return this;
    }

    public DefaultPrivateData paymentCorrelationId(String paymentCorrelationId) {
        this.paymentCorrelationId = paymentCorrelationId;
        return this;
    }

    public DefaultPrivateData prepaidCard(String prepaidCard) {
        this.prepaidCard = prepaidCard;
        return this;
    }

    /**
     * Setting null or an empty list sends configData back to its empty-result branch, whatever the
     * languages say.
     */
    public DefaultPrivateData processingUnits(List<ProcessingUnit> processingUnits) {
        this.processingUnits = processingUnits;
        return this;
    }

    public DefaultPrivateData receiptMode(String receiptMode) {
        this.receiptMode = receiptMode;
        return this;
    }

    public DefaultPrivateData reducedTaxAmount(BigDecimal reducedTaxAmount) {
        this.reducedTaxAmount = reducedTaxAmount;
        return this;
    }

    public DefaultPrivateData regularCustomer(Boolean regularCustomer) {
        this.regularCustomer = regularCustomer;
        return this;
    }

    public DefaultPrivateData requestTypes(RequestTypes requestTypes) {
        this.requestTypes = requestTypes;
        return this;
    }

    public DefaultPrivateData sendDigitalReceiptURL(Boolean sendDigitalReceiptURL) {
        this.sendDigitalReceiptURL = sendDigitalReceiptURL;
        return this;
    }

    /**
     * Setting null here removes the true default that the no-arg constructor applied.
     */
    public DefaultPrivateData sendTimedOutForUncertainResult(Boolean sendTimedOutForUncertainResult) {
        this.sendTimedOutForUncertainResult = sendTimedOutForUncertainResult;
        return this;
    }

    public DefaultPrivateData serialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        return this;
    }

    /**
     * Setting null here makes a later addConfigurationData throw NullPointerException, and
     * configData then passes null on.
     */
    public DefaultPrivateData terminalConfigurationData(Map<String, String> terminalConfigurationData) {
        this.terminalConfigurationData = terminalConfigurationData;
        return this;
    }

    public DefaultPrivateData terminalID(String terminalID) {
        this.terminalID = terminalID;
        return this;
    }

    public DefaultPrivateData type(String type) {
        this.type = type;
        return this;
    }

    public DefaultPrivateData voiceReferralAID(String voiceReferralAID) {
        this.voiceReferralAID = voiceReferralAID;
        return this;
    }

    /**
     * Collects values before creating a DefaultPrivateData. The five defaulted fields are each
     * held as a value plus a Set flag; every other field is a plain field that reaches the object
     * as null when never set.
     */
    public static class DefaultPrivateDataBuilder {
        private CardRead cardRead;
        private MerchandiseDataContainer merchandiseDataContainer;
        private String lastReceiptNumber;
        private String additionalHostData;
        private String callTMS;
        private String factorySettings;

        /**
         * The Set flag records that the setter ran, which lets build() tell "never set" from "set
         * to null"; only the first case gets the default.
         */
        private boolean oamServerApplicationsSet;
        private List<String> oamServerApplicationsValue;

        private String type;
        private String terminalID;
        private String availableLanguages;

        private boolean processingUnitsSet;
        private List<ProcessingUnit> processingUnitsValue;

        private CardCircuitCollection cardCircuitCollection;

        private RequestTypes requestTypes;

        private String merchantEmailAddress;
        private String customerEmailAddress;
        private String voiceReferralAID;
        private List<AdditionalReceiptText> additionalText;
        private String paymentCorrelationId;
        private NFCData nfcData;
        private BigDecimal reducedTaxAmount;
        private String prepaidCard;
        private String serialNumber;

        private String passwordLevel;
        private String passwordCheck;
        private Boolean partialApprovalAllowed;
        private Boolean cashbackPossible;

        private ExternalTransaction externalTransaction;

        private Boolean merchantReferenceNumber;

        private Boolean sendDigitalReceiptURL;

        private String receiptMode;
        private Boolean regularCustomer;

        /**
         * Same value-plus-flag pattern; when never set, build() substitutes true.
         */
        private boolean sendTimedOutForUncertainResultSet;
        private Boolean sendTimedOutForUncertainResultValue;

        private AgeVerification ageVerification;
        private String hashData;

        /**
         * builder().build() gives a new empty accounts list, while
         * builder().accounts(null).build() gives null accounts, because the flag is true in the
         * second case.
         */
        private boolean accountsSet;
        private List<String> accountsValue;

        private boolean terminalConfigurationDataSet;
        private Map<String, String> terminalConfigurationDataValue;

        private List<String> customerReceipt;
        private List<String> merchantReceipt;

        /**
         * Package-private constructor, so callers outside the package go through
         * DefaultPrivateData.builder().
         */
        DefaultPrivateDataBuilder() {
        }

        public DefaultPrivateDataBuilder cardRead(CardRead cardRead) {
            this.cardRead = cardRead;
            return this;
        }

        public DefaultPrivateDataBuilder merchandiseDataContainer(MerchandiseDataContainer merchandiseDataContainer) {
            this.merchandiseDataContainer = merchandiseDataContainer;
            return this;
        }

        public DefaultPrivateDataBuilder lastReceiptNumber(String lastReceiptNumber) {
            this.lastReceiptNumber = lastReceiptNumber;
            return this;
        }

        public DefaultPrivateDataBuilder additionalHostData(String additionalHostData) {
            this.additionalHostData = additionalHostData;
            return this;
        }

        public DefaultPrivateDataBuilder callTMS(String callTMS) {
            this.callTMS = callTMS;
            return this;
        }

        public DefaultPrivateDataBuilder factorySettings(String factorySettings) {
            this.factorySettings = factorySettings;
            return this;
        }

        /**
         * Marks accounts as set even when the argument is null, so the default empty list is
         * skipped.
         */
        public DefaultPrivateDataBuilder accounts(List<String> accounts) {
            accountsValue = accounts;
            accountsSet = true;
            return this;
        }

        /**
         * Marks the map as set even for null; a null map built this way makes addConfigurationData
         * throw on the built object.
         */
        public DefaultPrivateDataBuilder terminalConfigurationData(Map<String, String> terminalConfigurationData) {
            terminalConfigurationDataValue = terminalConfigurationData;
            terminalConfigurationDataSet = true;
            return this;
        }

        /**
         * Plain field with no default, so an unset receipt list reaches the built object as null.
         */
        public DefaultPrivateDataBuilder customerReceipt(List<String> customerReceipt) {
            this.customerReceipt = customerReceipt;
            return this;
        }

        public DefaultPrivateDataBuilder merchantReceipt(List<String> merchantReceipt) {
            this.merchantReceipt = merchantReceipt;
            return this;
        }

        public DefaultPrivateDataBuilder oamServerApplications(List<String> oamServerApplications) {
            oamServerApplicationsValue = oamServerApplications;
            oamServerApplicationsSet = true;
            return this;
        }

        public DefaultPrivateDataBuilder type(String type) {
            this.type = type;
            return this;
        }

        public DefaultPrivateDataBuilder terminalID(String terminalID) {
            this.terminalID = terminalID;
            return this;
        }

        public DefaultPrivateDataBuilder availableLanguages(String availableLanguages) {
            this.availableLanguages = availableLanguages;
            return this;
        }

        public DefaultPrivateDataBuilder processingUnits(List<ProcessingUnit> processingUnits) {
            processingUnitsValue = processingUnits;
            processingUnitsSet = true;
            return this;
        }

        public DefaultPrivateDataBuilder cardCircuitCollection(CardCircuitCollection cardCircuitCollection) {
            this.cardCircuitCollection = cardCircuitCollection;
            return this;
        }

        public DefaultPrivateDataBuilder requestTypes(RequestTypes requestTypes) {
            this.requestTypes = requestTypes;
            return this;
        }

        public DefaultPrivateDataBuilder merchantEmailAddress(String merchantEmailAddress) {
            this.merchantEmailAddress = merchantEmailAddress;
            return this;
        }

        public DefaultPrivateDataBuilder customerEmailAddress(String customerEmailAddress) {
            this.customerEmailAddress = customerEmailAddress;
            return this;
        }

        public DefaultPrivateDataBuilder voiceReferralAID(String voiceReferralAID) {
            this.voiceReferralAID = voiceReferralAID;
            return this;
        }

        public DefaultPrivateDataBuilder additionalText(List<AdditionalReceiptText> additionalText) {
            this.additionalText = additionalText;
            return this;
        }

        public DefaultPrivateDataBuilder paymentCorrelationId(String paymentCorrelationId) {
            this.paymentCorrelationId = paymentCorrelationId;
            return this;
        }

        public DefaultPrivateDataBuilder nfcData(NFCData nfcData) {
            this.nfcData = nfcData;
            return this;
        }

        public DefaultPrivateDataBuilder reducedTaxAmount(BigDecimal reducedTaxAmount) {
            this.reducedTaxAmount = reducedTaxAmount;
            return this;
        }

        public DefaultPrivateDataBuilder prepaidCard(String prepaidCard) {
            this.prepaidCard = prepaidCard;
            return this;
        }

        public DefaultPrivateDataBuilder serialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            return this;
        }

        public DefaultPrivateDataBuilder passwordLevel(String passwordLevel) {
            this.passwordLevel = passwordLevel;
            return this;
        }

        public DefaultPrivateDataBuilder passwordCheck(String passwordCheck) {
            this.passwordCheck = passwordCheck;
            return this;
        }

        public DefaultPrivateDataBuilder partialApprovalAllowed(Boolean partialApprovalAllowed) {
            this.partialApprovalAllowed = partialApprovalAllowed;
            return this;
        }

        public DefaultPrivateDataBuilder cashbackPossible(Boolean cashbackPossible) {
            this.cashbackPossible = cashbackPossible;
            return this;
        }

        public DefaultPrivateDataBuilder externalTransaction(ExternalTransaction externalTransaction) {
            this.externalTransaction = externalTransaction;
            return this;
        }

        public DefaultPrivateDataBuilder merchantReferenceNumber(Boolean merchantReferenceNumber) {
            this.merchantReferenceNumber = merchantReferenceNumber;
            return this;
        }

        public DefaultPrivateDataBuilder sendDigitalReceiptURL(Boolean sendDigitalReceiptURL) {
            this.sendDigitalReceiptURL = sendDigitalReceiptURL;
            return this;
        }

        public DefaultPrivateDataBuilder receiptMode(String receiptMode) {
            this.receiptMode = receiptMode;
            return this;
        }

        public DefaultPrivateDataBuilder regularCustomer(Boolean regularCustomer) {
            this.regularCustomer = regularCustomer;
            return this;
        }

        /**
         * Passing null still counts as set, so build() passes null instead of the default true.
         */
        public DefaultPrivateDataBuilder sendTimedOutForUncertainResult(Boolean sendTimedOutForUncertainResult) {
            sendTimedOutForUncertainResultValue = sendTimedOutForUncertainResult;
            sendTimedOutForUncertainResultSet = true;
            return this;
        }

        public DefaultPrivateDataBuilder ageVerification(AgeVerification ageVerification) {
            this.ageVerification = ageVerification;
            return this;
        }

        public DefaultPrivateDataBuilder hashData(String hashData) {
            this.hashData = hashData;
            return this;
        }

        /**
         * Resolves each flagged field to the stored value or to a fresh default from the static
         * factories, then calls the all-args constructor. Defaults are created per call, so two
         * objects built from one builder get separate empty collections. An explicitly set
         * collection is shared by reference between the builder and every object it builds. The
         * builder is not reset and can be reused.
         */
        public DefaultPrivateData build() {
            List<String> oamServerApplicationsValue = this.oamServerApplicationsValue;
            if (!this.oamServerApplicationsSet) {
                oamServerApplicationsValue = DefaultPrivateData.defaultOamServerApplications();
            }
            List<ProcessingUnit> processingUnitsValue = this.processingUnitsValue;
            if (!this.processingUnitsSet) {
                processingUnitsValue = DefaultPrivateData.defaultProcessingUnits();
            }
            // ti, ac and cd hold the resolved timed-out flag, accounts list and configuration map
            // for the constructor call below.
            Boolean ti = this.sendTimedOutForUncertainResultValue;
            if (!this.sendTimedOutForUncertainResultSet) {
                ti = DefaultPrivateData.defaultSendTimedOutForUncertainResult();
            }
            List<String> ac = this.accountsValue;
            if (!this.accountsSet) {
                ac = DefaultPrivateData.defaultAccounts();
            }
            Map<String, String> cd = this.terminalConfigurationDataValue;
            if (!this.terminalConfigurationDataSet) {
                cd = DefaultPrivateData.defaultTerminalConfigurationData();
            }
            // Arguments are positional and many share the String or Boolean type, so this order
            // must match the constructor's parameter list exactly; swapping two same-typed
            // arguments would still compile.
            return new DefaultPrivateData(
                    this.cardRead,
                    this.merchandiseDataContainer,
                    this.lastReceiptNumber,
                    this.additionalHostData,
                    this.callTMS,
                    this.factorySettings,
                    oamServerApplicationsValue,
                    this.type,
                    this.terminalID,
                    this.availableLanguages,
                    processingUnitsValue,
                    this.cardCircuitCollection,
                    this.requestTypes,
                    this.merchantEmailAddress,
                    this.customerEmailAddress,
                    this.voiceReferralAID,
                    this.additionalText,
                    this.paymentCorrelationId,
                    this.nfcData,
                    this.reducedTaxAmount,
                    this.prepaidCard,
                    this.serialNumber,
                    this.passwordLevel,
                    this.passwordCheck,
                    this.partialApprovalAllowed,
                    this.cashbackPossible,
                    this.externalTransaction,
                    this.merchantReferenceNumber,
                    this.sendDigitalReceiptURL,
                    this.receiptMode,
                    this.regularCustomer,
                    ti,
                    this.ageVerification,
                    this.hashData,
                    ac,
                    cd,
                    this.customerReceipt,
                    this.merchantReceipt
            );
        }

        /**
         * Prints the builder's stored state. The five flagged fields appear under $value names and
         * show the raw value, so an unset one prints null even though build() would use its
         * default.
         */
        public String toString() {
            return "DefaultPrivateData.DefaultPrivateDataBuilder(cardRead=" + this.cardRead + ", merchandiseDataContainer=" + this.merchandiseDataContainer + ", lastReceiptNumber=" + this.lastReceiptNumber + ", additionalHostData=" + this.additionalHostData + ", callTMS=" + this.callTMS + ", factorySettings=" + this.factorySettings + ", oamServerApplications$value=" + this.oamServerApplicationsValue + ", type=" + this.type + ", terminalID=" + this.terminalID + ", availableLanguages=" + this.availableLanguages + ", processingUnits$value=" + this.processingUnitsValue + ", cardCircuitCollection=" + this.cardCircuitCollection + ", requestTypes=" + this.requestTypes + ", merchantEmailAddress=" + this.merchantEmailAddress + ", customerEmailAddress=" + this.customerEmailAddress + ", voiceReferralAID=" + this.voiceReferralAID + ", additionalText=" + this.additionalText + ", paymentCorrelationId=" + this.paymentCorrelationId + ", nfcData=" + this.nfcData + ", reducedTaxAmount=" + this.reducedTaxAmount + ", prepaidCard=" + this.prepaidCard + ", serialNumber=" + this.serialNumber + ", passwordLevel=" + this.passwordLevel + ", passwordCheck=" + this.passwordCheck + ", partialApprovalAllowed=" + this.partialApprovalAllowed + ", cashbackPossible=" + this.cashbackPossible + ", externalTransaction=" + this.externalTransaction + ", merchantReferenceNumber=" + this.merchantReferenceNumber + ", sendDigitalReceiptURL=" + this.sendDigitalReceiptURL + ", receiptMode=" + this.receiptMode + ", regularCustomer=" + this.regularCustomer + ", sendTimedOutForUncertainResult$value=" + this.sendTimedOutForUncertainResultValue + ", ageVerification=" + this.ageVerification + ", hashData=" + this.hashData + ", accounts$value=" + this.accountsValue + ", terminalConfigurationData$value=" + this.terminalConfigurationDataValue + ", customerReceipt=" + this.customerReceipt + ", merchantReceipt=" + this.merchantReceipt + ")";
        }
    }

    /**
     * Gives the same defaults as an unset builder: fresh empty lists for OAM applications,
     * processing units and accounts, an empty HashMap for configuration data, and true for the
     * timed-out flag. Every other field stays null, including both receipt lists.
     */
    public DefaultPrivateData() {
        this.oamServerApplications = DefaultPrivateData.defaultOamServerApplications();
        this.processingUnits = DefaultPrivateData.defaultProcessingUnits();
        this.sendTimedOutForUncertainResult = DefaultPrivateData.defaultSendTimedOutForUncertainResult();
        this.accounts = DefaultPrivateData.defaultAccounts();
        this.terminalConfigurationData = DefaultPrivateData.defaultTerminalConfigurationData();
    }

    /**
     * Assigns every argument as given, with no defaults and no null checks. build() resolves its
     * defaults before calling this, but a direct caller gets null wherever it passes null.
     */
    public DefaultPrivateData(CardRead cardRead, MerchandiseDataContainer merchandiseDataContainer, String lastReceiptNumber, String additionalHostData, String callTMS, String factorySettings, List<String> oamServerApplications, String type, String terminalID, String availableLanguages, List<ProcessingUnit> processingUnits, CardCircuitCollection cardCircuitCollection, RequestTypes requestTypes, String merchantEmailAddress, String customerEmailAddress, String voiceReferralAID, List<AdditionalReceiptText> additionalText, String paymentCorrelationId, NFCData nfcData, BigDecimal reducedTaxAmount, String prepaidCard, String serialNumber, String passwordLevel, String passwordCheck, Boolean partialApprovalAllowed, Boolean cashbackPossible, ExternalTransaction externalTransaction, Boolean merchantReferenceNumber, Boolean sendDigitalReceiptURL, String receiptMode, Boolean regularCustomer, Boolean sendTimedOutForUncertainResult, AgeVerification ageVerification, String hashData, List<String> accounts, Map<String, String> terminalConfigurationData, List<String> customerReceipt, List<String> merchantReceipt) {
        this.cardRead = cardRead;
        this.merchandiseDataContainer = merchandiseDataContainer;
        this.lastReceiptNumber = lastReceiptNumber;
        this.additionalHostData = additionalHostData;
        this.callTMS = callTMS;
        this.factorySettings = factorySettings;
        this.oamServerApplications = oamServerApplications;
        this.type = type;
        this.terminalID = terminalID;
        this.availableLanguages = availableLanguages;
        this.processingUnits = processingUnits;
        this.cardCircuitCollection = cardCircuitCollection;
        this.requestTypes = requestTypes;
        this.merchantEmailAddress = merchantEmailAddress;
        this.customerEmailAddress = customerEmailAddress;
        this.voiceReferralAID = voiceReferralAID;
        this.additionalText = additionalText;
        this.paymentCorrelationId = paymentCorrelationId;
        this.nfcData = nfcData;
        this.reducedTaxAmount = reducedTaxAmount;
        this.prepaidCard = prepaidCard;
        this.serialNumber = serialNumber;
        this.passwordLevel = passwordLevel;
        this.passwordCheck = passwordCheck;
        this.partialApprovalAllowed = partialApprovalAllowed;
        this.cashbackPossible = cashbackPossible;
        this.externalTransaction = externalTransaction;
        this.merchantReferenceNumber = merchantReferenceNumber;
        this.sendDigitalReceiptURL = sendDigitalReceiptURL;
        this.receiptMode = receiptMode;
        this.regularCustomer = regularCustomer;
        this.sendTimedOutForUncertainResult = sendTimedOutForUncertainResult;
        this.ageVerification = ageVerification;
        this.hashData = hashData;
        this.accounts = accounts;
        this.terminalConfigurationData = terminalConfigurationData;
        this.customerReceipt = customerReceipt;
        this.merchantReceipt = merchantReceipt;
    }

    /**
     * Each default factory returns a new mutable instance per call, so no two objects share a
     * default collection, and the add methods can write into the defaults.
     */
    private static List<String> defaultAccounts() {
        return new java.util.ArrayList<String>();
    }

    private static List<String> defaultOamServerApplications() {
        return new java.util.ArrayList<String>();
    }

    private static List<ProcessingUnit> defaultProcessingUnits() {
        return new java.util.ArrayList<ProcessingUnit>();
    }

    private static Map<String, String> defaultTerminalConfigurationData() {
        return new java.util.HashMap<String, String>();
    }

    /**
     * A boxed true, and the only default among the five that is not an empty collection.
     */
    private static Boolean defaultSendTimedOutForUncertainResult() {
        return true;
    }
}
