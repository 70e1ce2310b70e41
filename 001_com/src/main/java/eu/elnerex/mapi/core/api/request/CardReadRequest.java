/*
 * Chooses which card interfaces to read and how the read data is hashed. Through the builder,
 * chip, magnetic stripe and contactless reading default to true, and readMifareUID defaults to
 * false unless it is set.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.payment.HashAlgorithm;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Accessors(fluent = true)
public class CardReadRequest {
  @Builder.Default
  private boolean chip = true;
  @Builder.Default
  private boolean magneticStripe = true;
  @Builder.Default
  private boolean contactless = true;
  private HashAlgorithm hashAlgorithm;
  private String customerSaltIndex;
  @Builder.Default
  private boolean readMifareUID = false;
  private AgeVerification ageVerification;
}
