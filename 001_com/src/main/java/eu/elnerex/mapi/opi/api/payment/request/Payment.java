package eu.elnerex.mapi.opi.api.payment.request;

import lombok.experimental.SuperBuilder;

/**
 * The Payment is specifying a payment request
 */
@SuperBuilder
@Deprecated
public class Payment extends eu.elnerex.mapi.core.payment.Payment {


    /**
     * Alias for the Lombok-generated builder(); both return the same builder type.
     */
    @Deprecated
    public static PaymentBuilder newBuilder() {
        return builder();
    }
}
