/*
 * Models a "content" XML element that wraps one content expression child and takes no attributes.
 * marshal writes the wrapper and hands the child to the marshaller, while unmarshal reads the
 * wrapper and asks the unmarshaller for an XBContentExpr child. validateThis requires the child to
 * be present, and validate passes it on to the validator. The child must therefore be a
 * ValidatableObject, and a MarshallableObject for marshal.
 */
package com.sun.tools.xjc.xjb;

import com.velralor.poiwrapperlib.bind.Dispatcher;
import com.velralor.poiwrapperlib.bind.Element;
import com.velralor.poiwrapperlib.bind.InvalidAttributeException;
import com.velralor.poiwrapperlib.bind.LocalValidationException;
import com.velralor.poiwrapperlib.bind.MarshallableObject;
import com.velralor.poiwrapperlib.bind.Marshaller;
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

public class XBContent
    extends MarshallableObject
    implements Element, XBExpr
{

    /**
     * Null until it is set or read in; a null value fails validateThis.
     */
    private XBContentExpr _Content;


    //-----------------------------------------------------------
    //
    //  Element access methods
    //
    //-----------------------------------------------------------

    public XBContentExpr content()
    {
        return _Content;
    }

    public void content(XBContentExpr content)
    {
        // Clearing the child calls invalidate; setting one does not.
        _Content = content;
        if (content == null)
            invalidate();
    }


    //-----------------------------------------------------------
    //
    //  Validation
    //
    //-----------------------------------------------------------

    public void validateThis()
        throws LocalValidationException
    {
        // Reported as missing content rather than a missing attribute, because the expression is a
        // child element.
        if (_Content == null)
            throw new MissingContentException("content");
    }

    public void validate(Validator v)
        throws StructureValidationException
    {
        // The cast throws ClassCastException if the expression is not a ValidatableObject.
        v.validate((ValidatableObject)_Content);
    }


    //-----------------------------------------------------------
    //
    //  Document marshaller/unmarshaller
    //
    //-----------------------------------------------------------

    public void marshal(Marshaller m)
        throws IOException
    {
        XMLWriter w = m.writer();

        w.start("content");
        // The child writes its own element nested between the content tags; the cast requires it
        // to be a MarshallableObject.
        m.marshal((MarshallableObject)_Content);
        w.end("content");
    }

    public void unmarshal(Unmarshaller u)
        throws UnmarshalException
    {
        XMLScanner xs = u.scanner();
        u.validator();

        xs.takeStart("content");
        // The element takes no attributes, so the first one found is reported and unmarshalling
        // stops.
        if (xs.atAttribute()) {
            String an = xs.takeAttributeName();
            throw new InvalidAttributeException(an);
        } else
        if (xs.atStart()) {
            // Goes through the setter. The class object is looked up by name once and cached in
            // xbContentExprClass before it is passed to the unmarshaller.
            content(
                (XBContentExpr)u.unmarshal(
                    ((xbContentExprClass == null)
                     ? (xbContentExprClass = classForName("com.sun.tools.xjc.xjb.XBContentExpr"))
                     : xbContentExprClass)));
        }
        // Only one child is read before the end tag is expected.
        xs.takeEnd("content");
    }

    public static XBContent unmarshal(InputStream in)
        throws UnmarshalException
    {
        return unmarshal(XMLScanner.open(in));
    }

    public static XBContent unmarshal(XMLScanner xs)
        throws UnmarshalException
    {
        return unmarshal(xs, newDispatcher());
    }

    public static XBContent unmarshal(XMLScanner xs, Dispatcher disp)
        throws UnmarshalException
    {
        // Hands the scanner and the XBContent class to the dispatcher and casts the result; the
        // class object is resolved once and cached in xbContentClass.
        return (XBContent)disp
            .unmarshal(
            xs,
            (((xbContentClass == null)
             ? (xbContentClass = classForName("com.sun.tools.xjc.xjb.XBContent"))
             : xbContentClass)));
    }

    public static Dispatcher newDispatcher()
    {
        return XJB.newDispatcher();
    }


    //-----------------------------------------------------------
    //
    //  Object methods
    //
    //-----------------------------------------------------------

    public boolean equals(Object ox)
    {
        if (this == ox)
            return true;
        if (!(ox instanceof XBContent))
            return false;
        XBContent o = (XBContent)ox;

        // Null-safe comparison: two unset children are equal, and a set child is never equal to an
        // unset one.
        if (_Content != null) {
            if (o._Content == null)
                return false;
            if (!_Content.equals(o._Content))
                return false;
        } else {
            if (o._Content != null)
                return false;
        }
        return true;
    }

    public int hashCode()
    {
        int h = 0;

        // The hash is the child's hash, or 0 when unset, which matches equals.
        h += (_Content != null ? _Content.hashCode() : 0);
        return h;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("<<content");
        if (_Content != null) {
            sb.append(" content=");
            sb.append(_Content.toString());
        }
        sb.append(">>");
        return sb.toString();
    }

    /**
     * Turns a missing class into the unchecked NoClassDefFoundError for the cached-class lookups.
     */
    static Class classForName(String s)
    {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }

    static Class xbContentClass; //  Cached class literal
    static Class xbContentExprClass; //  Cached class literal
}
