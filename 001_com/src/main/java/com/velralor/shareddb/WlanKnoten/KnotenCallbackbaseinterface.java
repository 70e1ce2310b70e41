/*
 * Base callbacks shared by client and server nodes: receive a Paket and report an exceeded delay.
 */
package com.velralor.shareddb.WlanKnoten;

public interface KnotenCallbackbaseinterface
{
    public boolean einkommendespaket(Paket param);

    public void maxdelayueberschritten(String what);
}
