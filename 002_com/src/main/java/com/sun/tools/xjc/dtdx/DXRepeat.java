/*
 * Type-safe enumeration of the four repeat markers "1", "?", "*" and "+". The constructor is
 * private and is called only for the four constants. Identity comparison in `equals` is therefore
 * enough, and `parse` maps text back to the shared instances.
 */
package com.sun.tools.xjc.dtdx;

import com.velralor.poiwrapperlib.bind.InvalidEnumerationValueException;

public final class DXRepeat {

    public static final DXRepeat ONE
	= new DXRepeat("1");
    public static final DXRepeat ZERO_OR_ONE
	= new DXRepeat("?");
    public static final DXRepeat ZERO_OR_MORE
	= new DXRepeat("*");
    public static final DXRepeat ONE_OR_MORE
	= new DXRepeat("+");

    private String _Repeat;

    private DXRepeat(String _Repeat) {
	this._Repeat = _Repeat;
    }

    /**
     * Returns one of the four constants for an exact, case-sensitive match, for example "+" gives
     * `ONE_OR_MORE`. Any other text throws `InvalidEnumerationValueException`, and a null argument
     * fails at `el.equals`.
     */
    public static DXRepeat parse(String el) {
	DXRepeat ev;
	if (el.equals("1")) {
	    ev = ONE;
	} else if (el.equals("?")) {
	    ev = ZERO_OR_ONE;
	} else if (el.equals("*")) {
	    ev = ZERO_OR_MORE;
	} else if (el.equals("+")) {
	    ev = ONE_OR_MORE;
	} else {
	    throw new InvalidEnumerationValueException(el);
	}
	return ev;
    }

    public String toString() {
	return _Repeat;
    }

    public boolean equals(Object o) {
	return (o == this);
    }

    /**
     * Hashes the marker text, which is consistent with identity `equals` because each marker has
     * exactly one instance.
     */
    public int hashCode() {
	return _Repeat.hashCode();
    }

}
