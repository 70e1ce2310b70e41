/*
 * Binds an enumeration XML element with an optional mode, a required name and a required members
 * list, where members is written as one space-separated attribute. Both emptyMembers and unmarshal
 * build the members list through PredicatedLists with a StringMemberPredicate, so its elements are
 * subject to the String-only check. validateThis reports a missing name or members, while validate
 * has nothing to check. marshal and unmarshal convert between fields and attributes, and the
 * static unmarshal overloads chain from an InputStream through XJB's dispatcher.
 */
package com.sun.tools.xjc.xjb;

import com.velralor.poiwrapperlib.bind.ConversionException;
import com.velralor.poiwrapperlib.bind.Dispatcher;
import com.velralor.poiwrapperlib.bind.DuplicateAttributeException;
import com.velralor.poiwrapperlib.bind.Element;
import com.velralor.poiwrapperlib.bind.InvalidAttributeException;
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

public class XBEnumeration extends MarshallableObject implements Element, XBDecl {


    /**
     * Optional; when null, marshal leaves out the mode attribute.
     */
    private XBMode _Mode;

    public XBMode mode() {
        return _Mode;
    }

    public void mode(XBMode _mode) {
        _Mode = _mode;
        if (_mode == null)
            invalidate();
    }
    private String _Name;

    public String name() {
        return _Name;
    }

    public void name(String _name) {
        _Name = _name;
        if (_name == null)
            invalidate();
    }
    /**
     * One predicate instance per enumeration, reused for every members list this object creates.
     */
    private PredicatedLists.Predicate pred_Members = new StringMemberPredicate(this);
    /**
     * Null means the members attribute is absent, which validateThis reports; an empty list is
     * distinct and is marshalled as an empty attribute value.
     */
    private List _Members = null;

    public List members() {
        return _Members;
    }

    public void emptyMembers() {
        // Replaces any current list with a new empty one, wrapped with the String-only predicate
        // and this object as owner.
        _Members = PredicatedLists.createInvalidating(this, pred_Members, new ArrayList());
    }

    public void deleteMembers() {
        // Removing the list makes members absent again, so invalidate is called.
        _Members = null;
        invalidate();
    }

    public XBEnumeration()
    {
    }

    /**
     * Sets the name, creates an empty guarded list and adds each element of m in order; m must be
     * non-null, and each element passes through the String-only predicate's list.
     */
    public XBEnumeration(String _name,
                         List m)
    {
        name(_name);
        emptyMembers();
        Iterator i = m.iterator();
        while (i.hasNext()) {
            this._Members.add(i.next());
        }
    }

    /**
     * @see com.velralor.poiwrapperlib.bind.MarshallableObject
     */
    public void validateThis()
        throws LocalValidationException
    {

        // Both checks run before anything is thrown, but only the first failure is kept: with
        // neither name nor members set, the exception for name is the one thrown.
        LocalValidationException firstx = null;

        try {
            if (_Name == null)
                throw new MissingAttributeException("name");
        } catch (LocalValidationException x) {
            firstx = x;
        }

        try {
            if (_Members == null)
                throw new MissingAttributeException("members");
        } catch (LocalValidationException x) {
            if (firstx == null)
                firstx = x;
        }

        if (firstx != null)
            throw firstx;

    }

    /**
     * @see com.velralor.poiwrapperlib.bind.MarshallableObject
     */
    public void validate(Validator v)
        throws StructureValidationException

    {
    }

    /**
     * @see com.velralor.poiwrapperlib.bind.MarshallableObject
     */
    public void marshal(Marshaller m)
        throws IOException

    {
        XMLWriter w = m.writer();

        w.start("enumeration");
        if (_Mode != null)
            w.attribute("mode", _Mode.toString());
        // Name is written unconditionally, so it must be set before marshalling.
        w.attribute("name", _Name.toString());
        // Members are joined with single spaces; for example, [red, green, blue] becomes "red
        // green blue", and an empty list yields an empty attribute value. Each element is cast to
        // String.
        if (_Members != null) {
            Iterator it = _Members.iterator();
            boolean _first = true;
            String _v = "";
            while (it.hasNext()) {
                if (_first) {
                    _v = (String)(it.next());
                    _first = false;
                } else
                    _v = (new StringBuffer(_v)).append(" ").append((String)(it.next())).toString();
            }
            w.attribute("members", _v);
        }
        w.end("enumeration");
    }

    /**
     * @see com.velralor.poiwrapperlib.bind.MarshallableObject
     */
    public void unmarshal(Unmarshaller u)
        throws UnmarshalException

