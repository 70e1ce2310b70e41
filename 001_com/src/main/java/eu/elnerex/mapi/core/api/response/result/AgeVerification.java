/*
 * Holds an age-verification result read from XML by the Simple XML framework. Every element is
 * optional, so an absent element leaves its field null. Values arrive either through
 * deserialization into the public fields or through the hand-written builder, whose build method
 * passes them to the all-args constructor.
 */
package eu.elnerex.mapi.core.api.response.result;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

import java.util.ArrayList;
import java.util.List;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class AgeVerification {

  /**
   * Fluent accessors name the getter verificationResult() and the setter
   * verificationResult(String) instead of using get/set prefixes, and every field below follows
   * the same pattern.
   */
  @Element(name = "VerificationResult", required = false)
  @Accessors(fluent = true)
  public String verificationResult;

  @Element(name = "AgeLevel", required = false)
  @Accessors(fluent = true)
  public Integer ageLevel;

  @Element(name = "MSAM_CardNumber", required = false)
  @Accessors(fluent = true)
  public String cardNumber;

  @Element(name = "MSAM_ExpiryDate", required = false)
  @Accessors(fluent = true)
  public String expiryDate;

  @Element(name = "MSAM_ActivationDate", required = false)
  @Accessors(fluent = true)
  public String activationDate;

  @Element(name = "MSAM_AgeCheckSupported", required = false)
  @Accessors(fluent = true)
  public Boolean ageCheckSupported;

  /**
   * Inline means each level appears as its own repeated MSAM_SupportedAgeLevel element, with no
   * wrapping list element around them.
   */
  @ElementList(entry = "MSAM_SupportedAgeLevel", inline = true, required = false)
  @Accessors(fluent = true)
  public List<String> supportedAgeLevels;

  public static AgeVerificationBuilder builder() {
    return new AgeVerificationBuilder();
  }

  public static class AgeVerificationBuilder {
    private String activationDate;
    private Boolean ageCheckSupported;
    private Integer ageLevel;
    private String cardNumber;
    private String expiryDate;
    private List<String> supportedAgeLevels;
    private String verificationResult;

    AgeVerificationBuilder() {}

    public AgeVerificationBuilder activationDate(String activationDate) {
      this.activationDate = activationDate;
      return this;
    }

    public AgeVerificationBuilder ageCheckSupported(Boolean ageCheckSupported) {
      this.ageCheckSupported = ageCheckSupported;
      return this;
    }

    public AgeVerificationBuilder ageLevel(Integer ageLevel) {
      this.ageLevel = ageLevel;
      return this;
    }

    /**
     * The arguments must follow the field declaration order, because the Lombok all-args
     * constructor takes the fields in that order. If the fields are reordered and this call is not
     * updated, String values can land in the wrong String fields with no compile error.
     */
    public AgeVerification build() {
      return new AgeVerification(verificationResult, ageLevel, cardNumber, expiryDate, activationDate,
          ageCheckSupported, supportedAgeLevels);
    }

    public AgeVerificationBuilder cardNumber(String cardNumber) {
      this.cardNumber = cardNumber;
      return this;
    }

    public AgeVerificationBuilder expiryDate(String expiryDate) {
      this.expiryDate = expiryDate;
      return this;
    }

    @Override
    public String toString() {
      return "AgeVerification.AgeVerificationBuilder(verificationResult=" + verificationResult + ", ageLevel="
          + ageLevel + ", cardNumber=" + cardNumber + ", expiryDate=" + expiryDate + ", activationDate="
          + activationDate + ", ageCheckSupported=" + ageCheckSupported + ", supportedAgeLevels="
          + supportedAgeLevels + ")";
    }

    public AgeVerificationBuilder verificationResult(String verificationResult) {
      this.verificationResult = verificationResult;
      return this;
    }

    // Adds a single supported age level, creating the list on first use
    public AgeVerificationBuilder supportedAgeLevels(String supportedAgeLevel) {
      if (supportedAgeLevels == null) {
        supportedAgeLevels = new ArrayList<>();
      }
      supportedAgeLevels.add(supportedAgeLevel);
      return this;
    }
  }

}
