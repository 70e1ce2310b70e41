/*
 * A closed enumeration of two collection kinds, array and list. The private constructor leaves
 * ARRAY and LIST as the only instances, parse maps a token to one of them, and toString gives the
 * token back for writing.
 */
package com.sun.tools.xjc.xjs;

import com.velralor.poiwrapperlib.bind.InvalidEnumerationValueException;

public final class XSCollection
{
    private String _Collection;

    private XSCollection(String v)
	{
        this._Collection = v;
    }

    public static XSCollection parse(String v)
	{
        XSCollection obj;

        // Matching is exact and case-sensitive, so "Array" is rejected with an
        // InvalidEnumerationValueException; a null argument fails at equals with a
        // NullPointerException.
        if (v.equals("array"))
        	{
            obj = ARRAY;
        }
        else {
        	if (v.equals("list"))
        		{
        		obj = LIST;
        	}
        	else
        		{
        		throw new InvalidEnumerationValueException(v);
        	}
        }
        return obj;
    }

    public String toString() {
        return this._Collection;
    }

    public static final XSCollection ARRAY = new XSCollection("array");

    public static final XSCollection LIST = new XSCollection("list");
}
