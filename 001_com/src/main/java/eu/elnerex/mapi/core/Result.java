package eu.elnerex.mapi.core;

import eu.elnerex.mapi.core.api.PasswordCheck;
import eu.elnerex.mapi.core.api.PasswordLevel;
import eu.elnerex.mapi.core.api.response.TransactionOverview;
import eu.elnerex.mapi.core.api.response.result.AgeVerification;
import eu.elnerex.mapi.core.api.response.result.DisplayResponse;
import eu.elnerex.mapi.core.api.response.result.ElmeVersionInfo;
import eu.elnerex.mapi.core.api.response.result.OpenPreAuthorisation;
import eu.elnerex.mapi.core.api.response.result.ReconciliationResponse;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.api.response.result.TunnelResponse;
import eu.elnerex.mapi.core.payment.AuthorisationResponse;
import eu.elnerex.mapi.core.payment.CardCircuits;
import eu.elnerex.mapi.core.payment.FlexoParameter;
import eu.elnerex.mapi.core.requests.ResultState;

import java.util.List;

/**
 * Mutable holder for one response. It is filled either by a subclass builder through the protected
 * constructor or in place through the fluent setters below, and both write the same fields. Every
 * field starts null and stays null until something assigns it, so any accessor may return null.
 */
public abstract class Result {
    /**
     * resultState() and state() both read this one field, so there is no second copy to keep in
     * sync.
     */
    protected ResultState state;
    protected String errorCode;
    protected String errorText;
    protected TransactionOverview transactionOverview;
    protected String terminalId;
    protected TerminalConfiguration terminalConfiguration;
    /**
     * The list fields hold whatever reference was passed in. Neither the builder path nor the
     * setters copy or wrap a list, so later changes to the passed list show up in this object, in
     * its accessors and in toString.
     */
    protected List<String> oamServerApplications;
    protected List<CardCircuits> cardCircuits;
    protected List<RequestType> requestTypes;
    protected ReconciliationResponse reconciliationResponse;
    protected TransactionDeclineInformation transactionDeclineInformation;
    protected PaymentAuthenticationDetails paymentAuthenticationDetails;
    protected TrackingToken trackingToken;
    protected PasswordLevel passwordLevel;
    protected PasswordCheck passwordCheck;
    protected List<OpenPreAuthorisation> openPreAuthorisations;
    protected ElmeVersionInfo elmeVersionInfo;
    /**
     * This and the two Boolean fields below are boxed, so each has three states: true, false and
     * unset (null). Unboxing an unset value into a boolean throws NullPointerException, so callers
     * need a null check first.
     */
    protected Boolean cashbackPossible;
    protected String serialNumber;
    protected Boolean merchantReferenceNumber;
    protected Boolean regularCustomer;
    protected DisplayResponse displayResponse;
    protected AgeVerification ageVerification;
    protected String eReceiptUrl;
    protected String hashData;
    protected String timestamp;
    protected List<String> accounts;
    protected AuthorisationResponse authorisationResponse;
    protected String cardLanguageCode;
    protected List<FlexoParameter> flexoParameters;
    protected TunnelResponse tunnelResponse;
    protected String requestID;


    /**
     * Instantiates a new Result.
     */
    public Result(){
    }

