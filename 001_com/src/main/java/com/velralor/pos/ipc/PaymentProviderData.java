/*
 * Defines shared constants for card and wallet payments: integer provider and protocol codes,
 * payment-type codes per provider, and string keys for each provider's transaction result fields.
 * The class holds no state and no methods, so it imposes no call order. Provider codes and
 * protocol codes are separate numberings, and a value in one is not the same choice in the other.
 * Many string keys share a value across providers, and a few share one within a provider, so
 * constants with equal values can be swapped freely as keys. Because every member is a static
 * final primitive or String, javac inlines it into each class that reads it, so any class using a
 * changed value must be recompiled before it sees the change.
 */
package com.velralor.pos.ipc;

/**
 * Only public static final constants live here, so callers read them through the class name and
 * never need an instance. The constants fall into blocks: provider and protocol codes,
 * payment-type codes, per-provider result keys, and printer and receipt settings. The per-provider
 * blocks reuse many key values. Where two constants share a value, only one of them can serve as a
 * case label in any one switch.
 */
public class PaymentProviderData {

    /**
     * Key under which one of the PROVIDER_ codes below is stored. Its value is an int drawn from
     * that block, not a PROTOCOL_ code.
     */
    public static final String PROVIDER = "Provider";

    /**
     * Provider codes run from 1 to 18 with no gaps and no duplicates. That holds only if the
     * constants out of textual order below are counted, so check the whole block before adding a
     * new number. No provider uses 0.
     */
    public static final int PROVIDER_SIX = 1;
    public static final int PROVIDER_OPI = 2;
    public static final int PROVIDER_ZVT = 3;
    public static final int PROVIDER_SUMUP = 4;
    public static final int PROVIDER_SALAMENTEX = 5;
    public static final int PROVIDER_HOBEX_TECS = 6;
    public static final int PROVIDER_HOBEX_ZVT = 7;
    public static final int PROVIDER_CARDCOMPLETE_MPOS = 8;
    public static final int PROVIDER_BLUECODE = 9;
    public static final int PROVIDER_VRPAYMENT = 10;
    public static final int PROVIDER_VIVAWALLETPAYMENT = 11;
    public static final int PROVIDER_CCV_PAX = 12;
    public static final int PROVIDER_SPOS = 13;
    /**
     * This code is 18 and sits among codes 1 to 13, while 14 to 17 appear further down. The next
     * free provider code is therefore 19, not 14.
     */
    public static final int PROVIDER_CCV_PHONEPOS = 18;

    /**
     * These three codes are declared in descending order, 17, 16, 15. Together with the line below
     * they fill the gap between 13 and 18.
     */
    public static final int PROVIDER_HOBEX_SOFTPAY_APPSWITCH = 17;
    public static final int PROVIDER_BSYS_SOFTPAY_APPSWITCH = 16;
    public static final int PROVIDER_GPTOM = 15;

    /**
     * Code 14 closes the provider range, so every integer from 1 to 18 now has exactly one
     * provider constant.
     */
    public static final int PROVIDER_WORLDLINE = 14;

    /**
     * Protocol codes start at 0 and run through 19, one name per value. Their order does not
     * follow the provider codes. For example, SIX is provider 1 but protocol 2, and OPI is
     * provider 2 but protocol 0, so converting between the two needs an explicit mapping.
     */
    public static final int PROTOCOL_OPI = 0;
    public static final int PROTOCOL_ZVT = 1;
    public static final int PROTOCOL_SIX = 2;
    public static final int PROTOCOL_SALAMENTEX = 3;
    public static final int PROTOCOL_SUMUP = 4;
    public static final int PROTOCOL_HOBEX_TECS = 5;
    public static final int PROTOCOL_HOBEX_ZVT = 6;
    public static final int PROTOCOL_CARDCOMPLETE_MPOS = 7;
    public static final int PROTOCOL_BLUECODE = 8;
    public static final int PROTOCOL_VRPAYMENT = 9;
    /**
     * One Vivawallet provider code, 11, has three protocol codes: 10, 11 and 14. A
     * provider-to-protocol mapping for it cannot be one-to-one, and the choice among the three
     * must come from somewhere other than the provider code.
     */
    public static final int PROTOCOL_VIVAWALLETPAYMENT_APP2APP = 10;
    public static final int PROTOCOL_VIVAWALLETPAYMENT_COUNTERTOP = 11;
    /**
     * Protocol 12 carries a CCV name, and provider 12 (PROVIDER_CCV_PAX) also has a CCV name. The
     * equal numbers come from separate blocks and do not link the two constants.
     */
    public static final int PROTOCOL_CCV_OPI = 12;
    public static final int PROTOCOL_SPOS = 13;
    public static final int PROTOCOL_VIVAWALLETPAYMENT_VIVAREST = 14;

    /**
     * Protocol 15 is declared after 14 (VIVAREST), although WORLDLINE is provider 14. This again
     * shows the two numberings diverge.
     */
    public static final int PROTOCOL_WORLDLINE = 15;

    public static final int PROTOCOL_GPTOM = 16;

    public static final int PROTOCOL_BSYS_SOFTPAY_APPSWITCH = 17;
    public static final int PROTOCOL_HOBEX_SOFTPAY_APPSWITCH = 18;

    /**
     * Protocol 19 pairs by name with PROVIDER_CCV_PHONEPOS, which is 18. At this point protocol
     * codes 0 through 19 are all used once.
     */
    public static final int PROTOCOL_CCV_PHONEPOS = 19;

