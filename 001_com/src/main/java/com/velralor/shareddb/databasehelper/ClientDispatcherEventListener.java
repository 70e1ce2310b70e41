/*
 * Receives the pairing and discovery events that ClientDispatcher posts, called on its handler's
 * thread.
 */
package com.velralor.shareddb.databasehelper;

public interface ClientDispatcherEventListener {

	void maxdelayueberschritten(String identifier);

	void servergefunden(String identifier, String name);

	void knotenpairingwurdebeendet(Object grund);

	void pairingabgelehnt(Object grund, int lookupergebnis, String identifier);

	void pairingok();

}
