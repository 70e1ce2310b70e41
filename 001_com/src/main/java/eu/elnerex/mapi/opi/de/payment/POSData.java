package eu.elnerex.mapi.opi.de.payment;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
     This element contains the data collected from the POS. The LanguageCode attribute allows the actual language code to be used within a session to be transmitted in the POS data. The
element may contain the following sub-elements:
- POSTimeStamp: Gives the date/time when the corresponding request was completed by the POS.
- UsePreSelectedCard: Can be used if the card to be used for the transaction is already selected at the POS (f e by a badge reader connected to the POS).
- TipAmount: If a merchant wants to give the customer the possibility to add a tip amount, he may ask the customer for this additional amount f e before CallPAY is started and transmit this
amount.
- CashBackAmount: If a merchant wants to give the customer the possibility to add an additional cashback amount, he may ask the customer for this additional amount f e before CallPAY is started
and transmit this amount.
 */
public class POSData {

    @Element(name = "POSTimeStamp", required = false)
    private String timestamp;

    /**
     * As a primitive this is never null, so it is always written, as false when unset.
     */
    @Element(name = "UsePreselectedCard", required = false)
    private boolean usePreSelectedCard;

    @Element(name = "TipAmount", required = false)
    private BigDecimal tipAmount;

    @Element(name = "CashBackAmount", required = false)
    private BigDecimal cashBackAmount;

    @Element(name = "MerchantReference", required = false)
    private String merchantReference;

    @Attribute(name = "LanguageCode", required = false)
    private String languageCode;

    /**
     * Produces device-local time to the second with no zone or offset, such as a four-digit year
     * followed by 'T' and a 24-hour time. A new formatter is made on each call because
     * SimpleDateFormat is not thread-safe.
     */
    private static String defaultTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    public static POSDataBuilder builder() {
        return new POSDataBuilder();
    }

    public void setCashBackAmount(BigDecimal cashBackAmount) {
        this.cashBackAmount = cashBackAmount;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setMerchantReference(String merchantReference) {
        this.merchantReference = merchantReference;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTipAmount(BigDecimal tipAmount) {
        this.tipAmount = tipAmount;
    }

    public void setUsePreSelectedCard(boolean usePreSelectedCard) {
        this.usePreSelectedCard = usePreSelectedCard;
    }

    /**
     * The timestamp is stored exactly as given, including null, with no default applied.
     */
    public POSData(String timestamp, boolean usePreSelectedCard, BigDecimal tipAmount, BigDecimal cashBackAmount, String merchantReference, String languageCode) {
        this.timestamp = timestamp;
        this.usePreSelectedCard = usePreSelectedCard;
        this.tipAmount = tipAmount;
        this.cashBackAmount = cashBackAmount;
        this.merchantReference = merchantReference;
        this.languageCode = languageCode;
    }

    /**
     * Stamps the current time at construction, so the value reflects when the object was created
     * rather than when it is sent.
     */
    public POSData() {
        this.timestamp = defaultTimestamp();
    }

    public String getTimestamp() {
        return timestamp;
    }

    public boolean isUsePreSelectedCard() {
        return usePreSelectedCard;
    }

    public BigDecimal getTipAmount() {
        return tipAmount;
    }

    public BigDecimal getCashBackAmount() {
        return cashBackAmount;
    }

    public String getMerchantReference() {
        return merchantReference;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    @Override
    public String toString() {
        // Only the timestamp and the card flag are shown. Amounts, the reference and the language
        // are left out.
        return "POSData{" +
                "timestamp=" + timestamp +
                ", usePreselectedCard=" + usePreSelectedCard +
                '}';
    }

    /**
     * Builder with no public constructor, obtained through POSData.builder().
     */
    public static class POSDataBuilder {
        private boolean timestampSet;
        private String timestampValue;
        private boolean usePreSelectedCard;
        private BigDecimal tipAmount;
        private BigDecimal cashBackAmount;
        private String merchantReference;
        private String languageCode;

        POSDataBuilder() {
        }

        /**
         * The timestamp defaults to the current time only if timestamp() was never called, and it
         * is taken at build time. An explicit timestamp(null) stays null.
         */
        public POSData build() {
            String timestampValue = this.timestampValue;
            if (!timestampSet) timestampValue = POSData.defaultTimestamp();

            return new POSData(timestampValue, usePreSelectedCard, tipAmount, cashBackAmount, merchantReference, languageCode);
        }

        public POSDataBuilder cashBackAmount(BigDecimal cashBackAmount) {
            this.cashBackAmount = cashBackAmount;
            return this;
        }

        public POSDataBuilder languageCode(String languageCode) {
            this.languageCode = languageCode;
            return this;
        }

        public POSDataBuilder merchantReference(String merchantReference) {
            this.merchantReference = merchantReference;
            return this;
        }

        public POSDataBuilder timestamp(String timestamp) {
            this.timestampValue = timestamp;
            timestampSet = true;
            return this;
        }

        public POSDataBuilder tipAmount(BigDecimal tipAmount) {
            this.tipAmount = tipAmount;
            return this;
        }

        public String toString() {
            return "POSData.POSDataBuilder(timestamp$value=" + this.timestampValue + ", usePreSelectedCard=" + this.usePreSelectedCard + ", tipAmount=" + this.tipAmount + ", cashBackAmount=" + this.cashBackAmount + ", merchantReference=" + this.merchantReference + ", languageCode=" + this.languageCode + ")";
        }

        public POSDataBuilder usePreSelectedCard(boolean usePreSelectedCard) {
            this.usePreSelectedCard = usePreSelectedCard;
            return this;
        }
    }
}