    //Payment type per provider
    public static final int PAYMENT_TYPE_PROVIDER_SUMUP = 101;
    /**
     * Most providers map to payment type 102. A reverse lookup from 102 cannot identify a single
     * provider, and these constants cannot all sit as case labels in one switch, since duplicate
     * labels fail to compile.
     */
    public static final int PAYMENT_TYPE_PROVIDER_SIX = 102;
    public static final int PAYMENT_TYPE_PROVIDER_OPI = 102;
    public static final int PAYMENT_TYPE_PROVIDER_ZVT = 102;
    /**
     * Only three providers get their own payment-type value: SUMUP 101, SALAMENTEX 103 and
     * BLUECODE 104. Every other constant in this block equals 102.
     */
    public static final int PAYMENT_TYPE_PROVIDER_SALAMENTEX = 103;
    public static final int PAYMENT_TYPE_PROVIDER_HOBEX_TECX = 102;
    public static final int PAYMENT_TYPE_PROVIDER_HOBEX_ZVT = 102;
    public static final int PAYMENT_TYPE_PROVIDER_CARDCOMPLETE_MPOS = 102;
    public static final int PAYMENT_TYPE_PROVIDER_BLUECODE = 104;
    public static final int PAYMENT_TYPE_PROVIDER_VR_PAYMENT = 102;
    public static final int PAYMENT_TYPE_PROVIDER_VIVAWALLET = 102;
    public static final int PAYMENT_TYPE_PROVIDER_VIVAWALLET_TERNINAL = 102;
    public static final int PAYMENT_TYPE_PROVIDER_VIVAWALLET_REST = 102;
    public static final int PAYMENT_TYPE_PROVIDER_VCCV_PAX_TERNINAL = 102;
    public static final int PAYMENT_TYPE_PROVIDER_SPOS_TERNINAL = 102;
    public static final int PAYMENT_TYPE_PROVIDER_WORLDLINE = 102;
    public static final int PAYMENT_TYPE_PROVIDER_GPTOM = 102;
    public static final int PAYMENT_TYPE_PROVIDER_BSYS_SOFTPAY_APPSWITCH = 102;
    public static final int PAYMENT_TYPE_PROVIDER_HOBEX_SOFTPAY_APPSWITCH = 102;
    public static final int PAYMENT_TYPE_PROVIDER_CCV_PHONEPOS = 102;

    /**
     * SIX result keys are readable labels with spaces. Map and bundle lookups compare strings
     * exactly, including case and spacing, so a key must be written exactly as declared here.
     */
    public static final String SIX_UUID_REF = "UUID Ref";
    public static final String SIX_TRANS_REF = "Trans Ref";
    public static final String SIX_TRANS_SEQ = "Trans Seq";
    public static final String SIX_TRANS_TYPE = "Trans Type";
    public static final String SIX_CARD_NUMBER = "Card Number";
    public static final String SIX_CARD_COUNTRY_CODE = "Card Country Code";
    public static final String SIX_BRAND_NAME = "Brand Name";
    /**
     * "Amount" also keys ZVT, Hobex, CardComplete and GPTOM amounts, so a map that mixes those
     * results with SIX ones keeps a single amount entry.
     */
    public static final String SIX_AMOUNT = "Amount";
    public static final String SIX_TIP = "Tip";
    public static final String SIX_CURRENCY = "Currency";
    public static final String SIX_ACQ_TRANS_REF = "Acq Trans Ref";
    public static final String SIX_TERMINAL_ID = "Terminal ID";
    /**
     * The constant named TRANS_REF holds "Trm Id", which differs from SIX_TERMINAL_ID's "Terminal
     * ID". The two are separate keys.
     */
    public static final String SIX_TRM_TRANS_REF = "Trm Id";
    /**
     * "SIX_AID" is the only key in this group written in upper case with an underscore. It does
     * not collide with the "AID" used by ZVT and other groups.
     */
    public static final String SIX_AID = "SIX_AID";
    public static final String SIX_DATE_TIME = "Time Stamp";
    public static final String SIX_AUTH_CODE = "Auth Code";
    /**
     * These four signature keys use lower-case underscore values, unlike the labelled keys around
     * them. SIX_SIGNATURE ("Signature") is a separate fifth key.
     */
    public static final String SIX_SIGNATURE_HEIGHT = "signature_height";
    public static final String SIX_SIGNATURE_WIDTH = "signature_width";
    public static final String SIX_SIGNATURE_FORMAT = "signature_format";
    public static final String SIX_SIGNATURE_IMAGE = "signature_image";
    /**
     * "Signature" is also the value of ZVT_SIGNATURE, HOBEX_SIGNATURE and CCV_SIGNATURE, so any of
     * these constants reads the same entry.
     */
    public static final String SIX_SIGNATURE = "Signature";


