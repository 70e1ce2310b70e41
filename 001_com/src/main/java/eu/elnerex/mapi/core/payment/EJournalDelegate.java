/*
 * Receives the e-journal as a string, and drops it unless a client overrides this.
 */
package eu.elnerex.mapi.core.payment;

public interface EJournalDelegate {

    default void storeEJournal(String eJournal) {}
}
