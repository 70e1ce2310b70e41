package com.sun.tools.xjc.be;

import com.sun.tools.xjc.gen.Block;
import com.sun.tools.xjc.gen.Class;
import com.sun.tools.xjc.gen.DefinedClass;
import com.sun.tools.xjc.gen.Expr;
import com.sun.tools.xjc.gen.JavaName;
import com.sun.tools.xjc.gen.Method;
import com.sun.tools.xjc.gen.Package;
import com.sun.tools.xjc.gen.Var;
import com.sun.tools.xjc.xjb.XBEnumeration;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class Enumeration {

 
    /**
     * The outer class is switched to the new enum class before any member is generated, so the
     * fields and imports below land on it.
     */
    void generate(Context context, XBEnumeration theEnum) {
        this.context = context;
        this.element = theEnum;
        
        String enumerationClassName = theEnum.name();

        // generate the structure of the new class
        if (context.outerClass() == null) { // top-level enumeration
            enumClass = context._package()._class(context.mode() | 8,
                                                      enumerationClassName);
        } else { // inner class
            enumClass = (context.outerClass())._class(context.mode() |
                                                      8 |
                                                      0x10,
                                                      enumerationClassName);
        }
        
        // set outer class to what we're doing right now (i.e. emitting
        // this enumeration's class)
        context.outerClass(enumClass);
        // get the type of the value so we can create a field for it
        Class valueTypeClass = (enumClass._import(Package.LANG, "String"));
        // create a field for the value and store it so we can use it later
        // during the generation
        valueField = (enumClass.field(4, valueTypeClass,
                                      "_" + enumerationClassName));
        // genConsts must run before genParse, because parse is built from the map that genConsts
        // fills.
        genConsts();
        genConstructor();
        genParse();
        genToString();

    }

    private void genConsts() {
        for (Iterator constants = element.members().iterator(); 
             constants.hasNext(); ) {
            String currentConstant = (String)constants.next();
            // Each member becomes a constant named by JavaName.toConstantName. It is initialised
            // with a new instance holding the member's literal string.
            Var enumVar = (enumClass.
                               field(25, enumClass, 
                                     JavaName.toConstantName(currentConstant)));
            // instantiate new enum out of the value
            enumVar.init(Expr._new(enumClass).arg(Expr.lit(currentConstant)));
            // drop a note in the kitchen
            enumConstants.put(currentConstant, enumVar);
        }    
    }
    
    private void genConstructor() {
        Method constr = enumClass.constructor(4);
        Var theArg = (constr.param((enumClass._import(Package.LANG, "String")), "s"));
        // assign the value to the private field
        constr.body().assign(Expr.refthis(valueField.name()), theArg);
    }

    /**
     * The generated parse has one equals test per constant, in TreeMap key order. An unlisted
     * string falls through to the throw with the input as argument. A null argument fails on the
     * equals call in the generated code.
     */
    private void genParse() {
        Method parseMeth = enumClass.method(17,
                                            enumClass, "parse");
        Var theArg = (parseMeth.param((enumClass._import(Package.LANG, "String")),"s"));
        Block body = parseMeth.body();

        for (Iterator constants = enumConstants.keySet().iterator();
             constants.hasNext(); ) {
            String check = (String)constants.next();
            // build the if-else
            body._if(Expr.invoke(theArg, "equals").arg(Expr.lit(check)))
                ._then()._return((Var)enumConstants.get(check));
        }

        // if we get this far, the parse value was not according to gramar
        Fragment.throwStr(context, body, "com.velralor.poiwrapperlib.bind", 
                   "IllegalEnumerationValueException", theArg);
    }
    
    /**
     * The generated toString returns the stored string, so toString of parse(s) gives back s for
     * every listed s.
     */
    private void genToString() {
        Class strType = enumClass._import(Package.LANG, "String");
        Method toStringMeth = enumClass.method(1, strType, "toString");
        Block body = toStringMeth.body();

        body._return(valueField);
    }
    
    private Context context;
    private XBEnumeration element;
    private DefinedClass enumClass;
    private Var valueField;
    /**
     * This is sorted by the string's natural order, which fixes the order of the tests in parse.
     */
    private Map enumConstants = new TreeMap();
}
