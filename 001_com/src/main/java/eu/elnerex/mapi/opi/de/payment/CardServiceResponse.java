/*
 * Exposes a card-service reply, read by Simple XML, as flat values for PaymentResultConvertible.
 * Each accessor starts at one top-level field and walks down to a single value: tender with its
 * authorisation and total amount, cardValue, terminal, originalHeader, or the privateData list. It
 * returns null whenever a link on the way is missing. Most private data values come from the first
 * list entry that carries them. answerCode and eReceiptUrl instead look up keys in a map built
 * from the entries' key=value strings. toString gathers most of these values into one line and
 * appends the parent's text.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.api.response.result.AgeVerification;
import eu.elnerex.mapi.core.payment.PaymentCard;
import eu.elnerex.mapi.core.payment.PaymentResultConvertible;

import org.apache.commons.lang3.ObjectUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardServiceResponse extends Response implements PaymentResultConvertible {

    @Attribute(name = "ElmeErrorCode",required = false)
    private String errorCode;

    @Attribute(name = "ElmeErrorText",required = false)
    private String errorText;

    @Element(name = "CardValue", required = false)
    private CardValue cardValue;

    @Element(name = "Tender", required = false)
    private Tender tender;

    @Element(name = "OriginalHeader", required = false)
    private OriginalHeader originalHeader;

    @ElementList(inline = true, entry = "PrivateData", type = PrivateDataResponse.class, required = false)
    private List<PrivateDataResponse> privateData = new ArrayList<>();

    @Attribute(name = "RequestID", required = false)
    private String requestId;

    @Attribute(name = "WorkStationID", required = false)
    protected String workstationId;

    @Element(name = "Terminal", required = false)
    private Terminal terminal;


    /**
     * Like the other accessors, this one returns null when originalHeader is absent.
     */
    @Override
    public String originalRequestId() {
        // ObjectUtils.isNotEmpty only tests for null on an object that is not a string, array,
        // collection, map or Optional. So this check and the similar ones on tender,
        // authorisation, cardValue and terminal below are null checks.
        if (ObjectUtils.isNotEmpty(this.originalHeader)) {
            return originalHeader.requestID();
        }
        return null;
    }

    public OriginalHeader originalHeader() {
        return originalHeader;
    }

    @Override
    public BigDecimal amount() {
        // Both links are checked because a Tender may come without a total amount; the amount
        // inside it can still be null.
        if (this.tender != null && this.tender.totalAmount() != null) {
            return this.tender.totalAmount().amount();
        }

        return null;
    }

    /**
     * The first PrivateData entry whose receipt is non-null wins, and later entries are not looked
     * at. An entry with an empty list therefore still beats a later entry with lines in it.
     */
    public List<String> customerReceipt() {

        return privateData.stream()
                .filter(privateData -> privateData.customerReceipt() != null)
                .findFirst()
                .map(PrivateDataResponse::customerReceipt)
                .orElse(null);
    }

    /**
     * Same first-match rule as customerReceipt, applied to the merchant receipt lines.
     */
    public List<String> merchantReceipt() {

        return privateData.stream()
                .filter(privateData -> privateData.merchantReceipt() != null)
                .findFirst()
                .map(PrivateDataResponse::merchantReceipt)
                .orElse(null);
    }

    /**
     * Scans privateData in list order and returns the first non-null value.
     * digitalReceiptUrlExpirationDate, hashData, cardUID and cardHolderAuthentication below use
     * the same loop.
     */
    public String qrCode() {

        for (PrivateDataResponse privateData : privateData) {
            if (privateData.qrCode() != null) {
                return privateData.qrCode();
            }
        }

        return null;
    }

    public String digitalReceiptUrlExpirationDate() {

        for (PrivateDataResponse privateData : privateData) {
            if (privateData.digitalReceiptUrlExpirationDate() != null) {
                return privateData.digitalReceiptUrlExpirationDate();
            }
        }

        return null;
    }

    @Override
    public String hashData() {

        for (PrivateDataResponse privateData : privateData) {
            if (privateData.hashData() != null) {
                return privateData.hashData();
            }
        }

        return null;
    }

    public String cardUID() {

        for (PrivateDataResponse privateData : privateData) {
            if (privateData.cardUID() != null) {
                return privateData.cardUID();
            }
        }

        return null;
    }

    @Override
    public String cardPAN() {

        // The tender authorisation PAN takes priority. isNotEmpty treats an empty string as empty,
        // so an empty authorisation PAN falls through to CardValue's PAN. An empty CardValue PAN
        // gives null rather than an empty string.
        if (ObjectUtils.isNotEmpty(tenderAuthorisationCardPan())) {
            return tenderAuthorisationCardPan();
        } else if (ObjectUtils.isNotEmpty(cardValue) && ObjectUtils.isNotEmpty(cardValue.getCardPAN())) {
            return cardValue.getCardPAN();
        }

        return null;
    }

    /**
     * Needs both tender and its authorisation; if either is missing the result is null. The
     * accessors that read the authorisation further down follow the same rule.
     */
    public String tenderAuthorisationCardPan() {
        if (ObjectUtils.isNotEmpty(tender) && ObjectUtils.isNotEmpty(tender.authorisation())) {
            return (tender.authorisation().tenderAuthorisationCardPan());
        }

        return null;
    }

    /**
     * Track data comes only from CardValue; there is no fallback to the tender as there is for the
     * PAN.
     */
    public String track1() {
        if (ObjectUtils.isNotEmpty(cardValue)) {
            return cardValue.getTrack1();
        }

        return null;
    }

    public String track2() {
        if (ObjectUtils.isNotEmpty(cardValue)) {
            return cardValue.getTrack2();
        }

        return null;
    }

    public String track3() {
        if (ObjectUtils.isNotEmpty(cardValue)) {
            return cardValue.getTrack3();
        }

        return null;
    }

    @Override
    public String requestId() {
        return this.requestId;
    }

    @Override
    public String workstationId() {
        return this.workstationId;
    }

    @Override
    public String receiptNumber() {
        if (ObjectUtils.isNotEmpty(tender) && ObjectUtils.isNotEmpty(tender.authorisation())) {
            return (tender.authorisation().receiptNumber());
        }

        return null;
    }

    @Override
    public String cardCircuit() {
        if (ObjectUtils.isNotEmpty(cardValue)) {
            return cardValue.getCardCircuit();
        }

        return null;
    }

    @Override
    public String stan() {
        // The STAN and, below, the terminal ID both come from the Terminal element and are null
        // without it.
        if (ObjectUtils.isNotEmpty(terminal)) {
            return terminal.stan();
        }

        return null;
    }

    @Override
    public String errorCode() {
        return errorCode;
    }

    @Override
    public String errorText() {
        return errorText;
    }

    @Override
    public String terminalId() {
        if (ObjectUtils.isNotEmpty(terminal)) {
            return terminal.terminalID();
        }

        return null;
    }

    @Override
    public String acquirerId() {
        if (ObjectUtils.isNotEmpty(tender) && ObjectUtils.isNotEmpty(tender.authorisation())) {
            return (tender.authorisation().acquirerId());
        }
        return null;
    }

    @Override
    public String expiryDate() {
        if (ObjectUtils.isNotEmpty(cardValue)) {
            return this.cardValue.getExpiryDate();
        }
        return null;
    }

    @Override
    public String cardHolderAuthentication() {

        for (PrivateDataResponse privateData : privateData) {
            if (privateData.cardHolderAuthentication() != null) {
                return privateData.cardHolderAuthentication();
            }
        }

        return null;
    }

    @Override
    public String timestamp() {
        if (ObjectUtils.isNotEmpty(tender) && ObjectUtils.isNotEmpty(tender.authorisation())) {
            return (tender.authorisation().timestamp());
        }
        return null;
    }

    @Override
    public String actionCode() {
        if (ObjectUtils.isNotEmpty(tender) && ObjectUtils.isNotEmpty(tender.authorisation())) {
            return (tender.authorisation().actionCode());
        }
        return null;
    }

    @Override
    public String returnCode() {
        if (ObjectUtils.isNotEmpty(tender) && ObjectUtils.isNotEmpty(tender.authorisation())) {
            return (tender.authorisation().returnCode());

        }
        return null;
    }

    @Override
    public String answerCode() {
        // privateDataKeyValuePairs builds a new map on every call, so this test and the lookup
        // each scan the list. A null map means no entry had a key-value string.
        if (privateDataKeyValuePairs() != null) {
            return privateDataKeyValuePairs().get("answer-code");
        }
        return null;
    }

    @Override
    public String eReceiptUrl() {
        if (privateDataKeyValuePairs() != null) {
            // Reads the value stored under the qr_code_as_url_string key, not the separate qrCode
            // value that qrCode() returns.
            return privateDataKeyValuePairs().get("qr_code_as_url_string");
        }
        return null;
    }

    @Override
    public String originalResult() {
        // Reports the overall result carried in the original header, not a result of this reply.
        if (ObjectUtils.isNotEmpty(this.originalHeader)) {
            return (this.originalHeader.overallResult());
        }
        return null;
    }

    @Override
    public String merchantId() {
        if (ObjectUtils.isNotEmpty(tender) && ObjectUtils.isNotEmpty(tender.authorisation())) {
            return (tender.authorisation().merchantId());
        }
        return null;
    }

    @Override
    public String authorisationType() {
        if (ObjectUtils.isNotEmpty(tender) && ObjectUtils.isNotEmpty(tender.authorisation())) {
            return (tender.authorisation().authorisationType());
        }
        return null;
    }

    @Override
    public String approvalCode() {
        if (ObjectUtils.isNotEmpty(tender) && ObjectUtils.isNotEmpty(tender.authorisation())) {
            return (tender.authorisation().approvalCode());
        }
        return null;
    }

    @Override
    public AgeVerification ageVerification() {
        // First entry with a non-null age verification wins, as with the receipt lookups.
        return privateData.stream()
                .filter(privateData -> privateData.ageVerification() != null)
                .findFirst()
                .map(PrivateDataResponse::ageVerification)
                .orElse(null);
    }

    @Override
    public Currency currency() {
        // Any missing link, including an absent or empty currency code, gives null before
        // Currency.getInstance is tried.
        if (ObjectUtils.isEmpty(this.tender) || ObjectUtils.isEmpty(this.tender.totalAmount()) || ObjectUtils.isEmpty(this.tender.totalAmount().currency())){
            return null;
        }
        else {
            // Currency.getInstance accepts only ISO 4217 codes: "EUR" gives the euro. An unknown
            // code throws IllegalArgumentException, which is turned into null so callers see the
            // same result as for a missing currency.
            try {
                return Currency.getInstance(this.tender.totalAmount().currency());
            }catch (IllegalArgumentException iae){
                return null;
            }
        }
    }


    public Map<String, String> privateDataKeyValuePairs() {
        HashMap<String, String> map = new HashMap<>();
        for (PrivateDataResponse response : privateData) {
            if (response.keyValue() != null) {
                // Splits each key-value string at its first '=' only, because of the limit of 2.
                // For example "a=b=c" gives key "a" and value "b=c".
                String[] split = response.keyValue().split("=", 2);
                // A repeated key overwrites the earlier value, so the last entry wins here, unlike
                // the first-match rule of the other private data lookups.
                map.put(split[0], split[1]);
            }
        }

        // Returns null instead of an empty map, which is why answerCode and eReceiptUrl test for
        // null before the lookup.
        if (map.entrySet().size() > 0) {
            return map;
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        // Values are fetched through the accessors, so the text shows the same fallbacks and nulls
        // that callers get. Track data and private data are not printed, and both PANs pass
        // through PaymentCard.maskedPan first.
        BigDecimal amount = amount();
        Currency currency = currency();
        String errorCode = this.errorCode;
        String errorText = this.errorText;
        String tenderAuthorisationCardPan = tenderAuthorisationCardPan();
        String cardPAN = cardPAN();
        String cardCircuit = cardCircuit();
        String expiryDate = expiryDate();
        String stan = stan();
        String terminalId = terminalId();
        String timestamp = timestamp();
        String acquirerId = acquirerId();
        String actionCode = actionCode();
        String returnCode = returnCode();
        String receiptNumber = receiptNumber();
        String requestId = this.requestId;
        String workstationId = this.workstationId;
        OriginalHeader originalHeader = this.originalHeader;
        // The parent's text is appended after the closing brace of this class's part.
        String parentToString = super.toString();

        return "CardServiceResponse{" +
                "amount=" + amount +
                ", currency='" + currency + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", errorText='" + errorText + '\'' +
                ", tenderAuthorisationCardPan='" + PaymentCard.maskedPan(tenderAuthorisationCardPan) + '\'' +
                ", cardPan='" + PaymentCard.maskedPan(cardPAN) + '\'' +
                ", cardCircuit=" + cardCircuit +
                ", expiryDate='" + expiryDate + '\'' +
                ", stan='" + stan + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", acquirerId='" + acquirerId + '\'' +
                ", actionCode='" + actionCode + '\'' +
                ", returnCode='" + returnCode + '\'' +
                ", receiptNumber='" + receiptNumber + '\'' +
                ", requestId='" + requestId + '\'' +
                ", workstationId='" + workstationId + '\'' +
                ", originalHeader=" + originalHeader +
                "} " + parentToString;
    }


}
