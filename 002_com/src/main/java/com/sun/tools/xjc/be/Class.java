/*
 * Generates one Java class from an XBClass binding declaration. generate creates the class, picks
 * its base class and interface from the root flag, and records it as the context's outer class. It
 * then emits the declarations listed before and after the element, and builds the element's
 * content through the shared Element. Last, it adds validateThis, validate, marshal, unmarshal,
 * equals, hashCode and toString. Each of those methods sets up the signature and local variables,
 * then leaves the body to Element, so generate must run first and in this order.
 */
package com.sun.tools.xjc.be;

import com.sun.tools.xjc.gen.Block;
import com.sun.tools.xjc.gen.DefinedClass;
import com.sun.tools.xjc.gen.Expr;
import com.sun.tools.xjc.gen.Invocation;
import com.sun.tools.xjc.gen.Method;
import com.sun.tools.xjc.gen.Op;
import com.sun.tools.xjc.gen.Package;
import com.sun.tools.xjc.gen.Type;
import com.sun.tools.xjc.gen.Var;
import com.sun.tools.xjc.xjb.XBClass;
import com.sun.tools.xjc.xjb.XBConstructor;
import com.sun.tools.xjc.xjb.XBConversion;
import com.sun.tools.xjc.xjb.XBEnumeration;
import com.sun.tools.xjc.xjb.XBInterface;
import com.sun.tools.xjc.xjb.XBInternalDecl;

import java.util.List;

public class Class {
    private Context context;
    private XBClass cls;
    /**
     * Created once and reused: generate fills it from cls.element(), and every gen* method later
     * asks it for the body of its method.
     */
    private Element element;

    public Class() {
        element = new Element();
    }

    void generate(Context context, XBClass cls) {
        this.context = context;
        this.cls = cls;

        // The class is made in the context's current package using the context's mode, under the
        // binding's name.
        DefinedClass dc = context._package()._class(context.mode(), cls.name());

        com.sun.tools.xjc.gen.Package p = context.writer()._package("com.velralor.poiwrapperlib.bind");
        // Root classes get the root-element base class and interface from the runtime bind
        // package, and all others get the plain element pair, so only roots carry root-element
        // behaviour.
        if (cls.root()) {
            dc._extends(dc._import(p, "MarshallableRootElement"));
            dc._implements(dc._import(p, "RootElement"));
        } else {
            dc._extends(dc._import(p, "MarshallableObject"));
            dc._implements(dc._import(p, "Element"));            
        }

        // Later steps depend on this call: genEquals reads context.outerClass() for its instanceof
        // test and for the type of tob.
        context.outerClass(dc);

        // Declarations from internalDecl1 are handled before the element content and those from
        // internalDecl2 after it. Enumerations get a new Context built from this one, while
        // conversions receive this context itself, so whatever a conversion records there is seen
        // by the element and later declarations. Constructor and interface declarations, or any
        // other kind, throw and stop generation of the class.
        for (XBInternalDecl decl : (List<XBInternalDecl>) cls.internalDecl1()) {
            if (decl instanceof XBEnumeration) {
                new Enumeration().generate(new Context(context), (XBEnumeration) decl);
            } else if (decl instanceof XBConversion) {
                new Conversion().generate(context, (XBConversion) decl);
            } else if (decl instanceof XBConstructor) {
                throw new UnsupportedOperationException("constructor");
            } else if (decl instanceof XBInterface) {
                throw new UnsupportedOperationException("interface");
            } else {
                throw new UnexpectedDeclarationException(decl);
            }
        }

        element.generate(new Context(context), cls.element());

        for (XBInternalDecl decl : (List<XBInternalDecl>) cls.internalDecl2()) {
            if (decl instanceof XBEnumeration) {
                new Enumeration().generate(new Context(context), (XBEnumeration) decl);
            } else if (decl instanceof XBConversion) {
                new Conversion().generate(context, (XBConversion) decl);
            } else if (decl instanceof XBConstructor) {
                throw new UnsupportedOperationException("constructor");
            } else if (decl instanceof XBInterface) {
                throw new UnsupportedOperationException("interface");
            } else {
                throw new UnexpectedDeclarationException(decl);
            }
        }

        // Each call adds one method to dc and delegates its body to element, which generate filled
        // in just above.
        genValidateThis(dc);
        genValidate(dc);
        genMarshal(dc);
        genUnmarshal(dc);
        genEquals(dc);
        genHashCode(dc);
        genToString(dc);
    }

    private void genValidateThis(DefinedClass dc) {
        // The generated validateThis may throw LocalValidationException, and its checks come
        // entirely from the element.
        Method method = dc.method(1, Type.VOID, "validateThis");
        method._throws(dc._import("com.velralor.poiwrapperlib.bind", "LocalValidationException"));
        Block block = method.body();
        element.genValidateThis(block);
    }

    private void genValidate(DefinedClass dc) {
        Method method = dc.method(1, Type.VOID, "validate");
        // The Validator parameter v is handed to the element so that the checks it emits can call
        // it.
        Var v = method.param(dc._import("com.velralor.poiwrapperlib.bind", "Validator"), "v");
        method._throws(dc._import("com.velralor.poiwrapperlib.bind", "StructureValidationException"));
        Block block = method.body();
        element.genValidate(block, v);
    }

