/*
 * Plain pair of an identifier string and a name string, stored as given in public fields.
 */
package com.velralor.shareddb.WlanKnoten;

public class IdentifierName
{
    public String mIdentifier, mName;

    public IdentifierName(String pIdentifier, String pName)
    {
        this.mIdentifier=pIdentifier;
        this.mName=pName;
    }

}
