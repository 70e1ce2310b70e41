/*
 * Generates code for one element declaration. generate records the element's name on the context,
 * registers the outer class under that name in the root-wide marshallable map, and collects Bind
 * and Sequence children in declaration order from the leading attribute-or-bind list, the content
 * and the trailing list; other kinds are skipped. The gen methods then walk those children in the
 * same order, and each child adds its code to the blocks passed in. genProp is a separate path for
 * simple-content elements that builds a property from PCData, optionally through a conversion.
 */
package com.sun.tools.xjc.be;

import com.sun.tools.xjc.gen.Block;
import com.sun.tools.xjc.gen.DefinedClass;
import com.sun.tools.xjc.gen.Var;
import com.sun.tools.xjc.xjb.XBAny;
import com.sun.tools.xjc.xjb.XBAttribute;
import com.sun.tools.xjc.xjb.XBAttributeOrBindExpr;
import com.sun.tools.xjc.xjb.XBBind;
import com.sun.tools.xjc.xjb.XBChoice;
import com.sun.tools.xjc.xjb.XBContentExpr;
import com.sun.tools.xjc.xjb.XBConvert;
import com.sun.tools.xjc.xjb.XBElement;
import com.sun.tools.xjc.xjb.XBElementRef;
import com.sun.tools.xjc.xjb.XBPCData;
import com.sun.tools.xjc.xjb.XBSequence;

import java.util.ArrayList;
import java.util.List;

public class Element {

	/**
	 * Lazily loaded XBPCData class, used only as the expected type in genProp's exceptions.
	 */
	static java.lang.Class xbPCDataClass;
	private XBElement xbe;
	private Context ctx;
	/**
	 * Children built by generate, in declaration order; generate adds only Bind and Sequence
	 * instances.
	 */
	private List<Object> inst = new ArrayList<Object>();

