/*
 * One-method callback interface: proceed receives a single boolean decision.
 */
package eu.elnerex.mapi.core;

public interface DeliveryBoxCallback {
    void proceed(boolean proceed);
}
