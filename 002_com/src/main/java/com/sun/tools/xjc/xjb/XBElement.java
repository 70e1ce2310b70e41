/*
 * Binds an "element" XML element with a required name, an optional convert attribute, a first list
 * of attribute/constructor/enumeration/conversion children, an optional content child and a second
 * list of the same kinds. Both lists come from PredicatedLists.createInvalidating with the two
 * predicate classes, which reject any entry that is not an XBAttributeOrBindExpr. Every pass over
 * the fields follows one order, name, convert, first list, content, second list: validate,
 * marshal, unmarshal, equals, hashCode and toString all use it, and validate and marshal skip any
 * part that is null. The name also serves as the element's id.
 */
package com.sun.tools.xjc.xjb;

import com.velralor.poiwrapperlib.bind.Dispatcher;
import com.velralor.poiwrapperlib.bind.DuplicateAttributeException;
import com.velralor.poiwrapperlib.bind.Element;
import com.velralor.poiwrapperlib.bind.IdentifiableElement;
import com.velralor.poiwrapperlib.bind.InvalidAttributeException;
import com.velralor.poiwrapperlib.bind.LocalValidationException;
import com.velralor.poiwrapperlib.bind.MarshallableObject;
import com.velralor.poiwrapperlib.bind.Marshaller;
import com.velralor.poiwrapperlib.bind.MissingAttributeException;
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

