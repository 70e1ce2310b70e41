/*
 * Holds one row of product data: names, price with optional low and high bounds, group and
 * Erzeuger ids, tax rates, flags, EAN code, factor, tare and a template id. The full constructor
 * copies each argument into its field, and the empty constructor fills neutral defaults.
 */
package com.velralor.pos.common;

/**
 * Daten der Produkt-Tabelle
 */
public class CProduktInfo	{

    /**
     * The argument order differs from the field order: aErzeuger comes before aProduktGruppe, and
     * both are long, so swapping them at a call site still compiles.
     */
    public CProduktInfo( String aName, String aKurzName, Float aPreis, long aErzeuger, long aProduktGruppe, boolean aAktiv, float aSteuer, boolean aHatOptionen, boolean aFavorit, boolean aZielgruppenBased, boolean aKeinUmsatz, Float aPreisLow, Float aPreisHigh, boolean aLocalTax, String aEanCode, Float aFaktor, Float aSteuer2nd, Float aTara, long aProdukt_tmpl_id) {
        Name = aName;
        KurzName = aKurzName;
        Preis = aPreis;
        Produktgruppe = aProduktGruppe;
        Erzeuger = aErzeuger;
        Aktiv = aAktiv;
        Steuer = aSteuer;
        hasOption = aHatOptionen;
        Favorit = aFavorit;
        ZielgruppenBased = aZielgruppenBased;
        KeinUmsatz = aKeinUmsatz;
        PreisLow = aPreisLow;
        PreisHigh = aPreisHigh;
        LocalTax = aLocalTax;
        eanCode = aEanCode;
        Faktor = aFaktor;
        Steuer2nd = aSteuer2nd;
        Tara = aTara;

        _product_tmpl_id = aProdukt_tmpl_id;
    }

    /**
     * Every boxed number gets a non-null default except Steuer2nd, and eanCode is also null, so
     * code reading those two must allow null.
     */
    public CProduktInfo() {
        Name = "";
        KurzName = "";
        Preis = 0.0f;
        Produktgruppe = 0;
        Erzeuger = 0;
        Aktiv = false;
        Steuer = 0;
        hasOption = false;
        Favorit = false;
        ZielgruppenBased = false;
        KeinUmsatz = false;
        PreisLow = 0.0f;
        PreisHigh = 0.0f;
        LocalTax = false;
        eanCode = null;
        Faktor = 0.0f;
        Steuer2nd = null;
        Tara = 0.0f;
        _product_tmpl_id = 0;
    }

    public String Name;
    public String KurzName;
    public Float Preis;
    public long Produktgruppe;
    public long Erzeuger;
    public boolean Aktiv;
    public float Steuer;
    public boolean hasOption;
    public boolean Favorit;
    public boolean ZielgruppenBased;
    public boolean KeinUmsatz;
    public Float PreisLow;
    public Float PreisHigh;
    public boolean LocalTax;
    public String eanCode;
    public Float Faktor;
    public Float Steuer2nd;
    public Float Tara;

    public long _product_tmpl_id;
}
