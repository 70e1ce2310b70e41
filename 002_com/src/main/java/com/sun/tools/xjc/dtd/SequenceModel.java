/*
 * A content model for an ordered DTD group "(a,b,...)": its children stay in declaration order
 * since canonicalize keeps the inherited no-op, it converts to a DXSequence, and prints with ","
 * separators.
 */
package com.sun.tools.xjc.dtd;

import com.sun.tools.xjc.dtdx.DXContentExpr;
import com.sun.tools.xjc.dtdx.DXRepeat;
import com.sun.tools.xjc.dtdx.DXSequence;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class SequenceModel extends ContentModel implements Comparable {

    public SequenceModel() { }

    public SequenceModel( Collection children ) {
        super( children );
    }

    public boolean isAtomic() {
        return false;
    }

    public DXContentExpr convert(List patchers) {
        DXSequence s = new DXSequence();
        // ONE keeps the DXSequence's own repeat; others pass their symbol to DXRepeat.parse.
        if( repeat() != Repeat.ONE )
            s.repeat(DXRepeat.parse( repeat().toString()));

        // Children convert in order, so the sequence order carries over to the DTDX model.
        for( Iterator j = children().iterator(); j != null && j.hasNext(); )
            s.contents().add(((ContentModel) j.next()).convert(patchers));


        return s;
    }

    public boolean equals( Object o )
    {
        // A choice with the same children and repeat does not equal a sequence.
        if(o instanceof SequenceModel)
            return super.equals(o);
        return false;
    }

    public int compareTo( Object o ) {
        if ( o == this )
            return 0;
        // Another sequence compares child by child then by repeat; any other kind sorts before a
        // sequence, so against a choice this gives 1.
        if ( o instanceof SequenceModel )
            return compareChildrenAndRepeat( o );
        return compareToOther( o );
    }

    public String toString() {
        StringBuffer buf = new StringBuffer( "(" );
        buf.append( childrenToString( "," ) );
        buf.append( ")" );
        if ( repeat() != Repeat.ONE )
            buf.append( repeat().toString() );
        return buf.toString();
    }

}
