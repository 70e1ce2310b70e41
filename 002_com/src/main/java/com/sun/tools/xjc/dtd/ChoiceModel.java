/*
 * A content model for a DTD choice group "(a|b|...)": it sorts its children into a canonical
 * order, orders itself against other models, prints with "|" separators and converts to a
 * DXChoice.
 */
package com.sun.tools.xjc.dtd;

import com.sun.tools.xjc.dtdx.DXChoice;
import com.sun.tools.xjc.dtdx.DXContentExpr;
import com.sun.tools.xjc.dtdx.DXRepeat;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class ChoiceModel extends ContentModel implements Comparable {

    public ChoiceModel() { }

    public ChoiceModel( Collection children ) {
        super( children );
    }

    public boolean isAtomic() {
        return false;
    }

    public void canonicalize() {
        // Choices are commutative, so sort the children into a canonical
        // order; equal content models then also compare equal.

        TreeSet ts = new TreeSet( children() );

        // The TreeSet orders children by their compareTo and keeps one of any that compare as 0,
        // so (b|a|b) becomes (a|b); the live child list is then refilled in place.
        children().clear();
        children().addAll(ts);
    }

    public DXContentExpr convert(List patchers) {
        DXChoice c = new DXChoice();
        // ONE keeps DXChoice's own repeat; any other repeat passes its symbol, such as "*", to
        // DXRepeat.parse.
        if( repeat() != Repeat.ONE )
            c.repeat(DXRepeat.parse(repeat().toString()));

        for( Iterator j = children().iterator();
             j != null && j.hasNext(); )
        {
            ContentModel cm = (ContentModel) j.next();
            // Each child converts recursively, and every ElementModel leaf reached adds a Patcher
            // to patchers.
            c.contents().add(cm.convert(patchers));
        }

        return c;
    }

    public boolean equals( Object o ) {
        return o instanceof ChoiceModel? super.equals(o):false;
    }

    public int compareTo( Object o ) {
        if ( o == this ) return 0;

        // Another choice is compared child by child and then by repeat; other kinds fall back to
        // the type ordering.
        if ( o instanceof ChoiceModel )
            return compareChildrenAndRepeat( o );
        else
            return compareToOther( o );
    }

    public String toString() {
        StringBuffer buf = new StringBuffer( "(" );
        buf.append( childrenToString( "|" ) );
        buf.append( ")" );
        if ( repeat() != Repeat.ONE )
            buf.append( repeat().toString() );
        return buf.toString();
    }
}
