/*
 * Declares a generated Java interface for one XBInterface by creating it in the context's package
 * and checking that every listed member class supports each listed property. It then declares
 * accessor methods for each property found. Property details come from the context's
 * class-property map, keyed by member class name and property name. Which methods are declared
 * depends on the property's kind and id flag. Any lookup that fails or disagrees stops generation
 * with a RuntimeException.
 */
package com.sun.tools.xjc.be;

import com.sun.tools.xjc.gen.DefinedClass;
import com.sun.tools.xjc.gen.Package;
import com.sun.tools.xjc.gen.Type;
import com.sun.tools.xjc.xjb.XBConversion;
import com.sun.tools.xjc.xjb.XBInterface;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Interface extends Object implements Decl
{
	
	
    /**
     * These fields are set by generate and read by the helper methods, so the helpers depend on
     * generate having run first.
     */
    private Context context;
    private DefinedClass icls;
    private XBInterface intf;

    /**
     * Returns the interface declared by generate, or null before generate has run.
     */
    DefinedClass _interface()
    {
        return this.icls;
    }

    void generate( Context ctx, XBInterface intface )
    {
        this.context = ctx;
        this.intf = intface;
        this.icls = ctx._package()._interface( ctx.mode(), intface.name() );
        // This must run before type() is called, because type() imports into context.outerClass(),
        // which is therefore the new interface.
        ctx.outerClass( this.icls );
        Set props = new HashSet( );
        HashMap propMap = ctx.classProperties();
        // For each property name, every member class must have an entry. The first member's
        // PropertyInfo is added to props, and each later member's entry must equal one already
        // collected. For example, with members A and B and property p, the entry for (B, p) must
        // equal the entry for (A, p) or an earlier collected one. If there are no members, nothing
        // is collected for that name.
        Iterator propNameItor = intf.properties().iterator();

        while (propNameItor.hasNext()) {
            String propName = (String)propNameItor.next();

            Iterator classNameItor = intf.members().iterator();
            boolean first = true;

            while (classNameItor.hasNext()) {
                String cn = (String)classNameItor.next();
                Object key = new ClassPropertyKey( cn, propName );
                if (!propMap.containsKey( key )) {
                    throw new RuntimeException( "no such class/property " + key );
                }
                PropertyInfo pi = (PropertyInfo)propMap.get( key );
                if (first) {
                    props.add( pi );
                }
                first = false;
                if (!props.contains( pi )) {
                    throw new RuntimeException( "bad prop/class name" );
                }
            }
        }

        // Because props is a set, a property shared by several classes is declared once. Iteration
        // order follows HashSet and is not the order of the property names.
        Iterator propsItor = props.iterator();
        while (propsItor.hasNext()) {
            PropertyInfo pi = (PropertyInfo)propsItor.next();
            Type t = this.type( pi );

            switch (pi.kind()) {
            case 0:
            case 2:
                this.genGet( pi, t );
                this.genSet( pi, t );
                if (pi.kind() == 0) {
                    this.genHas( pi );
                    this.genDelete( pi );
                }
                break;
            case 3:
            case 1:
                // For these kinds, both the getter type and the setter parameter type are the
                // array form of the element type.
                this.genGet( pi, t.array() );
                this.genSet( pi, t.array() );
            // set/get collection only,
            // but not has... or delete...
                break;
            case 4:
                // For kind 4, the getter returns java.util.List whatever t is, as genGet decides.
                this.genGet( pi, t );
                this.genDelete( pi );
                this.genEmpty( pi );
                break;
            default:
                throw new UnexpectedKindException( pi.kind() );
            }

            // The id() accessor is declared in addition to the accessors chosen by kind.
            if (pi.id()) {
                this.genId( pi );
            }
        }

    }

    /**
     * Without a conversion, an id property gets the imported IdentifiableElement type and any
     * other property gets String. With a conversion, Conversion.type decides the type.
     */
    private Type type( PropertyInfo pi )
    {
        Type rslt;
        DefinedClass cls;
        XBConversion conv;

        cls = this.context.outerClass();
        conv = pi.conversion();

        if (conv == null) {
            if (pi.id()) {
                rslt = cls._import(
                    "com.velralor.poiwrapperlib.bind",
                    "IdentifiableElement" );
            }
            else {
                rslt = cls._import( Package.LANG, "String" );
            }
        }
        else {
            rslt = Conversion.type( this.context, conv );
        }

        return rslt;
    }

    private void genGet( PropertyInfo propInfo, Type type )
    {
        boolean isColl = (propInfo.kind() == 4);
        String name = Bind.Method.name(
            this.context,
            Bind.Method.GET,
            propInfo.bindName() );
        Type rtype = isColl
            ? this.icls._import( Package.UTIL, "List" )
            : type;
        this.icls.method( Modifier.PUBLIC, rtype, name );

    }

    private void genSet( PropertyInfo propInfo, Type type )
    {
        boolean isColl = (propInfo.kind() == 4);
        String name = Bind.Method.name(
            this.context,
            Bind.Method.SET,
            propInfo.bindName() );
        // The parameter name is the bind name with a leading underscore, so bind name "size" gives
        // "_size".
        this.icls.method( Modifier.PUBLIC, Type.VOID, name ).param(
            isColl
                ? this.icls._import( Package.UTIL, "List" )
                : type,
            "_" + propInfo.bindName() );
    }

    private void genHas( PropertyInfo propInfo )
    {
        String name = Bind.Method.name(
            this.context,
            Bind.Method.HAS,
            propInfo.bindName() );
        this.icls.method(
            Modifier.PUBLIC,
            Type.BOOLEAN,
            name );
    }

    private void genDelete( PropertyInfo propInfo )
    {
        String name = Bind.Method.name(
            this.context,
            Bind.Method.DELETE,
            propInfo.bindName() );
        this.icls.method(
            Modifier.PUBLIC,
            Type.VOID,
            name );
    }

    private void genEmpty( PropertyInfo propInfo )
    {
        String name = Bind.Method.name(
            this.context,
            Bind.Method.EMPTY,
            propInfo.bindName() );
        this.icls.method(
            Modifier.PUBLIC,
            Type.VOID,
            name );
    }

    /**
     * Always returns String and is named "id", whatever the property's own type or name.
     */
    private void genId( PropertyInfo propInfo )
    {
        Type type;
        type = this.icls._import( Package.LANG, "String" );
        this.icls.method( Modifier.PUBLIC, type, "id" );
    }
}