    /**
     * Instantiates a new Result.
     *
     * @param builder the builder
     */
    protected Result(ResultBuilder<?, ?> builder){
        // Copies all 32 values field by field. A field added to both Result and ResultBuilder must
        // also be added here, or every built result leaves it null with no error. Each assignment
        // reads a distinct builder field, so their order has no effect. Only references are
        // copied, so the builder and the result share the same lists and response objects. A null
        // builder throws NullPointerException on this first read.
        this.state=builder.state;
        this.errorCode=builder.errorCode;
        this.errorText=builder.errorText;
        this.transactionOverview=builder.transactionOverview;
        this.terminalId=builder.terminalId;
        this.terminalConfiguration=builder.terminalConfiguration;
        this.oamServerApplications=builder.oamServerApplications;
        this.cardCircuits=builder.cardCircuits;
        this.requestTypes=builder.requestTypes;
        this.reconciliationResponse=builder.reconciliationResponse;
        this.transactionDeclineInformation=builder.transactionDeclineInformation;
        this.paymentAuthenticationDetails=builder.paymentAuthenticationDetails;
        this.trackingToken=builder.trackingToken;
        this.passwordLevel=builder.passwordLevel;
        this.passwordCheck=builder.passwordCheck;
        this.openPreAuthorisations=builder.openPreAuthorisations;
        this.elmeVersionInfo=builder.elmeVersionInfo;
        this.cashbackPossible=builder.cashbackPossible;
        this.serialNumber=builder.serialNumber;
        this.merchantReferenceNumber=builder.merchantReferenceNumber;
        this.regularCustomer=builder.regularCustomer;
        this.displayResponse=builder.displayResponse;
        this.ageVerification=builder.ageVerification;
        this.eReceiptUrl=builder.eReceiptUrl;
        this.hashData=builder.hashData;
        this.timestamp=builder.timestamp;
        this.accounts=builder.accounts;
        this.authorisationResponse=builder.authorisationResponse;
        this.cardLanguageCode=builder.cardLanguageCode;
        this.flexoParameters=builder.flexoParameters;
        this.tunnelResponse=builder.tunnelResponse;
        this.requestID=builder.requestID;
    }

    /**
     * accounts method
     *
     * @param accounts of type List<String>
     * @return a Result
     */
    public Result accounts(List<String> accounts) {
        // Each setter overwrites its field and returns this, so chained calls mutate one instance.
        // The last call for a field wins, and passing null clears it. The declared return type is
        // Result, not the subclass, so a chain started on a subclass needs a cast before it can
        // call subclass-only methods.
        this.accounts = accounts;
        return this;
    }

    /**
     * ageVerification method
     *
     * @param ageVerification of type AgeVerification
     * @return a Result
     */
    public Result ageVerification(AgeVerification ageVerification) {
        this.ageVerification = ageVerification;
        return this;
    }

    /**
     * authorisationResponse method
     *
     * @param authorisationResponse of type AuthorisationResponse
     * @return a Result
     */
    public Result authorisationResponse(AuthorisationResponse authorisationResponse) {
        this.authorisationResponse = authorisationResponse;
        return this;
    }

    /**
     * cardCircuits method
     *
     * @param cardCircuits of type List<CardCircuits>
     * @return a Result
     */
    public Result cardCircuits(List<CardCircuits> cardCircuits) {
        this.cardCircuits = cardCircuits;
        return this;
    }

    /**
     * cardLanguageCode method
     *
     * @param cardLanguageCode of type String
     * @return a Result
     */
    public Result cardLanguageCode(String cardLanguageCode) {
        this.cardLanguageCode = cardLanguageCode;
        return this;
    }

    /**
     * cashbackPossible method
     *
     * @param cashbackPossible of type Boolean
     * @return a Result
     */
    public Result cashbackPossible(Boolean cashbackPossible) {
        this.cashbackPossible = cashbackPossible;
        return this;
    }

    /**
     * displayResponse method
     *
     * @param displayResponse of type DisplayResponse
     * @return a Result
     */
    public Result displayResponse(DisplayResponse displayResponse) {
        this.displayResponse = displayResponse;
        return this;
    }

    /**
     * eReceiptUrl method
     *
     * @param eReceiptUrl of type String
     * @return a Result
     */
    public Result eReceiptUrl(String eReceiptUrl) {
        this.eReceiptUrl = eReceiptUrl;
        return this;
    }

    /**
     * elmeVersionInfo method
     *
     * @param elmeVersionInfo of type ElmeVersionInfo
     * @return a Result
     */
    public Result elmeVersionInfo(ElmeVersionInfo elmeVersionInfo) {
        this.elmeVersionInfo = elmeVersionInfo;
        return this;
    }

