/*
 * Holds a cashier's reply as text, a boolean and a nullable number. It has no setters, and outside
 * the package it can only be built through the builder.
 */
package eu.elnerex.mapi.core;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.experimental.Accessors;

@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@Accessors(fluent = true)
public class CashierInputCallback {
    private String charCommand;
    private boolean booleanCommand;
    private Integer numberCommand;
}
