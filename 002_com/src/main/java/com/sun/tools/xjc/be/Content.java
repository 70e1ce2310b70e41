/*
 * Generates code for an XBContent node by picking the ContentExpr that matches its inner
 * expression: bind, convert, any, pcdata, sequence, choice or element reference. The chosen
 * expression is generated with a new Context built from the given one and kept in expr. Every
 * later gen* call is forwarded to it unchanged, so generate must be called first or expr is still
 * null.
 */
package com.sun.tools.xjc.be;

import com.sun.tools.xjc.gen.Block;
import com.sun.tools.xjc.gen.Var;
import com.sun.tools.xjc.xjb.XBAny;
import com.sun.tools.xjc.xjb.XBBind;
import com.sun.tools.xjc.xjb.XBChoice;
import com.sun.tools.xjc.xjb.XBContent;
import com.sun.tools.xjc.xjb.XBContentExpr;
import com.sun.tools.xjc.xjb.XBConvert;
import com.sun.tools.xjc.xjb.XBElementRef;
import com.sun.tools.xjc.xjb.XBExpr;
import com.sun.tools.xjc.xjb.XBPCData;
import com.sun.tools.xjc.xjb.XBSequence;

public class Content implements Expr {
	private Context context;
	private ContentExpr expr;

	public void generate(Context context, XBExpr d) {
		// Anything other than an XBContent is rejected before any state is set.
		if (!(d instanceof XBContent)) {
			throw new UnexpectedTypeException(d, XBContent.class);
		}
		XBContent content = (XBContent) d;

		this.context = context;
		XBContentExpr expr = content.content();

		if (expr instanceof XBBind) {
			this.expr = new Bind();
		} else if (expr instanceof XBConvert) {
			this.expr = new Convert();
		} else if (expr instanceof XBAny) {
			this.expr = new Any();
		} else if (expr instanceof XBPCData) {
			this.expr = new PCData();
		} else if (expr instanceof XBSequence) {
			this.expr = new Sequence();
		} else if (expr instanceof XBChoice) {
			this.expr = new Choice();
		} else if (expr instanceof XBElementRef) {
			this.expr = new ElementRef();
		} else {
			// An inner expression of any other kind throws, leaving expr unset.
			throw new UnexpectedTypeException(expr);
		}
		this.expr.generate(new Context(context), expr);
	}

	public Property genProp() {
		// Content yields no property of its own, so asking for one always throws.
		throw new UnsupportedOperationException();
	}

	public void genMarshal(Block block, Block defBlock, Var m, Var w) {
		expr.genMarshal(block, defBlock, m, w);
	}

	public void genUnmarshal(Block block, Block defBlock, Var xs, Var u, Var v) {
		expr.genUnmarshal(block, defBlock, xs, u, v);
	}

	public void genValidate(Block block, Var v) {
		expr.genValidate(block, v);
	}

	public void genValidateThis(Block block) {
		expr.genValidateThis(block);
	}

	public void genToString(Block block, Var sb) {
		expr.genToString(block, sb);
	}

	public void genEquals(Block block, Var tob) {
		expr.genEquals(block, tob);
	}

	public void genHashCode(Block block, Var h) {
		expr.genHashCode(block, h);
	}
}
