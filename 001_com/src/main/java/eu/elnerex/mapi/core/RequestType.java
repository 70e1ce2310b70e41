/*
 * Maps each request kind to the string it is sent and matched under, and finds a kind from that
 * string by scanning the constants in order.
 */
package eu.elnerex.mapi.core;

import java.util.Optional;

public enum RequestType {
    CARD_PAYMENT("CardPayment"),
    PAYMENT_REFUND("PaymentRefund"),
    PAYMENT_REVERSAL("PaymentReversal"),
    CARD_PREAUTHORIZATION("CardPreAuthorisation"),
    CARD_EXTENDED_PREAUTHORIZATION("ExtendedCardPreAuthorisation"),
    FINANCIAL_ADVICE("CardFinancialAdvice"),
    EXTENDED_FINANCIAL_ADVICE("ExtendedCardFinancialAdvice"),
    TICKET_REPRINT("TicketReprint"),
    REPEAT_LAST_MESSAGE("RepeatLastMessage"),
    /**
     * STATUS is written and matched as Login, a string unlike its constant name.
     */
    STATUS("Login"),
    ABORT_REQUEST("AbortRequest"),
    RECONCILIATION_WITH_CLOSURE("ReconciliationWithClosure"),
    PARTIAL_RECONCILIATION_WITH_CLOSURE("PartialReconciliationWithClosure"),
    TICKET_REPRINT_RECONCILIATION_WITH_CLOSURE("TicketReprintReconciliationWithClosure"),
    RECONCILIATION("Reconciliation"),
    INITIALISATION("Initialisation"),
    CARD_READ("CardRead"),
    STATUS_QUERY("StatusQuery"),
    OUTPUT("Output"),
    ADMINISTRATION("Administration"),
    INPUT("Input"),
    SERVICE_MENU("ServiceMenu"),
    DISPENSER("Dispenser"),
    DIAGNOSIS("Diagnosis"),
    EMV_DIAGNOSIS("EmvDiagnosis"),
    CONFIGURATION_DIAGNOSIS("ConfigurationDiagnosis"),
    GET_STATUS("GetStatus"),
    START_MENU("StartMenu"),
    CARD_DETECTION("CardDetection"),
    CARD_VALIDATION("CardValidation"),
    /**
     * Shares its string with CARD_PREAUTHORIZATION, which comes first, so findByValue never
     * returns this constant; CARD_FINANCIAL_ADVICE and FINANCIAL_ADVICE share a string the same
     * way.
     */
    CARD_PRE_AUTHORISATION("CardPreAuthorisation"),
    CARD_FINANCIAL_ADVICE("CardFinancialAdvice"),
    CARD_RESERVATION("CardReservation"),
    CARD_PAYMENT_AFTER_RESERVATION("CardPaymentAfterReservation"),
    GET_CARD_CIRCUITS("GetCardCircuits"),
    AUTHORISATION_BY_VOICE("AuthorisationByVoice"),
    ONLINE_AGENT("OnlineAgent"),
    FACTORY_RESET("FactoryReset"),
    CHECK_PASSWORD("CheckPassword"),
    ELME_VERSION_INFO("ElmeVersionInfo"),
    GIFT_CARD_BALANCE("CardBalanceQuery"),
    GIFT_CARD_ACTIVATION("ActivateCard"),
    MENU("Menu"),
    ACCOUNT_STATUS_QUERY("AccountStatusQuery"),
    ACTIVATE_CARD_READER("ActivateCardReader"),
    BATCH_TOTAL("BatchTotal"),
    EXTENDED_PRE_AUTHORISATION("ExtendedPreAuthorisation"),
    LINE_DIAGNOSIS("LineDiagnosis"),
    SEND_OFFLINE_TRANSACTIONS("SendOfflineTransactions"),
    STORE_VALUE_IN_CARD("StoreValueInCard"),
    TIP("Tip"),
    CLOSE_DAY("Closeday"),
    ACTIVATE_TERMINAL("ActivateTerminal"),
    STARTUP("Startup"),
    EVENT("Event");

    /**
     * Wire string; not unique across constants.
     */
    private final String value;

    public String value() {
        return value;
    }

    RequestType(String value) {
        this.value = value;
    }

    /**
     * Scans values() in declaration order and returns the first exact, case-sensitive match, so
     * "CardFinancialAdvice" yields FINANCIAL_ADVICE and "cardpayment" yields empty. A null
     * argument also gives an empty Optional, since equals(null) is false for every value.
     */
    public static Optional<RequestType> findByValue(String value) {
        for(RequestType requestType: RequestType.values()) {
            if(requestType.value().equals(value)) {
                return Optional.of(requestType);
            }
        }

        return Optional.empty();
    }

    @Override
    public String toString() {
        // Returns the wire string, so concatenation and logging show e.g. CardPayment, while
        // name() and valueOf still use the constant name.
        return value;
    }
}
