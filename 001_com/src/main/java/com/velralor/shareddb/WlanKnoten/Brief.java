/*
 * Serializable message passed between nodes, carrying sender, recipient, a number, a type code
 * from BriefPaketBasisKlasse, text and byte payloads, and fragment counters. It is built either
 * from explicit fields or from a Paket, which gives it a fresh random number, and is converted to
 * bytes and back through the shared Support serialization helpers.
 */
package com.velralor.shareddb.WlanKnoten;

import com.velralor.shareddb.support.Support;

import java.io.Serializable;
import java.util.Random;

public class Brief extends BriefPaketBasisKlasse implements Serializable
{
    private static final long serialVersionUID = -7805253027583997817L;

    public final static int RES_ERR=0;
    public final static int RES_OK=1;

    public String absender;
    public String empfaenger;
    /**
     * Message number; the Paket constructor draws it from rndnum.
     */
    public long numm;
    public long synchTime;
    public int typ;
    public String inhalt;
    public byte [] byteinhalt;
    public String deviceName;
    /**
     * Set once at construction to the interface version the sender passes in.
     */
    public final int senderinterfaceversion;

    /**
     * Fragment count and index; the full-field constructor sets both to 1, while the Paket
     * constructor leaves both at 0, which istfragmentiert also treats as unfragmented.
     */
    protected int m_wievielfragmente;
    protected int m_fragmentnummer;

    public Brief(int senderinterfaceversion, String paramabsender,String paramempfaenger,long paramnumm,int paramtyp, long synchTime, String deviceName)
    {
        // Delegates with empty text and no bytes, then adds the synchronization time, which the
        // other constructors leave at 0.
        this (senderinterfaceversion, paramabsender,paramempfaenger,paramnumm,paramtyp,"",null,deviceName);
        this.synchTime = synchTime;
    }

    public Brief(int senderinterfaceversion, String paramabsender, String paramempfaenger, long paramnumm, int paramtyp, String paraminhalt, byte[] parambyteinhalt, String deviceName)
    {
        this.senderinterfaceversion=senderinterfaceversion;
        // Nulls become empty strings or an empty array so later code, such as the length read in
        // toString, needs no null checks.
        this.absender=(null==paramabsender)?"":paramabsender;
        this.empfaenger=(null==paramempfaenger)?"":paramempfaenger;
        this.numm=paramnumm;
        this.typ=paramtyp;
        this.inhalt=(null==paraminhalt)?"":paraminhalt;
        this.byteinhalt=(null==parambyteinhalt)?(new byte[0]):parambyteinhalt;
        m_wievielfragmente=1;
        m_fragmentnummer=1;
        this.deviceName = (deviceName != null) ? deviceName : "";
    }

    public Brief(int senderinterfaceversion,Paket aPaket,String absender, String deviceName)
    {
        this.senderinterfaceversion=senderinterfaceversion;
        this.absender=(null==absender)?"":absender;
        this.empfaenger=(null==aPaket.mit)?"":aPaket.mit;
        this.numm=rndnum();
        this.typ=aPaket.typ;
        this.inhalt=(null==aPaket.string)?"":aPaket.string;
        this.byteinhalt=(null==aPaket.bytes)?(new byte[0]):aPaket.bytes;
        this.deviceName = (deviceName != null) ? deviceName : "";

    }

    public static Brief briefausbytearray(byte[] byteinhalt)
    {
        // Any result that is not a Brief, null included, yields null.
        Object o = Support.deserializearray(byteinhalt, Brief.class, byte[].class);
        return (o instanceof Brief) ? (Brief)o : null;

    }

    public static long rndnum()
    {
        long result=0;
        final Random l_randomizer=new Random();
        // Each draw is Math.abs of a random long minus 20; draws below 1, for example an absolute
        // value of 15 giving -5, are drawn again.
        while (result<1 /* grösser 0 und eine reihe prüfnummern frei */)
        {
            result=Math.abs(l_randomizer.nextLong())-20;
        }
        return result;
    }

    public int fragmentnummer()
    {
        return m_fragmentnummer;
    }

    public boolean istfragmentiert()
    {
        // True only when more than one fragment is recorded.
        return m_wievielfragmente>1;
    }


    @Override
    public String toString()
    {
        // Diagnostic text; the byte payload appears only as its length.
        return " numm="+String.valueOf(numm)

                + " typ="+typ

                + " inhalt="+inhalt

                + " bytes="+byteinhalt.length

                + " absender="+absender

                + " empfänger="+empfaenger

                ;

    }

    public byte [] tobytearray()
    {
        // Serializes the whole object, byte payload included, through the shared Support helper.
        return Support.serializeobject(this);
    }

    public int wievielfragmente()
    {
        return m_wievielfragmente;
    }

}