    //ZVT Data
    public static final String ZVT_PAYMENT_TYPE = "Payment Type";
    /**
     * The strings "Bezahlung" and "Gutschrift" recur in the ZVT, Hobex, CardComplete, Bluecode,
     * VR, Vivawallet, SPOS, GPTOM, Worldline and SOFTPAY_APPSWITCH blocks. A comparison against
     * the ZVT constant therefore also matches a value stored through any of those.
     */
    public static final String ZVT_PAYMENT_TYPE_PAYMENT = "Bezahlung";
    public static final String ZVT_PAYMENT_TYPE_REFUND = "Gutschrift";
    public static final String ZVT_DATE = "Date";
    public static final String ZVT_TIME = "Time";
    public static final String ZVT_UUID_REF = "Reference ID";
    /**
     * "Terminal ID" is shared by SIX, ZVT, Hobex, CardComplete, Bluecode, Vivawallet and
     * Worldline-adjacent Vivawallet REST keys. Keys are case-sensitive, so it stays distinct from
     * "Terminal Id", "Terminal-ID", "TID" and "Terminal-Nr.".
     */
    public static final String ZVT_TERMINAL_ID = "Terminal ID";
    public static final String ZVT_TURNOVER = "Turnover";
    public static final String ZVT_VU = "Vu Nr";
    public static final String ZVT_TRACE_NR = "Trace Nr";
    public static final String ZVT_AMOUNT = "Amount";
    public static final String ZVT_CURRENCY_CODE = "Currency Code";
    public static final String ZVT_AID = "AID";
    public static final String ZVT_CARD_TYPE = "Card Type";
    public static final String ZVT_CARD_NAME = "Card Name";
    public static final String ZVT_TYPE = "Type";
    /**
     * The value ends with a period. VR_GENEHMIGUNGS_NR has the same text without the period, so
     * the two are different keys.
     */
    public static final String ZVT_GENEHMIGUNGS_NR = "Genehmigungs-Nr.";
    public static final String ZVT_AS_PROC_CODE = "AS-Proc-Code";
    public static final String ZVT_CARD_NR = "Card Nr";
    public static final String ZVT_RECEIPT_NR = "Receipt Nr";
    public static final String ZVT_PRINT_RESULT = "Result";
    /**
     * "Card Expire" also keys CARDCOMPLETE_MPOS_EXPIREDATE. VR, Hobex and CCV use other labels for
     * expiry-like fields.
     */
    public static final String ZVT_CARD_EXPIRE = "Card Expire";
    public static final String ZVT_SIGNATURE = "Signature";
    public static final String ZVT_CONTACTLESS = "Technology";

    //Sumup Data
    public static final String SUMUP_UUID_REF = "UUID Ref";
    public static final String SUMUP_QR_CODE = "QR Code";
    /**
     * "Info" equals SALAMENTEX_ADDITIONAL_INFO, so both names address one entry.
     */
    public static final String SUMUP_INFO_TEXT = "Info";

    //Salamentex Data
    public static final String SALAMENTEX_TERMINAL_ID = "Terminal Id";
    public static final String SALAMENTEX_STATUS = "Status";
    public static final String SALAMENTEX_MSG = "Msg";
    public static final String SALAMENTEX_DATE = "Date";
    public static final String SALAMENTEX_PAYER_VALUE = "Payer val";
    public static final String SALAMENTEX_TIP_ID = "Tip Id";
    public static final String SALAMENTEX_TIP_VALUE = "Tip value";
    public static final String SALAMENTEX_PAYER_ID = "Payer Id";
    public static final String SALAMENTEX_PAYER_EXP = "Payer Exp";
    public static final String SALAMENTEX_TOTAL_ID = "Total Id";
    public static final String SALAMENTEX_TOTAL_EXP = "Total Exp";
    public static final String SALAMENTEX_REFERENCE_ID = "Reference Id";
    public static final String SALAMENTEX_TOTAL_VALUE = "Total val";
    public static final String SALAMENTEX_TARGET_ADDRESS = "Target Address";
    public static final String SALAMENTEX_TIP_EXP = "Tip Exp";
    public static final String SALAMENTEX_TRANSACTION_ID = "Transaction Id";
    public static final String SALAMENTEX_AMOUNT_ID = "Amount Id";
    public static final String SALAMENTEX_AMOUNT_EXP = "Amount Exp";
    public static final String SALAMENTEX_AMOUNT_VALUE = "Amount val";
    /**
     * "Fund State" and "Frontend Status" are separate keys, and both differ from SALAMENTEX_STATUS
     * ("Status"). "Status" is also VR_SATUS and WORLDLINE_STATUS.
     */
    public static final String SALAMENTEX_TRANSACTION_FUND_STATE = "Fund State";
    public static final String SALAMENTEX_PAYMENT_METHOD = "Method";
    public static final String SALAMENTEX_FRONTEND_STATUS = "Frontend Status";
    public static final String SALAMENTEX_EXCHANGE_RATE = "Exchange Rate";
    public static final String SALAMENTEX_ADDITIONAL_INFO = "Info";


