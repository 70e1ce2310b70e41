/*
 * Represents an element content model that is either ANY or (#PCDATA), with the kind held in a
 * StringModelType that can be swapped through setType. convert turns it into the matching DXAny or
 * DXPCData expression. Equality and hashing use only the type. Ordering compares the type first,
 * then the inherited repeat() value, and passes any other model kind to compareToOther.
 */
package com.sun.tools.xjc.dtd;

import com.sun.tools.xjc.dtdx.DXAny;
import com.sun.tools.xjc.dtdx.DXContentExpr;
import com.sun.tools.xjc.dtdx.DXPCData;

import java.util.List;

/**
 * mixed or any
 */
public class StringModel extends ContentModel implements Comparable {

    public StringModel(StringModelType type) {
        this.type = type;
    }
    
    public StringModelType type() {
        return type;
    }
    
    void setType(StringModelType type) {
        this.type = type;
    }

    // ContentModel overrides
    @Override
    public DXContentExpr convert(List groups) {
        // The groups list is not used; the result depends only on the type.
        if (type == StringModelType.ANY) {
            return new DXAny();
        } else if (type == StringModelType.PCDATA) { 
            return new DXPCData();
        } else {
            // Reached when the type is neither constant, for example after setType(null).
            throw new InternalError();
        }
    }
    
    @Override
    public String toString() {
        return type.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof StringModel) {
            // StringModelType does not override equals, so this is an identity check on the
            // constant; repeat() plays no part in equality.
            return type.equals(((StringModel)o).type());
        } else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        // Uses the type alone, so models that are equal always get the same hash.
        return type.hashCode() * 31;
    }
    
    @Override
    public int compareTo(Object o) {
        if (o == this) {
            return 0;
        } else if (o instanceof StringModel) {
            StringModel model = (StringModel)o;
            int c = type.compareTo(model.type());
            if (c == 0) {
                // Only consulted for two models of the same kind, such as two PCDATA models.
                c = repeat().compareTo(model.repeat());
            }
            return c;
        } else {
            return compareToOther(o);
        }
    }
    
    private StringModelType type;
}
