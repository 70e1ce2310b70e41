/*
 * Backend generator for a choice group in a binding schema. generate checks the children: it runs
 * an ElementRef generator for each element reference and skips nested sequences, choices, binds,
 * conversions and PCData. genProp then turns the whole choice into one repeated content property.
 * Each later gen method emits code for that property first and then for every entry of props, in
 * list order.
 */
package com.sun.tools.xjc.be;

import com.sun.tools.xjc.gen.Block;
import com.sun.tools.xjc.gen.DefinedClass;
import com.sun.tools.xjc.gen.Var;
import com.sun.tools.xjc.xjb.XBBind;
import com.sun.tools.xjc.xjb.XBChoice;
import com.sun.tools.xjc.xjb.XBConvert;
import com.sun.tools.xjc.xjb.XBElementRef;
import com.sun.tools.xjc.xjb.XBExpr;
import com.sun.tools.xjc.xjb.XBPCData;
import com.sun.tools.xjc.xjb.XBSequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Choice implements ContentParticle, SequenceExpr {

    public Choice() {
        props = new ArrayList();
    }

    @Override
    public void generate(Context ctx, XBExpr expr) {
        if (!(expr instanceof XBChoice)) {
            throw new UnexpectedTypeException(expr, XBChoice.class);
        }
        choice = (XBChoice) expr;
        context = ctx;
        // A null content list is allowed and simply generates nothing for the children.
        if (choice.contents() != null) {
            for (Iterator i = choice.contents().iterator(); i.hasNext();) {
                Object obj = i.next();
                if ((obj instanceof XBSequence) || (obj instanceof XBChoice)) {
                    continue;
                }
                // Each element reference is generated on its own Context derived from ctx, and the
                // generator object is not kept.
                if (obj instanceof XBElementRef) {
                    ElementRef eltRef = new ElementRef();
                    eltRef.generate(new Context(ctx), (XBElementRef) obj);
                    continue;
                }
                if ((obj instanceof XBBind) || (obj instanceof XBConvert)
                        || (obj instanceof XBPCData)) {
                    continue;
                }
                // A child of any other kind stops generation with UnexpectedTypeException.
                throw new UnexpectedTypeException(obj);
            }

        }
    }

    @Override
    public Property genProp() {
        // The choice is typed as MarshallableObject, named after the Context's bind, and marked as
        // a repeated value with the gc flag. This requires a Context that carries a bind.
        DefinedClass outer = context.outerClass();
        context.type(outer._import(
                "com.velralor.poiwrapperlib.bind",
                "MarshallableObject"));
        context.name(context.bind().name());
        context.valueRepeat(true);
        context.gc(true);
        this.gcProp = new ContentProperty(context, choice);
        gcProp.genProp();
        return gcProp;
    }

    @Override
    public void genMarshal(Block body, Block tail, Var obj, Var out) {
        // Before genProp has run, gcProp is null and only the entries in props contribute.
        if (gcProp != null) {
            gcProp.genMarshal(body, tail, obj, out);
        }
        Property prop;
        // The generation call sits in the loop's update clause, so it runs after the body assigns
        // prop. Each entry is fetched and then generated exactly once, as in an ordinary loop. The
        // gen methods below use the same form.
        for (Iterator i = props.iterator(); i.hasNext(); prop.genMarshal(body,
                tail, obj, out)) {
            prop = (Property) i.next();
        }

    }

    @Override
    public void genUnmarshal(Block body, Block tail, Var obj, Var in,
            Var context) {
        if (gcProp != null) {
            gcProp.genUnmarshal(body, tail, obj, in, context);
        }
        Property prop;
        for (Iterator i = props.iterator(); i.hasNext(); prop.genUnmarshal(body,
                tail, obj, in, context)) {
            prop = (Property) i.next();
        }

    }

    @Override
    public void genValidate(Block body, Var containedObj) {
        if (gcProp != null) {
            gcProp.genValidate(body, containedObj);
        }
        Property prop;
        for (Iterator i = props.iterator(); i.hasNext(); prop.genValidate(body,
                containedObj)) {
            prop = (Property) i.next();
        }

    }

    @Override
    public void genValidateThis(Block inside) {
        if (gcProp != null) {
            gcProp.genValidateThis(inside);
        }
        Property prop;
        for (Iterator i = props.iterator(); i.hasNext(); prop
                .genValidateThis(inside)) {
            prop = (Property) i.next();
        }

    }

    @Override
    public void genToString(Block body, Var buff) {
        if (gcProp != null) {
            gcProp.genToString(body, buff);
        }
        Property prop;
        for (Iterator i = props.iterator(); i.hasNext(); prop
                .genToString(body, buff)) {
            prop = (Property) i.next();
        }

    }

    @Override
    public void genEquals(Block block, Var thatField) {
        if (gcProp != null) {
            gcProp.genEquals(block, thatField);
        }
        Property prop;
        for (Iterator i = props.iterator(); i.hasNext(); prop.genEquals(block,
                thatField)) {
            prop = (Property) i.next();
        }

    }

    @Override
    public void genHashCode(Block block, Var result) {
        if (gcProp != null) {
            gcProp.genHashCode(block, result);
        }
        Property prop;
        for (Iterator i = props.iterator(); i.hasNext(); prop.genHashCode(
                block, result)) {
            prop = (Property) i.next();
        }

    }

    private Context context;

    private XBChoice choice;

    /**
     * Extra properties that each gen method emits after gcProp; the list is created empty in the
     * constructor.
     */
    private List props;

    private Property gcProp;
}
