/*
 * Immutable holder of three nullable Boolean flags: customer identification, customer signature
 * and merchant signature. Lombok generates fluent getters named after the fields, an all-args
 * constructor and toString.
 */
package eu.elnerex.mapi.core;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Getter
@ToString
@AllArgsConstructor
@Accessors(fluent = true)
public class PaymentAuthenticationDetails {
    private final Boolean requestCustomerIdentification;
    private final Boolean requestCustomerSignature;
    private final Boolean requestMerchantSignature;
}
