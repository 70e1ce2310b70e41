/*
 * Turns an XBPCData expression into a content property of the current outer class. generate
 * validates the expression and names the context after its binding. genProp fills in a default
 * String type and builds a ContentProperty. It then registers a PropertyInfo under a
 * ClassPropertyKey of class name and binding name, the same key shape Interface uses for lookups.
 * Each gen* code method delegates to that property, so genProp must run before them.
 */
package com.sun.tools.xjc.be;

import com.sun.tools.xjc.gen.Block;
import com.sun.tools.xjc.gen.DefinedClass;
import com.sun.tools.xjc.gen.Package;
import com.sun.tools.xjc.gen.Var;
import com.sun.tools.xjc.xjb.XBExpr;
import com.sun.tools.xjc.xjb.XBPCData;

public class PCData implements ContentParticle
{
	
	
	
	
    private Context context;
    private Property prop;

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError that keeps the same message.
     */
    static java.lang.Class loadClass( String name )
    {
        java.lang.Class rslt;

        try {
            rslt = java.lang.Class.forName( name );
        }
        catch( ClassNotFoundException e ) {
            throw new NoClassDefFoundError( e.getMessage() );
        }

        return rslt;
    }

    // lazily loaded class used when reporting an unexpected expression type
    static java.lang.Class xbPCDataClass;

	@Override
	public void generate( Context context, XBExpr expr )
    {
        // Any other expression type is rejected. The XBPCData Class is loaded once and cached only
        // to report the expected type.
        if (!(expr instanceof XBPCData)) {
            java.lang.Class cls;
            if (xbPCDataClass == null) {
                xbPCDataClass =
                    loadClass(
                        "com.sun.tools.xjc.xjb.XBPCData" );
            }
            cls = xbPCDataClass;
            throw new UnexpectedTypeException( expr, cls );
        }

        this.context = context;
        context.name( context.bind().name() );
    }

    /**
     * Stores the context so that the no-argument genProp, which reads this.context, can be used.
     */
    public Property genProp( Context ctx )
    {
        this.context = ctx;
        return this.genProp();
    }

    @Override
    public Property genProp()
    {
        DefinedClass cls = this.context.outerClass();
        ClassPropertyKey key;
        PropertyInfo pi;

        // Only sets String when no type was assigned earlier, so a type chosen earlier is kept.
        if (this.context.type() == null) {
            this.context.type( cls._import( Package.LANG, "String" ) );
        }

        this.prop = new ContentProperty( this.context, new XBPCData() );
        this.prop.genProp();

        // The key uses the outer class's name, so the entry belongs to whichever class is
        // currently being generated.
        key = new ClassPropertyKey(
            cls.name(),
            this.context.bind().name() );
        pi = new PropertyInfo(
            this.prop.name(),
            this.context.conversion(),
            this.prop.getKind() );
        this.context.classPropertyInfo( key, pi );

        return this.prop;
    }

    @Override
    public void genMarshal( Block block, Block block2, Var var, Var var2 )
    {
        // prop is null until genProp has run, so calling this or the other delegating methods
        // earlier fails.
        this.prop.genMarshal( block, block2, var, var2 );
    }

    @Override
    public void genUnmarshal(
        Block block,
        Block block2,
        Var var,
        Var var2,
        Var var3
    )
    {
        this.prop.genUnmarshal( block, block2, var, var2, var3 );
    }

    @Override
    public void genValidate( Block block, Var var )
    {
        this.prop.genValidate( block, var );
    }

    @Override
    public void genValidateThis( Block block )
    {
        this.prop.genValidateThis( block );
    }

    @Override
    public void genToString( Block block, Var var )
    {
        this.prop.genToString( block, var );
    }

    @Override
    public void genEquals( Block block, Var var )
    {
        this.prop.genEquals( block, var );
    }

    @Override
    public void genHashCode( Block block, Var var )
    {
        this.prop.genHashCode( block, var );
    }
}
