/*
 * Plain pair of an arbitrary reason object and a string identifier in public fields set by the
 * constructor.
 */
package com.velralor.shareddb.WlanKnoten;

public class GrundIdentifier
{
    public Object grund;
    public String identifier;

    public GrundIdentifier(Object param, String paramidentifier)
    {
        this.grund=param;
        this.identifier=paramidentifier;
    }
}
