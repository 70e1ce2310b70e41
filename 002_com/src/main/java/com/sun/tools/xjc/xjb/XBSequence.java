package com.sun.tools.xjc.xjb;

import com.velralor.poiwrapperlib.bind.ConversionException;
import com.velralor.poiwrapperlib.bind.Dispatcher;
import com.velralor.poiwrapperlib.bind.DuplicateAttributeException;
import com.velralor.poiwrapperlib.bind.Element;
import com.velralor.poiwrapperlib.bind.InvalidAttributeException;
import com.velralor.poiwrapperlib.bind.LocalValidationException;
import com.velralor.poiwrapperlib.bind.MarshallableObject;
import com.velralor.poiwrapperlib.bind.Marshaller;
import com.velralor.poiwrapperlib.bind.MissingContentException;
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

/**
 * A null attribute field means the attribute is absent, which is distinct from holding its default
 * value.
 */
public class XBSequence extends MarshallableObject implements Element, XBContentParticle, XBSequenceExpr {

    // Constants

    private static final XBRepeat DEFAULTED_REPEAT = XBRepeat.parse("1");
    private static final boolean DEFAULTED_REST = false;

    // Properties

    private XBRepeat _Repeat;
    private String _Type;
    private List _Contents;
    private boolean _Rest;


    /**
     * A primitive boolean cannot be null, so this flag records whether rest is absent.
     */
    private boolean isDefaulted_Rest;

    // Field validators
    private PredicatedLists.Predicate pred_Contents = new SequenceExprPredicate(this);

    // Initial values

    {
        // pred_Contents is declared above this block so it is already set here, since initializers
        // run in source order. Contents start as an empty list, not absent, so a fresh object
        // passes validateThis.
        this._Contents = PredicatedLists.createInvalidating(this, pred_Contents, new ArrayList());
        // The rest attribute starts out absent
        this.isDefaulted_Rest = true;
    }

    // Individual accessors

    /**
     * Get the repeat attribute value.
     * <p>
     * If the repeat attribute is absent, return its default value.
     */
    public XBRepeat repeat() {
        // An absent repeat reads as ONE but is still not written by marshal.
        if (_Repeat == null) {
            return DEFAULTED_REPEAT;
        } else {
            return _Repeat;
        }
    }

    /**
     * Set the repeat attribute value.
     */
    public void repeat(XBRepeat _v) {
        this._Repeat = _v;
        // Passing null makes the attribute absent again.
        if (_v == null) invalidate();
    }

    /**
     * Test whether the repeat attribute value is defaulted.
     */
    public boolean defaultedRepeat() { return (this._Repeat == null); }

    /**
     * Get the type attribute value.
     */
    public String type() {
        return _Type;
    }

    /**
     * Set the type attribute value.
     */
    public void type(String _v) {
        this._Type = _v;
        if (_v == null) invalidate();
    }

    /**
     * Get a mutable list-view of the contents property.
     */
    public List contents() {
        return _Contents;
    }

    /**
     * Remove all elements in the contents property.
     */
    public void emptyContents() {
        // Installs a new list, so lists returned earlier by contents() are no longer attached to
        // this object.
        _Contents = PredicatedLists.createInvalidating(this, pred_Contents, new ArrayList());
    }

    /**
     * Set the contents property to absent.
     */
    public void deleteContents() {
        this._Contents = null;
        // Until contents are set again, validateThis throws MissingContentException.
        invalidate();
    }

    /**
     * Get the rest attribute value.
     * <p>
     * If the rest attribute is absent, return its default value.
     */
    public boolean rest() {
        // An absent rest reads as false.
        return this.isDefaulted_Rest ? DEFAULTED_REST : _Rest;
    }

    /**
     * Set the rest attribute value.
     */
    public void rest(boolean _v) {
        this._Rest = _v;
        this.isDefaulted_Rest = false;
        invalidate();
    }

    /**
     * Always returns true.
     */
    public boolean hasRest() {
        return true;
    }


