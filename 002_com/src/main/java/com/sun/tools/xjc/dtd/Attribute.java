/*
 * Holds one parsed DTD attribute declaration (name, type, enumerated values, default value, fixed
 * and required flags) and, in convert, turns it into a DXAttribute appended to a DXElement. The
 * type string decides how the DXAttribute type is set, and the default value together with the two
 * flags decides its default kind.
 */
package com.sun.tools.xjc.dtd;

import com.sun.tools.xjc.dtd.parser.DTDParseException;
import com.sun.tools.xjc.dtdx.DXAttribute;
import com.sun.tools.xjc.dtdx.DXElement;

public class Attribute {

    public static final String CDATA        = "CDATA";
    public static final String ENUMERATION  = "ENUMERATION";

    // These aren't supported:

    public static final String ENTITY       = "ENTITY";
    public static final String ENTITIES     = "ENTITIES";
    public static final String NOTATION     = "NOTATION";

    /**
     * These types, and any type string not tested earlier in convert, reach its last branch, where
     * the string is lowercased and passed to DXAttribute.Type.parse, so "IDREF" is passed as
     * "idref".
     */
    public static final String ID           = "ID";
    public static final String IDREF        = "IDREF";
    public static final String IDREFS       = "IDREFS";
    public static final String NMTOKEN      = "NMTOKEN";
    public static final String NMTOKENS     = "NMTOKENS";

    public Attribute( String name ) {
        this.name = name;
    }

    public void setDefaultValue( String defaultValue ) {
        this.defaultValue = defaultValue;
    }

    public String defaultValue() {
        return defaultValue;
    }

    /**
     * A default counts only when it is not fixed: a value with isFixed false gives true, while the
     * same value with isFixed true gives false.
     */
    public boolean isDefaulted() {
        return ( defaultValue != null && ! isFixed );
    }

    public void setIsFixed( boolean isFixed ) {
        this.isFixed = isFixed;
    }

    public boolean isFixed() {
        return isFixed;
    }

    public void setIsRequired( boolean isRequired ) {
        this.isRequired = isRequired;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setType( String type ) {
        this.type = type;
    }

    public String type() {
        return type;
    }

    /**
     * Writes into the array given to setValues, so setValues must have been called first with a
     * length greater than index.
     */
    public void setValue( int index, String value ) {
        values[index] = value;
    }

    public void setValues( String[] values ) {
        this.values = values;
    }

    public String[] values() {
        return values;
    }

    public String name() {
        return name;
    }

    public void convert( DXElement element )
        throws DTDParseException
    {
        DXAttribute a = new DXAttribute( name );

        if ( type == CDATA ) {
            // Defaults to CDATA
        }
        else if ( type == ENUMERATION ) {
            a.type( DXAttribute.Type.ENUM );
            // The enum list is created on the first value only, so an empty values array creates
            // no list; setValues must have been called for ENUMERATION.
            for ( int i=0; i < values.length; i++ ) {
                if (a.enumValues()==null)   a.emptyEnumValues();
                a.enumValues().add( values[i] );
               }
        }
        else if ( type == ENTITY || type == ENTITIES || type == NOTATION )
        {
            throw new DTDParseException( "Attribute type not supported: " +
                type );
        }
        else {
            a.type(DXAttribute.Type.parse(type.toLowerCase()));
        }

        // With a default value, FIXED is set only when isFixed is true, otherwise the default kind
        // is left as DXAttribute sets it; in both cases the value is passed on.
        if ( defaultValue != null ) {
            if ( isFixed )
                a._default( DXAttribute.Default.FIXED );
            a.defaultValue(defaultValue);
        }
        else {
            if ( isRequired )
                a._default( DXAttribute.Default.REQUIRED );
            else
                a._default( DXAttribute.Default.IMPLIED );
        }
        // The element's attribute list is created on first use, and this attribute is appended
        // after any already converted.
        if (element.attributes1()==null) element.emptyAttributes1();
        element.attributes1().add( a );
    }

    private String name;
    private String defaultValue;
    private boolean isFixed;
    private boolean isRequired;
    private String type;
    private String[] values;

}