    /**
     * errorCode method
     *
     * @param errorCode of type String
     * @return a Result
     */
    public Result errorCode(String errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    /**
     * errorText method
     *
     * @param errorText of type String
     * @return a Result
     */
    public Result errorText(String errorText) {
        this.errorText = errorText;
        return this;
    }

    /**
     * flexoParameters method
     *
     * @param flexoParameters of type List<FlexoParameter>
     * @return a Result
     */
    public Result flexoParameters(List<FlexoParameter> flexoParameters) {
        this.flexoParameters = flexoParameters;
        return this;
    }

    /**
     * hashData method
     *
     * @param hashData of type String
     * @return a Result
     */
    public Result hashData(String hashData) {
        this.hashData = hashData;
        return this;
    }

    /**
     * merchantReferenceNumber method
     *
     * @param merchantReferenceNumber of type Boolean
     * @return a Result
     */
    public Result merchantReferenceNumber(Boolean merchantReferenceNumber) {
        this.merchantReferenceNumber = merchantReferenceNumber;
        return this;
    }

    /**
     * oamServerApplications method
     *
     * @param oamServerApplications of type List<String>
     * @return a Result
     */
    public Result oamServerApplications(List<String> oamServerApplications) {
        this.oamServerApplications = oamServerApplications;
        return this;
    }

    /**
     * openPreAuthorisations method
     *
     * @param openPreAuthorisations of type List<OpenPreAuthorisation>
     * @return a Result
     */
    public Result openPreAuthorisations(List<OpenPreAuthorisation> openPreAuthorisations) {
        this.openPreAuthorisations = openPreAuthorisations;
        return this;
    }

    /**
     * passwordCheck method
     *
     * @param passwordCheck of type PasswordCheck
     * @return a Result
     */
    public Result passwordCheck(PasswordCheck passwordCheck) {
        this.passwordCheck = passwordCheck;
        return this;
    }

    /**
     * passwordLevel method
     *
     * @param passwordLevel of type PasswordLevel
     * @return a Result
     */
    public Result passwordLevel(PasswordLevel passwordLevel) {
        this.passwordLevel = passwordLevel;
        return this;
    }

    /**
     * paymentAuthenticationDetails method
     *
     * @param paymentAuthenticationDetails of type PaymentAuthenticationDetails
     * @return a Result
     */
    public Result paymentAuthenticationDetails(PaymentAuthenticationDetails paymentAuthenticationDetails) {
        this.paymentAuthenticationDetails = paymentAuthenticationDetails;
        return this;
    }

    /**
     * reconciliationResponse method
     *
     * @param reconciliationResponse of type ReconciliationResponse
     * @return a Result
     */
    public Result reconciliationResponse(ReconciliationResponse reconciliationResponse) {
        this.reconciliationResponse = reconciliationResponse;
        return this;
    }

    /**
     * regularCustomer method
     *
     * @param regularCustomer of type Boolean
     * @return a Result
     */
    public Result regularCustomer(Boolean regularCustomer) {
        this.regularCustomer = regularCustomer;
        return this;
    }

    /**
     * requestID method
     *
     * @param requestID of type String
     * @return a Result
     */
    public Result requestID(String requestID) {
        this.requestID = requestID;
        return this;
    }

    /**
     * requestTypes method
     *
     * @param requestTypes of type List<RequestType>
     * @return a Result
     */
    public Result requestTypes(List<RequestType> requestTypes) {
        this.requestTypes = requestTypes;
        return this;
    }

    /**
     * serialNumber method
     *
     * @param serialNumber of type String
     * @return a Result
     */
    public Result serialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        return this;
    }

    /**
     * state method
     *
     * @param state of type ResultState
     * @return a Result
     */
    public Result state(ResultState state) {
        // Changes the value returned by both state() and resultState().
        this.state = state;
        return this;
    }

    /**
     * terminalConfiguration method
     *
     * @param terminalConfiguration of type TerminalConfiguration
     * @return a Result
     */
    public Result terminalConfiguration(TerminalConfiguration terminalConfiguration) {
        this.terminalConfiguration = terminalConfiguration;
        return this;
    }

    /**
     * terminalId method
     *
     * @param terminalId of type String
     * @return a Result
     */
    public Result terminalId(String terminalId) {
        this.terminalId = terminalId;
        return this;
    }

