package com.sun.tools.xjc.be;

import com.sun.tools.xjc.gen.Block;
import com.sun.tools.xjc.gen.DefinedClass;
import com.sun.tools.xjc.gen.Var;
import com.sun.tools.xjc.xjb.XBBind;
import com.sun.tools.xjc.xjb.XBChoice;
import com.sun.tools.xjc.xjb.XBConvert;
import com.sun.tools.xjc.xjb.XBElementRef;
import com.sun.tools.xjc.xjb.XBExpr;
import com.sun.tools.xjc.xjb.XBSequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds properties for the children of one XBSequence. generate must run before genProp, and
 * genProp before the gen* methods, or gcProp is still null and only the bound properties are
 * emitted.
 */
public class Sequence implements ContentParticle, SequenceExpr {

    public Sequence() { }

    private Context context;
    private XBSequence sequence;

    /**
     * One Property per XBBind child, in document order. generate only appends to it and never
     * clears it.
     */
    private List props = new ArrayList();
    private Property gcProp;

// cached class object for XBSequence, loaded on first use
static java.lang.Class xbSequenceClass;


/**
 * Rethrows as an Error so callers need not handle a checked exception for a class that is expected
 * to be present.
 */
static java.lang.Class loadClass( String className ) {
    try {
        return java.lang.Class.forName(className);
    } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
}

    public void generate( Context context, XBExpr e )
    {
        // Anything other than an XBSequence is rejected before the fields are touched, so a failed
        // call leaves the earlier state intact.
        if( !(e instanceof XBSequence) )
            throw new UnexpectedTypeException( e,
                xbSequenceClass == null?
                    (xbSequenceClass = loadClass("com.sun.tools.xjc.xjb.XBSequence")):
                    xbSequenceClass );

        sequence = (XBSequence) e;
        this.context = context;
        // With no contents, generate returns at once; props stays empty and only genProp's content
        // property is emitted.
        if( sequence.contents() == null )
            return;
        for( Iterator i = sequence.contents().iterator(); i.hasNext();  )
        {
            Object o = i.next();
            if (o instanceof XBSequence || o instanceof XBChoice) {
                // nested sequences and choices are skipped
                continue;
            }
            if( o instanceof XBElementRef ) {
                // Generated for its side effects on the new Context; no Property is kept for it.
                ElementRef elementRef = new ElementRef();
                elementRef.generate( new Context( context ), (XBElementRef) o );
                // the element reference contributes no property here
                continue;
            }
            if( o instanceof XBBind ) {
                Bind bind = new Bind();
                bind.generate( new Context( context ), (XBBind) o );
                props.add( bind.property() );
                continue;
            }
            if( o instanceof XBConvert ) {
                // XBConvert elements are skipped
                continue;
            }
            // Any child type not listed above aborts generation.
            throw new UnexpectedTypeException( o );
        }
    }

    /**
     * Uses the context and sequence stored by generate, so it throws NullPointerException if
     * generate has not run. The type, name, repeat and gc settings are written before
     * ContentProperty is built from this context.
     */
    public Property genProp () {
        DefinedClass gcClass = context.outerClass();

        // the property type is the imported MarshallableObject
        context.type( gcClass._import( "com.velralor.poiwrapperlib.bind","MarshallableObject") );

        // Requires context.bind() to be set by the caller.
        String gcName = context.bind().name();

        // set the name to that of the binding
        context.name( gcName );

        // set the repeat flag to make sure the this is setup as a collection
        context.valueRepeat( true );

        context.gc( true );

        gcProp = new ContentProperty( context, sequence );
        gcProp.genProp();
        return gcProp;
    }

    /**
     *  Generates code which marshals the sequence's content property
     *  and its bound properties to an XML document.
     */
    public void genMarshal ( Block body, Block init, Var elementVar, Var marshallerVar ) {
        // Every gen* method emits gcProp first and then the bound properties in props order. The
        // generated code therefore follows that order.
        if( gcProp != null ) {
            gcProp.genMarshal( body, init, elementVar, marshallerVar );
        }
        for ( Iterator it = props.iterator(); it.hasNext(); ) {
            Property prop = (Property)it.next();
            prop.genMarshal( body, init, elementVar, marshallerVar );
        }
    }

    /**
     *  Generates code that unmarshals the sequence's content property
     *  and its bound properties from an XML document.
     */
    public void genUnmarshal ( Block body, Block init, Var elementVar, Var parentVar, Var unmarshallerVar ) {
        if( gcProp != null ) {
            gcProp.genUnmarshal( body, init, elementVar, parentVar, unmarshallerVar );
        }
        // Same order as genMarshal, so unmarshal reads properties in the order marshal wrote them.
        for ( Iterator it = props.iterator(); it.hasNext(); ) {
            Property prop = (Property)it.next();
            prop.genUnmarshal( body, init, elementVar, parentVar, unmarshallerVar );
        }
    }

    public void genValidate ( Block body, Var elementVar ) {
        if( gcProp != null ) {
            gcProp.genValidate( body, elementVar );
        }
        for ( Iterator it = props.iterator(); it.hasNext(); ) {
            Property prop = (Property)it.next();
            prop.genValidate( body, elementVar );
        }
    }

    public void genValidateThis ( Block body ) {
        if( gcProp != null ) {
            gcProp.genValidateThis( body );
        }
        for ( Iterator it = props.iterator(); it.hasNext(); ) {
            Property prop = (Property)it.next();
            prop.genValidateThis( body );
        }
    }

    /**
     *  Generates code that converts the sequence's properties to a string.
     *
     *  @param  body    Block to which the implementation generates its code.
     *  @param  dataVar Variable that refers to the data being built.
     */
    public void genToString ( Block body, Var dataVar ) {
        if( gcProp != null ) {
            gcProp.genToString( body, dataVar );
        }
        for ( Iterator it = props.iterator(); it.hasNext(); ) {
            Property prop = (Property)it.next();
            prop.genToString( body, dataVar );
        }
    }

    /**
     *  Generates code that compares the sequence's properties to another object.
     *
     *  @param  body     Block to which the implementation generates its code.
     *  @param  otherVar Variable that refers to the object being compared to.
     */
    public void genEquals ( Block body, Var otherVar ) {
        if( gcProp != null ) {
            gcProp.genEquals( body, otherVar );
        }
        for ( Iterator it = props.iterator(); it.hasNext(); ) {
            Property prop = (Property)it.next();
            prop.genEquals( body, otherVar );
        }

    }

    /**
     *  Generates code that computes the hash code of the sequence's properties.
     *
     *  @param  body        Block to which the implementation generates its code.
     *  @param  hashCodeVar Variable that holds the hash code value.
     */
    public void genHashCode ( Block body, Var hashCodeVar ) {
        if( gcProp != null ) {
            gcProp.genHashCode( body, hashCodeVar );
        }
        for ( Iterator it = props.iterator(); it.hasNext(); ) {
            Property prop = (Property)it.next();
            prop.genHashCode( body, hashCodeVar );
        }
    }

}
