package com.sun.tools.xjc.be;

import com.sun.tools.xjc.gen.Block;
import com.sun.tools.xjc.gen.DefinedClass;
import com.sun.tools.xjc.gen.Var;
import com.sun.tools.xjc.xjb.XBElement;
import com.sun.tools.xjc.xjb.XBElementRef;
import com.sun.tools.xjc.xjb.XBExpr;
import com.sun.tools.xjc.xjb.XBRepeat;

/**
 * Represents an element reference.
 *
 */
public class ElementRef implements ContentParticle, SequenceExpr {

    /**
     * Only an XBElementRef is accepted. Both name and ename are set to the referenced element's
     * id, and the context is kept because genProp needs it later.
     */
    public void generate(Context context, XBExpr expr) {
        if (!(expr instanceof XBElementRef)) {
            throw new UnexpectedTypeException(expr, XBElementRef.class);
        }
        elementRef = (XBElementRef)expr;
        context.name(elementRef.name().id());
        context.ename(context.name());
        this.context = context;
    }


    /**
     * There are two paths. If meClsName has an entry for the name, the property refers to that
     * separately generated class. Otherwise the element is inlined into the outer class.
     */
    public Property genProp() {
        DefinedClass outerCls = context.outerClass();
        String name = context.name();
        
        // check if contents is managed by us
        if (context.meClsName(name) != null) {
            /* managed so get reference to class
               using defaults for JAXBness encoded in XBM */
            context.type(outerCls._import(context._package(),
                                          context.meClsName(name)));
            // infer proper constraints for the property
            if (elementRef.repeat().equals(XBRepeat.ONE_OR_MORE) ||
                elementRef.repeat().equals(XBRepeat.ONE)) {
                // ONE and ONE_OR_MORE mark the value as required. ZERO_OR_MORE and ONE_OR_MORE
                // mark it as repeating. So ONE_OR_MORE sets both flags, and any other repeat value
                // sets neither.
                context.valueReq(true);
            }
            if (elementRef.repeat().equals(XBRepeat.ZERO_OR_MORE) ||
                elementRef.repeat().equals(XBRepeat.ONE_OR_MORE)) {
                context.valueRepeat(true);
            }            
            property = new ContentProperty(context, elementRef);
            
            // and invoke it inorder to initialize it properly
            property.genProp();
            // drop a key in the saloon so we'll find our friend later
            PropertyInfo info =
                new PropertyInfo(property.name(),
                                 context.conversion(),
                                 property.getKind());
            // The key pairs the outer class name with the element id, so the same element
            // referenced from two classes gets two entries.
            context.classPropertyInfo
                (new ClassPropertyKey(outerCls.name(), elementRef.name().id()),
                 info);
            // claim it
            return property;
        }
        // ok, the property should (is) inlined in this new class
        context.inline(true);
        // infer proper requirements for the property
        if (elementRef.repeat().equals(XBRepeat.ONE_OR_MORE) ||
            elementRef.repeat().equals(XBRepeat.ONE)) {
            context.valueReq(true);
        }
        if (elementRef.repeat().equals(XBRepeat.ZERO_OR_MORE) ||
            elementRef.repeat().equals(XBRepeat.ONE_OR_MORE)) {
            context.valueRepeat(true);
        }
        // and off we go...
        property = (new Element()).genProp(context, (XBElement)elementRef.name());
        return property;
    }

    
    /**
     * Every gen method delegates to property, so genProp must run first or property is still null.
     */
    public void genMarshal(Block body, Var out, Var writer, Var parent) {
        property.genMarshal(body, out, writer, parent);
    }

    public void genUnmarshal(Block p, Block u, Var reader, Var parent,
                             Var caller) {
        property.genUnmarshal(p, u, reader, parent, caller);
    }

    public void genValidate(Block body, Var thisVar) {
        property.genValidate(body, thisVar);
    }

    public void genValidateThis(Block body) {
        property.genValidateThis(body);
    }


    public void genToString(Block body, Var buffer) {
        property.genToString(body, buffer);   
    } 
    public void genEquals(Block body, Var thatVar) {
        property.genEquals(body, thatVar);   
    }
    public void genHashCode(Block body, Var resultVar) {
        property.genHashCode(body, resultVar);   
    }
    
    private Context context;
    private XBElementRef elementRef;
    private Property property;
}
