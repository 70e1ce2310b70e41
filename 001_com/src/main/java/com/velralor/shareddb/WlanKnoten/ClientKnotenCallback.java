/*
 * Callbacks a client node receives: pairing accepted, rejected or ended, a found server with host
 * and identifier, and a print request with title and bytes, on top of the base packet callbacks.
 */
package com.velralor.shareddb.WlanKnoten;

import android.content.Context;

public interface ClientKnotenCallback extends KnotenCallbackbaseinterface
{

    public void knotenpairingwurdebeendet(Object grund);
    public void pairingabgelehnt(Object param, int senderinterface, String absender);
    public void pairingok(int senderinterface);
    public void servergefunden(String host,String identifier);
    public void directPrint(Context baseContext, String title, byte[] dep);
}
