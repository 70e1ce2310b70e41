/*
 * Holds the PrivateData block of a terminal response: optional elements for hash data, cardholder
 * authentication, NFC data, QR code, receipt URL expiry and age verification. Fluent getters and
 * setters expose every field. The @Convert annotation names PrivateDataResponseConverter for this
 * type, and cardUID reads the UID out of the NFC data.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.api.response.result.AgeVerification;
import eu.elnerex.mapi.opi.de.payment.administration.NFCData;
import eu.elnerex.mapi.opi.de.payment.convert.PrivateDataResponseConverter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

@Accessors(fluent = true)
@Setter
@Root(name = "PrivateData")
@Convert(PrivateDataResponseConverter.class)
@NoArgsConstructor(access = AccessLevel.PUBLIC)
public class PrivateDataResponse {

    @Element(name = "HashData", required = false)
    @Getter
    private String hashData;

    @Element(name = "CardHolderAuthentication", required = false)
    @Getter
    private String cardHolderAuthentication;

    @Element(name = "NFCData", required = false)
    @Getter
    private NFCData nfcData;

    @Element(name = "QRCode", required = false)
    @Getter
    private String qrCode;

    @Element(name = "DigitalReceiptURLExpirationDate", required = false)
    @Getter
    private String digitalReceiptUrlExpirationDate;

    @Element(name = "AgeVerification", required = false)
    @Getter
    private AgeVerification ageVerification;

    /**
     * This field and the two receipt lists have no Simple annotation, so they are filled only
     * through the fluent setters or other code.
     */
    @Getter
    private String keyValue;

    @Getter
    private List<String> customerReceipt;

    @Getter
    private List<String> merchantReceipt;

    /**
     * Returns null when no NFCData element was present.
     */
    public String cardUID() {
        if (nfcData != null) {
            return this.nfcData.UID;
        }

        return null;
    }

    /**
     * The list starts null, so a line added before customerReceipt(list) is set is dropped; on a
     * new instance, addCustomerReceiptLine("x") leaves the list null.
     */
    public void addCustomerReceiptLine(String customerReceiptLine) {
        if (this.customerReceipt != null) {
            this.customerReceipt.add(customerReceiptLine);
        }
    }

    /**
     * Same rule as the customer receipt: lines are dropped until merchantReceipt(list) has set a
     * list.
     */
    public void addMerchantReceiptLine(String merchantReceiptLine) {
        if (this.merchantReceipt != null) {
            this.merchantReceipt.add(merchantReceiptLine);
        }
    }
}
