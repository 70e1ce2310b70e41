/*
 * Hand-written fluent holder for card number, expiry and CVV2. Each setter returns this so calls
 * can be chained. The only constructor takes all three values, so there is no empty instance to
 * fill in later.
 */
package eu.elnerex.mapi.core.api.request;

public class CardInformation {
  private String cardPan;
  private String expiryDate;
  private String cvv2;

  /**
   * Returns this and does not copy it, so chained calls all change the same instance.
   */
  public CardInformation cardPan(String cardPan) {
    this.cardPan = cardPan;
    return this;
  }

  public CardInformation cvv2(String cvv2) {
    this.cvv2 = cvv2;
    return this;
  }

  public CardInformation expiryDate(String expiryDate) {
    this.expiryDate = expiryDate;
    return this;
  }

  public CardInformation(String cardPan, String expiryDate, String cvv2) {
    this.cardPan = cardPan;
    this.expiryDate = expiryDate;
    this.cvv2 = cvv2;
  }

  public String cardPan() {
    return this.cardPan;
  }

  public String expiryDate() {
    return this.expiryDate;
  }

  public String cvv2() {
    return this.cvv2;
  }
}
