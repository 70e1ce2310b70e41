/*
 * Models the empty `pcdata` content particle, which has no attributes and no children. `marshal`
 * writes only an empty `pcdata` element. `unmarshal` takes the start tag, rejects the first
 * attribute it finds and then takes the end tag. The static `unmarshal` overloads pass the
 * `DXPCData` class object to a dispatcher, and the cast to `DXPCData` relies on that dispatcher
 * producing this class. Any two instances compare equal and hash to 0, because they carry no
 * state.
 */
package com.sun.tools.xjc.dtdx;

import com.velralor.poiwrapperlib.bind.Dispatcher;
import com.velralor.poiwrapperlib.bind.Element;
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

public class DXPCData extends MarshallableObject implements Element, DXContentParticle {

/**
 * Turns the checked `ClassNotFoundException` into a `NoClassDefFoundError`, so a missing class
 * fails the static field initializer below with an error instead of needing a `throws` clause.
 */
private static Class classForName(String name) {
	try {
		return Class.forName(name);
	} catch (ClassNotFoundException x) {
		throw new NoClassDefFoundError(x.getMessage());
	}
}


    public void validateThis()
	throws LocalValidationException {
	// E: pcdata
    }


    public void validate(Validator v)
	throws StructureValidationException {
	if (true) {
	    return;
	}
    }


    /**
     * Emits only the start and end of `pcdata`, since this element has no attributes or content to
     * write.
     */
    public void marshal(Marshaller m)
	throws IOException {

	XMLWriter w = m.writer();

	// E: pcdata
	w.start("pcdata");
	w.end("pcdata");
    }


    /**
     * The caller must leave the scanner positioned on a `pcdata` start tag, or `takeStart` cannot
     * consume it.
     */
    public void unmarshal(Unmarshaller u)
	throws UnmarshalException {

	XMLScanner xs = u.scanner();
	Validator v = u.validator();
	String an;		// Attribute name

	// E: pcdata
	xs.takeStart("pcdata");

	// A: ...
	while (xs.atAttribute()) {
		an = xs.takeAttributeName();
		// Any attribute is invalid here, so the loop throws on the first name it reads and never
		// runs a second time.
		throw new InvalidAttributeException(an);
	}

	xs.takeEnd("pcdata");
    }

    public static DXPCData unmarshal(InputStream in)
	throws UnmarshalException {
	return unmarshal(XMLScanner.open(in));
    }

    /**
     * Builds a fresh dispatcher on each call; the overload below lets callers reuse one dispatcher
     * across several reads.
     */
    public static DXPCData unmarshal(XMLScanner xs)
	throws UnmarshalException {
	Dispatcher dis = newDispatcher();
	return (DXPCData)dis.unmarshal(xs, dxpcDataClass);
    }

    public static DXPCData unmarshal(XMLScanner xs, Dispatcher dis)
	throws UnmarshalException {
	return (DXPCData)dis.unmarshal(xs, dxpcDataClass);
    }

    private static Class dxpcDataClass = classForName("com.sun.tools.xjc.dtdx.DXPCData");

    public static Dispatcher newDispatcher() {
	return DTDX.newDispatcher();
    }

    /**
     * Matches any other `DXPCData` instance, since there are no fields to compare.
     */
    public boolean equals(Object obj) {
	if (this == obj) {
	    return true;
	}
	if (!(obj instanceof DXPCData)) {
	    return false;
	}
	DXPCData that = (DXPCData)obj;
	// E: pcdata
	return true;
    }

    /**
     * A constant 0 keeps `hashCode` consistent with `equals`, which treats all instances as equal.
     */
    public int hashCode() {
	int hash = 0;
	// E: pcdata
	return hash;
    }

    public String toString() {
	StringBuffer sb = new StringBuffer("<<pcdata");
	// E: pcdata
	sb.append(">>");
	return sb.toString();
    }

}
