/*
 * Integer type codes shared by Brief and Paket, in three groups: 1 to 6, a block from
 * ACKBRIEFSTART (30 to 36) and a block from PAKETESTART (50 to 62).
 */
package com.velralor.shareddb.WlanKnoten;

public class BriefPaketBasisKlasse
{

    public final static int BRIEFTYP_SERVERIPREQ=1;
    public final static int BRIEFTYP_I_BIN_SERVER=2;
    public final static int BRIEFTYP_MONITOR_ATTACHS=3;
    public final static int BRIEFTYP_MONITOR_ACK=4;
    public final static int BRIEFTYP_DUMMY=5;
    public final static int BRIEFTYP_REQUEST_NEW_TCP_SOCKET = 6;

    /**
     * Same value as BRIEFTYP_PAIRINGREQUEST, so the block start and its first code are both 30.
     */
    public final static int ACKBRIEFSTART=30;

    public final static int BRIEFTYP_PAIRINGREQUEST=30;
    public final static int BRIEFTYP_PAIRING_OK=31;

    public final static int BRIEFTYP_BRIEF_ERHALTEN=32;

    public final static int BRIEFTYP_PAIRINGENDE_REQ=33;
    public final static int BRIEFTYP_PAIRINGENDE_OK=34;
    public final static int BRIEFTYP_PAIRINGABGELEHNT=35;
    public final static int BRIEFTYP_MEHRTEILIG=36;

    /**
     * Same value as PAKET_SQLCOMMANDSEQUENCE; codes 50 to 62 form this block.
     */
    public final static int PAKETESTART=50;
    public final static int PAKET_SQLCOMMANDSEQUENCE=50;
    public final static int PAKET_BITTEKOMPLETTEDB=51;
    public final static int PAKET_KOMPLETTEDB=52;
    public final static int PAKET_DEINEDBISTNICHTAKTUELL=53;
    public final static int PAKET_NACHRICHT=54;
    public final static int PAKET_PRINT=55;
    public final static int PAKET_SIGNATUR=56;
    public final static int PAKET_SETVOUCHER=57;
    public final static int PAKET_SETVOUCHER_RETURN=58;
    public final static int PAKET_GETVOUCHER=59;
    public final static int PAKET_GETVOUCHER_RETURN=60;
    public final static int PAKET_GETVOUCHER_SERVERID=61;
    public final static int PAKET_GETVOUCHER_SERVERID_RETURN=62;


    /**
     * Value 0, which none of the codes above uses.
     */
    public final static int NOACKBRIEFSTART=0;

}
