/*
 * Two kinds of result, which tell payment results from administration ones.
 */
package eu.elnerex.mapi.opi.nl.domain;

public enum ResultType {
    PAYMENT,
    ADMINISTRATION
}
