/*
 * Single no-argument callback, named for an incoming Paket.
 */
package com.velralor.shareddb.WlanKnoten;

public interface IncomingPaketListener
{
    void IncomingPaket();
}
