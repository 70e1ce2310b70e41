/*
 * An XML-mapped transfer object for an optional block of private data, annotated for both JAXB and
 * Simple XML so either framework can read or write the same element and attribute names. Lombok
 * generates fluent getters, a builder and both constructors. The hand-written builder methods turn
 * domain inputs (a German Eichrecht record and e-receipt text requests) into entries of the shared
 * additionalText list. preAuthReferenceRequest turns the stored pre-authorisation reference back
 * into its request form.
 */
package eu.elnerex.mapi.opi.core.shared_transfer_objects;

import eu.elnerex.mapi.core.payment.GermanEichrecht;
import eu.elnerex.mapi.core.payment.eReceipt.EReceiptAdditionalTextRequest;
import eu.elnerex.mapi.core.payment.preAuthorisation.PreAuthReferenceRequest;
import eu.elnerex.mapi.opi.core.preAuthorisation.PreAuthReference;
import eu.elnerex.mapi.opi.core.terminal.DeviceTarget;
import eu.elnerex.mapi.opi.nl.transfer_objects.AdditionalText;
import eu.elnerex.mapi.opi.nl.transfer_objects.AdditionalTextType;
import eu.elnerex.mapi.opi.nl.transfer_objects.EReceiptAdditionalText;
import eu.elnerex.mapi.opi.nl.transfer_objects.EReceiptDeviceTarget;
import eu.elnerex.mapi.opi.nl.transfer_objects.LocalNetworkData;
import eu.elnerex.mapi.opi.nl.transfer_objects.MinimumDeliveryAmount;
import eu.elnerex.mapi.opi.nl.transfer_objects.TokenItem;
import eu.elnerex.mapi.opi.nl.transfer_objects.Tunnel;
import eu.elnerex.mapi.opi.nl.transfer_objects.Window;
import eu.elnerex.mapi.opi.nl.transfer_objects.WindowResponse;
import eu.elnerex.mapi.opi.nl.util.MinimumDeliveryAmountConverter;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.apache.commons.lang3.ObjectUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.convert.Convert;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Fluent accessors drop the get prefix, so callers read values as preAuthReference() or
 * additionalText(). The no-argument constructor serves deserialisers that create the object before
 * filling its fields.
 */