    //HobexTecs Data
    public static final String HOBEX_PAYMENT_TYPE = "Payment Type";
    public static final String HOBEX_PAYMENT_TYPE_PAYMENT = "Bezahlung";
    public static final String HOBEX_PAYMENT_TYPE_REFUND = "Gutschrift";
    public static final String HOBEX_PAYMENT_TYPE_CANCEL = "Storno";
    /**
     * "Terminal" and HOBEX_TERMINALID ("Terminal ID") are two distinct keys within Hobex.
     */
    public static final String HOBEX_TERMINAL = "Terminal";
    public static final String HOBEX_CLIENTID = "Client ID";
    /**
     * The response text and response code keys are short codes, "RT" and "RC", not spelled-out
     * labels.
     */
    public static final String HOBEX_RESPONSETEXT = "RT";
    public static final String HOBEX_RESPONSECODE = "RC";
    public static final String HOBEX_STAN = "STAN";
    public static final String HOBEX_TRANSACTIONTYPE = "Transaction Type";
    public static final String HOBEX_AMOUNT = "Amount";
    public static final String HOBEX_TERMINALID = "Terminal ID";
    public static final String HOBEX_REFERENCEID = "Reference ID";
    public static final String HOBEX_AID = "AID";
    public static final String HOBEX_TRANSACTIONID = "Transaction ID";
    public static final String HOBEX_RECEIPTNR = "Receipt Nr";
    public static final String HOBEX_AUTHCODE = "Auth Code";
    public static final String HOBEX_BRAND = "Brand";
    /**
     * "PAN" is shared with CARDCOMPLETE_MPOS_PAN, VR_PAN and CCV_CARD_PAN. Hobex keeps a separate
     * "Card Nr" under HOBEX_CARDNUMBER, which equals ZVT_CARD_NR.
     */
    public static final String HOBEX_PAN = "PAN";
    public static final String HOBEX_CARDNUMBER = "Card Nr";
    public static final String HOBEX_ACTIONCODE = "Action Code";
    public static final String HOBEX_DATETIME = "Time";
    public static final String HOBEX_CONTACTLESS = "Contactless";
    public static final String HOBEX_ACQUIRE = "Aquire";
    public static final String HOBEX_CURRENCY = "Currency";
    public static final String HOBEX_EXPIRY = "Expiry";
    public static final String HOBEX_CVM = "CVM";
    public static final String HOBEX_SIGNATURE = "Signature";

    //CARDCOMPLETE MPOS
    public static final String CARDCOMPLETE_MPOS_PAYMENT_TYPE = "Payment Type";
    public static final String CARDCOMPLETE_MPOS_PAYMENT_TYPE_PAYMENT = "Bezahlung";
    public static final String CARDCOMPLETE_MPOS_PAYMENT_TYPE_REFUND = "Gutschrift";
    public static final String CARDCOMPLETE_MPOS_PAYMENTTYPE = "Type";
    public static final String CARDCOMPLETE_MPOS_TIMESTAMP = "Time";
    public static final String CARDCOMPLETE_MPOS_TERMINALID = "Terminal ID";
    public static final String CARDCOMPLETE_MPOS_TURNOVERNUMBER = "Turnover";
    public static final String CARDCOMPLETE_MPOS_VUNUMBER = "Vu Nr";
    public static final String CARDCOMPLETE_MPOS_SEQUENCENUMBER = "Sequence Nr";
    public static final String CARDCOMPLETE_MPOS_RECEIPTNUMBER = "Receipt Nr";
    public static final String CARDCOMPLETE_MPOS_TRACE = "Trace Nr";
    public static final String CARDCOMPLETE_MPOS_CARDTYPE = "Card Type";
    public static final String CARDCOMPLETE_MPOS_PAN = "PAN";
    public static final String CARDCOMPLETE_MPOS_AMOUNT = "Amount";
    /**
     * "Nr" also keys VR_NR. CARDCOMPLETE_MPOS_CARDHOLDERVERIFICATIONMETHOD's "Method" also keys
     * SALAMENTEX_PAYMENT_METHOD.
     */
    public static final String CARDCOMPLETE_MPOS_NR = "Nr";
    public static final String CARDCOMPLETE_MPOS_CARDHOLDERVERIFICATIONMETHOD = "Method";
    public static final String CARDCOMPLETE_MPOS_AID = "AID";
    public static final String CARDCOMPLETE_MPOS_CARDNAME = "Card Name";
    public static final String CARDCOMPLETE_MPOS_TERMINAL_RESULT_CODE = "Result Code";
    public static final String CARDCOMPLETE_MPOS_EXPIREDATE = "Card Expire";
    public static final String CARDCOMPLETE_MPOS_CRYPTO = "Crypto";
    public static final String CARDCOMPLETE_MPOS_UUID_REF = "UUID Ref";
    public static final String CARDCOMPLETE_MPOS_ADDITIONALTEXT = "Text";
    public static final String CARDCOMPLETE_MPOS_ADDITIONALDATA = "Data";

    //Bluecode Data
    public static final String BLUECODE_PAYMENT_TYPE = "Payment Type";
    public static final String BLUECODE_PAYMENT_TYPE_PAYMENT = "Bezahlung";
    public static final String BLUECODE_PAYMENT_TYPE_REFUND = "Gutschrift";
    public static final String BLUECODE_UUID_REF = "UUID Ref";
    public static final String BLUECODE_END_TO_END_ID = "End2End Id";
    public static final String BLUECODE_MERCANT_CALLBACK_URL = "Merchant callback url";
    public static final String BLUECODE_TOTAL_AMOUNT = "Amount total";
    public static final String BLUECODE_TIP_AMOUNT = "Amount tip";
    public static final String BLUECODE_SLIP_NOTE = "Slip note";
    public static final String BLUECODE_LOYALTY_ID = "Loyalty ID";
    public static final String BLUECODE_LOYALTY_AMOUNT = "Loyalty amount";
    public static final String BLUECODE_LOYALTY_PRODUCT = "Loyalty product";
    public static final String BLUECODE_LOYALTY_TAX = "Loyalty tax";
    public static final String BLUECODE_TERMINALID = "Terminal ID";
    public static final String BLUECODE_CURRENCY = "Currency";
    public static final String BLUECODE_STATE = "State";
    public static final String BLUECODE_ACQUIRE_TX_ID = "Acquirer Id";
    public static final String BLUECODE_SCHEME = "Scheme";
    public static final String BLUECODE_REQUESTED_AMOUNT = "Amount requested";
    /**
     * "Loyalty" is a separate key from the four "Loyalty ..." keys above it.
     */
    public static final String BLUECODE_LOYALTY = "Loyalty";
    public static final String BLUECODE_REFUNDABLE_AMOUNT = "Refundable amount";


