/*
 * Holds a product group's name, tax rate, color and icon; the empty constructor sets an empty name
 * and zeros.
 */
package com.velralor.pos.common;

/**
 * Daten des Produktgruppen-Tabelle
 */
public class CProduktgruppeInfo	{

    public CProduktgruppeInfo( String aName, float aSteuer, int aColor, int aIcon) {
        Name = aName;
        Steuer = aSteuer;
        color = aColor;
        icon = aIcon;
    }

    public CProduktgruppeInfo() {
        Name = "";
        Steuer = 0.0f;
        color = 0;
        icon = 0;
    }

    public String Name;
    public float Steuer;
    public int color;
    public int icon;
}