    public void genMarshal(DefinedClass dc) {
        Method method = dc.method(1, Type.VOID, "marshal");
        Var m = method.param(dc._import("com.velralor.poiwrapperlib.bind", "Marshaller"), "m");
        method._throws(dc._import(Package.IO, "IOException"));
        Block block = method.body();
        // Writes m.writer() into a local w, so the element's marshalling code uses one writer. The
        // default block passed is null because the method body is the top level.
        Var w = block.decl(dc._import("com.velralor.poiwrapperlib.marshal", "XMLWriter"), "w", Expr.invoke(m, "writer"));
        element.genMarshal(block, null, m, w);
    }

    private void genUnmarshal(DefinedClass dc) {
        Method method = dc.method(1, Type.VOID, "unmarshal");
        method._throws(dc._import("com.velralor.poiwrapperlib.bind", "UnmarshalException"));
        Var u = method.param(dc._import("com.velralor.poiwrapperlib.bind", "Unmarshaller"), "u");
        Block block = method.body();
        // The generated method fetches the scanner and validator from the Unmarshaller once as
        // locals xs and v before the element's code uses them.
        Var xs = block.decl(dc._import("com.velralor.poiwrapperlib.marshal", "XMLScanner"), "xs",
                        Expr.invoke(u, "scanner"));
        Var v = block.decl(dc._import("com.velralor.poiwrapperlib.bind", "Validator"), "v",
                        Expr.invoke(u, "validator"));
        element.genUnmarshal(block, null, xs, u, v);

        // Three unmarshal overloads chain into each other: the InputStream one opens an XMLScanner
        // and calls the scanner one, which adds newDispatcher(), and that calls the dispatcher
        // one, which does the work.
        genUnmarshalIS(dc);
        genUnmarshalXS(dc);
        genUnmarshalXSD(dc);
    }

    private void genUnmarshalIS(DefinedClass dc) {
        Method method = dc.method(17, dc, "unmarshal");
        method._throws(dc._import("com.velralor.poiwrapperlib.bind", "UnmarshalException"));
        Var in = method.param(dc._import(Package.IO, "InputStream"), "in");
        Block block = method.body();
        Invocation invocation = Expr.invoke(dc._import("com.velralor.poiwrapperlib.marshal", "XMLScanner"), "open").arg(in);
        // Emits return unmarshal(XMLScanner.open(in)), passing the stream on as a scanner.
        block._return(Expr.invoke("unmarshal").arg(invocation));
    }

    private void genUnmarshalXS(DefinedClass dc) {
        Method method = dc.method(17, dc, "unmarshal");
        method._throws(dc._import("com.velralor.poiwrapperlib.bind", "UnmarshalException"));
        Var xs = method.param(dc._import("com.velralor.poiwrapperlib.marshal", "XMLScanner"), "xs");
        Block block = method.body();
        // Emits return unmarshal(xs, newDispatcher()), so a caller with only a scanner gets a
        // dispatcher made for it.
        block._return(Expr.invoke("unmarshal").arg(xs).arg(Expr.invoke("newDispatcher")));
    }

    private void genUnmarshalXSD(DefinedClass dc) {
        Method method = dc.method(17, dc, "unmarshal");
        method._throws(dc._import("com.velralor.poiwrapperlib.bind", "UnmarshalException"));
        Var xs = method.param(dc._import("com.velralor.poiwrapperlib.marshal", "XMLScanner"), "xs");
        Var d = method.param(dc._import("com.velralor.poiwrapperlib.bind", "Dispatcher"), "d");
        Block block = method.body();
        Invocation invocation = Expr.invoke(d, "unmarshal");
        invocation.arg(xs);
        invocation.arg(Expr.dotclass(dc));
        // The dispatcher gets the scanner and dc.class, and its result is cast back to dc so the
        // overload returns the generated type.
        block._return(Expr.cast(dc, invocation));
    }

    private void genEquals(DefinedClass dc) {
        Method method = dc.method(1, Type.BOOLEAN, "equals");
        Var ob = method.param(dc._import(Package.LANG, "Object"), "ob");
        Block block = method.body();
        // The emitted equals first returns true for the same reference and false for anything not
        // an instance of the outer class, including null. It then casts to tob, so the element's
        // field comparisons never see a foreign type.
        block._if(Op.eq(Expr.ref("this"), ob))._then()._return(Expr.lit(true));
        block._if(Op.not(Op._instanceof(ob, context.outerClass())))._then()._return(Expr.lit(false));

        Var tob = block.decl(context.outerClass(), "tob", Expr.cast(dc, ob));

        element.genEquals(block, tob);

        // Reached only if none of the element's emitted comparisons returned false.
        block._return(Expr.lit(true));
    }

    private void genHashCode(DefinedClass dc) {
        Block block = dc.method(1, Type.INT, "hashCode").body();
        // h starts at 0, and the element's emitted code folds each field into it before h is
        // returned.
        Var h = block.decl(Type.INT, "h", Expr.lit(0));
        element.genHashCode(block, h);
        block._return(h);
    }

    private void genToString(DefinedClass dc) {
        Block block = dc.method(1, dc._import(Package.LANG, "String"), "toString").body();
        String s = cls.element().name();

        com.sun.tools.xjc.gen.Class sbClass = dc._import(Package.LANG, "StringBuffer");
        // For an element named foo, the emitted code starts the buffer as "<<foo", the element
        // appends its fields, and ">>" closes it, giving "<<foo" + fields + ">>".
        Var sb = block.decl(sbClass, "sb", Expr._new(sbClass).arg(Expr.lit("<<" + s)));

        element.genToString(block, sb);
        block.invoke(sb, "append").arg(Expr.lit(">>"));
        block._return(Expr.invoke(sb, "toString"));
    }
}