    {
        XMLScanner xs = u.scanner();
        u.validator();

        xs.takeStart("enumeration");


        // Attributes may appear in any order; each is accepted at most once, and unknown names
        // throw InvalidAttributeException.
        while (xs.atAttribute()) {

            String _xa = xs.takeAttributeName();

            if (_xa.equals("mode")) {
                if (_Mode != null)
                    throw new DuplicateAttributeException(_xa);
                // A value that XBMode.parse rejects is rethrown as ConversionException naming the
                // attribute.
                try {
                    _Mode = XBMode.parse(xs.takeAttributeValue(0));
                } catch (Exception _x) {
                    throw new ConversionException(_xa, _x);
                }
            }
            else if (_xa.equals("name")) {
                if (_Name != null)
                    throw new DuplicateAttributeException(_xa);
                _Name = (xs.takeAttributeValue(0));
            }
            else if (_xa.equals("members")) {
                if (_Members != null)
                    throw new DuplicateAttributeException(_xa);
                // The scanner splits the attribute value into tokens, and each token becomes one
                // String member in order; the list is then wrapped the same way emptyMembers wraps
                // it.
                ArrayList mval = new ArrayList();
                String _tmp = null;
                xs.tokenizeAttributeValue();
                while (xs.atAttributeValueToken()) {
                    _tmp = xs.takeAttributeValueToken();
                    mval.add(_tmp);
                }
                _Members = PredicatedLists.createInvalidating(this, pred_Members, mval);
            }
            else
             throw new InvalidAttributeException(_xa);
        }

        xs.takeEnd("enumeration");

    }

    /**
     * Lazily filled cache of this class's Class object, used as the target type in the dispatcher
     * unmarshal below.
     */
    static Class xbEnumerationClass;

    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }

    public static XBEnumeration unmarshal(InputStream in)
        throws UnmarshalException
    {
        return unmarshal(XMLScanner.open(in));
    }

    public static XBEnumeration unmarshal(XMLScanner xs)
        throws UnmarshalException
    {
        return unmarshal(xs, newDispatcher());
    }

    public static XBEnumeration unmarshal(XMLScanner xs,
                                          Dispatcher d)
        throws UnmarshalException
    {
        // The dispatcher builds and fills an object of the given class, and the result is cast
        // back to XBEnumeration.
        return (XBEnumeration)(d.unmarshal(xs, (xbEnumerationClass == null)
                                           ? (xbEnumerationClass = loadClass("com.sun.tools.xjc.xjb.XBEnumeration"))
                                           : xbEnumerationClass));
    }

    public static Dispatcher newDispatcher()
    {
        return XJB.newDispatcher();
    }

    /**
     * Null-safe comparison of mode, name and members in that order; members use List.equals, so
     * the same strings in a different order are unequal.
     */
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof XBEnumeration))
            return false;
        XBEnumeration that = (XBEnumeration)o;

        if (this._Mode != null) {
            if (that._Mode == null)
                return false;
            if (!(this._Mode.equals(that._Mode)))
                return false;
        } else if (that._Mode != null)
                return false;

        if (this._Name != null) {
            if (that._Name == null)
                return false;
            if (!(this._Name.equals(that._Name)))
                return false;
        } else if (that._Name != null)
                return false;

        if (this._Members != null) {
            if (that._Members == null)
                return false;
            if (!(this._Members.equals(that._Members)))
                return false;
        } else if (that._Members != null)
                return false;
        return true;
    }

    public int hashCode()
    {
        // Folds the three hashes as (mode*127 + name)*127 + members, with 0 for null fields; for
        // example, hashes 1, 2 and 0 give (127+2)*127 = 16383.
        return
            ((((((((0
                 + ((_Mode != null) ? _Mode.hashCode() : 0))
                * 127)
               + ((_Name != null) ? _Name.hashCode() : 0))
              * 127)
             + ((_Members != null) ? _Members.hashCode() : 0)))));
    }

    public String toString()
    {
        // Debug text listing only the fields that are set; the mode appears under the label type=,
        // and members use the list's own toString.
        StringBuffer sb = new StringBuffer("<<enumeration");

        if (_Mode != null) {
            sb.append(" type=");
            sb.append(_Mode.toString());
        }
        if (_Name != null) {
            sb.append(" name=");
            sb.append(_Name.toString());
        }
        if (_Members != null) {
            sb.append(" members=");
            sb.append(_Members.toString());
        }
        sb.append(">>");
        return sb.toString();
    }

}
