/*
 * Admits only objects of type XBAttributeOrBindExpr into a predicated list: check returns quietly
 * for such an object and otherwise throws InvalidContentObjectException, which names the rejected
 * object and the expected class. XBElement creates one of these for its first declaration list.
 */
package com.sun.tools.xjc.xjb;

import com.velralor.poiwrapperlib.bind.InvalidContentObjectException;
import com.velralor.poiwrapperlib.bind.PredicatedLists;

// Admits only XBAttributeOrBindExpr entries into the first attribute-or-bind list
class AttributeOrBindDecl1Predicate
    implements PredicatedLists.Predicate
{

    static Class xbAttributeOrBindExprClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so check
     * needs no throws clause for the lookup.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    AttributeOrBindDecl1Predicate(XBElement element)
    {
        this.element = element;
    }

    public void check(Object o)
    {
        if(!(o instanceof XBAttributeOrBindExpr))
        {
            Class class1;
            // The expected class is looked up by name on the first rejected object and kept in the
            // static field, so later rejections skip the lookup.
            if(xbAttributeOrBindExprClass == null)
            {
                class1 = classForName("com.sun.tools.xjc.xjb.XBAttributeOrBindExpr");
                xbAttributeOrBindExprClass = class1;
            } else
            {
                class1 = xbAttributeOrBindExprClass;
            }
            throw new InvalidContentObjectException(o, class1);
        } else
        {
            return;
        }
    }

    private final XBElement element;
}
