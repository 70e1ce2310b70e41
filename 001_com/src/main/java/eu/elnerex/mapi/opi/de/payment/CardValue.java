/*
 * Holds card details mapped to a CardValue XML element. ManualEntry is an optional attribute; the
 * PAN, CVV2, card circuit, three track fields and expiry date are optional child elements. Getters
 * return the stored values unchanged.
 */
package eu.elnerex.mapi.opi.de.payment;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class CardValue {

  @Attribute(name = "ManualEntry", required = false)
  private Boolean manualEntry;

  @Element(name = "CardPAN", required = false)
  private String cardPAN;

  @Element(name = "CVV2", required = false)
  private String cvv2;

  @Element(name = "CardCircuit", required = false)
  private String cardCircuit;

  @Element(name = "Track1", required = false)
  private String track1;

  @Element(name = "Track2", required = false)
  private String track2;

  @Element(name = "Track3", required = false)
  private String track3;

  /**
   * Public, unlike the other fields, so code can read or assign it directly as well as through
   * getExpiryDate.
   */
  @Element(name = "ExpiryDate", required = false)
  public String expiryDate;

  /**
   * Stores all eight values as given, nulls included; every part is optional in the mapping.
   */
  public CardValue(Boolean manualEntry, String cardPAN, String cvv2, String cardCircuit, String track1, String track2, String track3, String expiryDate) {
    this.manualEntry = manualEntry;
    this.cardPAN = cardPAN;
    this.cvv2 = cvv2;
    this.cardCircuit = cardCircuit;
    this.track1 = track1;
    this.track2 = track2;
    this.track3 = track3;
    this.expiryDate = expiryDate;
  }

  /**
   * Leaves every field null so the XML mapper can create the object and fill the fields from the
   * element.
   */
  public CardValue() {
    super();
  }

  public Boolean getManualEntry() {
    return manualEntry;
  }

  public String getCardPAN() {
    return cardPAN;
  }

  public String getCvv2() {
    return cvv2;
  }

  public String getCardCircuit() {
    return cardCircuit;
  }

  public String getTrack1() {
    return track1;
  }

  public String getTrack2() {
    return track2;
  }

  public String getTrack3() {
    return track3;
  }

  public String getExpiryDate() {
    return expiryDate;
  }
}