    /**
     * timestamp method
     *
     * @param timestamp of type String
     * @return a Result
     */
    public Result timestamp(String timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    /**
     * trackingToken method
     *
     * @param trackingToken of type TrackingToken
     * @return a Result
     */
    public Result trackingToken(TrackingToken trackingToken) {
        this.trackingToken = trackingToken;
        return this;
    }

    /**
     * transactionDeclineInformation method
     *
     * @param transactionDeclineInformation of type TransactionDeclineInformation
     * @return a Result
     */
    public Result transactionDeclineInformation(TransactionDeclineInformation transactionDeclineInformation) {
        this.transactionDeclineInformation = transactionDeclineInformation;
        return this;
    }

    /**
     * transactionOverview method
     *
     * @param transactionOverview of type TransactionOverview
     * @return a Result
     */
    public Result transactionOverview(TransactionOverview transactionOverview) {
        this.transactionOverview = transactionOverview;
        return this;
    }

    /**
     * tunnelResponse method
     *
     * @param tunnelResponse of type TunnelResponse
     * @return a Result
     */
    public Result tunnelResponse(TunnelResponse tunnelResponse) {
        this.tunnelResponse = tunnelResponse;
        return this;
    }

    /**
     * Builds the text through the accessors rather than the fields, so a subclass that overrides
     * an accessor also changes this output. Unset fields print as "null" through string
     * concatenation, and lists print through their own toString. The field order here matches
     * ResultBuilder.toString, so the two outputs line up.
     */
    @Override
    public String toString() {
        var result = this;
        return "Result("
                + "state=" + result.state()
                + ", errorCode=" + result.errorCode()
                + ", errorText=" + result.errorText()
                + ", transactionOverview=" + result.transactionOverview()
                + ", terminalId=" + result.terminalId()
                + ", terminalConfiguration=" + result.terminalConfiguration()
                + ", oamServerApplications=" + result.oamServerApplications()
                + ", cardCircuits=" + result.cardCircuits()
                + ", requestTypes=" + result.requestTypes()
                + ", reconciliationResponse=" + result.reconciliationResponse()
                + ", transactionDeclineInformation=" + result.transactionDeclineInformation()
                + ", paymentAuthenticationDetails=" + result.paymentAuthenticationDetails()
                + ", trackingToken=" + result.trackingToken()
                + ", passwordLevel=" + result.passwordLevel()
                + ", passwordCheck=" + result.passwordCheck()
                + ", openPreAuthorisations=" + result.openPreAuthorisations()
                + ", elmeVersionInfo=" + result.elmeVersionInfo()
                + ", cashbackPossible=" + result.cashbackPossible()
                + ", serialNumber=" + result.serialNumber()
                + ", merchantReferenceNumber=" + result.merchantReferenceNumber()
                + ", regularCustomer=" + result.regularCustomer()
                + ", displayResponse=" + result.displayResponse()
                + ", ageVerification=" + result.ageVerification()
                + ", eReceiptUrl=" + result.eReceiptUrl()
                + ", hashData=" + result.hashData()
                + ", timestamp=" + result.timestamp()
                + ", accounts=" + result.accounts()
                + ", authorisationResponse=" + result.authorisationResponse()
                + ", cardLanguageCode=" + result.cardLanguageCode()
                + ", flexoParameters=" + result.flexoParameters()
                + ", tunnelResponse=" + result.tunnelResponse()
                + ", requestID=" + result.requestID()
                + ")";
    }

    /**
     * state method
     *
     * @return a ResultState
     */
    public ResultState state() {
        return this.state;
    }

    /**
     * errorCode method
     *
     * @return a String
     */
    public String errorCode() {
        return this.errorCode;
    }

    /**
     * errorText method
     *
     * @return a String
     */
    public String errorText() {
        return this.errorText;
    }

    /**
     * transactionOverview method
     *
     * @return a TransactionOverview
     */
    public TransactionOverview transactionOverview() {
        return this.transactionOverview;
    }

    /**
     * terminalId method
     *
     * @return a String
     */
    public String terminalId() {
        return this.terminalId;
    }

    /**
     * terminalConfiguration method
     *
     * @return a TerminalConfiguration
     */
    public TerminalConfiguration terminalConfiguration() {
        return this.terminalConfiguration;
    }

    /**
     * oamServerApplications method
     *
     * @return a List<String>
     */
    public List<String> oamServerApplications() {
        // Returns the stored list itself, not a copy, so a caller that modifies it changes this
        // result. The same holds for every list accessor below.
        return this.oamServerApplications;
    }

    /**
     * cardCircuits method
     *
     * @return a List<CardCircuits>
     */
    public List<CardCircuits> cardCircuits() {
        return this.cardCircuits;
    }

    /**
     * requestTypes method
     *
     * @return a List<RequestType>
     */
    public List<RequestType> requestTypes() {
        return this.requestTypes;
    }

    /**
     * reconciliationResponse method
     *
     * @return a ReconciliationResponse
     */
    public ReconciliationResponse reconciliationResponse() {
        return this.reconciliationResponse;
    }

    /**
     * transactionDeclineInformation method
     *
     * @return a TransactionDeclineInformation
     */
    public TransactionDeclineInformation transactionDeclineInformation() {
        return this.transactionDeclineInformation;
    }

    /**
     * paymentAuthenticationDetails method
     *
     * @return a PaymentAuthenticationDetails
     */
    public PaymentAuthenticationDetails paymentAuthenticationDetails() {
        return this.paymentAuthenticationDetails;
    }

    /**
     * trackingToken method
     *
     * @return a TrackingToken
     */
    public TrackingToken trackingToken() {
        return this.trackingToken;
    }

    /**
     * passwordLevel method
     *
     * @return a PasswordLevel
     */
    public PasswordLevel passwordLevel() {
        return this.passwordLevel;
    }

    /**
     * passwordCheck method
     *
     * @return a PasswordCheck
     */
    public PasswordCheck passwordCheck() {
        return this.passwordCheck;
    }

    /**
     * openPreAuthorisations method
     *
     * @return a List<OpenPreAuthorisation>
     */
    public List<OpenPreAuthorisation> openPreAuthorisations() {
        return this.openPreAuthorisations;
    }

    /**
     * elmeVersionInfo method
     *
     * @return a ElmeVersionInfo
     */
    public ElmeVersionInfo elmeVersionInfo() {
        return this.elmeVersionInfo;
    }

    /**
     * cashbackPossible method
     *
     * @return a Boolean
     */
    public Boolean cashbackPossible() {
        return this.cashbackPossible;
    }

    /**
     * serialNumber method
     *
     * @return a String
     */
    public String serialNumber() {
        return this.serialNumber;
    }

    /**
     * merchantReferenceNumber method
     *
     * @return a Boolean
     */
    public Boolean merchantReferenceNumber() {
        return this.merchantReferenceNumber;
    }

    /**
     * regularCustomer method
     *
     * @return a Boolean
     */
    public Boolean regularCustomer() {
        return this.regularCustomer;
    }

    /**
     * displayResponse method
     *
     * @return a DisplayResponse
     */
    public DisplayResponse displayResponse() {
        return this.displayResponse;
    }

    /**
     * ageVerification method
     *
     * @return a AgeVerification
     */
    public AgeVerification ageVerification() {
        return this.ageVerification;
    }

    /**
     * eReceiptUrl method
     *
     * @return a String
     */
    public String eReceiptUrl() {
        return this.eReceiptUrl;
    }

    /**
     * hashData method
     *
     * @return a String
     */
    public String hashData() {
        return this.hashData;
    }

    /**
     * timestamp method
     *
     * @return a String
     */
    public String timestamp() {
        return this.timestamp;
    }

    /**
     * accounts method
     *
     * @return a List<String>
     */
    public List<String> accounts() {
        return this.accounts;
    }

    /**
     * authorisationResponse method
     *
     * @return a AuthorisationResponse
     */
    public AuthorisationResponse authorisationResponse() {
        return this.authorisationResponse;
    }

    /**
     * cardLanguageCode method
     *
     * @return a String
     */
    public String cardLanguageCode() {
        return this.cardLanguageCode;
    }

    /**
     * flexoParameters method
     *
     * @return a List<FlexoParameter>
     */
    public List<FlexoParameter> flexoParameters() {
        return this.flexoParameters;
    }

    /**
     * tunnelResponse method
     *
     * @return a TunnelResponse
     */
    public TunnelResponse tunnelResponse() {
        return this.tunnelResponse;
    }

    /**
     * requestID method
     *
     * @return a String
     */
    public String requestID() {
        return this.requestID;
    }

    /**
     * resultState method
     *
     * @return a ResultState
     */
    public ResultState resultState(){
        // Alias of state(). It reads the same field and returns null in the same case.
        return this.state;
}


    /**
     * Result Builder Class
     *
     *
     * @param <C> of type Result
     * @param <B> of type ResultBuilder<C, B>
     */
    public static abstract class ResultBuilder<C extends Result, B extends ResultBuilder<C, B>> {
        /**
         * Self-typed builder. B is the concrete builder subclass, and every setter returns self(),
         * so a chain such as state(...).errorCode(...) keeps the subclass type and can still reach
         * subclass-only setters. C is the Result subtype that build() produces. These fields are
         * private, so the protected Result(ResultBuilder) constructor is the only shown code that
         * reads them.
         */
        private List<String> accounts;
        private AgeVerification ageVerification;
        private AuthorisationResponse authorisationResponse;
        private List<CardCircuits> cardCircuits;
        private String cardLanguageCode;
        private Boolean cashbackPossible;
        private DisplayResponse displayResponse;
        private String eReceiptUrl;
        private ElmeVersionInfo elmeVersionInfo;
        private String errorCode;
        private String errorText;
        private List<FlexoParameter> flexoParameters;
        private String hashData;
        private Boolean merchantReferenceNumber;
        private List<String> oamServerApplications;
        private List<OpenPreAuthorisation> openPreAuthorisations;
        private PasswordCheck passwordCheck;
        private PasswordLevel passwordLevel;
        private PaymentAuthenticationDetails paymentAuthenticationDetails;
        private ReconciliationResponse reconciliationResponse;
        private Boolean regularCustomer;
        private String requestID;
        private List<RequestType> requestTypes;
        private String serialNumber;
        /**
         * The fields here are declared alphabetically, unlike Result. The order carries no
         * meaning, and both toString methods use Result's order instead.
         */
        private ResultState state;
        private TerminalConfiguration terminalConfiguration;
        private String terminalId;
        private String timestamp;
        private TrackingToken trackingToken;
        private TransactionDeclineInformation transactionDeclineInformation;
        private TransactionOverview transactionOverview;
        private TunnelResponse tunnelResponse;

        /**
         * accounts method
         *
         * @param accounts of type List<String>
         * @return a ResultBuilder
         */
        public B accounts(List<String> accounts) {
            // Builder setters only record the value. Nothing is checked or copied, a repeated call
            // keeps the last value, and null resets the field to unset. A list passed here stays
            // shared, so changing it before build() changes what the protected constructor copies.
            this.accounts = accounts;
            return self();
        }

        /**
         * ageVerification method
         *
         * @param ageVerification of type AgeVerification
         * @return a ResultBuilder
         */
        public B ageVerification(AgeVerification ageVerification) {
            this.ageVerification = ageVerification;
            return self();
        }

        /**
         * authorisationResponse method
         *
         * @param authorisationResponse of type AuthorisationResponse
         * @return a ResultBuilder
         */
        public B authorisationResponse(AuthorisationResponse authorisationResponse) {
            this.authorisationResponse = authorisationResponse;
            return self();
        }

        /**
         * cardCircuits method
         *
         * @param cardCircuits of type List<CardCircuits>
         * @return a ResultBuilder
         */
        public B cardCircuits(List<CardCircuits> cardCircuits) {
            this.cardCircuits = cardCircuits;
            return self();
        }

        /**
         * cardLanguageCode method
         *
         * @param cardLanguageCode of type String
         * @return a ResultBuilder
         */
        public B cardLanguageCode(String cardLanguageCode) {
            this.cardLanguageCode = cardLanguageCode;
            return self();
        }

        /**
         * cashbackPossible method
         *
         * @param cashbackPossible of type Boolean
         * @return a ResultBuilder
         */
        public B cashbackPossible(Boolean cashbackPossible) {
            this.cashbackPossible = cashbackPossible;
            return self();
        }

        /**
         * displayResponse method
         *
         * @param displayResponse of type DisplayResponse
         * @return a ResultBuilder
         */
        public B displayResponse(DisplayResponse displayResponse) {
            this.displayResponse = displayResponse;
            return self();
        }

        /**
         * eReceiptUrl method
         *
         * @param eReceiptUrl of type String
         * @return a ResultBuilder
         */
        public B eReceiptUrl(String eReceiptUrl) {
            this.eReceiptUrl = eReceiptUrl;
            return self();
        }

        /**
         * elmeVersionInfo method
         *
         * @param elmeVersionInfo of type ElmeVersionInfo
         * @return a ResultBuilder
         */
        public B elmeVersionInfo(ElmeVersionInfo elmeVersionInfo) {
            this.elmeVersionInfo = elmeVersionInfo;
            return self();
        }

        /**
         * errorCode method
         *
         * @param errorCode of type String
         * @return a ResultBuilder
         */
        public B errorCode(String errorCode) {
            this.errorCode = errorCode;
            return self();
        }

        /**
         * errorText method
         *
         * @param errorText of type String
         * @return a ResultBuilder
         */
        public B errorText(String errorText) {
            this.errorText = errorText;
            return self();
        }

        /**
         * flexoParameters method
         *
         * @param flexoParameters of type List<FlexoParameter>
         * @return a ResultBuilder
         */
        public B flexoParameters(List<FlexoParameter> flexoParameters) {
            this.flexoParameters = flexoParameters;
            return self();
        }

        /**
         * hashData method
         *
         * @param hashData of type String
         * @return a ResultBuilder
         */
        public B hashData(String hashData) {
            this.hashData = hashData;
            return self();
        }

        /**
         * merchantReferenceNumber method
         *
         * @param merchantReferenceNumber of type Boolean
         * @return a ResultBuilder
         */
        public B merchantReferenceNumber(Boolean merchantReferenceNumber) {
            this.merchantReferenceNumber = merchantReferenceNumber;
            return self();
        }

        /**
         * oamServerApplications method
         *
         * @param oamServerApplications of type List<String>
         * @return a ResultBuilder
         */
        public B oamServerApplications(List<String> oamServerApplications) {
            this.oamServerApplications = oamServerApplications;
            return self();
        }

        /**
         * openPreAuthorisations method
         *
         * @param openPreAuthorisations of type List<OpenPreAuthorisation>
         * @return a ResultBuilder
         */
        public B openPreAuthorisations(List<OpenPreAuthorisation> openPreAuthorisations) {
            this.openPreAuthorisations = openPreAuthorisations;
            return self();
        }

        /**
         * passwordCheck method
         *
         * @param passwordCheck of type PasswordCheck
         * @return a ResultBuilder
         */
        public B passwordCheck(PasswordCheck passwordCheck) {
            this.passwordCheck = passwordCheck;
            return self();
        }

        /**
         * passwordLevel method
         *
         * @param passwordLevel of type PasswordLevel
         * @return a ResultBuilder
         */
        public B passwordLevel(PasswordLevel passwordLevel) {
            this.passwordLevel = passwordLevel;
            return self();
        }

        /**
         * paymentAuthenticationDetails method
         *
         * @param paymentAuthenticationDetails of type PaymentAuthenticationDetails
         * @return a ResultBuilder
         */
        public B paymentAuthenticationDetails(PaymentAuthenticationDetails paymentAuthenticationDetails) {
            this.paymentAuthenticationDetails = paymentAuthenticationDetails;
            return self();
        }

        /**
         * reconciliationResponse method
         *
         * @param reconciliationResponse of type ReconciliationResponse
         * @return a ResultBuilder
         */
        public B reconciliationResponse(ReconciliationResponse reconciliationResponse) {
            this.reconciliationResponse = reconciliationResponse;
            return self();
        }

        /**
         * regularCustomer method
         *
         * @param regularCustomer of type Boolean
         * @return a ResultBuilder
         */
        public B regularCustomer(Boolean regularCustomer) {
            this.regularCustomer = regularCustomer;
            return self();
        }

        /**
         * requestID method
         *
         * @param requestID of type String
         * @return a ResultBuilder
         */
        public B requestID(String requestID) {
            this.requestID = requestID;
            return self();
        }

        /**
         * requestTypes method
         *
         * @param requestTypes of type List<RequestType>
         * @return a ResultBuilder
         */
        public B requestTypes(List<RequestType> requestTypes) {
            this.requestTypes = requestTypes;
            return self();
        }

        /**
         * serialNumber method
         *
         * @param serialNumber of type String
         * @return a ResultBuilder
         */
        public B serialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            return self();
        }

        /**
         * state method
         *
         * @param state of type ResultState
         * @return a ResultBuilder
         */
        public B state(ResultState state) {
            // Nothing in this class requires state to be set. If this is never called, the field
            // is still null when the protected constructor copies it.
            this.state = state;
            return self();
        }

        /**
         * terminalConfiguration method
         *
         * @param terminalConfiguration of type TerminalConfiguration
         * @return a ResultBuilder
         */
        public B terminalConfiguration(TerminalConfiguration terminalConfiguration) {
            this.terminalConfiguration = terminalConfiguration;
            return self();
        }

        /**
         * terminalId method
         *
         * @param terminalId of type String
         * @return a ResultBuilder
         */
        public B terminalId(String terminalId) {
            this.terminalId = terminalId;
            return self();
        }

        /**
         * timestamp method
         *
         * @param timestamp of type String
         * @return a ResultBuilder
         */
        public B timestamp(String timestamp) {
            this.timestamp = timestamp;
            return self();
        }

        /**
         * Reads the fields directly because the builder has no accessors. It overrides
         * Object.toString even without the annotation. The field order matches Result.toString,
         * and unset fields print as "null".
         */
        public String toString() {
            return "Result.ResultBuilder("
                    + "state=" + this.state
                    + ", errorCode=" + this.errorCode
                    + ", errorText=" + this.errorText
                    + ", transactionOverview=" + this.transactionOverview
                    + ", terminalId=" + this.terminalId
                    + ", terminalConfiguration=" + this.terminalConfiguration
                    + ", oamServerApplications=" + this.oamServerApplications
                    + ", cardCircuits=" + this.cardCircuits
                    + ", requestTypes=" + this.requestTypes
                    + ", reconciliationResponse=" + this.reconciliationResponse
                    + ", transactionDeclineInformation=" + this.transactionDeclineInformation
                    + ", paymentAuthenticationDetails=" + this.paymentAuthenticationDetails
                    + ", trackingToken=" + this.trackingToken
                    + ", passwordLevel=" + this.passwordLevel
                    + ", passwordCheck=" + this.passwordCheck
                    + ", openPreAuthorisations=" + this.openPreAuthorisations
                    + ", elmeVersionInfo=" + this.elmeVersionInfo
                    + ", cashbackPossible=" + this.cashbackPossible
                    + ", serialNumber=" + this.serialNumber
                    + ", merchantReferenceNumber=" + this.merchantReferenceNumber
                    + ", regularCustomer=" + this.regularCustomer
                    + ", displayResponse=" + this.displayResponse
                    + ", ageVerification=" + this.ageVerification
                    + ", eReceiptUrl=" + this.eReceiptUrl
                    + ", hashData=" + this.hashData
                    + ", timestamp=" + this.timestamp
                    + ", accounts=" + this.accounts
                    + ", authorisationResponse=" + this.authorisationResponse
                    + ", cardLanguageCode=" + this.cardLanguageCode
                    + ", flexoParameters=" + this.flexoParameters
                    + ", tunnelResponse=" + this.tunnelResponse
                    + ", requestID=" + this.requestID
                    + ")";
        }

        /**
         * trackingToken method
         *
         * @param trackingToken of type TrackingToken
         * @return a ResultBuilder
         */
        public B trackingToken(TrackingToken trackingToken) {
            this.trackingToken = trackingToken;
            return self();
        }

        /**
         * transactionDeclineInformation method
         *
         * @param transactionDeclineInformation of type TransactionDeclineInformation
         * @return a ResultBuilder
         */
        public B transactionDeclineInformation(TransactionDeclineInformation transactionDeclineInformation) {
            this.transactionDeclineInformation = transactionDeclineInformation;
            return self();
        }

        /**
         * transactionOverview method
         *
         * @param transactionOverview of type TransactionOverview
         * @return a ResultBuilder
         */
        public B transactionOverview(TransactionOverview transactionOverview) {
            this.transactionOverview = transactionOverview;
            return self();
        }

        /**
         * tunnelResponse method
         *
         * @param tunnelResponse of type TunnelResponse
         * @return a ResultBuilder
         */
        public B tunnelResponse(TunnelResponse tunnelResponse) {
            this.tunnelResponse = tunnelResponse;
            return self();
        }

        /**
         * build method
         *
         * @return a C
         */
        public abstract C build();

        /**
         * self method
         *
         * @return a B
         */
        protected abstract B self();
    }

}
