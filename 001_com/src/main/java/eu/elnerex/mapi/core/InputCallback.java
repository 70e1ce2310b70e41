/*
 * Two-method callback: passInput hands over a CashierInputCallback, and abort cancels instead.
 */
package eu.elnerex.mapi.core;

public interface InputCallback {
    void passInput(CashierInputCallback callback);

    void abort();
}
