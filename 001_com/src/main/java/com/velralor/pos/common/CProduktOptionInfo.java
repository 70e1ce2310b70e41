/*
 * Holds one product option row: name, price, Erzeuger, tax rates, the id of its main product, and
 * the flags Aktiv, ZielgruppenBased, Lagerstand, KeinUmsatz and LocalTax.
 */
package com.velralor.pos.common;

/**
 * Daten der Optionen-Tabelle
 */
public class CProduktOptionInfo	{

    /**
     * aHauptProduktGuid is stored in hauptProduktId; price and tax are primitive floats, so only
     * Steuer2nd can be null.
     */
    public CProduktOptionInfo( String aName, float aPreis, long aErzeuger, boolean aAktiv, float aSteuer, long aHauptProduktGuid, boolean aZielgruppenBased, boolean aLagerstand, boolean aKeinUmsatz, boolean aLocalTax, Float aSteuer2nd) {
        Name = aName;
        Preis = aPreis;
        Erzeuger = aErzeuger;
        Aktiv = aAktiv;
        Steuer = aSteuer;
        hauptProduktId = aHauptProduktGuid;
        ZielgruppenBased = aZielgruppenBased;
        Lagerstand = aLagerstand;
        KeinUmsatz = aKeinUmsatz;
        LocalTax = aLocalTax;
        Steuer2nd = aSteuer2nd;
    }

    /**
     * Unlike the other flags, Lagerstand defaults to true, and Steuer2nd defaults to null.
     */
    public CProduktOptionInfo() {
        Name = "";
        Preis = 0.0f;
        Erzeuger = 0;
        Aktiv = false;
        Steuer = 0;
        hauptProduktId = 0;
        ZielgruppenBased = false;
        Lagerstand = true;
        KeinUmsatz = false;
        LocalTax = false;
        Steuer2nd = null;
    }

    public String Name;
    public float Preis;
    public long Erzeuger;
    public boolean Aktiv;
    public float Steuer;
    public long hauptProduktId;
    public boolean ZielgruppenBased;
    public boolean Lagerstand;
    public boolean KeinUmsatz;
    public boolean LocalTax;
    public Float Steuer2nd;
}