	/**
	 * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError, so callers
	 * need no checked-exception handling.
	 */
	static java.lang.Class classForName(String className) {
        try {
            return java.lang.Class.forName(className);
        }
        catch(ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
	}    

	void generate(Context ctx, XBElement xbe) {
		this.ctx = ctx;
		this.xbe = xbe;
		ctx.ename(xbe.name());
		ctx.name(xbe.name());
		// The current outer class is stored in the root-wide marshallable-element map; a later
		// element with the same name overwrites it.
		ctx.marshallableElement(xbe.name(), ctx.outerClass());
		List<XBAttributeOrBindExpr> aobds = xbe.attributeOrBindDecl1();
		// Attributes and converts in the leading list produce no children; only binds are
		// generated, each in its own child context.
		for (XBAttributeOrBindExpr aobd : aobds) {
			if (aobd instanceof XBAttribute) {
				// no-op
				continue;
			} else if (aobd instanceof XBBind) {
				Bind b = new Bind();
				b.generate(new Context(ctx), (XBBind) aobd);
				inst.add(b);
				continue;
			} else if (aobd instanceof XBConvert) {
				// no-op
				continue;
			}
		}
		// Content is optional, and a missing content or inner content skips this step. Any,
		// PCData, choice, element-ref and convert content add nothing, and an unrecognized kind
		// throws UnexpectedTypeException.
		if(xbe.content() != null && xbe.content().content() != null) {
			XBContentExpr xbce = xbe.content().content();
			if (xbce instanceof XBAny
					|| xbce instanceof XBPCData) {
				// no-op
			} else if(xbce instanceof XBSequence) {
				Sequence seq = new Sequence();
				seq.generate(new Context(ctx), (XBSequence) xbce);
				inst.add(seq);
			} else if(xbce instanceof XBChoice
					|| xbce instanceof XBElementRef) {
				
				// no-op
			} else if(xbce instanceof XBBind) {
				Bind b = new Bind();
				b.generate(new Context(ctx), (XBBind) xbce);
				inst.add(b);
			} else if(xbce instanceof XBConvert) {
				// no-op
			} else {
				throw new UnexpectedTypeException(xbce);
			}
		}
		// The trailing list is handled exactly like the leading one, so its binds follow the
		// content's children in inst.
		aobds = xbe.attributeOrBindDecl2();
		for (XBAttributeOrBindExpr aobd : aobds) {
			if (aobd instanceof XBAttribute) {
				// no-op
				continue;
			} else if (aobd instanceof XBBind) {
				Bind b = new Bind();
				b.generate(new Context(ctx), (XBBind) aobd);
				inst.add(b);
				continue;
			} else if (aobd instanceof XBConvert) {
				// no-op
				continue;
			}
		}
	}

	/**
	 * Expects content to be present and to be PCData, or a convert that wraps PCData; anything
	 * else throws UnexpectedTypeException naming XBPCData as the expected type. For a convert, the
	 * named conversion sets ctx's type before PCData builds the property from ctx.
	 */
	public Property genProp(Context ctx, XBElement xbe) {
		this.ctx = ctx;
		this.xbe = xbe;
		XBContentExpr xbce = xbe.content().content();
		if (xbce instanceof XBConvert) {
			ctx.type(ctx.conversion(((XBConvert) xbce).name()));
			if (!(((XBConvert) xbce).content() instanceof XBPCData)) {
				throw new UnexpectedTypeException(((XBConvert) xbce).content(),
						(xbPCDataClass == null ? (xbPCDataClass = classForName("com.sun.tools.xjc.xjb.XBPCData")) : xbPCDataClass) );
			}
		} else if (!(xbce instanceof XBPCData)) {
				throw new UnexpectedTypeException(xbce,
					(xbPCDataClass == null ? (xbPCDataClass = classForName("com.sun.tools.xjc.xjb.XBPCData")) : xbPCDataClass) );
		}
		PCData pcd = new PCData();
		return pcd.genProp(ctx);
	}

	public void genMarshal(Block block, Block body, Var instVar, Var wVar) {
		// Emits a start call on the writer with the element name, then each child's marshalling
		// into a nested block, then a matching end call; generate must have run so that xbe and
		// inst are set.
		block.invoke(wVar, "start").arg(com.sun.tools.xjc.gen.Expr.lit(xbe.name()));
		
		Block blk = block.block(); 
		for (Object o : inst) {
			if (o instanceof Attribute) {
				// no-op:
			} else if (o instanceof Bind) {
				((Bind)o).genMarshal(block, blk, instVar, wVar);
			} else if (o instanceof Convert) {
				// no-op
			} else if (o instanceof Sequence) {
				((Sequence)o).genMarshal(block, blk, instVar, wVar);
			} else if (o instanceof Choice) {
				((Choice)o).genMarshal(block, blk, instVar, wVar);
			} else {
				// Only Bind, Sequence and Choice emit code here; any object other than those or
				// Attribute and Convert throws.
				throw new UnexpectedTypeException(o);
			}
		}
		
		block.invoke(wVar, "end").arg(com.sun.tools.xjc.gen.Expr.lit(xbe.name()));
	}
	
	public void genUnmarshal(Block block, Block body, Var rVar,
			Var instVar, Var stVar) {
		// Emits takeStart(name), then a loop over the attributes that reads each name into the
		// variable 'an', then takeEnd(name).
		block.invoke(rVar, "takeStart").arg(com.sun.tools.xjc.gen.Expr.lit(xbe.name()));
		
		Block blk = block._while(com.sun.tools.xjc.gen.Expr.invoke(rVar, "atAttribute")).body();
		DefinedClass eIClass = ctx.outerClass();
		Var attNameVar = blk.decl(eIClass._import(com.sun.tools.xjc.gen.Package.LANG, "String"), "an",
				com.sun.tools.xjc.gen.Expr.invoke(rVar, "takeAttributeName"));
		
		// Children receive the loop body as blk, so code they add there runs once for each
		// attribute read.
		for (Object o : inst) {
			if (o instanceof Attribute) {
				// no-op:
			} else if (o instanceof Bind) {
				((Bind)o).genUnmarshal(block, blk, rVar, instVar, stVar);
			} else if (o instanceof Convert) {
				// no-op
			} else if (o instanceof Sequence) {
				((Sequence)o).genUnmarshal(block, blk, rVar, instVar, stVar);
			} else if (o instanceof Choice) {
				((Choice)o).genUnmarshal(block, blk, rVar, instVar, stVar);
			} else {
				throw new UnexpectedTypeException(o);
			}
		}
		
		// Added after all children have written to the loop body, so it is the last statement of
		// each iteration and throws InvalidAttributeException with the attribute name.
		blk._throw(com.sun.tools.xjc.gen.Expr._new(eIClass._import("com.example.poiwrapperlib.bind",
				"InvalidAttributeException")).arg(attNameVar));
		
		block.invoke(rVar, "takeEnd").arg(com.sun.tools.xjc.gen.Expr.lit(xbe.name()));
	}
	
	/**
	 * Visits inst in order and passes the block to each Bind, Sequence or Choice; Attribute and
	 * Convert entries emit nothing, and any other type throws. The methods below use the same
	 * dispatch.
	 */
	public void genValidate(Block block, Var instVar) {
		for (Object o : inst) {
			if (o instanceof Attribute) {
				// no-op:
			} else if (o instanceof Bind) {
				((Bind)o).genValidate(block, instVar);
			} else if (o instanceof Convert) {
				// no-op
			} else if (o instanceof Sequence) {
				((Sequence)o).genValidate(block, instVar);
			} else if (o instanceof Choice) {
				((Choice)o).genValidate(block, instVar);
			} else {
				throw new UnexpectedTypeException(o);
			}
		}
	}
	
	/**
	 * Dispatches to each child's genValidateThis in inst order.
	 */
	public void genValidateThis(Block block) {
		for (Object o : inst) {
			if (o instanceof Attribute) {
				// no-op:
			} else if (o instanceof Bind) {
				((Bind)o).genValidateThis(block);
			} else if (o instanceof Convert) {
				// no-op
			} else if (o instanceof Sequence) {
				((Sequence)o).genValidateThis(block);
			} else if (o instanceof Choice) {
				((Choice)o).genValidateThis(block);
			} else {
				throw new UnexpectedTypeException(o);
			}
		}
	}

	/**
	 * Dispatches to each child's genToString in inst order, passing toStringVar through.
	 */
	public void genToString(Block block, Var toStringVar) {
		for (Object o : inst) {
			if (o instanceof Attribute) {
				// no-op:
			} else if (o instanceof Bind) {
				((Bind)o).genToString(block, toStringVar);
			} else if (o instanceof Convert) {
				// no-op
			} else if (o instanceof Sequence) {
				((Sequence)o).genToString(block, toStringVar);
			} else if (o instanceof Choice) {
				((Choice)o).genToString(block, toStringVar);
			} else {
				throw new UnexpectedTypeException(o);
			}
		}
	}

	/**
	 * Passes eqVar to each child's genEquals, in inst order.
	 */
	public void genEquals(Block block, Var eqVar) {
		for (Object o : inst) {
			if (o instanceof Attribute) {
				// no-op:
			} else if (o instanceof Bind) {
				((Bind)o).genEquals(block, eqVar);
			} else if (o instanceof Convert) {
				// no-op
			} else if (o instanceof Sequence) {
				((Sequence)o).genEquals(block, eqVar);
			} else if (o instanceof Choice) {
				((Choice)o).genEquals(block, eqVar);
			} else {
				throw new UnexpectedTypeException(o);
			}
		}
	}

	/**
	 * Passes the variable, named eqVar here, to each child's genHashCode, in inst order.
	 */
	public void genHashCode(Block block, Var eqVar) {
		for (Object o : inst) {
			if (o instanceof Attribute) {
				// no-op:
			} else if (o instanceof Bind) {
				((Bind)o).genHashCode(block, eqVar);
			} else if (o instanceof Convert) {
				// no-op
			} else if (o instanceof Sequence) {
				((Sequence)o).genHashCode(block, eqVar);
			} else if (o instanceof Choice) {
				((Choice)o).genHashCode(block, eqVar);
			} else {
				throw new UnexpectedTypeException(o);
			}
		}
	}
}
