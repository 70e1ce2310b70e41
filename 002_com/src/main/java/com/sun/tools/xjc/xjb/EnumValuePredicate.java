/*
 * Rejects any object that is not a String, null included, by throwing
 * InvalidContentObjectException with the String class. XBAttribute hands one instance to
 * PredicatedLists when it builds its enum-values list.
 */
package com.sun.tools.xjc.xjb;

import com.velralor.poiwrapperlib.bind.InvalidContentObjectException;
import com.velralor.poiwrapperlib.bind.PredicatedLists;

class EnumValuePredicate implements PredicatedLists.Predicate {
    
    EnumValuePredicate(XBAttribute owner) {
        this.owner = owner;
    }
    
    public void check(Object $o) {
        if (!($o instanceof String)) {
            // The String class object is looked up once by name and then reused from stringClass.
            throw new InvalidContentObjectException($o, ((stringClass == null)?(stringClass = (classForName("java.lang.String"))):stringClass));
        }
    }
    
    private final XBAttribute owner;
    
    static Class classForName(String $cn) {
        try {
            return Class.forName($cn);
        } catch (ClassNotFoundException $x) {
            throw new NoClassDefFoundError($x.getMessage());
        }
    }
    
    private static Class stringClass;
}
