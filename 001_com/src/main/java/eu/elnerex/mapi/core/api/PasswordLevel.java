/*
 * Maps password access levels to their text and back. findByValue needs an exact, case-sensitive
 * match and gives UNKNOWN for null or unknown text. toString returns that text as well.
 */
package eu.elnerex.mapi.core.api;

import java.util.Arrays;

public enum PasswordLevel {
  CASHIER("Cashier"),
  MANAGER("Manager"),
  TECHNICIAN("Technician"),
  UNKNOWN("Unknown");

  private final String value;

  PasswordLevel(String value) {
    this.value = value;
  }

  public String value() {
    return this.value;
  }

  public static PasswordLevel findByValue(String value) {
    return Arrays
        .stream(values())
        .filter(level -> level.value().equals(value))
        .findFirst().orElse(PasswordLevel.UNKNOWN);
  }

  public String toString() {
    return this.value;
  }
}
