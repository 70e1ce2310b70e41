/*
 * A content-model leaf that refers to another element by name, with a repeat. It converts to a
 * DXElementRef whose target is set later by a Patcher, and it compares, hashes and prints by name
 * and repeat.
 */
package com.sun.tools.xjc.dtd;

import com.sun.tools.xjc.dtdx.DXContentExpr;
import com.sun.tools.xjc.dtdx.DXElementRef;
import com.sun.tools.xjc.dtdx.DXRepeat;

import java.util.List;

public class ElementModel extends ContentModel implements Comparable {

    public ElementModel( String elementName  ) {
        this.elementName = elementName;
    }

    public String elementName() {
        return elementName;
    }

    public DXContentExpr convert(List patchers) {
        DXElementRef e = new DXElementRef();
        if( repeat()!=Repeat.ONE )
            e.repeat(DXRepeat.parse(repeat().toString()));
        // The ref is created without its target; the Patcher recorded here sets it once an id
        // table of converted elements exists.
        patchers.add( new Patcher( elementName, e ));
        return e;
    }

    public boolean equals( Object o ) {
        boolean val = false;
        if ( o instanceof ElementModel ) {
            ElementModel em = (ElementModel)o;
            // Children are ignored, unlike the inherited equals, so a reference given a child by
            // completeModel still equals a bare one with the same name and repeat.
            if ( elementName.equals(em.elementName) &&
                 repeat() == em.repeat() )
                val = true;
        }
        return val;
    }

    public int hashCode() {
        return( (43 * elementName.hashCode()) + (31 * repeat().hashCode()) );
    }

    public int compareTo( Object o ) {
        int val;

        if ( o == this )
            val = 0;
        else if ( o instanceof ElementModel ) {
            ElementModel em = (ElementModel)o;
            val = elementName.compareTo( em.elementName() );
            // A shared name falls back to repeat order, so a against a* gives 0 - 2 = -2.
            if ( val == 0 )
                val = repeat().compareTo( em.repeat() );
        }
        else
            val = compareToOther( o );

        return val;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append( elementName );
        // ONE adds nothing, so the output is "a" or "a*".
        if ( repeat() != Repeat.ONE )
            buf.append( repeat().toString() );
        return buf.toString();
    }

    private String elementName;

}
