/*
 * Key made of a message number and type, with equals and hashCode over both fields so it can
 * identify a message in hash-based collections.
 */
package com.velralor.shareddb.WlanKnoten;

public class BriefIds
{
    long numm;
    int typ;

    public BriefIds(long paramnumm,int paramtyp)
    {
        this.numm=paramnumm;
        this.typ=paramtyp;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BriefIds briefIds = (BriefIds) o;

        if (numm != briefIds.numm) return false;
        return typ == briefIds.typ;
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit number into an int as Long.hashCode does, then mixes in the type with
        // the factor 31.
        int result = 31 + (int) (numm ^ (numm >>> 32));
        result = 31 * result + typ;
        return result;
    }
}