    //VR Payment Data
    public static final String VR_POS_INFO = "Pos-Info";
    public static final String VR_USER_REF = "Ref";
    public static final String VR_IDENTIFIER = "Identifier";
    public static final String VR_VU_NR = "VU-Nr";
    public static final String VR_TRACE_NR = "Trace-Nr";
    /**
     * "Betrag" is the amount key shared by VR, Vivawallet (app, countertop and REST), CCV, SPOS,
     * Worldline and SOFTPAY_APPSWITCH.
     */
    public static final String VR_AMOUNT = "Betrag";
    public static final String VR_AS_PROC_CODE = "AS-Proc-Code";
    public static final String VR_NR = "Nr";
    public static final String VR_PAN = "PAN";
    public static final String VR_BELEG_NR = "Beleg-Nr";
    public static final String VR_TERMINAL_ID = "Terminal-ID";
    public static final String VR_EMV = "EMV";
    public static final String VR_AID59 = "AID59";
    public static final String VR_GENEHMIGUNGS_NR = "Genehmigungs-Nr";
    public static final String VR_CAPT_REF = "Capt.-Ref";
    /**
     * "Type" here is the VR card type. It has the same value as ZVT_TYPE and
     * CARDCOMPLETE_MPOS_PAYMENTTYPE, and VR_PAYMENT_TYPE stays a separate key.
     */
    public static final String VR_CARD_TYPE = "Type";
    public static final String VR_BRAND = "Brand";
    public static final String VR_SATUS = "Status";
    public static final String VR_PAYMENT_TYPE = "Payment Type";
    public static final String VR_PAYMENT_TYPE_PAYMENT = "Bezahlung";
    public static final String VR_PAYMENT_TYPE_REFUND = "Gutschrift";

    //Vivawallet Data
    public static final String VIVAWALLET_PAYMENT_TYPE = "Payment Type";
    public static final String VIVAWALLET_PAYMENT_TYPE_PAYMENT = "Bezahlung";
    public static final String VIVAWALLET_PAYMENT_TYPE_REFUND = "Gutschrift";
    public static final String VIVAWALLET_CLIENTTRANSACTION_ID = "Client Transaction ID";
    public static final String VIVAWALLET_SHORT_TRANSACTION_ID = "Transaction ID";
    public static final String VIVAWALLET_SHORT_ORDER_CODE = "Short Order Code";
    public static final String VIVAWALLET_ORDER_CODE = "Order Code";
    public static final String VIVAWALLET_SHORT_TRANSACTION_DATE = "Date";
    public static final String VIVAWALLET_CARDTYPE = "Card Type";
    public static final String VIVAWALLET_CARDHOLDER_PAN = "Cardholder PAN";
    public static final String VIVAWALLET_MERCHANT_PAN = "Merchant PAN";
    public static final String VIVAWALLET_APP_VERSION = "App Version";
    public static final String VIVAWALLET_CARDHOLDER_TEXT = "Cardholder Text";
    public static final String VIVAWALLET_MERCHANT_TEXT = "Merchant Text";
    public static final String VIVAWALLET_AMOUNT = "Betrag";
    /**
     * "Trinkgeld" is the tip key shared by the Vivawallet app, countertop and REST blocks and by
     * SPOS. Other providers use "Tip", "Tip value" or "Amount tip".
     */
    public static final String VIVAWALLET_AMOUNT_TIP = "Trinkgeld";
    public static final String VIVAWALLET_AUTHORISATION_CODE = "Authorisation Code";
    public static final String VIVAWALLET_REFERENCE_NUMBER = "Ref Nr.";
    public static final String VIVAWALLET_TERMINAL_SN = "Terminal SN";
    public static final String VIVAWALLET_TERMINAL_ID = "Terminal ID";
    public static final String VIVAWALLET_ACCOUNT_NUMBER = "Account Nr";
    public static final String VIVAWALLET_MERCHANT_APPROVED = "Merchant appr";
    public static final String VIVAWALLET_VERIFICATION_METHOD = "Verification Method";
    public static final String VIVAWALLET_INSTALLMENTS = "Installments";
    public static final String VIVAWALLET_RRN = "RRN";
    public static final String VIVAWALLET_AID = "AID";
    public static final String VIVAWALLET_ERROR_TEXT = "Error Text";
    public static final String VIVAWALLET_PAYMENT_METHOD = "Payment Method";
    //Vivawallet Countertop Data
    public static final String VIVAWALLET_COUNTERTOP_ORDER_CODE = "Order Code";
    public static final String VIVAWALLET_COUNTERTOP_SHORT_ORDER_CODE = "Short Order Code";
    /**
     * Cardholder name and card expiration each have two keys. The "Int" prefix separates
     * CARDHOLDER_NAME and CARD_EXPIRATION_DATE from the PRINT_ variants, so both values can be
     * stored side by side.
     */
    public static final String VIVAWALLET_COUNTERTOP_PRINT_CARDHOLDER_NAME = "Cardholder";
    public static final String VIVAWALLET_COUNTERTOP_CARDHOLDER_NAME = "IntCardholder";
    public static final String VIVAWALLET_COUNTERTOP_FOREIGN_CURRENCY_CODE = "Foreign Currency";
    public static final String VIVAWALLET_COUNTERTOP_UUID_REF = "UUID Ref";
    public static final String VIVAWALLET_COUNTERTOP_REF_NUM_RESP = "Ref Nr.";
    public static final String VIVAWALLET_COUNTERTOP_FOREIGN_AMOUNT_RESP = "Foreign Amount";
    public static final String VIVAWALLET_COUNTERTOP_DCC_EXCHANGE_DATE_OF_RATE_RESP = "DCC Exchange Date";
    public static final String VIVAWALLET_COUNTERTOP_CARD_TYPE_RESP = "Card Type";
    public static final String VIVAWALLET_COUNTERTOP_BATCH_NUM_RESP = "Batch Nr.";
    public static final String VIVAWALLET_COUNTERTOP_MSG_OPT_RESP = "Msg Opt";
    public static final String VIVAWALLET_COUNTERTOP_EFT_TID_RESP = "Terminal ID";
    public static final String VIVAWALLET_COUNTERTOP_AUTH_CODE_RESP = "Auth Code";
    public static final String VIVAWALLET_COUNTERTOP_ACC_NUMBER_RESP = "Acc Nr.";
    public static final String VIVAWALLET_COUNTERTOP_TIP_AMOUNT_RESP = "Trinkgeld";
    public static final String VIVAWALLET_COUNTERTOP_AMOUNT_RESP = "Betrag";
    /**
     * The key text is "Exchange Rage", and it differs from SALAMENTEX_EXCHANGE_RATE ("Exchange
     * Rate"). A lookup must use the exact constant.
     */
    public static final String VIVAWALLET_COUNTERTOP_EXCHANGE_RAGE_INC_MARKUP_RESP = "Exchange Rage";
    public static final String VIVAWALLET_COUNTERTOP_DCC_MARKUP_PERCENTAGE = "DCC Markup";
    public static final String VIVAWALLET_COUNTERTOP_TRANSACTION_RECEIPT_ACQUIRER_ZONE = "Transaction Acq Zone";
    public static final String VIVAWALLET_COUNTERTOP_MERCAHNT_RECEIPT_PAN = "Merchant PAN";
    public static final String VIVAWALLET_COUNTERTOP_CARDHOLDER_RECEIPT_PAN = "Cardholder Receipt PAN";
    public static final String VIVAWALLET_COUNTERTOP_CARDHOLDER_RECEIPT_TEXT = "Cardholder Receipt Text";
    public static final String VIVAWALLET_COUNTERTOP_PRINT_CARD_EXPIRATION_DATE = "Card Expiration";
    public static final String VIVAWALLET_COUNTERTOP_CARD_EXPIRATION_DATE = "IntCard Expiration";
    public static final String VIVAWALLET_COUNTERTOP_EXPIRATION_DATE_FLAGS = "Flags";

