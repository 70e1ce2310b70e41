/*
 * Guards the members list of an enumeration declaration: check accepts only String elements and
 * throws InvalidContentObjectException for anything else, naming java.lang.String as the expected
 * type.
 */
package com.sun.tools.xjc.xjb;

import com.velralor.poiwrapperlib.bind.InvalidContentObjectException;
import com.velralor.poiwrapperlib.bind.PredicatedLists;

class StringMemberPredicate
    implements PredicatedLists.Predicate {

    private final XBEnumeration owner;

    StringMemberPredicate(XBEnumeration owner) {
        this.owner = owner;
    }

    public void check(Object o) {
        if (!(o instanceof String)) {
            // A null element also fails, since instanceof is false for null; the String class is
            // looked up once and then cached in stringClass.
            throw new InvalidContentObjectException(o, (stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass);
        }

    }

    static Class stringClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
