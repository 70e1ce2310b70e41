/*
 * Models a `sequence` content particle, which carries an optional `repeat` marker and an ordered
 * list of child particles. The list is wrapped by `PredicatedLists.createInvalidating` with a
 * `DXSequenceExprPredicate`, which rejects objects that are not `DXSequenceExpr`. `unmarshal`
 * fills the fields in document order: start tag, attributes, child elements, then end tag.
 * `marshal` writes them back in the same order. An unset repeat reads as "1" through `repeat()`,
 * yet it stays null, so `marshal` omits the attribute and `defaultedRepeat` can report it.
 */
package com.sun.tools.xjc.dtdx;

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

public class DXSequence extends MarshallableObject implements Element, DXContentParticle, DXSequenceExpr {

private static Class classForName(String name) {
	try {
		return Class.forName(name);
	} catch (ClassNotFoundException x) {
		throw new NoClassDefFoundError(x.getMessage());
	}
}

    private DXRepeat _Repeat;
    /**
     * Returned by `repeat()` when no repeat was set or read; it is never stored in `_Repeat`.
     */
    private static final DXRepeat DEFAULTED_REPEAT
	= DXRepeat.parse("1");

    /**
     * Built per instance with `this` as owner, so the list wrappers below can check each element
     * against `DXSequenceExpr`.
     */
    private PredicatedLists.Predicate pred_Contents
	= new DXSequenceExprPredicate(this);
    /**
     * Starts as an empty checked list rather than null, so a new sequence passes `validateThis`
     * before any content is added.
     */
    private List _Contents
	= PredicatedLists
	    .createInvalidating(this,
				pred_Contents,
				new ArrayList());

    public DXRepeat repeat() {
	return _Repeat == null ? DEFAULTED_REPEAT : _Repeat;
    }

    /**
     * Passing null restores the default reading of "1" and invalidates the object; a non-null
     * value is only stored.
     */
    public void repeat(DXRepeat x) {
	_Repeat = x;
	if (x == null) invalidate();
    }

    public boolean defaultedRepeat() {
	return _Repeat == null;
    }

    public List contents() {
	return _Contents;
    }

    /**
     * Replaces the list with a new empty checked list, unlike `deleteContents`, which leaves null
     * and so makes `validateThis` throw `MissingContentException`.
     */
    public void emptyContents() {
	_Contents
	    = PredicatedLists
		.createInvalidating(this,
				    pred_Contents,
				    new ArrayList());
    }

    public void deleteContents() {
	_Contents = null;
	invalidate();
    }

    public void validateThis()
	throws LocalValidationException {
	// E: sequence
	    if (_Contents == null) {
		throw new MissingContentException("content");
	    }
    }


    /**
     * Delegates each child particle to the validator, in list order.
     */
    public void validate(Validator v)
	throws StructureValidationException {
	// E: sequence
	for (Iterator i = _Contents.iterator(); i.hasNext();) {
	    v.validate((ValidatableObject)i.next());
	}
    }


    public void marshal(Marshaller m)
	throws IOException {

	XMLWriter w = m.writer();

	// E: sequence
	w.start("sequence");
	// A: repeat
	if (_Repeat != null) {
	    // Only an explicitly set repeat is written, so a defaulted "1" does not appear in the
	    // output.
	    w.attribute("repeat", _Repeat.toString());
	}
	if (_Contents != null) {
	    for (Iterator i = _Contents.iterator(); i.hasNext();) {
		m.marshal((MarshallableObject)i.next());
	    }
	}
	w.end("sequence");
    }


