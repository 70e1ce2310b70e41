/*
 * Holds a Stornogrund entry made of a name, a sum and an inventory_reduction flag.
 */
package com.velralor.pos.common;

/**
 * Daten für Stornogrund
 */
public class CStornogrundInfo	{

    /**
     * The shorter constructors delegate with sum 0.0, and inventory_reduction defaults to true
     * here and in the empty constructor.
     */
    public CStornogrundInfo( String aName) {
        this( aName, 0.0, true);
    }

    public CStornogrundInfo( String aName, boolean aInventoryReduction) {
        this( aName, 0.0, aInventoryReduction);
    }

    public CStornogrundInfo( String aName, double aSum, boolean aInventoryReduction) {
        name = aName;
        sum = aSum;
        inventory_reduction = aInventoryReduction;
    }

    public CStornogrundInfo() {
        name = "";
        sum = 0.0;
        inventory_reduction = true;
    }

    public String name;
    public double sum;
    public boolean inventory_reduction;
}
