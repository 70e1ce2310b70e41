/*
 * A declared DTD element with a name, an optional id, attributes in declaration order and a
 * content model that may be null. convert builds the matching DXElement, compareTo orders elements
 * by name alone, and toString prints a multi-line summary.
 */
package com.sun.tools.xjc.dtd;

import com.sun.tools.xjc.dtd.parser.DTDParseException;
import com.sun.tools.xjc.dtdx.DXContent;
import com.sun.tools.xjc.dtdx.DXElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Element
    extends DTDComponent
    implements Comparable
{

    public Element( String name ) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    public String id() {
        return id;
    }

    public void setId( String id ) {
        this.id = id;
    }

    public void setContentModel( ContentModel model ) {
        contentModel = model;
    }

    public ContentModel contentModel() {
        return contentModel;
    }

    public void addAttribute( Attribute attr ) {
        attributes.add( attr );
    }

    /**
     * Linear search returning the first attribute with this name, or null when none matches.
     */
    public Attribute getAttribute(String attrName) {
        Attribute attr = null;
        Iterator i = attributes.iterator();
        for( ; i.hasNext(); ) {
            attr = (Attribute)i.next();
            if( attrName.equals(attr.name()) )
                return attr;
        }

        return null;
    }

    public List attributes() {
        return attributes;
    }

    void validate()
        throws DTDParseException
    {
    }

    public DXElement convert(List patchers)
        throws DTDParseException
    {
        DXElement e = new DXElement(name);
        Iterator i = attributes.iterator();
        for( ; i.hasNext();) {
            Attribute a = (Attribute)i.next();
            // Each attribute appends itself to e, so the DXElement keeps addAttribute order; an
            // ENTITY, ENTITIES or NOTATION attribute aborts with DTDParseException.
            a.convert(e);
        }

        // A null model leaves the DXElement without content; otherwise the converted expression is
        // wrapped in a DXContent, and the references inside it add Patchers.
        if (contentModel != null) {
                DXContent content = new DXContent();
                content.content(contentModel.convert(patchers));
                e.content(content);
            }
        return e;
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append("  element: " + name + "\n");
        for ( Iterator i = attributes.iterator(); i.hasNext(); ) {
            Attribute attr = (Attribute)i.next();
            b.append( "     attr: " + attr.name() + "\n" );
        }
        if ( contentModel == null )
            b.append("     content model: null\n");
        else
            b.append( "     content model: " +
                      contentModel.toString() + "\n" );
        return b.toString();
    }

    public int compareTo( Object o ) {
        if ( ! (o instanceof Element) )
            throw new ClassCastException( o.getClass().toString() );
        // Name order only, so two elements with the same name compare as 0 whatever their content.
        return name.compareTo( ((Element)o).name() );
    }


    private String name;
    private String id;
    private ContentModel contentModel = null;
    private List attributes = new ArrayList();

}
