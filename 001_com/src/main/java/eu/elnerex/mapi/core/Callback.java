/*
 * One-method callback interface: proceed() takes no arguments and returns nothing.
 */
package eu.elnerex.mapi.core;

public interface Callback {
    void proceed();
}