    /**
     * Delete the rest attribute value.
     * A subsequent call to rest() will return the default value.
     */
    public void deleteRest() {
        this.isDefaulted_Rest = true;
        invalidate();
    }

    /**
     * Test whether the rest attribute value is defaulted.
     */
    public boolean defaultedRest() { return this.isDefaulted_Rest; }

    // Field validators

    public void validateThis()
    throws LocalValidationException
    {
        // Only checks that contents are present. Entry types are checked by pred_Contents as
        // entries are added.
        if (_Contents == null) throw new MissingContentException("content");
    }

    public void validate(Validator $v)
    throws StructureValidationException
    {
        int $i, $sz;
        for ($sz = _Contents.size(), $i = 0; $i < $sz; ++$i) {
            $v.validate((ValidatableObject)_Contents.get($i));
        }
    }

    // Marshaller

    public void marshal(Marshaller $m)
    throws IOException
    {
        XMLWriter $w = $m.writer();

        $w.start("sequence");

        if (_Repeat != null) {
            $w.attribute("repeat",_Repeat.toString());
        }

        if (_Type != null) {
            $w.attribute("type",_Type.toString());
        }

        // Explicit false is written and absent is omitted, so the distinction survives a round
        // trip.
        if (!isDefaulted_Rest) {
            $w.attribute("rest", _Rest ? "true" : "false");
        }

        for (Iterator $i=_Contents.iterator(); $i.hasNext(); ) {
            $m.marshal((MarshallableObject)$i.next());
        }

        $w.end("sequence");
    }

    //
    // Unmarshaller
    // ------------

    public void unmarshal(Unmarshaller $m)
    throws UnmarshalException
    {
        XMLScanner $s = $m.scanner();
        Validator  $v = $m.validator();

        $s.takeStart("sequence");

        // Attributes may come in any order, each at most once. Duplicate checks rely on this
        // object's fields still being absent on entry.
        while ($s.atAttribute()) {
            String $an = $s.takeAttributeName();
            if ($an.equals("repeat")) {
                if (_Repeat != null) {
                throw new DuplicateAttributeException($an);
            }
            try {
                // A bad repeat value is rethrown as ConversionException naming the attribute.
                _Repeat = XBRepeat.parse($s.takeAttributeValue(0));
            } catch (Exception $ee) {
                throw new ConversionException($an,$ee);
            }
            continue;
        }
        if ($an.equals("type")) {
            if (_Type != null) {
                throw new DuplicateAttributeException($an);
            }
            _Type = $s.takeAttributeValue(0);
            continue;
        }

            if ($an.equals("rest")) {
            if (!this.isDefaulted_Rest) {
                throw new DuplicateAttributeException($an);
            }
            try {
                // Only the exact strings "true" and "false" are accepted, so "TRUE" or "1" fails.
                _Rest = readBoolean($s.takeAttributeValue(0));
            } catch (Exception $ee) {
                throw new ConversionException($an, $ee);
            }
            this.isDefaulted_Rest = false;

            continue;
        }
            else throw new InvalidAttributeException($an);
        }

        List $lc = new ArrayList();

        // Every child element is read through the unmarshaller until no start tag remains. None
        // may give an empty list.
        while ($s.atStart()) {
            $lc.add($m.unmarshal());
        }
        // Replaces any earlier contents with a single list built from the children.
        _Contents = PredicatedLists.createInvalidating(this, pred_Contents, $lc);

        $s.takeEnd("sequence");
    }

    private boolean readBoolean(String s)
    throws ConversionException
    {
        boolean $v;
        if (s.equals("true")) $v = true;
        else if (s.equals("false")) $v = false;
        else throw new ConversionException(s);
        return $v;
    }


    // Convenience methods

    /**
     * Unmarshal XBSequence from the given input stream, using the default
     * unmarshalling dispatcher.
     *
     * @param in The input stream from which the XBSequence will be read.
     *
     * @return The new XBSequence that was unmarshalled.
     *
     * @throws UnmarshalException If an error occurs during unmarshalling.
     *
     * @see #unmarshal(XMLScanner, Dispatcher)
     */
    public static XBSequence
    unmarshal(InputStream in)
    throws UnmarshalException
    {
        return unmarshal(XMLScanner.open(in));
    }

