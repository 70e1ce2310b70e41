/*
 * Mutable packet of peer name, type code, text and bytes; building one from a Brief copies sender,
 * type and text and shares its byte array.
 */
package com.velralor.shareddb.WlanKnoten;

public class Paket extends BriefPaketBasisKlasse
{
    public String mit;
    public int typ;
    public String string;
    public byte[] bytes;

    public Paket()
    {
        super();
    }

    public Paket(Brief abrief)
    {
        this (abrief.absender,abrief.typ,abrief.inhalt,abrief.byteinhalt);

    }

    public Paket(String paramabsender,int paramtyp,String paramstr,byte [] parambytes)
    {
        // Values are stored as given, nulls included; the Brief constructor taking a Paket turns
        // nulls into empty values.
        this.mit=paramabsender;
        this.typ=paramtyp;
        this.string=paramstr;
        this.bytes=parambytes;
    }
}
