/*
 * Holds a tax rate as a float with its Summe and SummeBrutto as doubles; the empty constructor
 * zeroes all three.
 */
package com.velralor.pos.common;

/**
 * Daten für Steuer
 */
public class CSteuerInfo	{

    public CSteuerInfo( float aSteuer, double aSumme, double aSummeBrutto) {
        Steuer = aSteuer;
        Summe = aSumme;
        SummeBrutto = aSummeBrutto;
    }

    public CSteuerInfo() {
        Steuer = 0.0f;
        Summe = 0.0;
        SummeBrutto = 0.0;
    }

    public float Steuer;
    public double Summe;
    public double SummeBrutto;
}