    /**
     * Unmarshal XBSequence from the given XML scanner, using the default
     * unmarshalling dispatcher.
     *
     * @param s The scanner from which the XBSequence will be read.
     *
     * @return The new XBSequence that was unmarshalled.
     *
     * @throws UnmarshalException If an error occurs during unmarshalling.
     *
     * @see #unmarshal(XMLScanner, Dispatcher)
     */
    public static XBSequence
    unmarshal(XMLScanner s)
    throws UnmarshalException
    {
        return unmarshal(s, newDispatcher());
    }

    /**
     * Unmarshal XBSequence from the given XML scanner, using the given
     * unmarshalling dispatcher.
     *
     * @param s The scanner from which the XBSequence will be read.
     *
     * @param dispatcher The dispatcher to use for further unmarshalling.
     *
     * @return The new XBSequence that was unmarshalled.
     *
     * @throws UnmarshalException If an error occurs during unmarshalling.
     */
    public static XBSequence
    unmarshal(XMLScanner s, Dispatcher dispatcher)
    throws UnmarshalException
    {
        return (XBSequence)dispatcher.unmarshal(
            s, sequenceClass == null ?
                   sequenceClass = classForName("com.sun.tools.xjc.xjb.XBSequence")
                   : sequenceClass);
    }

    private static Class sequenceClass = null;
    static Class classForName(String fqcn) {
        try {
            return Class.forName(fqcn);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }

   /**
     * This is just a convenience method to invoke
     * <code>XJB.newDispatcher()</code>.
     */
    static public Dispatcher newDispatcher() {
        return XJB.newDispatcher();
    }

    // Standard methods

    public boolean equals(Object p) {
        if (this == p) {
            return true;
        } else if (!(p instanceof XBSequence)) {
            return false;
        } else {
            XBSequence that = (XBSequence)p;
            // XBRepeat does not override equals, so this is an identity test. It works because
            // parse only returns the shared constants. An absent repeat and an explicit "1" are
            // not equal.
            if (this._Repeat != null ?
                (that._Repeat == null || !this._Repeat.equals(that._Repeat)) :
                that._Repeat != null) return false;
            if (this._Type != null ?
                (that._Type == null || !this._Type.equals(that._Type)) :
                that._Type != null) return false;
            // A defaulted rest and an explicit false are not equal, although rest() returns false
            // for both.
            if (this.isDefaulted_Rest) {
                if (!that.isDefaulted_Rest) return false;
            } else {
                if (that.isDefaulted_Rest || this._Rest != that._Rest) return false;
            }
            if (this._Contents != null ?
                (that._Contents == null || !this._Contents.equals(that._Contents)) :
                that._Contents != null) return false;
            return true;
        }
    }

    public int hashCode() {
        int h = 0;
        h = (h + (_Repeat != null ? _Repeat.hashCode() : 0)) * 127;
        h = (h + (_Type != null ? _Type.hashCode() : 0)) * 71;
        // Absent, false and true add 0, 1 and 7, matching equals. An explicit true with no repeat
        // or type gives 7*127 = 889 before the contents hash is added.
        h = (h + (!this.isDefaulted_Rest ? this._Rest ? 7 : 1 : 0)) * 127;
        h = h + (_Contents != null ? _Contents.hashCode() : 0);
        return h;
    }

    public String toString() {
        StringBuffer $b = new StringBuffer().append("<<sequence");
        if (this._Repeat != null) {
            $b.append(" repeat=");
            $b.append(this._Repeat.toString());
        }
        if (this._Type != null) {
            $b.append(" type=");
            $b.append(this._Type.toString());
        }
        // Prints rest(), so an absent rest and an explicit false look the same here.
        $b.append(" rest=");
        $b.append(rest());
        if (_Contents != null) {
            $b.append(" contents=");
            $b.append(_Contents.toString());
        }
        return $b.append(">>").toString();
    }

}
