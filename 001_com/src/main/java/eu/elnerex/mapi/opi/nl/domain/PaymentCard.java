/*
 * Card details for a payment, set through a Lombok builder and read through fluent accessors such
 * as pan().
 */
package eu.elnerex.mapi.opi.nl.domain;

import lombok.Builder;
import lombok.Getter;
import lombok.experimental.Accessors;

@Builder
@Getter
@Accessors(fluent = true)
public class PaymentCard {
    private String cardCircuit;
    private String pan;
    private String expiryDate;
    private String cardUID;

}