    public void unmarshal(Unmarshaller u)
	throws UnmarshalException {

	XMLScanner xs = u.scanner();
	Validator v = u.validator();
	String an;		// Attribute name

	// E: sequence
	xs.takeStart("sequence");

	// A: ...
	while (xs.atAttribute()) {
		an = xs.takeAttributeName();
		if (an.equals("repeat")) {
		    do {
			// A second `repeat` attribute on the same element throws, because the field is already
			// set from the first one.
			if (_Repeat != null) {
			    throw new DuplicateAttributeException(an);
			}
			// Any failure from `parse`, such as the text "x", is wrapped in a
			// `ConversionException` that names the attribute.
			try {
			    _Repeat =
				DXRepeat.parse(xs.takeAttributeValue(0));
			} catch (Exception x) {
			    throw new ConversionException(an, x);
			}
		    } while (false);
		} else {
		    throw new InvalidAttributeException(an);
		}
	}

	// Each nested start tag is unmarshalled through `u` into this plain list, and reading stops at
	// the first position that is not a start tag.
	List c = new ArrayList();
	while (xs.atStart()) {
		c.add(u.unmarshal());
	}
	// Wraps the collected children so that later changes through `contents()` are checked by the
	// predicate.
	_Contents
	    = PredicatedLists
		.createInvalidating(this,
				    pred_Contents,
				    c);

	// Any content other than child elements before the end tag makes `takeEnd` fail.
	xs.takeEnd("sequence");
    }

    public static DXSequence unmarshal(InputStream in)
	throws UnmarshalException {
	return unmarshal(XMLScanner.open(in));
    }

    public static DXSequence unmarshal(XMLScanner xs)
	throws UnmarshalException {
	Dispatcher dis = newDispatcher();
	return (DXSequence)dis.unmarshal(xs, dxSequenceClass);
    }

    public static DXSequence unmarshal(XMLScanner xs, Dispatcher dis)
	throws UnmarshalException {
	return (DXSequence)dis.unmarshal(xs, dxSequenceClass);
    }

    private static Class dxSequenceClass = classForName("com.sun.tools.xjc.dtdx.DXSequence");

    public static Dispatcher newDispatcher() {
	return DTDX.newDispatcher();
    }

    /**
     * Two sequences are equal when their repeats are the same constant, or both null, and their
     * lists are equal, or both null. An unset repeat therefore differs from an explicit "1".
     */
    public boolean equals(Object obj) {
	if (this == obj) {
	    return true;
	}
	if (!(obj instanceof DXSequence)) {
	    return false;
	}
	DXSequence that = (DXSequence)obj;
	// E: sequence
	    // A: repeat
		if (this._Repeat != null) {
		    if (that._Repeat == null) {
			return false;
		    }
		    if (!this._Repeat.equals(that._Repeat)) {
			return false;
		    }
		} else if (that._Repeat != null) {
		    return false;
		}
	    // C: sequence
		if (this._Contents != null) {
		    if (that._Contents == null) {
			return false;
		    }
		    if (!this._Contents.equals(that._Contents)) {
			return false;
		    }
		} else if (that._Contents != null) {
		    return false;
		}
	return true;
    }

    public int hashCode() {
	int hash = 0;
	// E: sequence
	    // A: repeat
		if (_Repeat != null) {
		    hash += _Repeat.hashCode();
		}
	    // Multiplying by 127 separates the repeat part from the list part; for example a repeat of
	    // "?" (hash 63) with null contents gives 63 × 127 = 8001.
	    hash *= 127;
	    // C: sequence
		if (_Contents != null) {
		    hash += _Contents.hashCode();
		}
	return hash;
    }

    /**
     * Lists only the fields that are set, for example `<<sequence repeat=* sequence-expr=[...]>>`.
     */
    public String toString() {
	StringBuffer sb = new StringBuffer("<<sequence");
	// E: sequence
	    // A: repeat
		if (_Repeat != null) {
		    sb.append(" repeat=");
		    sb.append(_Repeat.toString());
		}
	    // C: sequence
		if (_Contents != null) {
		    sb.append(" sequence-expr=");
		    sb.append(_Contents.toString());
		}
	sb.append(">>");
	return sb.toString();
    }

}