    //Vivawallet Rest
    public static final String VIVAWALLET_REST_EVENT_ID = "Event ID";
    public static final String VIVAWALLET_REST_SESSION_ID = "Session ID";
    public static final String VIVAWALLET_REST_TERMINAL_ID = "Terminal ID";
    public static final String VIVAWALLET_REST_AMOUNT_RESP = "Betrag";
    public static final String VIVAWALLET_REST_TIP_AMOUNT_RESP = "Trinkgeld";
    public static final String VIVAWALLET_REST_MERCHANT_REF = "Ref";
    public static final String VIVAWALLET_REST_CASHREGISTER_ID = "Cashregister ID";
    public static final String VIVAWALLET_REST_CURRENCY_CODE = "Currency";
    //CCV PHONEPOS
    public static final String CCV_PAYMENT_TYPE = "Payment Type";
    public static final String CCV_PAYMENT_TYPE_PAYMENT = "Bezahlung";
    public static final String CCV_PAYMENT_TYPE_REFUND = "Storno/Gutschrift";
    public static final String CCV_AMOUNT = "Betrag";
    /**
     * The key ends with a trailing space. A lookup with the trimmed text "K.folg.Nr" finds
     * nothing, so always use the constant.
     */
    public static final String CCV_K_FOLG_NR = "K.folg.Nr ";
    public static final String CCV_CARD_EXPIRYDATE = "Expired Date";
    public static final String CCV_PAYMENT_UUID_REF = "POS Ref";
    public static final String CCV_RETURN_CODE = "Return Code";
    public static final String CCV_TA_NR = "TA-Nr.";
    public static final String CCV_CARD_NR = "Kartennr.";
    public static final String CCV_AUTH_CODE = "Autorisierungsantwortcode";
    public static final String CCV_SIGNATURE = "Signature";
    public static final String CCV_MERCHANT_ID = "Merchant ID";
    public static final String CCV_WORKSTATION_ID = "Workstation ID";
    public static final String CCV_TERMINAL_ID = "Terminal-ID";
    public static final String CCV_TIMESTAMP = "Zeit";
    /**
     * "VU-Nummer" is written out in full and differs from VR_VU_NR ("VU-Nr") and SPOS_VU_NR
     * ("VU-Nr.").
     */
    public static final String CCV_VU_NR = "VU-Nummer";
    public static final String CCV_RECEIPT_NUMBER = "Beleg Nr";
    public static final String CCV_AUTH_TYPE = "Auth Type";
    public static final String CCV_REQUEST_ID = "Request ID";
    public static final String CCV_ACQUIRER_ID = "Acquirer ID";
    public static final String CCV_APPROVAL_CODE = "Approval Code";
    public static final String CCV_ACTION_CODE = "Action Code";
    public static final String CCV_CARDHOLDER_AUTH = "Cardholder";
    public static final String CCV_CARD_CARD = "Karte";
    public static final String CCV_CARD_PAN = "PAN";
    public static final String CCV_CARD_PANHASH = "PAN HASH";
    public static final String CCV_ERROR_DESC = "Error Desc";
    public static final String CCV_ANSWER_CODE = "Answer Code";
    public static final String CCV_STAN = "STAN";
    /**
     * "EMV-Daten" is a separate key from VR_EMV ("EMV") and GPTOM_PAYMENT_EMVAPPLABEL ("EMV").
     */
    public static final String CCV_EMV = "EMV-Daten";
    //SPOS
    public static final String SPOS_PAYMENT_TYPE = "Payment Type";
    public static final String SPOS_PAYMENT_TYPE_PAYMENT = "Bezahlung";
    public static final String SPOS_PAYMENT_TYPE_REFUND = "Gutschrift";
    public static final String SPOS_PAYMENT_TYPE_NEGATIV_PAYMENT = "Negative Bezahlung";
    public static final String SPOS_AMOUNT = "Betrag";
    public static final String SPOS_AMOUNT_TIP = "Trinkgeld";
    public static final String SPOS_AID = "AID";
    public static final String SPOS_FOLGE_NR = "Folge-Nr.";
    public static final String SPOS_CARD_DATA = "Kartendaten";
    public static final String SPOS_TRACE_NR = "Trace-Nr.";
    public static final String SPOS_BELEG_NR = "Beleg";
    /**
     * "Karte" also keys CCV_CARD_CARD. SPOS card number uses "Karten-Nr.", while CCV uses
     * "Kartennr.", so the two numbers stay under distinct keys.
     */
    public static final String SPOS_CARD_TYPE = "Karte";
    public static final String SPOS_CARD_NR = "Karten-Nr.";
    public static final String SPOS_EMV_AID = "EMV-AID";
    public static final String SPOS_TERMINAL_ID = "Terminal-Nr.";
    public static final String SPOS_VU_NR = "VU-Nr.";
    public static final String SPOS_TRANSACTION_DATA = "Transaction Data";

