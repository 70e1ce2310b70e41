/*
 * Maps password check outcomes to their text and back. findByValue needs an exact, case-sensitive
 * match and gives UNKNOWN for null or unmatched text. toString returns the same text.
 */
package eu.elnerex.mapi.core.api;

import java.util.Arrays;

public enum PasswordCheck {
  VALID("Valid"),
  INVALID("Invalid"),
  UNKNOWN("Unknown");

  private final String value;

  PasswordCheck(String value) {
    this.value = value;
  }

  public String value() {
    return this.value;
  }

  public static PasswordCheck findByValue(String value) {
    return Arrays
        .stream(values())
        .filter(check -> check.value().equals(value))
        .findFirst().orElse(PasswordCheck.UNKNOWN);
  }

  public String toString() {
    return this.value;
  }
}
