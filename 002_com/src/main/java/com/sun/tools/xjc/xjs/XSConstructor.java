/*
 * Binds an empty "constructor" XML element that carries one attribute, properties, whose value is
 * a list of tokens. The entries live in a list built by PredicatedLists.createInvalidating, which
 * is given a predicate that admits only String values. marshal writes the list as one tokenized
 * attribute, and unmarshal reads it back token by token into a new list. validateThis demands at
 * least one entry. The static unmarshal overloads read from a stream through an XJS dispatcher, as
 * the sibling binding classes do.
 */
package com.sun.tools.xjc.xjs;

import com.velralor.poiwrapperlib.bind.Dispatcher;
import com.velralor.poiwrapperlib.bind.DuplicateAttributeException;
import com.velralor.poiwrapperlib.bind.Element;
import com.velralor.poiwrapperlib.bind.InvalidAttributeException;
import com.velralor.poiwrapperlib.bind.InvalidContentObjectException;
import com.velralor.poiwrapperlib.bind.LocalValidationException;
import com.velralor.poiwrapperlib.bind.MarshallableObject;
import com.velralor.poiwrapperlib.bind.Marshaller;
import com.velralor.poiwrapperlib.bind.MissingAttributeException;
import com.velralor.poiwrapperlib.bind.PredicatedLists;
import com.velralor.poiwrapperlib.bind.StructureValidationException;
import com.velralor.poiwrapperlib.bind.UnmarshalException;
import com.velralor.poiwrapperlib.bind.Unmarshaller;
import com.velralor.poiwrapperlib.bind.Validator;
import com.velralor.poiwrapperlib.marshal.XMLScanner;
import com.velralor.poiwrapperlib.marshal.XMLWriter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XSConstructor
extends MarshallableObject
implements Element, XSInternalDecl
{
    public XSConstructor()
	{
    }

	/**
	 * Field initializers, including pred_Properties, run before this body, so emptyProperties
	 * already has its predicate. Each element is then copied in with add, in iteration order; a
	 * null init fails at iterator().
	 */
	public XSConstructor(List init)
	    {
	        Iterator i = init.iterator();

	        emptyProperties();
	        while (i.hasNext()) {
	            this._Properties.add(i.next());
	        }
	    }

    static Class loadClass(String className)
	{
        try
	        {
	            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Returns the live list, not a copy; it is null until emptyProperties, the List constructor or
     * unmarshal creates one.
     */
    public List properties()
	{
        return this._Properties;
    }

    public void emptyProperties()
    {
        // Replaces any current list with a fresh empty one bound to this object and to
        // pred_Properties.
        this._Properties = PredicatedLists.createInvalidating(
            this, this.pred_Properties, new ArrayList());
    }

    public void deleteProperties()
    {
        this._Properties = null;
    }

    public void validateThis()
	    throws LocalValidationException
	{
        // Both an absent list and an empty one fail, so a constructor element needs at least one
        // property name.
        if ((this._Properties == null) || (this._Properties.isEmpty()))
        	{
            throw new MissingAttributeException("properties");
        }
    }

    public void validate(Validator v)
	    throws StructureValidationException
	{
    }

    public void marshal(Marshaller m)
	    throws IOException
	{
        XMLWriter w = m.writer();

        w.start("constructor");

        if (this._Properties != null)
        {
            // The attribute name is written once, and each entry follows as a separate token of
            // the same value. The String cast matches the only type pred_Properties admits.
            w.attributeName("properties");

            Iterator items = this._Properties.iterator();

            while (items.hasNext())
	            {
	                String item = (String)items.next();
                w.attributeValueToken(item);
            }
        }

        w.end("constructor");
    }

    public void unmarshal(Unmarshaller u)
	    throws UnmarshalException
	{
        XMLScanner xs = u.scanner();
        u.validator();

        xs.takeStart("constructor");

        while (xs.atAttribute())
        	{
            String an = xs.takeAttributeName();

            // properties is the only allowed attribute; any other name raises an
            // InvalidAttributeException.
            if (!an.equals("properties"))
            	{
                throw new InvalidAttributeException(an);
            }

            // The duplicate check looks at _Properties itself, so it only passes while the list is
            // still null, as after the no-argument constructor.
            if (this._Properties != null)
	            {
	                throw new DuplicateAttributeException(an);
	            }

            // Tokens are gathered into a plain ArrayList, one entry per token in order, and the
            // list is wrapped only once the whole value has been read.
            List list = new ArrayList();

	            xs.tokenizeAttributeValue();

	            while (xs.atAttributeValueToken()) {
	                String value = xs.takeAttributeValueToken();

	                list.add(value);
	            }

            this._Properties = PredicatedLists.createInvalidating(this, this.pred_Properties, list);
        }

        xs.takeEnd("constructor");
    }

    public static XSConstructor unmarshal(InputStream in)
	    throws UnmarshalException
	{
        return unmarshal(XMLScanner.open(in));
    }

    public static XSConstructor unmarshal(XMLScanner xs)
	    throws UnmarshalException
	{
        return unmarshal(xs, newDispatcher());
    }

    public static XSConstructor unmarshal(XMLScanner xs, Dispatcher d)
	    throws UnmarshalException
	{
        return (XSConstructor)d.unmarshal(
            xs,
            xsConstructorClass == null ?
                (XSConstructor.xsConstructorClass = XSConstructor.loadClass(
                    "com.sun.tools.xjc.xjs.XSConstructor")) :
                xsConstructorClass);
    }

    public static Dispatcher newDispatcher()
	{
        return XJS.newDispatcher();
    }

    public boolean equals(Object _other)
	{
        if (this == _other)
        	{
            return true;
        }

        if (!(_other instanceof XSConstructor))
        	{
            return false;
        }
        XSConstructor that = (XSConstructor)_other;

        // Two objects are equal when both lists are null, or when both are non-null and equal
        // under List.equals, which compares entries in order.
        if (this._Properties != null)
	        {
	            if (that._Properties != null)
		            {
	                if (!this._Properties.equals(that._Properties))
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
        	if (that._Properties != null)
	        {
	            return false;
	        }

        return true;
    }

    public int hashCode()
	{
        int result = 0;

        // The hash is simply the list's own hash, or 0 when there is no list.
        result += (this._Properties != null ? this._Properties.hashCode() : 0);

        return result;
    }

    public String toString()
	{
        StringBuffer sb = new StringBuffer("<<constructor");

        if (this._Properties != null)
        	{
            sb.append(" properties=");
            sb.append(this._Properties.toString());
        }

        sb.append(">>");
        return sb.toString();
    }

    /**
     * Starts null and stays null until one of the list-creating paths runs; deleteProperties sets
     * it back to null.
     */
    private List _Properties = null;
    // Only String entries are accepted in the properties list
    private PredicatedLists.Predicate pred_Properties = new PredicatedLists.Predicate()
	    {
	    // Rejections name java.lang.String as the expected class, which is loaded once and cached
	    // in stringClass.
	    public void check(Object value)
	    	{
	        if ((value instanceof String)) return;
	        throw new InvalidContentObjectException(value, XSConstructor.stringClass == null ? (XSConstructor.stringClass = XSConstructor.loadClass("java.lang.String")) : XSConstructor.stringClass);
	    }
	    };
    /**
     * Cache for this type's Class object, filled on first use by the three-argument static
     * unmarshal.
     */
    static Class xsConstructorClass;

    static Class stringClass;
}
