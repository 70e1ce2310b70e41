/*
 * Callbacks for a pairing attempt: a server was found, pairing was accepted with a device mode, or
 * pairing was refused.
 */
package com.velralor.shareddb.smartorderservice;

public interface PairingListener {
	public void servergefunden(String servername, String serveridentifier);

	public void pairingok(int geraeteMode);

	public void pairingabgelehnt(Object grund, int serverstate, String name);

}