public class XBElement extends MarshallableObject 
    implements Element, IdentifiableElement, XBTopLevelDecl
{

    // Lazily resolved class objects, passed to the unmarshaller and dispatcher
    static Class xbContentClass;
    static Class xbElementClass;

    /**
     * The predicate fields are set by their initializers before a constructor body runs, so they
     * are non-null when the lists are built here.
     */
    public XBElement()
    {
        _AttributeOrBindDecl1 = PredicatedLists.createInvalidating(this, pred_AttributeOrBindDecl1, new ArrayList());
        _AttributeOrBindDecl2 = PredicatedLists.createInvalidating(this, pred_AttributeOrBindDecl2, new ArrayList());
    }

    public XBElement(String name)
    {
        _AttributeOrBindDecl1 = PredicatedLists.createInvalidating(this, pred_AttributeOrBindDecl1, new ArrayList());
        _AttributeOrBindDecl2 = PredicatedLists.createInvalidating(this, pred_AttributeOrBindDecl2, new ArrayList());
        name(name);
    }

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

    public String name()
    {
        return _Name;
    }

    public void name(String name)
    {
        _Name = name;
        if(name == null)
            invalidate();
    }

    /**
     * The id is the name itself, so renaming the element changes its id.
     */
    public String id()
    {
        return _Name;
    }

    public String convert()
    {
        return _Convert;
    }

    public void convert(String convert)
    {
        _Convert = convert;
        // invalidate runs on null even though validateThis does not require convert.
        if(convert == null)
            invalidate();
    }

    public List attributeOrBindDecl1()
    {
        return _AttributeOrBindDecl1;
    }

    /**
     * A new empty list replaces the field. A list obtained earlier from attributeOrBindDecl1()
     * still holds the old entries, and no invalidate call is made.
     */
    public void emptyAttributeOrBindDecl1()
    {
        _AttributeOrBindDecl1 = PredicatedLists.createInvalidating(this, pred_AttributeOrBindDecl1, new ArrayList());
    }

    /**
     * After this call the getter returns null, and validate, marshal, equals, hashCode and
     * toString all treat the list as absent.
     */
    public void deleteAttributeOrBindDecl1()
    {
        _AttributeOrBindDecl1 = null;
        invalidate();
    }

    public XBContent content()
    {
        return _Content;
    }

    public void content(XBContent content)
    {
        _Content = content;
        if(content == null)
            invalidate();
    }

    public List attributeOrBindDecl2()
    {
        return _AttributeOrBindDecl2;
    }

    public void emptyAttributeOrBindDecl2()
    {
        _AttributeOrBindDecl2 = PredicatedLists.createInvalidating(this, pred_AttributeOrBindDecl2, new ArrayList());
    }

    public void deleteAttributeOrBindDecl2()
    {
        _AttributeOrBindDecl2 = null;
        invalidate();
    }

    public void validateThis()
        throws LocalValidationException
    {
        // Only the name is required here. Convert, content and both lists may be absent.
        if(_Name == null)
            throw new MissingAttributeException("name");
        else
            return;
    }

    public void validate(Validator v)
        throws StructureValidationException
    {
        if(_AttributeOrBindDecl1 != null)
        {
            ValidatableObject it;
            // The loop body casts each entry to ValidatableObject, and the update clause validates
            // it, so entries are validated in list order.
            for(Iterator i$ = _AttributeOrBindDecl1.iterator(); i$.hasNext(); v.validate(it))
                it = (ValidatableObject)i$.next();

        }
        if(_Content != null)
            v.validate(_Content);
        if(_AttributeOrBindDecl2 != null)
        {
            ValidatableObject it;
            for(Iterator i$ = _AttributeOrBindDecl2.iterator(); i$.hasNext(); v.validate(it))
                it = (ValidatableObject)i$.next();

        }
    }

    public void marshal(Marshaller m)
        throws IOException
    {
        XMLWriter w = m.writer();
        w.start("element");
        // The name is written as is with no null check, so validating before marshalling keeps a
        // null name out of the output.
        w.attribute("name", _Name);
        if(_Convert != null)
            w.attribute("convert", _Convert);
        if(_AttributeOrBindDecl1 != null)
        {
            MarshallableObject it;
            // The same idiom marshals each entry in list order after the loop body casts it to
            // MarshallableObject.
            for(Iterator i$ = _AttributeOrBindDecl1.iterator(); i$.hasNext(); m.marshal(it))
                it = (MarshallableObject)i$.next();

        }
        if(_Content != null)
            m.marshal(_Content);
        if(_AttributeOrBindDecl2 != null)
        {
            MarshallableObject it;
            for(Iterator i$ = _AttributeOrBindDecl2.iterator(); i$.hasNext(); m.marshal(it))
                it = (MarshallableObject)i$.next();

        }
        w.end("element");
    }

    public void unmarshal(Unmarshaller u)
        throws UnmarshalException
    {
        XMLScanner xs = u.scanner();
        u.validator();
        xs.takeStart("element");
        // Each attribute may appear once: a repeat, or a value already set before unmarshalling,
        // throws DuplicateAttributeException, and an unknown name throws
        // InvalidAttributeException.
        while(xs.atAttribute()) 
        {
            String aName = xs.takeAttributeName();
            if(aName.equals("name"))
            {
                if(_Name != null)
                    throw new DuplicateAttributeException(aName);
                _Name = xs.takeAttributeValue(0);
            } else
            if(aName.equals("convert"))
            {
                if(_Convert != null)
                    throw new DuplicateAttributeException(aName);
                _Convert = xs.takeAttributeValue(0);
            } else
            {
                throw new InvalidAttributeException(aName);
            }
        }

        // The loop body is empty: the update clause unmarshals one child per pass while the next
        // start tag is one of the four list kinds, and the first other tag ends the list.
        ArrayList tempList = new ArrayList();
        for(; xs.atStart("attribute") || xs.atStart("constructor") || xs.atStart("enumeration") || xs.atStart("conversion"); tempList.add(u.unmarshal()));
        // The list built from tempList replaces whatever the field held before, including entries
        // added before unmarshalling.
        _AttributeOrBindDecl1 = PredicatedLists.createInvalidating(this, pred_AttributeOrBindDecl1, tempList);
        // When there is no content child, the first loop already took every matching child, so the
        // second list stays empty. For example, an element with children attribute, content,
        // conversion gets [attribute], then the content, then [conversion], while attribute and
        // conversion with no content between them both land in the first list.
        if(xs.atStart("content")) 
        {
            Class class1;
            if(xbContentClass == null)
            {
                class1 = classForName("com.sun.tools.xjc.xjb.XBContent");
                xbContentClass = class1;
            } else
            {
                class1 = xbContentClass;
            }
            // Unlike the lists, content goes through its setter, and the unmarshaller is asked for
            // XBContent by class.
            content((XBContent)u.unmarshal(class1));
        }
        tempList = new ArrayList();
        for(; xs.atStart("attribute") || xs.atStart("constructor") || xs.atStart("enumeration") || xs.atStart("conversion"); tempList.add(u.unmarshal()));
        _AttributeOrBindDecl2 = PredicatedLists.createInvalidating(this, pred_AttributeOrBindDecl2, tempList);
        // A child that is neither one of the four list kinds nor content is still unread when
        // takeEnd expects the closing tag.
        xs.takeEnd("element");
    }

    public static XBElement unmarshal(InputStream is)
        throws UnmarshalException
    {
        return unmarshal(XMLScanner.open(is));
    }

    public static XBElement unmarshal(XMLScanner xs)
        throws UnmarshalException
    {
        return unmarshal(xs, newDispatcher());
    }

    public static XBElement unmarshal(XMLScanner xs, Dispatcher d)
        throws UnmarshalException
    {
        Class class1;
        // The class is resolved on the first call and cached in the static field for the
        // dispatcher.
        if(xbElementClass == null)
        {
            class1 = classForName("com.sun.tools.xjc.xjb.XBElement");
            xbElementClass = class1;
        } else
        {
            class1 = xbElementClass;
        }
        return (XBElement)d.unmarshal(xs, class1);
    }

    public static Dispatcher newDispatcher()
    {
        return XJB.newDispatcher();
    }

    /**
     * Compares all five fields with null-safe equals. The lists are compared with their own
     * equals, so a deleted (null) list never equals an empty one.
     */
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof XBElement))
            return false;
        XBElement rhs = (XBElement)obj;
        if(_Name != null)
        {
            if(rhs._Name == null)
                return false;
            if(!_Name.equals(rhs._Name))
                return false;
        } else
        if(rhs._Name != null)
            return false;
        if(_Convert != null)
        {
            if(rhs._Convert == null)
                return false;
            if(!_Convert.equals(rhs._Convert))
                return false;
        } else
        if(rhs._Convert != null)
            return false;
        if(_AttributeOrBindDecl1 != null)
        {
            if(rhs._AttributeOrBindDecl1 == null)
                return false;
            if(!_AttributeOrBindDecl1.equals(rhs._AttributeOrBindDecl1))
                return false;
        } else
        if(rhs._AttributeOrBindDecl1 != null)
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
        if(_AttributeOrBindDecl2 != null)
        {
            if(rhs._AttributeOrBindDecl2 == null)
                return false;
            if(!_AttributeOrBindDecl2.equals(rhs._AttributeOrBindDecl2))
                return false;
        } else
        if(rhs._AttributeOrBindDecl2 != null)
            return false;
        return true;
    }

    public int hashCode()
    {
        // Each field's hash is folded in with multiplier 127 in field order, so the name's hash
        // ends up multiplied by 127^4. Int arithmetic wraps silently on overflow.
        int result = 0;
        result = 127 * result + (_Name == null ? 0 : _Name.hashCode());
        result = 127 * result + (_Convert == null ? 0 : _Convert.hashCode());
        result = 127 * result + (_AttributeOrBindDecl1 == null ? 0 : _AttributeOrBindDecl1.hashCode());
        result = 127 * result + (_Content == null ? 0 : _Content.hashCode());
        result = 127 * result + (_AttributeOrBindDecl2 == null ? 0 : _AttributeOrBindDecl2.hashCode());
        return result;
    }

    public String toString()
    {
        // Null fields and deleted lists are left out, and each list prints through its own
        // toString.
        StringBuffer sb = new StringBuffer("<<element");
        if(_Name != null)
        {
            sb.append(" name=");
            sb.append(_Name.toString());
        }
        if(_Convert != null)
        {
            sb.append(" convert=");
            sb.append(_Convert.toString());
        }
        if(_AttributeOrBindDecl1 != null)
        {
            sb.append(" attribute-or-bind-decl1=");
            sb.append(_AttributeOrBindDecl1.toString());
        }
        if(_Content != null)
        {
            sb.append(" content=");
            sb.append(_Content.toString());
        }
        if(_AttributeOrBindDecl2 != null)
        {
            sb.append(" attribute-or-bind-decl2=");
            sb.append(_AttributeOrBindDecl2.toString());
        }
        sb.append(">>");
        return sb.toString();
    }

    /**
     * This is passed to the predicate while the object is still being built. The predicate only
     * stores the reference.
     */
    private PredicatedLists.Predicate pred_AttributeOrBindDecl1 = new AttributeOrBindDecl1Predicate(this);
    /**
     * Becomes null only through deleteAttributeOrBindDecl1. Every other path assigns a fresh
     * predicated list.
     */
    private List _AttributeOrBindDecl1;
    private PredicatedLists.Predicate pred_AttributeOrBindDecl2 = new AttributeOrBindDecl2Predicate(this);
    private List _AttributeOrBindDecl2;
    private String _Name;
    private String _Convert;
    private XBContent _Content;

}
