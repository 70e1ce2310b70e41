/*
 * Models a "conversion" XML element with a required name and optional type, parse and print
 * attributes, all plain strings. Each setter stores its value and calls invalidate only when given
 * null, and validateThis checks only that a name is set. marshal writes the attributes that are
 * set. unmarshal fills the fields from attributes in any order and rejects repeated or unknown
 * names. equals, hashCode and toString all cover the four fields.
 */
package com.sun.tools.xjc.xjb;

import com.velralor.poiwrapperlib.bind.Dispatcher;
import com.velralor.poiwrapperlib.bind.DuplicateAttributeException;
import com.velralor.poiwrapperlib.bind.Element;
import com.velralor.poiwrapperlib.bind.InvalidAttributeException;
import com.velralor.poiwrapperlib.bind.LocalValidationException;
import com.velralor.poiwrapperlib.bind.MarshallableObject;
import com.velralor.poiwrapperlib.bind.Marshaller;
import com.velralor.poiwrapperlib.bind.MissingContentException;
import com.velralor.poiwrapperlib.bind.StructureValidationException;
import com.velralor.poiwrapperlib.bind.UnmarshalException;
import com.velralor.poiwrapperlib.bind.Unmarshaller;
import com.velralor.poiwrapperlib.bind.Validator;
import com.velralor.poiwrapperlib.marshal.XMLScanner;
import com.velralor.poiwrapperlib.marshal.XMLWriter;

import java.io.IOException;
import java.io.InputStream;

