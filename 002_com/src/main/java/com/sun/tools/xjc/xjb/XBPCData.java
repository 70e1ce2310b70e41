package com.sun.tools.xjc.xjb;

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

/**
 * Carries no attributes or content, so every instance is interchangeable with every other.
 */
public class XBPCData extends MarshallableObject implements Element, XBContentParticle {

    public void validateThis()
    throws LocalValidationException
    {
    }

    public void validate(Validator $v) 
    throws StructureValidationException
    {
        // No-op
    }

    // Marshaller

    public void marshal(Marshaller $m)
    throws IOException
    {
        // Writes an empty pcdata element with no attributes, the same shape unmarshal accepts.
        XMLWriter $w = $m.writer();

        $w.start("pcdata");
        $w.end("pcdata");
    }

    // Unmarshaller

    public void unmarshal(Unmarshaller $m)
    throws UnmarshalException
    {
        XMLScanner $s = $m.scanner();
        Validator  $v = $m.validator();

        $s.takeStart("pcdata");

        // Any attribute is rejected, and only the first one found is named in the exception.
        if ($s.atAttribute()) {
            String $an = $s.takeAttributeName();
            throw new InvalidAttributeException($an);
        }

        $s.takeEnd("pcdata");
    }

    // Convenience methods

    /**
     * Unmarshal XBPCData from the given input stream, using the default
     * unmarshalling dispatcher.
     *
     * @param in The input stream from which the XBPCData will be read.
     *
     * @return The new XBPCData that was unmarshalled.
     *
     * @throws UnmarshalException If an error occurs during unmarshalling.
     *
     * @see #unmarshal(XMLScanner, Dispatcher)
     */
    public static XBPCData
    unmarshal(InputStream in)
    throws UnmarshalException
    {
        // Ends in the dispatcher overload, which builds the object and calls the instance
        // unmarshal.
        return unmarshal(XMLScanner.open(in));
    }

    /**
     * Unmarshal XBPCData from the given XML scanner, using the default
     * unmarshalling dispatcher.
     *
     * @param s The scanner from which the XBPCData will be read.
     *
     * @return The new XBPCData that was unmarshalled.
     *
     * @throws UnmarshalException If an error occurs during unmarshalling.
     *
     * @see #unmarshal(XMLScanner, Dispatcher)
     */
    public static XBPCData
    unmarshal(XMLScanner s)
    throws UnmarshalException
    {
        return unmarshal(s, newDispatcher());
    }

    /**
     * Unmarshal XBPCData from the given XML scanner, using the given
     * unmarshalling dispatcher.
     *
     * @param s The scanner from which the XBPCData will be read.
     *
     * @param dispatcher The dispatcher to use for further unmarshalling.
     *
     * @return The new XBPCData that was unmarshalled.
     *
     * @throws UnmarshalException If an error occurs during unmarshalling.
     */
    public static XBPCData
    unmarshal(XMLScanner s, Dispatcher dispatcher)
    throws UnmarshalException
    {
        // The Class is looked up on the first call and cached in pcDataClass for later calls.
        return (XBPCData)dispatcher.unmarshal(
            s, pcDataClass == null ?
                   pcDataClass = classForName("com.sun.tools.xjc.xjb.XBPCData")
                   : pcDataClass);
    }

    private static Class pcDataClass = null;
    static Class classForName(String fqcn) {
        try {
            // Wraps the checked ClassNotFoundException in an Error so the caching expression needs
            // no throws clause.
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
        // Any two XBPCData objects are equal because the class has no state to compare.
        if (this == p) {
            return true;
        } else if (!(p instanceof XBPCData)) {
            return false;
        } else {
            XBPCData that = (XBPCData)p;
            return true;
        }
    }

    public int hashCode() {
        // The constant hash matches equals, which treats all instances as equal.
        return 0;
    }

    public String toString() {
        return new StringBuffer().append("<<pcdata").append(">>").toString();
    }

}
