/*
 * Models a "constructor" XML element with an optional mode attribute and a properties attribute
 * that holds a space-separated list of strings, and converts it to and from XML. Setters and list
 * creation go through the base class's invalidate mechanism, and validateThis checks only that a
 * properties list exists. marshal writes both attributes from the fields. unmarshal reads
 * attributes from a scanner into the same fields, and the static unmarshal overloads open a
 * scanner and route it through a dispatcher. equals, hashCode and toString are all built from the
 * same two fields.
 */
package com.sun.tools.xjc.xjb;

import com.velralor.poiwrapperlib.bind.ConversionException;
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

public class XBConstructor
    extends MarshallableObject
    implements Element, XBInternalDecl
{

    /**
     * Null means there is no mode attribute, and marshal then leaves it out.
     */
    private XBMode _Mode;       //  @optional

    /**
     * Checks each value added to the properties list and refuses anything that is not a String
     * with InvalidContentObjectException. That exception is given the String class, which is
     * looked up once and cached in stringClass.
     */
    private PredicatedLists.Predicate pred_Properties =
        new PredicatedLists.Predicate() {
            public void check(Object value)
            {
                if (!(value instanceof java.lang.String)) {
                    throw new InvalidContentObjectException(
                        value,
                        (((stringClass == null)
                         ? (stringClass = classForName("java.lang.String"))
                         : stringClass)));
                }
            }
        };

    /**
     * Null until emptyProperties, the list constructor or unmarshal sets it. While it is null,
     * validateThis fails and marshal skips the attribute.
     */
    private List _Properties;


    //-----------------------------------------------------------
    //
    //  Tree construction
    //
    //-----------------------------------------------------------

    public XBConstructor()
    {
        // Leaves properties unset, so a new instance fails validateThis until a list is supplied.
        _Properties = null;
    }

    public XBConstructor(List properties)
    {
        // The checked list is created first so that each copied element is offered to the String
        // predicate. A non-String element throws InvalidContentObjectException partway through the
        // copy, and a null argument fails with NullPointerException at iterator().
        emptyProperties();
        for (Iterator I = properties.iterator(); I.hasNext(); ) {
            _Properties.add(I.next());
        }
    }


    //-----------------------------------------------------------
    //
    //  Attribute access methods
    //
    //-----------------------------------------------------------

    public XBMode mode()
    {
        return _Mode;
    }

    public void mode(XBMode mode)
    {
        // Only clearing the mode calls invalidate; setting a non-null value does not.
        _Mode = mode;
        if (mode == null)
            invalidate();
    }

    public List properties()
    {
        // Returns the field's own list, not a copy, so changes made through it alter this object;
        // the result is null when properties are unset.
        return _Properties;
    }

    public void emptyProperties()
    {
        // Replaces any current list with a new empty one built by createInvalidating with this
        // object and the String predicate, so earlier elements are dropped.
        _Properties = PredicatedLists.createInvalidating(
            this,
            pred_Properties,
            new ArrayList());
    }

    public void deleteProperties()
    {
        // After this, validateThis fails until a new list is set.
        _Properties = null;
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
        // An empty list passes; only a null list is reported as missing.
        if (_Properties == null)
            throw new MissingAttributeException("properties");
    }

    /**
     * There are no child objects, so structure validation does nothing.
     */
    public void validate(Validator v)
        throws StructureValidationException
    { }


    //-----------------------------------------------------------
    //
    //  Document marshaller/unmarshaller
    //
    //-----------------------------------------------------------

    public void marshal(Marshaller m)
        throws IOException
    {
        XMLWriter w = m.writer();

        // The element gets only attributes between its start and end, with no child content.
        w.start("constructor");
        if (_Mode != null) {
            w.attribute("mode", _Mode.toString());
        }
        if (_Properties != null) {
            // space-separated list of property names
            StringBuffer sb = new StringBuffer();
            boolean first = true;
            // For example, a list of "a", "b", "c" produces properties="a b c", and an empty list
            // produces an empty value. The first flag keeps the separator off the front, and the
            // cast throws ClassCastException for a non-String element.
            for (Iterator I = _Properties.iterator(); I.hasNext(); ) {
                if (!first)
                    sb.append(" ");
                sb.append(((java.lang.String)I.next()).toString());
                first = false;
            }
            w.attribute("properties", sb.toString());
        }
        w.end("constructor");
    }

    public void unmarshal(Unmarshaller u)
        throws UnmarshalException
    {
        XMLScanner xs = u.scanner();
        u.validator();

        xs.takeStart("constructor");
        // Attributes may come in any order; each name is matched and consumed until none remain.
        while (xs.atAttribute()) {
            String an = xs.takeAttributeName();
            if (an.equals("mode")) {
                // This also fires if the instance already had a mode before unmarshal began, not
                // only when the attribute repeats.
                if (_Mode != null)
                    throw new DuplicateAttributeException(an);
                try {
                    // Any failure in XBMode.parse, whatever its type, is rewrapped as
                    // ConversionException naming the attribute.
                    _Mode = XBMode.parse(xs.takeAttributeValue(0));
                } catch (Exception x) {
                    throw new ConversionException(an, x);
                }
            } else
            if (an.equals("properties")) {
                // An instance built with the list constructor, or after emptyProperties, already
                // has a list, so a properties attribute then counts as a duplicate.
                if (_Properties != null)
                    throw new DuplicateAttributeException(an);
                List tokens = new ArrayList();
                // The scanner splits the value into tokens, and each token becomes one list entry.
                for (xs.tokenizeAttributeValue(); xs.atAttributeValueToken();)
                    tokens.add(xs.takeAttributeValueToken());
                _Properties = PredicatedLists.createInvalidating(
                    this,
                    pred_Properties,
                    tokens);
            } else {
                // Any other attribute name ends the read with an exception.
                throw new InvalidAttributeException(an);
            }
        }
        // The element must close straight after its attributes; no child content is consumed here.
        xs.takeEnd("constructor");
    }

    public static XBConstructor unmarshal(InputStream in)
        throws UnmarshalException
    {
        // Opens a scanner on the stream and uses the dispatcher supplied by XJB.
        return unmarshal(XMLScanner.open(in));
    }

    public static XBConstructor unmarshal(XMLScanner xs)
        throws UnmarshalException
    {
        return unmarshal(xs, newDispatcher());
    }

    public static XBConstructor unmarshal(XMLScanner xs, Dispatcher disp)
        throws UnmarshalException
    {
        // Hands the scanner and the XBConstructor class to the dispatcher; the cast assumes it
        // returns that type. The class object is resolved by name once and cached in
        // xbConstructorClass.
        return (XBConstructor)disp
            .unmarshal(
            xs,
            (((xbConstructorClass == null)
             ? (xbConstructorClass = classForName("com.sun.tools.xjc.xjb.XBConstructor"))
             : xbConstructorClass)));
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
        if (!(ox instanceof XBConstructor))
            return false;
        XBConstructor o = (XBConstructor)ox;

        // Each field is compared null-safely: two nulls match, and a null never matches a
        // non-null.
        if (_Mode != null) {
            if (o._Mode == null)
                return false;
            if (!_Mode.equals(o._Mode))
                return false;
        } else {
            if (o._Mode != null)
                return false;
        }
        if (_Properties != null) {
            if (o._Properties == null)
                return false;
            // This is List equality, so the same strings in a different order are not equal.
            if (!_Properties.equals(o._Properties))
                return false;
        } else {
            if (o._Properties != null)
                return false;
        }
        return true;
    }

    public int hashCode()
    {
        int h = 0;

        h += (_Mode != null ? _Mode.hashCode() : 0);
        // For example, a mode hash of 5 and a list hash of 3 give 127 * 5 + 3 = 638. Null fields
        // count as 0, which keeps the hash consistent with equals.
        h = 127 * h + (_Properties != null ? _Properties.hashCode() : 0);
        return h;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("<<constructor");
        if (_Mode != null) {
            sb.append(" type=");
            sb.append(_Mode.toString());
        }
        if (_Properties != null) {
            sb.append(" properties=");
            sb.append(_Properties.toString());
        }
        sb.append(">>");
        return sb.toString();
    }

    static Class xbConstructorClass; //  Cached class literal

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the cached-class
     * lookups need no checked exception handling.
     */
    static Class classForName(String s)
    {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }

    static Class stringClass; //  Cached class literal
}
