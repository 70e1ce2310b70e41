/*
 * Binds a "content" XML element that carries the same three optional attributes as the choice
 * binding (property, collection and supertype). The element also holds an ordered list of child
 * declarations and an optional trailing rest child. The children list is a PredicatedLists list
 * whose predicate admits only XSContentDecl objects, and XSChoice is one such type. unmarshal
 * reads the attributes, then each element-ref, choice or sequence child through the Unmarshaller's
 * generic dispatch, then at most one rest. marshal writes them back in the same order, and
 * validate passes every child to the Validator.
 */
package com.sun.tools.xjc.xjs;

import com.velralor.poiwrapperlib.bind.ConversionException;
import com.velralor.poiwrapperlib.bind.Dispatcher;
import com.velralor.poiwrapperlib.bind.DuplicateAttributeException;
import com.velralor.poiwrapperlib.bind.Element;
import com.velralor.poiwrapperlib.bind.InvalidAttributeException;
import com.velralor.poiwrapperlib.bind.InvalidContentObjectException;
import com.velralor.poiwrapperlib.bind.LocalValidationException;
import com.velralor.poiwrapperlib.bind.MarshallableObject;
import com.velralor.poiwrapperlib.bind.Marshaller;
import com.velralor.poiwrapperlib.bind.PredicatedLists;
import com.velralor.poiwrapperlib.bind.StructureValidationException;
import com.velralor.poiwrapperlib.bind.UnmarshalException;
import com.velralor.poiwrapperlib.bind.Unmarshaller;
import com.velralor.poiwrapperlib.bind.ValidatableObject;
import com.velralor.poiwrapperlib.bind.Validator;
import com.velralor.poiwrapperlib.marshal.XMLScanner;
import com.velralor.poiwrapperlib.marshal.XMLWriter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XSContent
extends MarshallableObject
implements Element
{
    /**
     * A missing class surfaces as NoClassDefFoundError, which needs no catch at the inline
     * cached-class call sites.
     */
    static Class loadClass(String className)
	{
        try {
            return Class.forName(className); } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public String property()
	{
        return this._Property;
    }

    /**
     * Only a null value calls invalidate(); the collection, supertype and rest setters repeat this
     * pattern.
     */
    public void property(String value)
	{
        this._Property = value;
        if (value == null) invalidate();
    }

    public XSCollection collection()
	{
        return this._Collection;
    }

    public void collection(XSCollection value)
	{
        this._Collection = value;
        if (value == null) invalidate();
    }

    public String supertype()
	{
        return this._Supertype;
    }

    public void supertype(String value)
	{
        this._Supertype = value;
        if (value == null) invalidate();
    }

    /**
     * Returns the live list. It starts as an empty predicated list from the field initializer, so
     * it is non-null unless deleteContents has run.
     */
    public List contents()
	{
        return this._Contents;
    }

    public void emptyContents()
    {
        this._Contents = PredicatedLists.createInvalidating(
            this, this.pred_Contents, new ArrayList());
    }

    /**
     * Unlike the attribute setters, this calls invalidate() every time.
     */
    public void deleteContents()
    {
        this._Contents = null;
        invalidate();
    }

    public XSRest rest()
	{
        return this._Rest;
    }

    public void rest(XSRest value)
	{
        this._Rest = value;
        if (value == null) invalidate();
    }

    /**
     * No attribute or child is mandatory, so there is nothing to check locally.
     */
    public void validateThis()
	    throws LocalValidationException
	{
    }

    public void validate(Validator v)
	    throws StructureValidationException
	{
        // Hands each child, in list order, and then the rest element to the Validator; the cast
        // expects every entry to also be a ValidatableObject.
        if (this._Contents != null)
        	{
            Iterator items = this._Contents.iterator();

            while (items.hasNext())
	            {
	                ValidatableObject item = (ValidatableObject)items.next();
                v.validate(item);
            }
        }

        if (this._Rest != null)
        {
            v.validate(this._Rest);
        }
    }

    public void marshal(Marshaller m)
	    throws IOException
	{
        XMLWriter w = m.writer();

        // Output order is the set attributes first, then each child via m.marshal in list order,
        // then rest, which is the order unmarshal reads them back.
        w.start("content");

        if (this._Property != null)
        {
            w.attribute("property", this._Property.toString());
        }

        if (this._Collection != null)
        {
            w.attribute("collection", this._Collection.toString());
        }

        if (this._Supertype != null)
        {
            w.attribute("supertype", this._Supertype.toString());
        }

        if (this._Contents != null)
        {
            Iterator items = this._Contents.iterator();

            while (items.hasNext())
	            {
	                MarshallableObject item = (MarshallableObject)items.next();
                m.marshal(item);
            }
        }

        if (this._Rest != null)
        	{
            m.marshal(this._Rest);
        }

        w.end("content");
    }

    public void unmarshal(Unmarshaller u)
	    throws UnmarshalException
	{
        XMLScanner xs = u.scanner();
        u.validator();

        xs.takeStart("content");

        // Attributes are handled just as in the choice binding. Duplicates raise a
        // DuplicateAttributeException, unknown names an InvalidAttributeException, and a bad
        // collection token a ConversionException.
        while (xs.atAttribute())
        	{
            String an = xs.takeAttributeName();

            if (an.equals("property"))
	            {
                if (this._Property != null)
	                {
	                    throw new DuplicateAttributeException(an);
	                }

                this._Property = xs.takeAttributeValue(0);
            }
            else
            	{
                if (an.equals("collection"))
	                {
                    if (this._Collection != null)
		                {
		                    throw new DuplicateAttributeException(an);
		                }
                    try
	                    {
                        this._Collection = XSCollection.parse(xs.takeAttributeValue(0));
                    }
                    catch (Exception e)
		                    {
                        throw new ConversionException(an, e);
                    }

                }
                else
                	{
                    if (!an.equals("supertype")) {
                        throw new InvalidAttributeException(an);
                    }
                    if (this._Supertype != null)
		                {
		                    throw new DuplicateAttributeException(an);
		                }

                    this._Supertype = xs.takeAttributeValue(0);
                }
            }
        }
        List list = new ArrayList();

        // Children are read only while the next start tag is element-ref, choice or sequence.
        // u.unmarshal() picks the class for each tag, so the list ends at the first tag of any
        // other name.
        while ((xs.atStart("element-ref")) || (xs.atStart("choice")) || (xs.atStart("sequence")))
        	{
            list.add(u.unmarshal());
        }

        // The field is replaced even when no children were read, so after unmarshal contents() is
        // an empty list, not null.
        this._Contents = PredicatedLists.createInvalidating(this, this.pred_Contents, list);

        // At most one rest is read, and only after all the declarations; a rest placed before
        // them, or any other element, is still unread when takeEnd is called.
        if (xs.atStart("rest")) {
            // The rest child is read through an explicit class, loaded once and cached in
            // xsRestClass, instead of by tag dispatch, and it is stored through its setter.
            rest((XSRest)u.unmarshal(xsRestClass == null ? (XSContent.xsRestClass = XSContent.loadClass("com.sun.tools.xjc.xjs.XSRest")) : xsRestClass));
        }

        xs.takeEnd("content");
    }

    public static XSContent unmarshal(InputStream in)
	    throws UnmarshalException
	{
        return unmarshal(XMLScanner.open(in));
    }

    public static XSContent unmarshal(XMLScanner xs)
	    throws UnmarshalException
	{
        return unmarshal(xs, newDispatcher());
    }

    public static XSContent unmarshal(XMLScanner xs, Dispatcher d)
	    throws UnmarshalException
	{
        // The first call caches the loaded Class in xsContentClass; the dispatcher performs the
        // read and the result is cast to this type.
        return (XSContent)d.unmarshal(
            xs,
            xsContentClass == null ?
                (XSContent.xsContentClass = XSContent.loadClass(
                    "com.sun.tools.xjc.xjs.XSContent")) :
                xsContentClass);
    }

    public static Dispatcher newDispatcher()
	{
        return XJS.newDispatcher();
    }

    public boolean equals(Object _other)
	{
        // Compares all five fields with the same null rules as the choice binding. Contents
        // compare with List.equals, so the same declarations in a different order are unequal.
        if (this == _other)
	        {
	            return true;
	        }

        if (!(_other instanceof XSContent))
        	{
            return false;
        }
        XSContent that = (XSContent)_other;

        if (this._Property != null)
	        {
	            if (that._Property != null)
		            {
	                if (!this._Property.equals(that._Property))
	                	{
	                    return false;
	                }
	            }
	            else
	            	{
                return false;
                }
            }else
	        if (that._Property != null)
	        	{
                return false;
            }

        if (this._Collection != null)
        {
            if (that._Collection != null)
	            {
	                if (!this._Collection.equals(that._Collection))
	                {
	                    return false;
	                }

            }
            else
	            {
                return false;
            }
        }
        else
	        if (that._Collection != null)
	        	{
	            return false;
	        }

        if (this._Supertype != null)
        {
	            if (that._Supertype != null)
		            {
	                if (!this._Supertype.equals(that._Supertype))
	                {
	                    return false;
	                }
	            }
	            else
	            	{
                return false;
            }
        }
        else
	        if (that._Supertype != null)
	        	{
	            return false;
	        }

        if (this._Contents != null)
	        {
	            if (that._Contents != null)
		            {
	                if (!this._Contents.equals(that._Contents))
	                	{
	                    return false;
	                }
	            }
	            else
	            	{
                return false;
            }
        }
        else
	        if (that._Contents != null)
	        	{
                return false;
            }

        if (this._Rest != null)
        {
            if (that._Rest != null)
	            {
	                if (!this._Rest.equals(that._Rest))
	                {
	                    return false;
	                }
            }
            else
	            {
                return false;
            }
        }
        else
	        if (that._Rest != null)
	        {
	            return false;
	        }

        return true;
    }

    public int hashCode()
	{
        // Uses the same 127-multiplier fold over five fields, with nulls counting 0. With hashes
        // p, c, s, l and r the result is p*260144641 + c*2048383 + s*16129 + l*127 + r, wrapping
        // on int overflow.
        int result = 0;

        result += (this._Property != null ? this._Property.hashCode() : 0);
        result *= 127;

        result += (this._Collection != null ? this._Collection.hashCode() : 0);
        result *= 127;

        result += (this._Supertype != null ? this._Supertype.hashCode() : 0);
        result *= 127;

        result += (this._Contents != null ? this._Contents.hashCode() : 0);
        result *= 127;

        result += (this._Rest != null ? this._Rest.hashCode() : 0);

        return result;
    }

    public String toString()
	{
        StringBuffer sb = new StringBuffer("<<content");

        if (this._Property != null)
        	{
            sb.append(" property=");
            sb.append(this._Property.toString());
        }

        if (this._Collection != null)
        	{
            sb.append(" collection=");
            sb.append(this._Collection.toString());
        }

        if (this._Supertype != null)
        	{
            sb.append(" supertype=");
            sb.append(this._Supertype.toString());
        }

        if (this._Contents != null)
        	{
            // The list is printed under the label content=, using the list's own toString.
            sb.append(" content=");
            sb.append(this._Contents.toString());
        }

        if (this._Rest != null)
        	{
            sb.append(" rest=");
            sb.append(this._Rest.toString());
        }

        sb.append(">>");
        return sb.toString();
    }

    private String _Property;
    private XSCollection _Collection;
    private String _Supertype;

    /**
     * The optional trailing rest child; it is null when the element has none.
     */
    private XSRest _Rest;
    // Only XSContentDecl entries are accepted in the contents list
    private PredicatedLists.Predicate pred_Contents = new PredicatedLists.Predicate()
	    {
	    // Rejected values are reported against XSContentDecl, whose Class is loaded once and
	    // cached in xsContentDeclClass.
	    public void check(Object value)
	    	{
	        if ((value instanceof XSContentDecl)) return;
	        throw new InvalidContentObjectException(value, XSContent.xsContentDeclClass == null ? (XSContent.xsContentDeclClass = XSContent.loadClass("com.sun.tools.xjc.xjs.XSContentDecl")) : xsContentDeclClass);
	    }
	    };
    /**
     * Must stay after pred_Contents, because initializers run in textual order; placed above it,
     * the predicate would still be null when passed here.
     */
    private List _Contents = PredicatedLists.createInvalidating(
        this, this.pred_Contents, new ArrayList());
    /**
     * Class caches, each filled on first use: by the static unmarshal, by the rest read, and by
     * the predicate.
     */
    static Class xsContentClass;
    static Class xsRestClass;
    static Class xsContentDeclClass;
}
