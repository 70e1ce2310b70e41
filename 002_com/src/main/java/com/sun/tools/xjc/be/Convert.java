/*
 * Handles a convert expression: it makes the named conversion set the context's type, builds a
 * delegate for the wrapped attribute or PCData content and forwards every generation call to that
 * delegate. generate must run before any gen method, because the delegate is null until then.
 */
package com.sun.tools.xjc.be;

import com.sun.tools.xjc.gen.Block;
import com.sun.tools.xjc.gen.Type;
import com.sun.tools.xjc.gen.Var;
import com.sun.tools.xjc.xjb.XBAttribute;
import com.sun.tools.xjc.xjb.XBConvert;
import com.sun.tools.xjc.xjb.XBExpr;
import com.sun.tools.xjc.xjb.XBPCData;

public class Convert implements BindExpr {

    private XBConvert xbConvert;
    private Context ctx;
	private Convert cv;
	private Expr expr;
	
	/**
	 * Imports the class named by this convert into the outer class; for example, 'a.b.Conv'
	 * imports Conv from package a.b, and a name without a dot uses the context's package.
	 */
	private Type type(Context ctx) {
		String name = ctx.clsName(xbConvert.name());
		String pkg =  ctx.pkgName(xbConvert.name());
		if(pkg.equals(""))
			pkg = ctx._package().name();
		return ctx.outerClass()._import(pkg, name );
	}
    
    @Override
    public void generate(Context ctx, XBExpr expr) {
		// Any expression other than XBConvert is rejected with a RuntimeException.
		if (!(expr instanceof XBConvert)) {
			throw new RuntimeException("unexpected type: " + expr);
		}
		
		this.cv = new Convert();
		this.xbConvert = (XBConvert) expr;
		this.ctx = ctx;
		// conversion(name) resolves and records the named conversion, and type(...) then derives
		// ctx's type from it, so the child context built below inherits that type through parent
		// fallback.
		ctx.type(ctx.conversion(((XBConvert) expr).name()));
		// expr
		XBExpr xbexpr = ((XBConvert) expr).content();
		if (xbexpr instanceof XBAttribute){
			this.expr = new Attribute();
		} else if (xbexpr instanceof XBPCData) {
			this.expr = new PCData();
		} else {
			// Only attribute and PCData content can be converted; anything else throws
			// InconvertibleTypeException.
			throw new InconvertibleTypeException(xbexpr);
		}		
		// A fresh child context keeps values the delegate sets locally off ctx, while it still
		// inherits the type set above.
		this.expr.generate(new Context(ctx), xbexpr);
    }
    
    @Override
    public Property genProp() {
		return expr.genProp();
    }

    @Override
    public void genMarshal(Block block, Block body, Var instVar, Var wVar) {
    	expr.genMarshal(block, body, instVar, wVar);
    }
    
    @Override
    public void genUnmarshal(Block block, Block body, Var rVar, Var instVar,
			Var stVar) {
    	expr.genUnmarshal(block, body, rVar, instVar, stVar);
    }
    
    @Override
    public void genValidate(Block block, Var instVar) {
		expr.genValidate(block, instVar);
    }
    
    @Override
    public void genValidateThis(Block block) {
		expr.genValidateThis(block);
    }
    
    @Override
    public void genToString(Block block, Var toStrVar) {
		expr.genToString(block, toStrVar);
    }
    
    @Override
    public void genEquals(Block block, Var objVar) {
		expr.genEquals(block, objVar);
    }
    
    @Override
    public void genHashCode(Block block, Var hcVar) {
		expr.genHashCode(block, hcVar);
    }
    
    /**
     * Returns true if the given type string is one of the supported primitive types.
     */
    public static boolean isPrimitive( String type ) {
        // Checks the same seven names as Conversion.isPrimitive, in a different order.
        return  type.equals("boolean") ||
        		type.equals("byte") ||
                type.equals("short") ||
                type.equals("int") ||
                type.equals("long") ||
                type.equals("float") ||
                type.equals("double");
    }

}
