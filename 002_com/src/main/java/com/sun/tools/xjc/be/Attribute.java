/*
 * Backend generator for one attribute of a binding schema. generate checks and stores the
 * attribute and names the shared Context after it. genProp then chooses a default Java type,
 * builds an AttributeProperty and registers its details, and each later gen method forwards to
 * that property, so genProp must run first.
 */
package com.sun.tools.xjc.be;

import com.sun.tools.xjc.gen.Block;
import com.sun.tools.xjc.gen.DefinedClass;
import com.sun.tools.xjc.gen.Var;
import com.sun.tools.xjc.xjb.XBAttribute;
import com.sun.tools.xjc.xjb.XBExpr;

public class Attribute implements AttributeOrBindExpr, Expr {
    public Attribute() {
    }

    @Override
    public void generate(Context ctx, XBExpr expr) {
        if (!(expr instanceof XBAttribute)) {
            throw new UnexpectedTypeException(expr, XBAttribute.class);
        }
        attribute = (XBAttribute) expr;
        ctx.name(attribute.name());
        this.context = ctx;
    }

    @Override
    public Property genProp() {
        DefinedClass outer = context.outerClass();
        // A type already set on the Context is kept. Otherwise IDREF and IDREFS attributes default
        // to IdentifiableElement, and every other attribute type defaults to String.
        if (context.type() == null) {
            if (attribute.type().equals(XBAttribute.Type.IDREF)
                    || attribute.type().equals(XBAttribute.Type.IDREFS))
                context.type(outer._import(
                        "com.velralor.poiwrapperlib.bind",
                        "IdentifiableElement"));
            else
                context.type(outer._import(
                        com.sun.tools.xjc.gen.Package.LANG, "String"));
        }
        this.prop = new AttributeProperty(context, attribute);
        prop.genProp();
        // Records the property's name, conversion, kind and id flag under the outer class name and
        // the attribute name.
        context.classPropertyInfo(new ClassPropertyKey(
                outer.name(), attribute.name()),
                new PropertyInfo(
                        prop.name(),
                        context.conversion(),
                        prop.getKind(),
                        ((AttributeProperty) prop).id()));
        return prop;
    }

    @Override
    public void genMarshal(Block body, Block tail, Var obj, Var out) {
        prop.genMarshal(body, tail, obj, out);
    }

    @Override
    public void genUnmarshal(Block body, Block tail, Var obj, Var in, Var state) {
        prop.genUnmarshal(body, tail, obj, in, state);
    }

    @Override
    public void genValidate(Block body, Var obj) {
        prop.genValidate(body, obj);
    }

    @Override
    public void genValidateThis(Block body) {
        prop.genValidateThis(body);
    }

    @Override
    public void genToString(Block body, Var obj) {
        prop.genToString(body, obj);
    }

    @Override
    public void genEquals(Block body, Var obj) {
        prop.genEquals(body, obj);
    }

    @Override
    public void genHashCode(Block body, Var obj) {
        prop.genHashCode(body, obj);
    }

    private Context context;

    private XBAttribute attribute;

    private Property prop;
}
