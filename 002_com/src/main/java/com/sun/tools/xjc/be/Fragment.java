/*
 * Static helpers that write small pieces of code into whichever class `context.outerClass()`
 * currently names, so that class must be set before any of them is called. They build loops over
 * arrays or iterables, throw statements, a bound-list initializer, a nested predicate class, and
 * the calls that turn text into a value and back. `parse` and `print` take a dotted method name
 * from the context's conversion, import the owning class when the name has a package, and call the
 * method by its simple class name. `boolean` values are handled by `readBoolean`/`printBoolean`
 * helper methods, which are added to the outer class only when no method of that name is already
 * there.
 */
package com.sun.tools.xjc.be;

import com.sun.tools.xjc.gen.Block;
import com.sun.tools.xjc.gen.Class;
import com.sun.tools.xjc.gen.DefinedClass;
import com.sun.tools.xjc.gen.Expr;
import com.sun.tools.xjc.gen.Expression;
import com.sun.tools.xjc.gen.ForLoop;
import com.sun.tools.xjc.gen.Invocation;
import com.sun.tools.xjc.gen.JavaName;
import com.sun.tools.xjc.gen.Method;
import com.sun.tools.xjc.gen.Op;
import com.sun.tools.xjc.gen.Package;
import com.sun.tools.xjc.gen.Type;
import com.sun.tools.xjc.gen.Var;

public class Fragment {


    /**
     * For an array this emits `for (int str = 0; str < var.length; str++)`; otherwise it emits
     * `for (Iterator str = var.iterator(); str.hasNext();)` with no update clause, so any code
     * that fetches elements goes in the returned body, which the caller fills.
     */
    static Block iterate(Context context, Block body, Var var, String str) {
        Block block;
        if (var.type().isArray()) {
            ForLoop forloop = body._for();
            forloop.init(Type.INT, str, Expr.lit(0));
            forloop.test(Op.lt(Expr.ref(str), Expr.ref(var, "length")));
            forloop.update(Op.incr(Expr.ref(str)));
            block = forloop.body();
        } else {
            DefinedClass definedclass = context.outerClass();
            ForLoop forloop = body._for();
            forloop.init(definedclass._import(Package.UTIL, "Iterator"), str, Expr.invoke(var, "iterator"));
            forloop.test(Expr.invoke(Expr.ref(str), "hasNext"));
            block = forloop.body();
        }
        return block;
    }

    /**
     * The thrown exception gets `obj.getClass().getName()` as its argument, so the message names
     * the runtime class of the offending object rather than its value.
     */
    static void throwObj(Context ctx, Block body, String pkg,
                         String clsName, Var obj) {
        Class cls = ctx.outerClass()._import(pkg, clsName);
        Invocation invoke = Expr.invoke(obj, "getClass");
        body._throw(Expr._new(cls).arg(Expr.invoke(invoke, "getName")));

    }

    /**
     * The variable itself is passed to the exception constructor, as `Enumeration.genParse` does
     * to report the string it could not match.
     */
    static void throwStr(Context ctx, Block body, String pkg,
                         String clsName, Var param) {
        body._throw(Expr._new(ctx.outerClass()._import(pkg, clsName))
                    .arg(param));
    }

    static void throwStr(Context ctx, Block body, String pkg,
                         String clsName, String message) {
        body._throw(Expr._new(ctx.outerClass()._import(pkg, clsName))
                    .arg(Expr.lit(message)));
    }
    

    /**
     * Builds `BoundCollections.bindList(new listClass(), this, new location())` without placing
     * it, so the caller decides where it goes; the `this` argument means it only compiles in an
     * instance context, and the import lets the simple name resolve.
     */
    static Invocation genInitList(Context ctx, DefinedClass location, Class listClass) {
        ctx.outerClass()._import("com.velralor.poiwrapperlib.bind", "BoundCollections");
        Invocation initList = Expr.invoke(Expr.ref("BoundCollections"), "bindList");
        initList.arg(Expr._new(listClass));
        initList.arg(Expr.ref("this"));
        initList.arg(Expr._new(location));
        return initList;
    }  

    /**
     * The nested class is named after the bound property plus `Predicate`, and its `check(Object
     * ob)` throws `InvalidContentObjectException(ob, valueType.class)` whenever `ob` is not an
     * instance of `valueType`.
     */
    static DefinedClass genPredicate(Context context, Type valueType) {
        DefinedClass definedClass = context.outerClass();
        DefinedClass predicateClass = definedClass._class(20,
                                                          JavaName.toPropertyName(context.bind().name()) + "Predicate");
        predicateClass._implements(definedClass.
                                       _import("com.velralor.poiwrapperlib.bind", 
                                               "PredicatedLists.Predicate"));
        Method check = predicateClass.method(1, Type.VOID, "check");
        Var ob = check.param(definedClass._import(Package.LANG, "Object"), "ob");
        // throw if the object is not of the value type
        check.body()._if(Op.not(Op._instanceof(ob, valueType)))._then()
            ._throw(Expr._new(definedClass.
                                   _import("com.velralor.poiwrapperlib.bind", "InvalidContentObjectException"))
                    .arg(ob).arg(Expr.dotclass(valueType)));
        return predicateClass;
    }

