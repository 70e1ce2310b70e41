/*
 * Receives parser callbacks and builds a DTD: each element declaration has its content model
 * simplified as the DTDParser flags ask and is stored or merged by name, notations are stored, and
 * at the end each element reference in a model is resolved against the declared elements. All
 * declarations must reach elementDecl before endDTD runs.
 */
package com.sun.tools.xjc.dtd;

import com.sun.tools.xjc.dtd.parser.DTDHandlerBase;
import com.sun.tools.xjc.dtd.parser.DTDParseException;
import com.sun.tools.xjc.dtd.parser.InputEntity;

import java.util.Iterator;
import java.util.Map;

public class DTDHandler extends DTDHandlerBase {

    public DTDHandler( DTDParser parser ) {
        this.parser = parser;
    }

    public DTD dtd() {
        return dtd;
    }

    // From DTDHandlerBase

    public void startDTD( InputEntity entity ) {
        current = entity;
    }

    public void elementDecl( Element ed ) {

        if ( ed.contentModel() != null ) {
            // Flattening runs before canonicalizing so the sort sees the final, flat child list.
            if ( parser.isFlattening() )
                ed.contentModel().flatten();
            if ( parser.isCanonicalizing() )
                ed.contentModel().canonicalize();
        }

        // When an element of this name is already stored, only its content model is replaced and
        // the stored Element keeps its other data.
        Element find = dtd.getElement(ed.name());
        if( find==null )
            dtd.addElement( ed );
        else
            find.setContentModel( ed.contentModel() );
        // forward reference
    }

    public void notationDecl( String name, String publicId, String systemId ) {
        dtd.addNotation( new Notation( name, publicId, systemId ) );
    }

    public void endDTD()
        throws DTDParseException
    {
        Iterator i = dtd.elements().iterator();
        while ( i.hasNext() ) {
            Element element = (Element)i.next();
            if ( element.contentModel() == null )
                continue;
            // Resolved here rather than in elementDecl so references to elements declared later in
            // the file can be found.
            completeModel( element.contentModel() );
        }
    }

    private void completeModel(ContentModel model)
        throws DTDParseException
    {
        if ( model instanceof ElementModel ) {
            ElementModel elementModel = (ElementModel)model;
            // An undeclared name fails the parse; a declared one gets that element's content model
            // added as a child, if it has one.
            String name = elementModel.elementName();
            Map map = dtd.elementMap();
            if ( ! map.containsKey(name) )
                throw new DTDParseException(
                    "Undeclared element: " + elementModel.elementName() );
            Element e = (Element)map.get( name );
            if ( e.contentModel() != null )
                elementModel.addChild( e.contentModel() );
        }
        else if ( ! (model instanceof StringModel) ) {
            // StringModel leaves end the walk, while other compound models recurse into each
            // child.
            Iterator i = model.children().iterator();
            while ( i.hasNext() )
                completeModel( (ContentModel)i.next() );
        }
    }


    private DTDParser parser;
    private InputEntity current;
    private DTD dtd = new DTD();

}
