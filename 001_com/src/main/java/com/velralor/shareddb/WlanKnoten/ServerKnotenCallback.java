/*
 * Callbacks a server node receives from clients: pairing requests, sign-off acknowledgements and
 * sign-offs, database fetches returned as bytes, print and fiscal signature payloads, and SFTP
 * copy and close requests.
 */
package com.velralor.shareddb.WlanKnoten;

public interface ServerKnotenCallback extends KnotenCallbackbaseinterface
{
    public void abmeleackempfangen(String param);

    public void clientdevicewechselpairinganfrage(String param);

    public void clientpairinganfrage(String param, String deviceName);

    public void clientabgemeldet(String param);

    public byte[] datenbankholen(String param);

    public void print(String paramanwen, byte[] paket);

    public void fiscalSignature(byte [] paket);

    public void sFTPCopy(final String mFileName, int port, String password, String mRemoteDir, String currentdb) ;

    public void sFTPClose();
}
