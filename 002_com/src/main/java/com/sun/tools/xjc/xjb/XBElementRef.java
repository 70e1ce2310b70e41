/*
 * Binds an element-ref XML element, which carries a name referring to another element and an
 * optional repeat. Unmarshalling reads the attributes in any order and parses repeat through
 * XBRepeat. It hands the name to the Validator, which later resolves it and sets the field through
 * the inner patcher. Marshalling writes the same attributes back and leaves out repeat when it was
 * never set. The static unmarshal overloads chain from an InputStream to a scanner and then to a
 * dispatcher obtained from XJB.
 */
package com.sun.tools.xjc.xjb;

import com.velralor.poiwrapperlib.bind.ConversionException;
import com.velralor.poiwrapperlib.bind.Dispatcher;
import com.velralor.poiwrapperlib.bind.DuplicateAttributeException;
import com.velralor.poiwrapperlib.bind.Element;
import com.velralor.poiwrapperlib.bind.IdentifiableElement;
import com.velralor.poiwrapperlib.bind.InvalidAttributeException;
import com.velralor.poiwrapperlib.bind.LocalValidationException;
import com.velralor.poiwrapperlib.bind.MarshallableObject;
import com.velralor.poiwrapperlib.bind.Marshaller;
import com.velralor.poiwrapperlib.bind.StructureValidationException;
import com.velralor.poiwrapperlib.bind.UnmarshalException;
import com.velralor.poiwrapperlib.bind.Unmarshaller;
import com.velralor.poiwrapperlib.bind.Validator;
import com.velralor.poiwrapperlib.marshal.XMLScanner;
import com.velralor.poiwrapperlib.marshal.XMLWriter;

import java.io.IOException;
import java.io.InputStream;