@Getter
@Accessors(fluent = true)
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PrivateData {

    /**
     * This is mapped as an XML attribute on the PrivateData element itself, unlike every other
     * field, which is mapped as a child element.
     */
    @XmlAttribute(name = "type")
    @Attribute(name = "type", required = false)
    private String type;

    @XmlElement(name = "TokenItem")
    @Element(name = "TokenItem", required = false)
    private TokenItem tokenItem;

    @XmlElement(name = "Silent")
    @Element(name = "Silent", required = false)
    private String silent;

    /**
     * Only the Simple XML mapping goes through MinimumDeliveryAmountConverter. The JAXB annotation
     * names no adapter.
     */
    @XmlElement(name = "MinimumDeliveryAmount")
    @Element(name = "MinimumDeliveryAmount", required = false)
    @Convert(MinimumDeliveryAmountConverter.class)
    private MinimumDeliveryAmount minimumDeliveryAmount;

    @XmlElement(name = "PreAuthReference")
    @Element(name = "PreAuthReference", required = false)
    private PreAuthReference preAuthReference;

    @XmlElement(name = "Environment")
    @Element(name = "Environment", required = false)
    private String environment;

    /**
     * With inline = true, each entry is written as its own repeated AdditionalText element
     * directly under PrivateData, with no wrapping list element.
     */
    @XmlElement(name = "AdditionalText")
    @ElementList(inline = true, entry = "AdditionalText", required = false)
    private List<EReceiptAdditionalText> additionalText;

    @XmlElement(name = "Window")
    @ElementList(inline = true, entry = "Window", required = false)
    private List<Window> window;

    @XmlElement(name = "Tunnel")
    @Element(name = "Tunnel", required = false)
    private Tunnel tunnel;

    @XmlElement(name = "WindowResponse")
    @Element(name = "WindowResponse", required = false)
    private WindowResponse windowResponse;

    @XmlElement(name = "ReasonCode")
    @Element(name = "ReasonCode", required = false)
    private String reasonCode;

    @XmlElement(name = "CardToken")
    @Element(name = "CardToken", required = false)
    private String cardToken;

    @XmlElement(name = "CardTokenChecksum")
    @Element(name = "CardTokenChecksum", required = false)
    private String cardTokenChecksum;

    @XmlElement(name = "MerchantEmailAddress")
    @Element(name = "MerchantEmailAddress", required = false)
    private String merchantEmailAddress;

    @XmlElement(name = "CustomerEmailAddress")
    @Element(name = "CustomerEmailAddress", required = false)
    private String customerEmailAddress;

    @XmlElement(name = "TerminalID")
    @Element(name = "TerminalID", required = false)
    private String terminalID;

    @XmlElement(name = "DisplayOrientation")
    @Element(name = "DisplayOrientation", required = false)
    private String displayOrientation;

    @XmlElement(name = "LocalNetworkData")
    @Element(name = "LocalNetworkData", required = false)
    private LocalNetworkData localNetworkData;

    /**
     * Objects made through the builder get true here unless the caller sets the value explicitly.
     */
    @Element(name = "SendTimedOutForUncertainResult", required = false)
    @Builder.Default
    private Boolean sendTimedOutForUncertainResult = true;

    /**
     * ObjectUtils.isEmpty is true for a null reference, so a missing PreAuthReference gives an
     * empty Optional. Otherwise its version and authReference are copied into a new request
     * object.
     */
    public Optional<PreAuthReferenceRequest> preAuthReferenceRequest() {
        if (ObjectUtils.isEmpty(this.preAuthReference)) return Optional.empty();
        return Optional.of(new PreAuthReferenceRequest(this.preAuthReference.version(), this.preAuthReference.authReference()));
    }

    public static class PrivateDataBuilder {

        /**
         * This overload sits beside the Lombok-generated single-argument setter and builds the
         * MinimumDeliveryAmount from its two parts.
         */
        public PrivateDataBuilder minimumDeliveryAmount(String currency, BigDecimal amount) {
            this.minimumDeliveryAmount = new MinimumDeliveryAmount(currency, amount);
            return this;
        }

        /**
         * The list is created even when the argument is null, so build() then yields an empty list
         * rather than null. A non-null record adds exactly one OCMF entry for the e-receipt
         * server. It holds two texts, public key first and signed meter value second, each tagged
         * with its type description.
         */
        public PrivateDataBuilder germanEichreicht(GermanEichrecht germanEichrecht) {
            this.initialiseAdditionalText();
            if (ObjectUtils.isNotEmpty(germanEichrecht)) {
                final var additionalTexts = new ArrayList<AdditionalText>();
                additionalTexts.add(new AdditionalText(germanEichrecht.publicKey(), AdditionalTextType.PUBLIC_KEY.description()));
                additionalTexts.add(new AdditionalText(germanEichrecht.signedMeterValue(), AdditionalTextType.SIGNED_METER_VALUE.description()));
                // The entry is appended, not assigned, so this method and eReceiptAdditionalText
                // accumulate entries in call order. A later call to the Lombok-generated
                // additionalText(List) setter would replace the whole list, including these
                // entries.
                this.additionalText.add(EReceiptAdditionalText.builder()
                        .text(additionalTexts)
                        .type("OCMF")
                        .deviceTarget(new EReceiptDeviceTarget(DeviceTarget.E_RECEIPT_SERVER, "1"))
                        .processingStep("GermanEichrecht")
                        .build());
            }
            return this;
        }

        /**
         * Each request becomes one Information entry, and each of its text lines becomes an
         * AdditionalText with a null type. For example, two requests with three lines and one line
         * add two entries holding three texts and one text. The processing step comes from the
         * request's placement value. A null or empty list adds nothing.
         */
        public PrivateDataBuilder eReceiptAdditionalText(final List<EReceiptAdditionalTextRequest> requests) {
            this.initialiseAdditionalText();
            if (ObjectUtils.isNotEmpty(requests))
                this.additionalText.addAll(requests.stream()
                        .map(request -> EReceiptAdditionalText.builder()
                                .text(request.text().stream().map(text -> new AdditionalText(text, null)).collect(Collectors.toList()))
                                .type("Information")
                                .deviceTarget(new EReceiptDeviceTarget(DeviceTarget.E_RECEIPT_SERVER, "1"))
                                .processingStep(request.eReceiptTextPlacement().value)
                                .build())
                        .collect(Collectors.toList()));
            return this;
        }

        /**
         * An existing non-empty list is kept, so earlier entries survive. Only a null or empty
         * list is replaced with a fresh mutable one, which the add calls need.
         */
        private void initialiseAdditionalText() {
            if (ObjectUtils.isEmpty(this.additionalText)) this.additionalText = new ArrayList<>();
        }
    }

}
