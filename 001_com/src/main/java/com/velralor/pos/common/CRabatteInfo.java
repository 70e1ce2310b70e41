/*
 * Holds a discount's name and value with a sum and a corrected sum.
 */
package com.velralor.pos.common;

/**
 * Daten von Rabatten
 */
public class CRabatteInfo	{

    /**
     * Delegates with both sums set to 0, so only the name and value carry data.
     */
    public CRabatteInfo( String aName, float aWert) {
        this( aName, aWert, 0.0f, 0.0f);
    }

    public CRabatteInfo( String aName, float aWert, float aSumme, float aSummeKorrigiert) {
        Name = aName;
        Wert = aWert;
        Summe = aSumme;
        SummeKorrigiert = aSummeKorrigiert;
    }

    public CRabatteInfo() {
        Name = "";
        Wert = 0.0f;
        Summe = 0.0f;
        SummeKorrigiert = 0.0f;
    }

    public String Name;
    public float Wert;
    public float Summe;
    public float SummeKorrigiert;
}