    //GPTOM
    public static final String GPTOM_PAYMENT_TYPE = "Payment Type";
    public static final String GPTOM_PAYMENT_TYPE_PAYMENT = "Bezahlung";
    public static final String GPTOM_PAYMENT_TYPE_REFUND = "Gutschrift";
    public static final String GPTOM_PAYMENT_SEQUENCENUMBER = "Sequence Nr";
    public static final String GPTOM_PAYMENT_PINOK = "pinOk Status";
    /**
     * "TID" is also the value of SOFTPAY_APPSWITCH_TERMINAL_ID.
     */
    public static final String GPTOM_PAYMENT_TERMINALID = "TID";
    public static final String GPTOM_PAYMENT_MERCHANTID = "Merchant ID";
    public static final String GPTOM_PAYMENT_TRANSACTIONID = "Trans ID";
    public static final String GPTOM_PAYMENT_DATETIME = "Date";
    public static final String GPTOM_PAYMENT_AMOUNT = "Amount";
    public static final String GPTOM_PAYMENT_TIPAMOUNT = "Tip";
    public static final String GPTOM_PAYMENT_CASHBACKAMOUNTLF = "Cashback Amount";
    public static final String GPTOM_PAYMENT_CURRENCYCODE = "Currency";
    public static final String GPTOM_PAYMENT_CARDNUMBER = "Card Nr";
    public static final String GPTOM_PAYMENT_RECEIPTNUMBER = "Receipt";
    public static final String GPTOM_PAYMENT_AUTHCODE = "Auth Code";
    public static final String GPTOM_PAYMENT_TRACENUMBER = "Trace Nr";
    public static final String GPTOM_PAYMENT_REFERENCENUMBER = "Ref Nr";
    public static final String GPTOM_PAYMENT_RESPONSEMESSAGE = "responseMessage";
    public static final String GPTOM_PAYMENT_INVOICENUMBER = "Invoice Number";
    public static final String GPTOM_PAYMENT_CARDPRODUCT = "Card";
    public static final String GPTOM_PAYMENT_EMVAPPLABEL = "EMV";
    public static final String GPTOM_PAYMENT_EMVAID = "AID";
    public static final String GPTOM_PAYMENT_BATCHNUMBER = "Batch Nr";
    public static final String GPTOM_PAYMENT_CARDDATAENTRY = "Card Data Entry";
    public static final String GPTOM_PAYMENT_TRANSACTIONTYPE = "Trans Type";
    //WORLDLINE
    public static final String WORLDLINE_PAYMENT_TYPE = "Payment Type";
    public static final String WORLDLINE_PAYMENT_TYPE_PAYMENT = "Bezahlung";
    public static final String WORLDLINE_PAYMENT_TYPE_REFUND = "Gutschrift";
    public static final String WORLDLINE_REFERENCE = "Ref";
    public static final String WORLDLINE_POS_ID = "POS ID";
    public static final String WORLDLINE_REMARK = "Remark";
    public static final String WORLDLINE_CUSTOMERLANGUAGE = "Sprache";
    public static final String WORLDLINE_AUTHORIZATION_CODE = "Authorization code";
    public static final String WORLDLINE_APPLIVATIONIDENTIFIER = "App ID";
    public static final String WORLDLINE_APPLIVATIONLABEL = "App Label";
    public static final String WORLDLINE_AUTHORIZEDAMOUNT = "Betrag";
    public static final String WORLDLINE_ARQC = "ARQC";
    public static final String WORLDLINE_MID = "MID";
    public static final String WORLDLINE_BRANNAME = "Brand";
    public static final String WORLDLINE_PAYMENTSOLUTIONREFERENCE = "Payment Ref";
    public static final String WORLDLINE_TIMESTAMP = "Zeit";
    public static final String WORLDLINE_CURRENCY = "Waehrung";
    public static final String WORLDLINE_STATUS = "Status";
    public static final String WORLDLINE_ORDER_CODE = "Order Code";
    public static final String WORLDLINE_SHORT_TRANSACTION_ID = "Transaction ID";
    public static final String WORLDLINE_SHORT_TRANSACTION_DATE = "Date";
    public static final String WORLDLINE_SHORT_ORDER_CODE = "Short Order Code";

