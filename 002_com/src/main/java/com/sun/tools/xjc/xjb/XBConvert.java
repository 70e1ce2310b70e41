/*
 * Binds a "convert" XML element that carries a required name attribute and one nested expression
 * child. The setters store their values and call invalidate when handed null; validateThis
 * requires both fields, and validate passes the child on to the validator. marshal writes the
 * start tag, the name, the child and the end tag, and the instance unmarshal reads them back in
 * that same order. The static unmarshal overloads chain an InputStream to a scanner, then to XJB's
 * dispatcher, then to a dispatch on this class.
 */
package com.sun.tools.xjc.xjb;

import com.velralor.poiwrapperlib.bind.Dispatcher;
import com.velralor.poiwrapperlib.bind.DuplicateAttributeException;
import com.velralor.poiwrapperlib.bind.Element;
import com.velralor.poiwrapperlib.bind.InvalidAttributeException;
import com.velralor.poiwrapperlib.bind.LocalValidationException;
import com.velralor.poiwrapperlib.bind.MarshallableObject;
import com.velralor.poiwrapperlib.bind.Marshaller;
import com.velralor.poiwrapperlib.bind.MissingAttributeException;
import com.velralor.poiwrapperlib.bind.MissingContentException;
import com.velralor.poiwrapperlib.bind.StructureValidationException;
import com.velralor.poiwrapperlib.bind.UnmarshalException;
import com.velralor.poiwrapperlib.bind.Unmarshaller;
import com.velralor.poiwrapperlib.bind.ValidatableObject;
import com.velralor.poiwrapperlib.bind.Validator;
import com.velralor.poiwrapperlib.marshal.XMLScanner;
import com.velralor.poiwrapperlib.marshal.XMLWriter;

import java.io.IOException;
import java.io.InputStream;

public class XBConvert
extends MarshallableObject
implements Element, XBBindExpr
{

    // Lazily resolved class object, passed to the dispatcher
    static Class xbConvertClass;

    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    public XBConvert()
    {
    }

    public XBConvert(String name)
    {
        name(name);
    }

    public String name()
    {
        return _Name;
    }

    /**
     * invalidate is called only when null is stored; a non-null name is stored without it.
     */
    public void name(String name)
    {
        _Name = name;
        if(name == null)
            invalidate();
    }

    public XBExpr content()
    {
        return _Content;
    }

    public void content(XBExpr content)
    {
        _Content = content;
        if(content == null)
            invalidate();
    }

    /**
     * The name is checked before the content, so an object missing both reports only the missing
     * name.
     */
    public void validateThis()
        throws LocalValidationException
    {
        if(_Name == null)
            throw new MissingAttributeException("name");
        if(_Content == null)
            throw new MissingContentException("content");
        else
            return;
    }

    public void validate(Validator v)
        throws StructureValidationException
    {
        // The content is cast to ValidatableObject, so an XBExpr that is not one throws
        // ClassCastException here.
        v.validate((ValidatableObject)_Content);
    }

    public void marshal(Marshaller m)
        throws IOException
    {
        XMLWriter w = m.writer();
        w.start("convert");
        // Calling toString on a null _Name throws NullPointerException, so the name must be set,
        // for example by validating first, before marshalling.
        w.attribute("name", _Name.toString());
        m.marshal((MarshallableObject)content());
        w.end("convert");
    }

    public void unmarshal(Unmarshaller u)
        throws UnmarshalException
    {
        XMLScanner xs = u.scanner();
        u.validator();
        xs.takeStart("convert");
        // Only "name" is accepted, and any other attribute throws InvalidAttributeException.
        // Because the duplicate test reads _Name, unmarshalling into an object that already holds
        // a name, such as one built with XBConvert(String), throws DuplicateAttributeException on
        // the first name.
        while(xs.atAttribute()) 
        {
            String aName = xs.takeAttributeName();
            if(aName.equals("name"))
            {
                if(_Name != null)
                    throw new DuplicateAttributeException(aName);
                _Name = xs.takeAttributeValue(0);
            } else
            {
                throw new InvalidAttributeException(aName);
            }
        }
        // The child is read only if another start tag follows. Otherwise _Content keeps its old
        // value, and for a fresh object validateThis then reports the missing content. The
        // assignment bypasses content(XBExpr), so invalidate is not called.
        if(xs.atStart()) 
            _Content = (XBExpr)u.unmarshal();
        xs.takeEnd("convert");
    }

    public static XBConvert unmarshal(InputStream is)
        throws UnmarshalException
    {
        return unmarshal(XMLScanner.open(is));
    }

    public static XBConvert unmarshal(XMLScanner xs)
        throws UnmarshalException
    {
        return unmarshal(xs, newDispatcher());
    }

    public static XBConvert unmarshal(XMLScanner xs, Dispatcher d)
        throws UnmarshalException
    {
        Class class1;
        // The class is resolved on the first call and cached in the static field for the
        // dispatcher.
        if(xbConvertClass == null)
        {
            class1 = classForName("com.sun.tools.xjc.xjb.XBConvert");
            xbConvertClass = class1;
        } else
        {
            class1 = xbConvertClass;
        }
        return (XBConvert)d.unmarshal(xs, class1);
    }

    public static Dispatcher newDispatcher()
    {
        return XJB.newDispatcher();
    }

    /**
     * Compares name and content with null-safe equals, so two objects with both fields null are
     * equal.
     */
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof XBConvert))
            return false;
        XBConvert rhs = (XBConvert)obj;
        if(_Name != null)
        {
            if(rhs._Name == null)
                return false;
            if(!_Name.equals(rhs._Name))
                return false;
        } else
        if(rhs._Name != null)
            return false;
        if(_Content != null)
        {
            if(rhs._Content == null)
                return false;
            if(!_Content.equals(rhs._Content))
                return false;
        } else
        if(rhs._Content != null)
            return false;
        return true;
    }

    public int hashCode()
    {
        int result = 0;
        // Example: name "a" (hash 97) and no content gives 127*0+97 = 97, then 127*97+0 = 12319.
        result = 127 * result + (_Name == null ? 0 : _Name.hashCode());
        result = 127 * result + (_Content == null ? 0 : _Content.hashCode());
        return result;
    }

    public String toString()
    {
        // Null fields are left out, so a convert named x with no content prints as <<convert
        // name=x>>.
        StringBuffer sb = new StringBuffer("<<convert");
        if(_Name != null)
        {
            sb.append(" name=");
            sb.append(_Name.toString());
        }
        if(_Content != null)
        {
            sb.append(" content=");
            sb.append(_Content.toString());
        }
        sb.append(">>");
        return sb.toString();
    }

    private String _Name;
    private XBExpr _Content;
}