public class XBConversion
    extends MarshallableObject
    implements Element, XBDecl
{

    /**
     * Required: validateThis reports it as missing when null, and marshal needs it to be non-null.
     */
    private String _Name;

    /**
     * For this field and the next two, null means the attribute is left out on output.
     */
    private String _Type;       //  @optional

    private String _Parse;      //  @optional

    private String _Print;      //  @optional


    //-----------------------------------------------------------
    //
    //  Tree construction
    //
    //-----------------------------------------------------------

    public XBConversion()
    {
        _Name = null;
        _Type = null;
        _Parse = null;
        _Print = null;
    }

    public XBConversion(String name)
    {
        // The fields start null before the setter runs, so passing null here leaves the object
        // invalidated.
        _Name = null;
        _Type = null;
        _Parse = null;
        _Print = null;
        name(name);
    }

    public XBConversion(String name, String type, String parse, String print)
    {
        // Each value goes through its setter, so any null argument triggers invalidate, but only a
        // null name makes validateThis fail.
        _Name = null;
        _Type = null;
        _Parse = null;
        _Print = null;
        name(name);
        type(type);
        parse(parse);
        print(print);
    }


    //-----------------------------------------------------------
    //
    //  Attribute access methods
    //
    //-----------------------------------------------------------

    public String name()
    {
        return _Name;
    }

    public void name(String name)
    {
        // A null value clears the field and calls invalidate; a non-null value does not, and the
        // other three setters follow the same rule.
        _Name = name;
        if (name == null)
            invalidate();
    }

    public String type()
    {
        return _Type;
    }

    public void type(String type)
    {
        _Type = type;
        if (type == null)
            invalidate();
    }

    public String parse()
    {
        return _Parse;
    }

    public void parse(String parse)
    {
        _Parse = parse;
        if (parse == null)
            invalidate();
    }

    public String print()
    {
        return _Print;
    }

    public void print(String print)
    {
        _Print = print;
        if (print == null)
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
        // Only the name is checked; type, parse and print may all be null.
        if (_Name == null)
            throw new MissingContentException("name");
    }

    /**
     * There are no child elements, so nothing further is validated.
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

        w.start("conversion");
        // The name is written unconditionally, so marshal requires it to be set. Calling
        // validateThis first reports a null name as MissingContentException.
        w.attribute("name", _Name.toString());
        // Optional attributes appear only when set, in the fixed order type, parse, print.
        if (_Type != null) {
            w.attribute("type", _Type.toString());
        }
        if (_Parse != null) {
            w.attribute("parse", _Parse.toString());
        }
        if (_Print != null) {
            w.attribute("print", _Print.toString());
        }
        w.end("conversion");
    }

    public void unmarshal(Unmarshaller u)
        throws UnmarshalException
    {
        XMLScanner xs = u.scanner();
        u.validator();

        xs.takeStart("conversion");
        // Attributes are taken in whatever order the document has them.
        while (xs.atAttribute()) {
            String an = xs.takeAttributeName();
            if (an.equals("name")) {
                // The duplicate checks test the field itself. Reading into an instance that
                // already holds a value, such as one built with the naming constructor, therefore
                // also throws DuplicateAttributeException.
                if (_Name != null)
                    throw new DuplicateAttributeException(an);
                // Values are stored as raw strings with no conversion or checking.
                _Name = xs.takeAttributeValue(0);
            } else
            if (an.equals("type")) {
                if (_Type != null)
                    throw new DuplicateAttributeException(an);
                _Type = xs.takeAttributeValue(0);
            } else
            if (an.equals("parse")) {
                if (_Parse != null)
                    throw new DuplicateAttributeException(an);
                _Parse = xs.takeAttributeValue(0);
            } else
            if (an.equals("print")) {
                if (_Print != null)
                    throw new DuplicateAttributeException(an);
                _Print = xs.takeAttributeValue(0);
            } else {
                // An unknown attribute name stops unmarshalling with an exception.
                throw new InvalidAttributeException(an);
            }
        }
        // A missing name attribute is not reported here; only validateThis catches it.
        xs.takeEnd("conversion");
    }

    public static XBConversion unmarshal(InputStream in)
        throws UnmarshalException
    {
        return unmarshal(XMLScanner.open(in));
    }

    public static XBConversion unmarshal(XMLScanner xs)
        throws UnmarshalException
    {
        return unmarshal(xs, newDispatcher());
    }

    public static XBConversion unmarshal(XMLScanner xs, Dispatcher disp)
        throws UnmarshalException
    {
        // Hands the scanner and the XBConversion class to the dispatcher and casts the result; the
        // class object is resolved once and cached in xbConversionClass.
        return (XBConversion)disp
            .unmarshal(
            xs,
            (((xbConversionClass == null)
             ? (xbConversionClass = classForName("com.sun.tools.xjc.xjb.XBConversion"))
             : xbConversionClass)));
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
        if (!(ox instanceof XBConversion))
            return false;
        XBConversion o = (XBConversion)ox;

        // Each of the four fields is compared null-safely: two nulls match, and a null never
        // matches a non-null.
        if (_Name != null) {
            if (o._Name == null)
                return false;
            if (!_Name.equals(o._Name))
                return false;
        } else {
            if (o._Name != null)
                return false;
        }
        if (_Type != null) {
            if (o._Type == null)
                return false;
            if (!_Type.equals(o._Type))
                return false;
        } else {
            if (o._Type != null)
                return false;
        }
        if (_Parse != null) {
            if (o._Parse == null)
                return false;
            if (!_Parse.equals(o._Parse))
                return false;
        } else {
            if (o._Parse != null)
                return false;
        }
        if (_Print != null) {
            if (o._Print == null)
                return false;
            if (!_Print.equals(o._Print))
                return false;
        } else {
            if (o._Print != null)
                return false;
        }
        return true;
    }

    public int hashCode()
    {
        int h = 0;

        // For example, name "a" (hash 97) with the other three fields null gives 97 * 127 * 127 *
        // 127 = 198693151. Each null field adds 0 so equal objects hash alike, and larger values
        // wrap around in int arithmetic.
        h += (_Name != null ? _Name.hashCode() : 0);
        h = 127 * h + (_Type != null ? _Type.hashCode() : 0);
        h = 127 * h + (_Parse != null ? _Parse.hashCode() : 0);
        h = 127 * h + (_Print != null ? _Print.hashCode() : 0);
        return h;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        // Unset fields are left out and values are not quoted or escaped, so this text cannot be
        // parsed back into an object.
        sb.append("<<conversion");
        if (_Name != null) {
            sb.append(" name=");
            sb.append(String.valueOf(_Name));
        }
        if (_Type != null) {
            sb.append(" type=");
            sb.append(String.valueOf(_Type));
        }
        if (_Parse != null) {
            sb.append(" parse=");
            sb.append(String.valueOf(_Parse));
        }
        if (_Print != null) {
            sb.append(" print=");
            sb.append(String.valueOf(_Print));
        }
        sb.append(">>");
        return sb.toString();
    }

    static Class xbConversionClass; //  Cached class literal

    /**
     * Turns a missing class into the unchecked NoClassDefFoundError, so the cached class lookup
     * needs no checked exception handling.
     */
    static Class classForName(String s)
    {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
