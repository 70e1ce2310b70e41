/*
 * Carries one tender element with an optional language attribute, a total amount and an optional
 * authorisation block, and turns that block into the payment layer's AuthorisationResponse.
 * Instances are made only through the builder or by the XML libraries, since both constructors are
 * private.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.payment.AuthorisationResponse;
import eu.elnerex.mapi.opi.core.Authorisation;
import eu.elnerex.mapi.opi.nl.util.TotalAmountConverter;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.convert.Convert;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

import static java.util.Optional.ofNullable;

@Builder
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class Tender {

    @XmlAttribute(name = "LanguageCode")
    @Attribute(name = "LanguageCode", required = false)
    private String languageCode;

    @XmlElement(name = "TotalAmount")
    @Element(name = "TotalAmount", required = false)
    @Convert(TotalAmountConverter.class)
    private TotalAmount totalAmount;

    @XmlElement(name = "Authorisation")
    @Element(name = "Authorisation", required = false)
    private Authorisation authorisation;

    public String languageCode() {
        return languageCode;
    }

    public TotalAmount totalAmount() {
        return totalAmount;
    }


    /**
     * Copies the fourteen authorisation values one by one into a new AuthorisationResponse in its
     * argument order; when no Authorisation element was present it returns null rather than an
     * empty object, so callers must null-check. A value added on either side has to be placed here
     * in the matching position.
     */
    public AuthorisationResponse authorisationResponse() {
        return ofNullable(authorisation)
                .map(auth -> new AuthorisationResponse(
                        auth.timestamp(),
                        auth.approvalCode(),
                        auth.maskedCardNumber(),
                        auth.acquirerBatch(),
                        auth.cardCircuit(),
                        auth.receiptCopies(),
                        auth.requestCustomerSignature(),
                        auth.requestMerchantSignature(),
                        auth.requestCustomerIdentification(),
                        auth.suppressPrintVat(),
                        auth.suppressPrintAmount(),
                        auth.trxReferenceNumber(),
                        auth.token(),
                        auth.cardToken()))
                .orElse(null);
    }

}