public class XBElementRef extends MarshallableObject
    implements Element,
               XBContentParticle,
               XBSequenceExpr
{


    /**
     * Shared fallback that repeat() returns when no repeat was given; it is never stored in
     * _Repeat, so defaultedRepeat and marshal can still tell an explicit value from the default.
     */
    private static final XBRepeat DEFAULTED_REPEAT = XBRepeat.parse("1");
    private IdentifiableElement _Name;

    public IdentifiableElement name() {
        return _Name;
    }

    public void name(IdentifiableElement _name) {
        // Passing null clears the reference and calls invalidate.
        _Name = _name;
        if (_name == null)
            invalidate();
    }
    private XBRepeat _Repeat;

    public XBRepeat repeat() {
        return (_Repeat == null) ? DEFAULTED_REPEAT : _Repeat;
    }

    public void repeat(XBRepeat _repeat) {
        _Repeat = _repeat;
        if (_repeat == null)
            invalidate();
    }


    /**
     * True only while no repeat was set; an explicitly parsed "1" makes this false even though it
     * matches the default text.
     */
    public boolean defaultedRepeat() {
        return (_Repeat == null);
    }

    public XBElementRef()
    { }

    public XBElementRef(IdentifiableElement _name)
    {
        name(_name);
    }

    /**
     * @see com.velralor.poiwrapperlib.bind.MarshallableObject
     */
    public void validateThis()
        throws LocalValidationException
    {
    }

    /**
     * @see com.velralor.poiwrapperlib.bind.MarshallableObject
     */
    public void validate(Validator v)
        throws StructureValidationException

    {
        // Hands the current name reference to the validator as part of structure validation.
        v.reference(_Name);
    }

    /**
     * @see com.velralor.poiwrapperlib.bind.MarshallableObject
     */
    public void marshal(Marshaller m)
        throws IOException

    {
        XMLWriter w = m.writer();

        w.start("element-ref");
        // The name is written as the referenced element's id with no null check, so name must be
        // set before marshalling.
        w.attribute("name", _Name.id());
        // Repeat is written only when explicitly set, so a defaulted repeat does not appear in the
        // output.
        if (_Repeat != null)
            w.attribute("repeat", _Repeat.toString());
        w.end("element-ref");
    }

    /**
     * @see com.velralor.poiwrapperlib.bind.MarshallableObject
     */
    public void unmarshal(Unmarshaller u)
        throws UnmarshalException

    {
        XMLScanner xs = u.scanner();
        Validator v = u.validator();

        xs.takeStart("element-ref");


        // Attributes may come in any order; each is accepted once, and anything other than name or
        // repeat throws InvalidAttributeException.
        while (xs.atAttribute()) {

            String _xa = xs.takeAttributeName();

            if (_xa.equals("name")) {
                if (_Name != null)
                    throw new DuplicateAttributeException(_xa);
                // The name is not assigned here: the raw value and a patcher go to the validator,
                // which later calls patch with the resolved element.
                v.reference(xs.takeAttributeValue(0), new _NameVPatcher());
            }
            else if (_xa.equals("repeat")) {
                if (_Repeat != null)
                    throw new DuplicateAttributeException(_xa);
                // Any parse failure, such as malformed repeat text, is rethrown as
                // ConversionException naming the attribute.
                try {
                    _Repeat = XBRepeat.parse(xs.takeAttributeValue(0));
                } catch (Exception _x) {
                    throw new ConversionException(_xa, _x);
                }
            }
            else
             throw new InvalidAttributeException(_xa);
        }

        xs.takeEnd("element-ref");

    }

    /**
     * Callback given to the validator during unmarshal; it writes the resolved element straight
     * into the enclosing object's field, bypassing name(...) and its invalidate call, and casts it
     * to XBElement.
     */
    private class _NameVPatcher
        extends Validator.Patcher
    {
        private final XBElementRef owner = XBElementRef.this;
        public void patch(IdentifiableElement ie)
        {
            owner._Name = (XBElement)ie;
        }

    }

    /**
     * Lazily filled cache of this class's Class object, used as the target type in the dispatcher
     * unmarshal below.
     */
    static Class xbElementRefClass;

    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }

    public static XBElementRef unmarshal(InputStream in)
        throws UnmarshalException
    {
        return unmarshal(XMLScanner.open(in));
    }

    public static XBElementRef unmarshal(XMLScanner xs)
        throws UnmarshalException
    {
        return unmarshal(xs, newDispatcher());
    }

    public static XBElementRef unmarshal(XMLScanner xs,
                                         Dispatcher d)
        throws UnmarshalException
    {
        // The dispatcher builds and fills an object of the given class, and the result is cast
        // back to XBElementRef.
        return (XBElementRef)(d.unmarshal(xs, (xbElementRefClass == null)
                                         ? (xbElementRefClass = loadClass("com.sun.tools.xjc.xjb.XBElementRef"))
                                         : xbElementRefClass));
    }

    public static Dispatcher newDispatcher()
    {
        return XJB.newDispatcher();
    }

    /**
     * Compares raw fields rather than accessors, so an object with no repeat differs from one
     * whose repeat was explicitly parsed from "1".
     */
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof XBElementRef))
            return false;
        XBElementRef that = (XBElementRef)o;

        if (this._Name != null) {
            if (that._Name == null)
                return false;
            if (!(this._Name.equals(that._Name)))
                return false;
        } else if (that._Name != null)
                return false;

        if (this._Repeat != null) {
            if (that._Repeat == null)
                return false;
            if (!(this._Repeat.equals(that._Repeat)))
                return false;
        } else if (that._Repeat != null)
                return false;
        return true;
    }

    public int hashCode()
    {
        // Combines the hashes as name*127 + repeat, with 0 for a null field; for example, a name
        // hash of 3 and no repeat gives 381.
        return
            ((((0
               + ((_Name != null) ? _Name.hashCode() : 0))
              * 127)
             + ((_Repeat != null) ? _Repeat.hashCode() : 0)));
    }

    public String toString()
    {
        // Debug text such as <<element-ref name=id repeat=...>>, listing only the fields that are
        // set.
        StringBuffer sb = new StringBuffer("<<element-ref");

        if (_Name != null) {
            sb.append(" name=");
            sb.append(_Name.id());
        }
        if (_Repeat != null) {
            sb.append(" repeat=");
            sb.append(_Repeat.toString());
        }
        sb.append(">>");
        return sb.toString();
    }

}
