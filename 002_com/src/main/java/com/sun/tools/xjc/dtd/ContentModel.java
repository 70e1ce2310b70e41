/*
 * Base of the DTD content-model tree, where each node keeps a list of child models and a Repeat
 * that starts as ONE. flatten splices nested groups of the same kind into their parent,
 * canonicalize is a no-op for subclasses to override, and compareToOther plus
 * compareChildrenAndRepeat supply the ordering that subclasses use in compareTo and that
 * ChoiceModel's sort depends on. Conversion to the DTDX model is left to each subclass.
 */
package com.sun.tools.xjc.dtd;

import com.sun.tools.xjc.dtdx.DXContentExpr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class ContentModel implements RepeatableContent {

    public ContentModel() { }

    public ContentModel( Collection children ) {
        this.children.addAll( children );
    }

    /**
     * Returns the live list, so canonicalize and completeModel change this model's children
     * directly; flatten later swaps in a new list object.
     */
    public List children() {
        return children;
    }

    public void addChild( ContentModel child ) {
        this.children.add( child );
    }

    public void setRepeat( Repeat repeat ) {
        this.repeat = repeat;
    }

    public Repeat repeat() {
        return repeat;
    }

    public boolean isAtomic() {
        return true;
    }

    // Flattens the model.  Transforms paths like the rhs
    // into paths like the lhs.
    //
    //    (x|y|z)            (x|y|z)
    //       |       =>       /|\
    //      x*              x* y z

    public void flatten() {
        // No children means an atomic string model.  One child implies
        // that we already flattened to it.
        if ( children.size() == 0 ||
             ( children.size() == 1 &&
               ((ContentModel)children.get(0)).isAtomic() ) )
            return;

        // For example (a,(b,c)) becomes (a,b,c), while (a,(b,c)*) and (a,(b|c)) keep the inner
        // group because its repeat or class differs.
        List newChildren = new ArrayList();
        flattenInto( newChildren, getClass() );
        children = newChildren;
    }

    void flattenInto( List parent, Class type ) {
        for ( Iterator i = children.iterator(); i.hasNext(); ) {
            ContentModel m = (ContentModel)i.next();
            // Only a child of exactly this class with repeat ONE is spliced in, and its own
            // children are pulled in recursively the same way.
            if ( m.getClass() == type && m.repeat() == Repeat.ONE ) {
                m.flattenInto( parent, type );
            }
            else {
                // Any other compound child is flattened on its own and kept as a single entry.
                if ( ! m.isAtomic() )
                    m.flatten();
                parent.add(m);
            }
        }
    }

    public void canonicalize() { }

    public boolean equals( Object other ) {
        if ( other instanceof ContentModel ) {
            ContentModel cm = (ContentModel)other;

            // Child order matters, and repeats compare by identity because Repeat only has its
            // fixed instances.
            return ( children.equals( cm.children ) &&
                     repeat == cm.repeat );
        }
        return false;
    }

    public int hashCode() {
        // Uses the same two parts as equals, so equal models hash alike.
        return repeat.hashCode() + (43 * children.hashCode());
    }

    int compareToOther( Object o ) {
        int val = -1;

        if ( ! (o instanceof ContentModel) )
            throw new ClassCastException( o.getClass().toString() );

        // Orders different kinds as StringModel < ElementModel < ChoiceModel < SequenceModel; a
        // choice against an element gives 1.
        if ( this instanceof StringModel )   val = -1;
        else if ( this instanceof ElementModel ) {
            if ( o instanceof StringModel )
                val = 1;
        }
        else if ( this instanceof ChoiceModel ) {
            if ( o instanceof SequenceModel )
                val = -1;
            else
                val = 1;
        }
        else if ( this instanceof SequenceModel )
            val = 1;
        else throw new InternalError();

        return val;
    }


    int compareChildrenAndRepeat( Object o )  {
        if ( ! (o instanceof ContentModel) )
            throw new ClassCastException( o.getClass().toString() );

        // Compare children and repeat flags if they're the same

        ContentModel m = (ContentModel)o;
        // Lexicographic over the children: a model whose children are a prefix of the other's
        // sorts first, so (a,b) against (a,b,c) gives -1; every child must be Comparable.
        Iterator i = children.iterator();
        Iterator j = m.children().iterator();
        while ( i.hasNext() ) {
            if ( ! j.hasNext() )
                return 1;
            int val = ((Comparable)i.next()).compareTo(j.next());
            if ( val != 0 )
                return val;
        }
        if ( j.hasNext() )
            return -1;
        // Equal children fall back to repeat order, with ONE first.
        return repeat.compareTo( m.repeat() );
    }

    String childrenToString( String path ) {
        StringBuffer buf = new StringBuffer();
        for ( Iterator i = children().iterator(); i.hasNext(); ) {
            // Joins the children's strings with the given separator, giving "a|b*" for children a
            // and b* with "|".
            buf.append( i.next().toString() );
            if ( i.hasNext() )
                buf.append( path );
        }
        return buf.toString();
    }



    /**
     * ElementModel's implementation adds a Patcher to patchers for each element reference, so
     * targets can be set after all elements are converted.
     */
    public abstract DXContentExpr convert(List patchers);


    private List children = new ArrayList();
    private Repeat repeat = Repeat.ONE;

}
