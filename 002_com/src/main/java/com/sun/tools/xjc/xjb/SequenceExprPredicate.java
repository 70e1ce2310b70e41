/*
 * Validator for the contents list of an XBSequence: check throws InvalidContentObjectException for
 * any value that is not an XBSequenceExpr, null included. The expected class is looked up by name
 * on the first failure and then cached in a static field.
 */
package com.sun.tools.xjc.xjb;

import com.velralor.poiwrapperlib.bind.InvalidContentObjectException;
import com.velralor.poiwrapperlib.bind.PredicatedLists;

class SequenceExprPredicate implements PredicatedLists.Predicate {

    private final XBSequence owner;

    SequenceExprPredicate(XBSequence $owner) {
        this.owner = $owner;
    }

    public void check(Object $val) {
        if (!($val instanceof XBSequenceExpr)) {
            throw new InvalidContentObjectException($val, sequenceExprClass == null ?
                sequenceExprClass = classForName("com.sun.tools.xjc.xjb.XBSequenceExpr")
                : sequenceExprClass);
        }
    }

    private static Class sequenceExprClass = null;

    static Class classForName(String fqcn) {
        try {
            return Class.forName(fqcn);
        } catch (ClassNotFoundException x) {
            // Turns the checked lookup failure into an Error, so check needs no throws clause.
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
