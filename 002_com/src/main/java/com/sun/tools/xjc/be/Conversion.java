/*
 * Turns a conversion's type string into a Type for generated code: the seven listed primitive
 * names are parsed directly, and any other name is split into package and class and imported into
 * the context's outer class, with a missing package replaced by the context's package.
 */
package com.sun.tools.xjc.be;

import com.sun.tools.xjc.gen.Type;
import com.sun.tools.xjc.xjb.XBConversion;

public class Conversion implements Decl {

    private XBConversion cv;
    /**
     * Registers cv in the given context's conversion map, so later lookups by name on that context
     * or its descendants find it.
     */
    public void generate(Context context, XBConversion cv) {
		this.cv = cv;
		context.conversion(cv);
    }
    
    public static Type type(Context context) {
    	String type = context.conversion().type();
    	
    	if(isPrimitive(type)) {
    		return Type.parse(type);
    	} else {
			String name = context.clsName(type);
			String pkg = context.pkgName(type);
			// A bare name such as 'Date' has no dot, so pkgName yields '' and the context's
			// default package is used instead.
			if(pkg.equals(""))
				pkg = context._package().name();
    		return context.outerClass()._import(pkg, name );
    	}
    }
    
    /**
     * Works like type(Context) but takes its type string from the given conversion rather than the
     * context's current one.
     */
    public static Type type(Context context, XBConversion cv) {    	
    	String type = cv.type();
    	
    	if(isPrimitive(type)) {
    		return Type.parse(type);
    	} else {
			String name = context.clsName(type);
			String pkg = context.pkgName(type);
			if(pkg.equals(""))
				pkg = context._package().name();
    		return context.outerClass()._import(pkg, name );
    	}
    }
    /**
     * Returns true if the given type string is one of the supported primitive types.
     */
    public static boolean isPrimitive( String type ) {
        return  type.equals("boolean") ||
                type.equals("byte") ||
                type.equals("int") ||
                type.equals("long") ||
                type.equals("short") ||
                type.equals("float") ||
                type.equals("double");
    }

}
