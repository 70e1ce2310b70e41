/*
 * Closed set of four repeat markers, each a single shared instance with no public constructor.
 * parse maps each marker's text back to its constant and toString returns that text, so
 * parse(x.toString()) yields x itself and reference equality holds.
 */
package com.sun.tools.xjc.xjb;

import com.velralor.poiwrapperlib.bind.InvalidEnumerationValueException;

public final class XBRepeat {

    // Constructor
 

    private XBRepeat(String n) {
        this._Repeat = n;
    }

    private String _Repeat;
    // Public constants

    public static final XBRepeat ONE = new XBRepeat("1");
    public static final XBRepeat ZERO_OR_ONE = new XBRepeat("?");
    public static final XBRepeat ZERO_OR_MORE = new XBRepeat("*");
    public static final XBRepeat ONE_OR_MORE = new XBRepeat("+");

    /**
     * Matching is exact and case-sensitive; unknown text throws InvalidEnumerationValueException,
     * and a null argument fails on s.equals.
     */
    public static XBRepeat parse(String s) {
        XBRepeat $i;
        if (s.equals("1")) $i = ONE;
        else if (s.equals("?")) $i = ZERO_OR_ONE;
        else if (s.equals("*")) $i = ZERO_OR_MORE;
        else if (s.equals("+")) $i = ONE_OR_MORE;
        else throw new InvalidEnumerationValueException(s);
        return $i;
    }

    public String toString() {
        return _Repeat;
    }

}