    /**
     * These keys have no provider-specific prefix. Both softpay appswitch provider and protocol
     * codes share the SOFTPAY_APPSWITCH name, and no per-provider split appears among them.
     */
    public static final String SOFTPAY_APPSWITCH_PAYMENT_TYPE = "Payment Type";
    public static final String SOFTPAY_APPSWITCH_PAYMENT_TYPE_PAYMENT = "Bezahlung";
    public static final String SOFTPAY_APPSWITCH_PAYMENT_TYPE_REFUND = "Gutschrift";
    public static final String SOFTPAY_APPSWITCH_REQUEST_ID = "Request Id";
    public static final String SOFTPAY_APPSWITCH_RECEIPT_TOKEN = "Receipt";
    public static final String SOFTPAY_APPSWITCH_LOYALTY_TOKEN = "Loyalty Token";
    public static final String SOFTPAY_APPSWITCH_CARD_TOKEN = "Card Token";
    public static final String SOFTPAY_APPSWITCH_CARD_STORED = "Card stored";
    public static final String SOFTPAY_APPSWITCH_REQUEST_CODE = "Request Code";
    public static final String SOFTPAY_APPSWITCH_ORIGIN = "Origin";
    public static final String SOFTPAY_APPSWITCH_CVM = "CVM";
    public static final String SOFTPAY_APPSWITCH_AUDIT_NUMBER = "Audit Nr";
    public static final String SOFTPAY_APPSWITCH_DATE = "Date";
    public static final String SOFTPAY_APPSWITCH_SCHEME = "Scheme";
    public static final String SOFTPAY_APPSWITCH_POS_REFERENCE_NUMBER = "POS Ref";
    public static final String SOFTPAY_APPSWITCH_POS_DATA = "POS Data";
    public static final String SOFTPAY_APPSWITCH_STORE = "Store";
    public static final String SOFTPAY_APPSWITCH_STORE_ID = "Store Id";
    public static final String SOFTPAY_APPSWITCH_STATE = "State";
    public static final String SOFTPAY_APPSWITCH_AMOUNT = "Betrag";
    public static final String SOFTPAY_APPSWITCH_BATCH_TYPE = "Batch Type";
    public static final String SOFTPAY_APPSWITCH_BATCH_NUMBER = "Batch Nr";
    public static final String SOFTPAY_APPSWITCH_PAR = "Par";
    public static final String SOFTPAY_APPSWITCH_PARTIAL_PAR = "Partial Par";
    public static final String SOFTPAY_APPSWITCH_TERMINAL_ID = "TID";
    /**
     * "Aid" differs in case from the "AID" keys of ZVT, Hobex, CardComplete, Vivawallet, SPOS and
     * GPTOM, so the two never address the same entry.
     */
    public static final String SOFTPAY_APPSWITCH_AId = "Aid";
    public static final String SOFTPAY_APPSWITCH_ENTITY = "Entity";
    public static final String SOFTPAY_APPSWITCH_ACQUIRER_ID = "Acq Id";
    public static final String SOFTPAY_APPSWITCH_ACQUIRER_NAME = "Acq Name";
    public static final String SOFTPAY_APPSWITCH_ACQUIRER_STORE_ID = "Acq Store Id";
    public static final String SOFTPAY_APPSWITCH_TIP = "Tip";
    public static final String SOFTPAY_APPSWITCH_SURCHARGE = "Surcharge";


    /**
     * Key for an int setting that takes PRINTER_CONTROL_ENABLED (1) or PRINTER_CONTROL_DISABLED
     * (2). No constant is defined for 0, so an absent or zero value matches neither.
     */
    public static final String PRINTER_CONTROL = "printer_control";
    public static final int PRINTER_CONTROL_ENABLED = 1;
    public static final int PRINTER_CONTROL_DISABLED = 2;

    /**
     * Lower-case underscore keys for a generic receipt, its width and its separator. Their values
     * are not shown here, so the expected type of each entry comes from the code that writes it.
     */
    public static final String GENERIC_RECEIPT = "generic_receipt";
    public static final String GENERIC_RECEIPT_WIDTH = "generic_receipt_width";
    public static final String GENERIC_RECEIPT_SEPARATOR = "generic_receipt_separator";

}
