/*
 * Maps the receipt and offer ticket names used in messages to enum constants.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import java.util.Optional;

public enum TicketType {

    CUSTOMER_RECEIPT("CustomerReceipt"),
    MERCHANT_RECEIPT("MerchantReceipt"),
    DCC_OFFER("DccOffer");

    private String value;

    TicketType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Matches the token exactly, with case and without trimming: "DccOffer" gives DCC_OFFER, while
     * "dccoffer" or null gives empty.
     */
    public static Optional<TicketType> findByValue(String token) {

        for (var tokenPurpose : TicketType.values()) {
            if (tokenPurpose.value().equals(token)) {
                return Optional.of(tokenPurpose);
            }
        }
        return Optional.empty();
    }

}