    /**
     * With no conversion the method name defaults to `String.valueOf`; the special name `new`
     * calls the constructor of `context.type()`; any other name must contain at least one dot,
     * because it is split at the last dot into class and method.
     */
    static Expression parse(Context context, Var var, int i, Expression expression0) {
        String tmp;
        if (context.conversion() == null) {
            tmp = "String.valueOf";
        }
        else {
            tmp = context.conversion().parse();
            context.conversion().type();
        }
        Invocation invocation;
        if (tmp.equals("new")) {
            invocation = Expr._new((Class)context.type()).arg(expression0);
        }
        else {
            // Example: `java.lang.Integer.parseInt` splits into `java.lang.Integer` and
            // `parseInt`; the second split below imports `java.lang`/`Integer`, giving
            // `Integer.parseInt(expr)`, while `String.valueOf` has no package and imports nothing.
            int j = tmp.lastIndexOf('.');
            String s = tmp.substring(0, j);
            String s1 = tmp.substring(j + 1);
            j = s.lastIndexOf('.');
            if (j != -1) {
                // import the class and refer to it by its simple name
                String s2 = s.substring(0, j);
                s = s.substring(j + 1);
                context.outerClass()._import(s2, s);
            }
            // A `boolean` target ignores the conversion's class and method and calls the generated
            // `readBoolean` helper unqualified, after making sure it exists.
            if (var.type().equals(Type.BOOLEAN)) {
                readBoolean(context);
                invocation = Expr.invoke("readBoolean")
                    .arg(expression0);
            }
            else {
               
                invocation = Expr.invoke(Expr.ref(s), s1).arg(expression0);
            }
        }
        return invocation;

    }

    /**
     * A name without a dot becomes an instance call on the value, as with the default `toString`
     * giving `expr.toString()`; a dotted name such as `java.lang.Integer.toString` becomes the
     * static call `Integer.toString(expr)`.
     */
    static Expression print(Context context, Expression expression1, int j) {
        String s;
        if (context.conversion() == null)
        {
            s = "toString";

        }
        else {
            s = context.conversion().print();
        }
        Invocation invocation;
        // The boolean check looks at `context.type()`, not at the conversion's print name, so
        // `boolean` values always go through `printBoolean`.
        if (context.type().equals(Type.BOOLEAN)) {
            printBoolean(context);
            invocation = Expr.invoke("printBoolean").arg(expression1);
        }
        else {
            int i = s.lastIndexOf('.');
            if (i == -1) {
                invocation = Expr.invoke(expression1, s);
            }
            else {
                String s1 = s.substring(0, i);
                String s2 = s.substring(i + 1);
                i = s1.lastIndexOf('.');
                if (i != -1) {
                    // import the class and refer to it by its simple name
                    String s3 = s1.substring(0, i);
                    s1 = s1.substring(i + 1);
                    context.outerClass()._import(s3, s1);   
                }
                invocation = Expr.invoke(Expr.ref(s1), s2).arg(expression1);
            }
        }
        return invocation;
    }

    /**
     * Scans the outer class's methods by name only, ignoring parameters, so a later call for the
     * same class finds the first generated helper and adds no duplicate.
     */
    static void readBoolean(Context context) {
        boolean flag = false;
        java.util.Iterator iterator = context.outerClass().methods();
        do {
            if (!iterator.hasNext())
                break;
            Method method = (Method)iterator.next();
            if (!method.name().equals("readBoolean"))
                continue;
            flag = true;
            break;
        } while (true);
        if (!flag)
            genReadBoolean(context);
    }

    private static void genReadBoolean(Context context) {
        DefinedClass definedClass = context.outerClass();
        Class class1 = definedClass._import(Package.LANG, "String");
        Method method = definedClass.method(20, Type.BOOLEAN, "readBoolean");
        Var var = method.param(class1, "s");
        method._throws(definedClass._import("com.velralor.poiwrapperlib.bind", "ConversionException"));
        Block block = method.body();
        // `equals` is case-sensitive, so only exactly `true` or `false` are accepted; any other
        // text, such as `TRUE` or `1`, reaches the `throw` of `ConversionException` carrying the
        // input.
        block._if(Expr.invoke(var, "equals").arg(Expr.lit("true")))._then()._return(Expr.lit(true));
        block._if(Expr.invoke(var, "equals").arg(Expr.lit("false")))._then()._return(Expr.lit(false));
        block._throw(Expr._new(definedClass._import("com.velralor.poiwrapperlib.bind", "ConversionException")).arg(var));
    }



    /**
     * Same one-per-class check as `readBoolean`, keyed on the name `printBoolean`.
     */
    static void printBoolean(Context context)
    {
        boolean flag = false;
        java.util.Iterator iterator = context.outerClass().methods();
        do
        {
            if(!iterator.hasNext())
                break;
            Method method = (Method)iterator.next();
            if(!method.name().equals("printBoolean"))
                continue;
            flag = true;
            break;
        } while(true);
        if(!flag)
            genPrintBoolean(context);
    }






    private static void genPrintBoolean(Context context)
    {
        DefinedClass definedClass = context.outerClass();
        Class class1 = definedClass._import(Package.LANG, "String");
        Method method = definedClass.method(20, class1, "printBoolean");
        Var var = method.param(Type.BOOLEAN, "f");
        Block block = method.body();
        // Emits `return f ? "true" : "false";`, the exact strings `readBoolean` accepts, so a
        // printed value parses back.
        block._return(Op.cond(var, Expr.lit("true"), Expr.lit("false")));
    }

}
