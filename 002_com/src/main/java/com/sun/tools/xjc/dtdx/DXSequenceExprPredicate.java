/*
 * Guards the content list of a `DXSequence`. `check` is called with each object for that list and
 * throws `InvalidContentObjectException` when the object is not a `DXSequenceExpr`.
 */
package com.sun.tools.xjc.dtdx;

import com.velralor.poiwrapperlib.bind.InvalidContentObjectException;
import com.velralor.poiwrapperlib.bind.PredicatedLists;

class DXSequenceExprPredicate implements PredicatedLists.Predicate {

private static Class classForName(String name) {
	try {
		return Class.forName(name);
	} catch (ClassNotFoundException x) {
		throw new NoClassDefFoundError(x.getMessage());
	}
}

    private final DXSequence owner;
    DXSequenceExprPredicate(DXSequence owner) {
	this.owner = owner;
    }

    /**
     * A null argument fails the `instanceof` test and is rejected.
     */
    public void check(Object obj) {
	if (!(obj instanceof DXSequenceExpr))
	    throw new InvalidContentObjectException(
		obj,
		dxSequenceExprClass);
    }

    private static Class dxSequenceExprClass = classForName("com.sun.tools.xjc.dtdx.DXSequenceExpr");

}
