/*
 * Implements every DTDEventListener callback as a no-op, except error and fatalError, which
 * rethrow the exception they receive. A subclass overrides only the events it cares about and
 * inherits silent handling for the rest. Declarations, entities, notations, comments and character
 * data are all discarded unless a subclass overrides them.
 */
package com.sun.tools.xjc.dtd.parser;

import com.sun.tools.xjc.dtd.Attribute;
import com.sun.tools.xjc.dtd.Element;

/**
 * Base DTD event listener that ignores all events and rethrows errors.
 */
public class DTDHandlerBase implements DTDEventListener {

  @Override
  public void processingInstruction(String target, String data)
    throws DTDParseException {}
    @Override
    public void fatalError(DTDParseException exception)
        throws DTDParseException {
        // The exception propagates out of this callback to whatever invoked the listener.
        throw exception;
    }
    @Override
    public void error(DTDParseException exception)
    throws DTDParseException {
        // Non-fatal errors are treated the same as fatal ones by default, so they are never
        // silently lost.
        throw exception;
    }
    @Override
    public void warning(DTDParseException exception) {}
    @Override
    public void notationDecl(String name, String publicId, String systemId) {}
    @Override
    public void unparsedEntityDecl(String name, String publicId,
                                   String systemId, String notationName) {}
    @Override
    public void attributeDecl(Attribute a) {}
    @Override
    public void elementDecl(Element e) 
    throws DTDParseException {}
    @Override
    public void endDTD() 
    throws DTDParseException {}
    @Override
    public void externalGeneralEntityDecl (String name, String publicId, String systemId) 
    throws DTDParseException {}
    @Override
    public void internalGeneralEntityDecl (String name, String value) {}
    @Override
    public void externalParameterEntityDecl (String name, String publicId, String systemId) 
    throws DTDParseException {}
    @Override
    public void internalParameterEntityDecl (String name, String value) {}
    @Override
    public void startDTD(InputEntity in) {}
    @Override
    public void comment(String s) {}
    @Override
    public void characters(char ch[], int start, int length)
    throws DTDParseException {}
    @Override
    public void ignorableWhitespace(char ch[], int start, int length)
    throws DTDParseException {}
    @Override
    public void startCDATA()
    throws DTDParseException {}
    @Override
    public void endCDATA()
    throws DTDParseException {}
}
