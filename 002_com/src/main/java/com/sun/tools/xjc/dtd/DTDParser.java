/*
 * Entry point for reading a DTD file: parseDTD runs the low-level parser with a DTDHandler that
 * reads this object's flags, and the static parse turns both flags on, converts the result to a
 * DTDX model and validates it. The flags must be set before parseDTD, since the handler applies
 * them as each element declaration arrives.
 */
package com.sun.tools.xjc.dtd;

import com.velralor.poiwrapperlib.bind.ValidationException;
import com.sun.tools.xjc.dtd.parser.DTDParseException;
import com.sun.tools.xjc.dtd.parser.InputSource;
import com.sun.tools.xjc.dtd.parser.Parser;
import com.sun.tools.xjc.dtd.parser.Resolver;
import com.sun.tools.xjc.dtdx.DTDX;

import java.io.File;
import java.io.IOException;

public class DTDParser {

    public DTDParser() {
    }

    // Flatten to simplify the model, put models into canonical form, and 
    // convert to DTDX model before validating.

    public static DTDX parse(File file) 
        throws DTDParseException, ValidationException, IOException
    {
        DTDParser parser = new DTDParser();
        parser.setFlattening( true );
        parser.setCanonicalizing( true );
        // The converted model is checked as a whole here, and validate may throw
        // ValidationException even after parsing succeeded.
        DTDX dtdx = parser.parseDTD(file).convert();
        dtdx.validate();
        return dtdx;
    }

    public void setFlattening( boolean flattening ) {
        this.flattening = flattening;
    }

    public boolean isFlattening() {
        return flattening;
    }

    public void setCanonicalizing( boolean canonicalizing ) {
        this.canonicalizing = canonicalizing;
    }

    public boolean isCanonicalizing() {
        return canonicalizing;
    }

    // Parses a DTD file into the DTD model.

    public DTD parseDTD(File file) 
        throws DTDParseException, IOException
    {
        InputSource is = Resolver.createInputSource(file);
        // The handler keeps this parser and calls isFlattening and isCanonicalizing for every
        // element declaration.
        DTDHandler handler = new DTDHandler(this);
        Parser parser = new Parser();
        parser.setDtdHandler(handler);
        parser.parse(is);
        return handler.dtd();
    }

    /**
     * Both start off, so calling parseDTD on a new parser keeps content models as declared.
     */
    private boolean flattening = false;
    private boolean canonicalizing = false;

}
