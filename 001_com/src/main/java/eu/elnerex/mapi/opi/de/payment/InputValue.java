/*
 * Holds one entered value in one of three optional forms: InString, InNumber (kept as text) or
 * InBoolean. It can be filled in place through chained setters that return this. It can also come
 * from the builder, which gathers values and creates a new instance through the three-argument
 * constructor. DeviceResponse.from sets just one of InString or InNumber via the builder.
 */
package eu.elnerex.mapi.opi.de.payment;

import org.simpleframework.xml.Element;

public class InputValue {

  @Element(name = "InString", required = false)
  private String inString;

  @Element(name = "InNumber", required = false)
  private String inNumber;

  @Element(name = "InBoolean", required = false)
  private Boolean inBoolean;

  public InputValue inBoolean(Boolean inBoolean) {
    this.inBoolean = inBoolean;
    return this;
  }

  /**
   * The number is stored as a String, so no parsing or range check happens here.
   */
  public InputValue inNumber(String inNumber) {
    this.inNumber = inNumber;
    return this;
  }

  public InputValue inString(String inString) {
    this.inString = inString;
    return this;
  }

  public InputValue(String inString, String inNumber, Boolean inBoolean){
    super();
    this.inString = inString;
    this.inNumber = inNumber;
    this.inBoolean = inBoolean;
  }

  public InputValue(){
    super();
  }

  public static InputValueBuilder builder() {
    return new InputValueBuilder();
  }

  public static class InputValueBuilder {
    private String inString;
    private String inNumber;
    private Boolean inBoolean;

    /**
     * Package-private, so code outside this package gets a builder through InputValue.builder().
     */
    InputValueBuilder() {
    }

    /**
     * Each call creates a new InputValue from the current builder values, so one builder can
     * produce several separate instances.
     */
    public InputValue build() {
      return new InputValue(this.inString, this.inNumber, this.inBoolean);
    }

    public InputValueBuilder inBoolean(Boolean inBoolean) {
      this.inBoolean = inBoolean;
      return this;
    }

    public InputValueBuilder inNumber(String inNumber) {
      this.inNumber = inNumber;
      return this;
    }

      public InputValueBuilder inString(String inString) {
      this.inString = inString;
      return this;
    }

    @Override
    public String toString() {
      return "InputValue.InputValueBuilder(inString=" + this.inString + ", inNumber=" + this.inNumber + ", inBoolean=" + this.inBoolean + ")";
    }
  }
}
