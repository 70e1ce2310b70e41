/*
 * Turns a parsed binding description into Java source under a target directory through one
 * `CodeWriter` and a root `Context`. Conversions are registered first, then `findME` records which
 * element names belong to generated classes; `ElementRef.genProp` depends on that map. Top-level
 * declarations are then walked, generating classes and enumerations, each given its own `Context`
 * built from the root. Interfaces are attached afterwards, since they modify classes that must
 * already exist. Every generated class matching a marshallable element gets a `newDispatcher`
 * method, and `codeWriter.build()` then writes everything out.
 */
package com.sun.tools.xjc.be;

import com.sun.tools.xjc.gen.Block;
import com.sun.tools.xjc.gen.CodeWriter;
import com.sun.tools.xjc.gen.DefinedClass;
import com.sun.tools.xjc.gen.Expr;
import com.sun.tools.xjc.gen.Invocation;
import com.sun.tools.xjc.gen.Method;
import com.sun.tools.xjc.gen.Var;
import com.sun.tools.xjc.xjb.XBClass;
import com.sun.tools.xjc.xjb.XBConversion;
import com.sun.tools.xjc.xjb.XBElement;
import com.sun.tools.xjc.xjb.XBEnumeration;
import com.sun.tools.xjc.xjb.XBInterface;
import com.sun.tools.xjc.xjb.XBTopLevelDecl;
import com.sun.tools.xjc.xjb.XJB;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class Gen {

    /**
     * A fresh `Gen` per call keeps `context` and `dispatcherLoc` from one compilation out of the
     * next.
     */
    public static void compile(XJB xjb, File targetDir) throws IOException {
        (new Gen()).compileXJB(xjb, targetDir);
    }

    public void compileXJB(XJB xjb, File targetDir) throws IOException {

        CodeWriter codeWriter = new CodeWriter(targetDir);
        context = new Context(codeWriter, xjb.options());

        // Must run before any class is generated, because the `parse`/`print` code looks up the
        // conversion for each type in the context.
        addConversions(xjb);
        
        // Must precede the declaration loop so element references can tell an element that has its
        // own class from one to inline.
        findME(xjb);

        boolean addInterfaces = false;
        
        for (Iterator i = xjb.contents().iterator(); i.hasNext(); ) {
            Object next = i.next();

            if (next instanceof XBClass) {
                (new Class()).generate(new Context(context), (XBClass)next);
            } else if (next instanceof XBElement) {
                // nothing to do
            } else if (next instanceof XBInterface) {
                // Interfaces are only flagged here; they are built after the loop because
                // `addInterfaces` looks up member classes by name and needs all of them created.
                addInterfaces = true; // we need to generate the interfaces
                                      // and add them to the class after they
                                      // are all generated
            } else if (next instanceof XBEnumeration) {
                (new Enumeration()).generate(new Context(context), 
                                             (XBEnumeration) next);
            } else if (next instanceof XBConversion) {
                // nothing to do
            } else {
                // Any declaration kind not handled above aborts the whole compilation.
                throw new UnexpectedDeclarationException((XBTopLevelDecl) next);
            }                                           
        }

        // add interfaces because all classes are loaded
        if (addInterfaces) {
            addInterfaces(xjb);
        }
        
        // Compares each generated class's simple name with the classes registered as marshallable,
        // and gives a dispatcher method only to matches.
        for (Iterator classes = context._package().classes();
             classes.hasNext();) {
            DefinedClass currentClass = (DefinedClass) classes.next();
            String currentName = currentClass.name();
            Collection marshallables = context.marshallableElements().values();
            for (Iterator marshallable = marshallables.iterator();
                 marshallable.hasNext();) {
                DefinedClass marshall = (DefinedClass) marshallable.next();
                if (marshall.name().equals(currentName)) {
                    genDispatcher(currentClass);
                }
            }
        }
        // Runs last, once every class, interface and dispatcher method is in the code model.
        codeWriter.build();
    }

    private void addConversions(XJB xjb) {
        defaultConversions();
        for (Iterator conversions = xjb.contents().iterator(); 
             conversions.hasNext(); ) {
            Object next = conversions.next();
            if (next instanceof XBConversion) {
                XBConversion conversion = (XBConversion)next;
                (new Conversion()).generate(context, conversion);
            }
        }
    }

    /**
     * The `boolean` entry's print name `printBoolean` has no dot, and `Fragment` routes boolean
     * values to its generated helpers rather than splitting this name.
     */
    private void defaultConversions() {
        context.conversion((new XBConversion("boolean", "boolean", 
                                             "java.lang.Boolean.parseBoolean", 
                                             "printBoolean")));
        context.conversion((new XBConversion("byte", "byte", 
                                             "java.lang.Byte.parseByte", 
                                             "java.lang.Byte.toString")));
        context.conversion((new XBConversion("short", "short", 
                                             "java.lang.Short.parseShort", 
                                             "java.lang.Short.toString")));
        context.conversion((new XBConversion("int", "int", 
                                             "java.lang.Integer.parseInt", 
                                             "java.lang.Integer.toString")));
        context.conversion((new XBConversion("long", "long", 
                                             "java.lang.Long.parseLong", 
                                             "java.lang.Long.toString")));
        context.conversion((new XBConversion("float", "float", 
                                             "java.lang.Float.parseFloat", 
                                             "java.lang.Float.toString")));
        context.conversion((new XBConversion("double", "double", 
                                             "java.lang.Double.parseDouble", 
                                             "java.lang.Double.toString")));
    }

    /**
     * Each class declaration maps its element's name to the class name and registers the element
     * as marshallable with a `null` class; `genDispatcher` throws for any element whose value is
     * still `null`.
     */
    private void findME(XJB xjb) {
        for (Iterator fications = xjb.contents().iterator();
             fications.hasNext();) {
            Object top = fications.next();
            if (top instanceof XBClass) {
                XBClass clazz = (XBClass)top;
                String elementName = clazz.element().name();
                context.meClsName(elementName, clazz.name());
                context.marshallableElement(elementName, null);
            }
        }
    }

    /**
     * The first class handled stores itself in `dispatcherLoc` and gets the full body: create
     * `Dispatcher d`, call `d.register("name", Cls.class)` for each marshallable element, freeze
     * the name map, and return `d`. Every later class just returns `First.newDispatcher()`, so all
     * of them share one registration list.
     */
    private void genDispatcher(DefinedClass definedClass) {
        com.sun.tools.xjc.gen.Class dispatcherClass = 
            definedClass._import(context.writer()._package("com.velralor.poiwrapperlib.bind"), 
                                 "Dispatcher");
        Method makeDispatcher = definedClass.method(17,
                                                    dispatcherClass, 
                                                    "newDispatcher");
        Block body = makeDispatcher.body();
        if (dispatcherLoc == null) {
            dispatcherLoc = definedClass;
            Var dispatcher = body.decl(dispatcherClass, "d",
                                       Expr._new(dispatcherClass));
            Map registered = context.marshallableElements();
            Iterator keys = registered.keySet().iterator();
            Invocation registerCall;
            String currentElement;
            Object clazz;
            while (keys.hasNext()) {
                registerCall = body.invoke(dispatcher, "register");
                currentElement = (String)keys.next();
                registerCall.arg(Expr.lit(currentElement));
                clazz = registered.get(currentElement);
                if (clazz == null) {
                    throw new UnexpectedTypeException(currentElement);
                }
                registerCall.arg(Expr.dotclass((DefinedClass)clazz));
            }
            body.invoke(dispatcher, "freezeElementNameMap");
            body._return(dispatcher);
        } else {
            Invocation makeOther = Expr.invoke(dispatcherLoc, "newDispatcher");
            body._return(makeOther);
        }
    }

    /**
     * Each interface is generated, then every class listed among its members is made to implement
     * it; an unknown member name raises `MissingClassException` from `lookupClass`.
     */
    private void addInterfaces(XJB xjb) {
        
        for (Iterator interfaces = xjb.contents().iterator();
             interfaces.hasNext();) {
            Object top = interfaces.next();
            if (top instanceof XBInterface) {
                XBInterface interfaze = (XBInterface)top;
                Interface iface = new Interface();
                iface.generate(new Context(context), interfaze);
                for (Iterator members = interfaze.members().iterator();
                     members.hasNext();) {
                    String name = (String)members.next();
                    // add interface to classes that make up the interface
                    lookupClass(name)._implements(iface._interface());                            
                }
            }
        }
    }

    /**
     * Linear search by simple name over the package's classes; the first match wins.
     */
    private DefinedClass lookupClass(String name) {
        for (Iterator classes = context._package().classes();
             classes.hasNext();) {
            DefinedClass definedClass = (DefinedClass) classes.next();
            if (name.equals(definedClass.name())) {
                return definedClass;
            }
        }
        throw new MissingClassException(name);
    }

    private Context context;

    /**
     * Stays `null` until the first `genDispatcher` call, which chooses the class that owns the
     * full dispatcher body.
     */
    private DefinedClass dispatcherLoc;
}
