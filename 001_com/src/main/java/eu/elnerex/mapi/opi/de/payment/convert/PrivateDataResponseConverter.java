/*
 * Turns a private-data XML element into a PrivateDataResponse. If the element's own text contains
 * "=", that text is kept whole as a key-value string and no children are read. Otherwise the
 * children are read in document order from the element's shared cursor, and each known name fills
 * one field. An Output child picks the receipt that later TextLine children go to. An
 * AgeVerification child hands the same cursor to createAgeVerification, which builds the age-check
 * result.
 */
package eu.elnerex.mapi.opi.de.payment.convert;

import eu.elnerex.mapi.core.api.response.result.AgeVerification;
import eu.elnerex.mapi.opi.core.terminal.DeviceTarget;
import eu.elnerex.mapi.opi.de.payment.PrivateDataResponse;
import eu.elnerex.mapi.opi.de.payment.administration.NFCData;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

import java.util.ArrayList;
import java.util.List;

public class PrivateDataResponseConverter implements Converter<PrivateDataResponse> {

    /**
     * Child names handled inside an AgeVerification block. List.contains uses equals, so the match
     * is case-sensitive, unlike the equalsIgnoreCase checks in read.
     */
    private final List<String> ageVerificationNodes = List.of(
            "VerificationResult",
            "AgeLevel",
            "MSAM_CardNumber",
            "MSAM_ExpiryDate",
            "MSAM_ActivationDate",
            "MSAM_AgeCheckSupported",
            "MSAM_SupportedAgeLevel"
    );

    @Override
    public PrivateDataResponse read(InputNode node) throws Exception {
        final PrivateDataResponse privateDataResponse = new PrivateDataResponse();

        final String value = node.getValue();

        // For example, text "a=1;b=2" is stored through keyValue and returned at once. Null text,
        // or text with no "=", falls through to the child walk below.
        if (value != null && value.contains("=")) {
            privateDataResponse.keyValue(value);
        } else {
            InputNode next = node.getNext();
            // Remembers the device of the last Output seen. A TextLine that comes before any
            // Output, or after an Output for some other device, matches neither branch and is
            // dropped.
            DeviceTarget deviceTarget = null;
            // Children with names not tested below are skipped without effect.
            while (next != null) {
                if (next.getName().equalsIgnoreCase("HashData")) {
                    privateDataResponse.hashData(next.getValue());
                } else if (next.getName().equalsIgnoreCase("CardHolderAuthentication")) {
                    privateDataResponse.cardHolderAuthentication(next.getValue());
                } else if (next.getName().equalsIgnoreCase("NFCData")) {
                    // The UID is taken from the first child of NFCData, or else from the element
                    // right after NFCData. That element is consumed even when it has another name.
                    InputNode inputNode = next.getNext();
                    if (inputNode == null) {
                        inputNode = node.getNext();
                    }
                    if (inputNode != null && inputNode.getName().equalsIgnoreCase("UID")) {
                        privateDataResponse.nfcData(new NFCData(inputNode.getValue()));
                    }
                } else if (next.getName().equalsIgnoreCase("Output") && next.getAttribute("OutDeviceTarget").getValue().equalsIgnoreCase("PrinterReceipt")) {
                    deviceTarget = DeviceTarget.PRINTER_RECEIPT;
                    // A fresh empty list is passed when each PrinterReceipt Output is met, before
                    // its TextLine children are added.
                    privateDataResponse.customerReceipt(new ArrayList<>());
                } else if (next.getName().equalsIgnoreCase("Output") && next.getAttribute("OutDeviceTarget").getValue().equalsIgnoreCase("Printer")) {
                    deviceTarget = DeviceTarget.PRINTER;
                    privateDataResponse.merchantReceipt(new ArrayList<>());
                } else if (next.getName().equalsIgnoreCase("TextLine")) {
                    if (DeviceTarget.PRINTER_RECEIPT.equals(deviceTarget)) {
                        privateDataResponse.addCustomerReceiptLine(next.getValue());
                    } else if (DeviceTarget.PRINTER.equals(deviceTarget)) {
                        privateDataResponse.addMerchantReceiptLine(next.getValue());
                    }
                } else if (next.getName().equalsIgnoreCase("QRCode")) {
                    privateDataResponse.qrCode(next.getValue());
                } else if (next.getName().equalsIgnoreCase("DigitalReceiptURLExpirationDate")) {
                    privateDataResponse.digitalReceiptUrlExpirationDate(next.getValue());
                } else if (next.getName().equalsIgnoreCase("AgeVerification")) {
                    // createAgeVerification consumes the child elements of the block, so they are
                    // not seen again by this loop.
                    privateDataResponse.ageVerification(createAgeVerification(next, node));
                }
                // Advances the same cursor that the NFCData branch and createAgeVerification read
                // from, so elements they consumed are not visited again.
                next = node.getNext();
            }
        }
        return privateDataResponse;
    }

    /**
     * Builder fields whose child is absent are left unset.
     */
    private AgeVerification createAgeVerification(InputNode inputNode, InputNode node) throws Exception {
        // Reads the children of the AgeVerification element and stops at the first name outside
        // ageVerificationNodes. That child has already been consumed and is not handled.
        InputNode next = inputNode.getNext();
        final AgeVerification.AgeVerificationBuilder builder = AgeVerification.builder();

        while (next != null && ageVerificationNodes.contains(next.getName())) {
            switch (next.getName()) {
                case "VerificationResult" -> builder.verificationResult(next.getValue());
                // Integer.parseInt throws NumberFormatException on a non-numeric value, and that
                // exception leaves read unhandled.
                case "AgeLevel" -> builder.ageLevel(Integer.parseInt(next.getValue()));
                case "MSAM_CardNumber" -> builder.cardNumber(next.getValue());
                case "MSAM_ExpiryDate" -> builder.expiryDate(next.getValue());
                case "MSAM_ActivationDate" -> builder.activationDate(next.getValue());
                // Only "true", in any case, gives true; for example "TRUE" gives true, while "yes"
                // or a null value gives false.
                case "MSAM_AgeCheckSupported" -> builder.ageCheckSupported(Boolean.parseBoolean(next.getValue()));
                case "MSAM_SupportedAgeLevel" -> builder.supportedAgeLevels(next.getValue());
            }
            next = inputNode.getNext();
        }
        return builder.build();
    }

    @Override
    public void write(OutputNode node, PrivateDataResponse value) throws Exception {
    }

}
