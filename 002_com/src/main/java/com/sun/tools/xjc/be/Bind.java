/*
 * Backend generator for a bind element of a binding schema. generate stores the bind on the
 * Context and picks a generator by the class of the bind's content. It runs that generator on a
 * new Context built from the current one and builds the property right away. Every other gen
 * method forwards to that content generator, and the nested Method class builds accessor method
 * names.
 */
package com.sun.tools.xjc.be;

import com.sun.tools.xjc.gen.Block;
import com.sun.tools.xjc.gen.JavaName;
import com.sun.tools.xjc.gen.Var;
import com.sun.tools.xjc.xjb.XBAny;
import com.sun.tools.xjc.xjb.XBAttribute;
import com.sun.tools.xjc.xjb.XBBind;
import com.sun.tools.xjc.xjb.XBChoice;
import com.sun.tools.xjc.xjb.XBConvert;
import com.sun.tools.xjc.xjb.XBElementRef;
import com.sun.tools.xjc.xjb.XBExpr;
import com.sun.tools.xjc.xjb.XBPCData;
import com.sun.tools.xjc.xjb.XBSequence;

public class Bind implements BindExpr {

    public Bind() {
    }

    @Override
    public void generate(Context ctx, XBExpr expr) {
        if (!(expr instanceof XBBind)) {
            throw new UnexpectedTypeException(expr, XBBind.class);
        }
        XBBind bind = (XBBind) expr;
        ctx.bind(bind);
        context = ctx;
        expr = bind.content();
        // Only these seven content kinds are accepted; any other content throws
        // UnexpectedTypeException before a property is built.
        if (expr instanceof XBAttribute) {
            this.expr = new Attribute();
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
            throw new UnexpectedTypeException(expr);
        }

        // The content works on its own Context derived from ctx. genProp is called here so that
        // property() has a result as soon as generate finishes.
        this.expr.generate(new Context(ctx), expr);
        prop = genProp();
    }

    @Override
    public Property genProp() {
        return expr.genProp();
    }

    @Override
    public void genMarshal(Block body, Block doAttr, Var obj, Var out) {
        expr.genMarshal(body, doAttr, obj, out);
    }

    @Override
    public void genUnmarshal(Block body, Block init, Var obj, Var in,
            Var context) {
        expr.genUnmarshal(body, init, obj, in, context);
    }

    @Override
    public void genValidate(Block body, Var containproductBody) {
        expr.genValidate(body, containproductBody);
    }

    @Override
    public void genValidateThis(Block inside) {
        expr.genValidateThis(inside);
    }

    @Override
    public void genToString(Block body, Var buff) {
        expr.genToString(body, buff);
    }

    @Override
    public void genEquals(Block block, Var thatField) {
        expr.genEquals(block, thatField);
    }

    @Override
    public void genHashCode(Block block, Var result) {
        expr.genHashCode(block, result);
    }

    public Var field() {
        return field;
    }

    public Property property() {
        return prop;
    }

    /**
     * A fixed set of accessor kinds. The private constructor keeps the six constants as the only
     * instances, so the equals tests in name act as identity checks.
     */
    public static final class Method {

        private Method(String method) {
            this.method = method;
        }

        /**
         * GET and SET get their prefix only when options exist and enable get/set prefixes;
         * otherwise the bare name is used. The other kinds always get their prefix. For example,
         * HAS with "Title" passes "hasTitle" to JavaName.toMethodName, and GET with prefixes off
         * passes just "Title".
         */
        public static String name(Context ctx, Method type, String name) {
            String pfx = "";
            if (type.equals(GET)
                    && ctx.options() != null
                    && ctx.options().accessMethodGetSetPrefixes())
                pfx = "get";
            else if (type.equals(SET)
                    && ctx.options() != null
                    && ctx.options().accessMethodGetSetPrefixes())
                pfx = "set";
            else if (type.equals(HAS))
                pfx = "has";
            else if (type.equals(EMPTY))
                pfx = "empty";
            else if (type.equals(DELETE))
                pfx = "delete";
            else if (type.equals(DEFAULTED))
                pfx = "defaulted";
            return JavaName.toMethodName((new StringBuffer()).append(pfx)
                    .append(name)
                    .toString());
        }

        public static final Method GET = new Method("get");

        public static final Method SET = new Method("set");

        public static final Method HAS = new Method("has");

        public static final Method EMPTY = new Method("empty");

        public static final Method DELETE = new Method("delete");

        public static final Method DEFAULTED = new Method("defaulted");

        private String method;
    }

    private Context context;

    private Expr expr;

    private Var field;

    private Property prop;
}
