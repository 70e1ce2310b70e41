/*
 * Holds one attribute declaration and converts it to and from an attribute element through the
 * bind library's marshaller and scanner. The declaration has a name, a type, an optional list of
 * enumeration values, a default mode and a default value. While the type and default fields are
 * null, their getters return the cdata and defaulted constants, but marshal still omits those
 * attributes. Setters that receive null call invalidate. Unmarshal expects a freshly built object,
 * because any non-null field is taken as a duplicate attribute. Type and Default are closed sets
 * of shared constants, reached only through parse.
 */
package com.sun.tools.xjc.xjb;

import com.velralor.poiwrapperlib.bind.ConversionException;
import com.velralor.poiwrapperlib.bind.Dispatcher;
import com.velralor.poiwrapperlib.bind.DuplicateAttributeException;
import com.velralor.poiwrapperlib.bind.Element;
import com.velralor.poiwrapperlib.bind.InvalidAttributeException;
import com.velralor.poiwrapperlib.bind.InvalidEnumerationValueException;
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

public class XBAttribute extends MarshallableObject implements Element, XBAttributeOrBindExpr, XBExpr {
    
    public XBAttribute() {
    }
    
    /**
     * Goes through the setter, so a null name also invalidates the object.
     */
    public XBAttribute(String name) {
        name(name);
    }
    
    public String name() {
        return _Name;
    }
    
    public void name(String name) {
        _Name = name;
        if (name == null) {
            invalidate();
        }
    }
    
    /**
     * Returns CDATA while no type is set. After construction, for example, type() gives cdata but
     * defaultedType() is true, and marshal writes no type attribute.
     */
    public Type type() {
        return (_Type == null)?DEFAULTED_TYPE:_Type;
    }
    
    public void type(Type type) {
        _Type = type;
        if (type == null) {
            invalidate();
        }
    }
    
    public boolean defaultedType() {
        return (_Type == null);
    }
    
    /**
     * Returns the held list itself. Null means there is no enum-values attribute, which is not the
     * same as an empty list.
     */
    public List enumValues() {
        return _EnumValues;
    }
    
    /**
     * Replaces any existing list with an empty one, wrapped by PredicatedLists with the String
     * predicate. A list obtained earlier from enumValues() is no longer this object's list.
     */
    public void emptyEnumValues() {
        _EnumValues = PredicatedLists.createInvalidating(this, pred_EnumValues,
                new ArrayList());
    }
    
    /**
     * Null makes marshal leave out enum-values entirely, while an empty list still writes
     * enum-values with an empty value.
     */
    public void deleteEnumValues() {
        _EnumValues = null;
        invalidate();
    }
    
    /**
     * Returns DEFAULTED while nothing is set; defaultedDefault() tells the fallback apart from an
     * explicit DEFAULTED.
     */
    public Default _default() {
        return (__Default == null)?DEFAULTED_DEFAULT:__Default;
    }
    
    public void _default(Default arg) {
        __Default = arg;
        if (arg == null) {
            invalidate();
        }
    }
    
    public boolean defaultedDefault() {
        return (__Default == null);
    }
    
    public String defaultValue() {
        return _DefaultValue;
    }
    
    public void defaultValue(String arg) {
        _DefaultValue = arg;
        if (arg == null) {
            invalidate();
        }
    }
    
    /**
     * Only the name is required here. Type, enum values, default and default value may all be
     * absent, and absent type and default fall back to constants.
     */
    public void validateThis() throws LocalValidationException {
        if (_Name == null) {
            throw new MissingAttributeException("name");
        }
    }
    
    /**
     * Left empty because no field holds a nested element that needs structural checks.
     */
    public void validate(Validator $v) throws StructureValidationException {
    }
    
    public void marshal(Marshaller $m) throws IOException {
        XMLWriter $w = $m.writer();
        $w.start("attribute");
        // The name is written without a null check; validateThis is the step that requires it to
        // be set.
        $w.attribute("name", _Name.toString());
        if (_Type != null) {
            $w.attribute("type", _Type.toString());
        }
        // Joins the values with single spaces, so ["a","b","c"] becomes "a b c". An empty list
        // leaves $value as "" and still writes the attribute.
        if (_EnumValues != null) {
            Iterator $i1 = _EnumValues.iterator();
            boolean $once = true;
            String $value = "";
            while ($i1.hasNext()) {
                if ($once) {
                    $value = ((String) $i1.next()).toString();
                    $once = false;
                } else {
                    $value = ($value + " " + ((String) $i1.next()).toString());
                }
            }
            $w.attribute("enum-values", $value);
        }
        if (__Default != null) {
            $w.attribute("default", __Default.toString());
        }
        if (_DefaultValue != null) {
            $w.attribute("default-value", _DefaultValue.toString());
        }
        $w.end("attribute");
    }
    
    /**
     * Reads attributes in any order until the scanner leaves the attribute list, then requires the
     * end tag, so no child content is accepted. Each known name may appear once, which is detected
     * by its field already being non-null. Any unknown name throws InvalidAttributeException.
     */
    public void unmarshal(Unmarshaller $u) throws UnmarshalException {
        XMLScanner $xs = $u.scanner();
        $u.validator();
        String $an;
        $xs.takeStart("attribute");
        while ($xs.atAttribute()) {
            $an = $xs.takeAttributeName();
            if ($an.equals("name")) {
                if (_Name != null) {
                    throw new DuplicateAttributeException($an);
                }
                _Name = $xs.takeAttributeValue(0);
            } else if ($an.equals("type")) {
                if (_Type != null) {
                    throw new DuplicateAttributeException($an);
                }
                try {
                    // Parse failures, such as an unknown type word, are wrapped in
                    // ConversionException that names the attribute.
                    _Type = Type.parse($xs.takeAttributeValue(0));
                } catch (Exception $x) {
                    throw new ConversionException($an, $x);
                }
            } else if ($an.equals("enum-values")) {
                if (_EnumValues != null) {
                    throw new DuplicateAttributeException($an);
                }
                // Values are collected token by token into a plain list first, then wrapped with
                // the String predicate the same way emptyEnumValues does.
                List $vs = new ArrayList();
                $xs.tokenizeAttributeValue();
                while ($xs.atAttributeValueToken()) {
                    $vs.add($xs.takeAttributeValueToken());
                }
                _EnumValues = PredicatedLists.createInvalidating(this, pred_EnumValues, $vs);
            } else if ($an.equals("default")) {
                if (__Default != null) {
                    throw new DuplicateAttributeException($an);
                }
                try {
                    __Default = Default.parse($xs.takeAttributeValue(0));
                } catch (Exception $x) {
                    throw new ConversionException($an, $x);
                }
            } else if ($an.equals("default-value")) {
                if (_DefaultValue != null) {
                    throw new DuplicateAttributeException($an);
                }
                _DefaultValue = $xs.takeAttributeValue(0);
            } else {
                throw new InvalidAttributeException($an);
            }
        }
        $xs.takeEnd("attribute");
    }
    
    /**
     * Opens a scanner on the stream and reads with a new dispatcher from XJB.
     */
    public static XBAttribute unmarshal(InputStream $is) throws UnmarshalException {
        return unmarshal(XMLScanner.open($is));
    }
    
    public static XBAttribute unmarshal(XMLScanner $xs) throws UnmarshalException {
        return unmarshal($xs, newDispatcher());
    }
    
    public static XBAttribute unmarshal(XMLScanner $xs, Dispatcher $d) throws UnmarshalException {
        // The XBAttribute class is resolved by name once and cached. The dispatcher's result is
        // cast, so a result of any other type fails the cast.
        return ((XBAttribute)($d.unmarshal($xs, ((xbAttributeClass == null)?(xbAttributeClass = (classForName("com.sun.tools.xjc.xjb.XBAttribute"))):xbAttributeClass))));
    }
    
    public static Dispatcher newDispatcher() {
        return XJB.newDispatcher();
    }
    
    /**
     * Compares all five fields, with null matching only null; hashCode uses the same fields, so
     * equal objects hash alike. Type and Default fall back to identity equality, which works
     * because parse only returns their shared constants.
     */
    public boolean equals(Object $o) {
        if (this == $o) {
            return true;
        }
        if (!($o instanceof XBAttribute)) {
            return false;
        }
        XBAttribute $i = ((XBAttribute)$o);
        if (_Name != null) {
            if ($i._Name == null) {
                return false;
            }
            if (!_Name.equals($i._Name)) {
                return false;
            }
        } else {
            if ($i._Name != null) {
                return false;
            }
        }
        if (_Type != null) {
            if ($i._Type == null) {
                return false;
            }
            if (!_Type.equals($i._Type)) {
                return false;
            }
        } else {
            if ($i._Type != null) {
                return false;
            }
        }
        if (_EnumValues != null) {
            if ($i._EnumValues == null) {
                return false;
            }
            if (!_EnumValues.equals($i._EnumValues)) {
                return false;
            }
        } else {
            if ($i._EnumValues != null) {
                return false;
            }
        }
        if (__Default != null) {
            if ($i.__Default == null) {
                return false;
            }
            if (!__Default.equals($i.__Default)) {
                return false;
            }
        } else {
            if ($i.__Default != null) {
                return false;
            }
        }
        if (_DefaultValue != null) {
            if ($i._DefaultValue == null) {
                return false;
            }
            if (!_DefaultValue.equals($i._DefaultValue)) {
                return false;
            }
        } else {
            if ($i._DefaultValue != null) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Folds the five fields in a fixed order, multiplying by 127 between them and letting int
     * overflow wrap, with null counting as 0. For example, with only a default value "x" set the
     * result is 120.
     */
    public int hashCode() {
        int $h = 0;
        $h += ((_Name != null)?_Name.hashCode():0);
        $h *= 127;
        $h += ((_Type != null)?_Type.hashCode():0);
        $h *= 127;
        $h += ((_EnumValues != null)?_EnumValues.hashCode():0);
        $h *= 127;
        $h += ((__Default != null)?__Default.hashCode():0);
        $h *= 127;
        $h += ((_DefaultValue != null)?_DefaultValue.hashCode():0);
        return $h;
    }
    
    /**
     * Debug form such as <<attribute name=a type=id>>. It lists only non-null fields, printing the
     * raw fields, so a defaulted type does not show; enum values are printed with the list's own
     * toString.
     */
    public String toString() {
        StringBuffer $b = new StringBuffer();
        $b.append("<<attribute");
        if (_Name != null) {
            $b.append(" name=");
            $b.append(_Name.toString());
        }
        if (_Type != null) {
            $b.append(" type=");
            $b.append(_Type.toString());
        }
        if (_EnumValues != null) {
            $b.append(" enum-values=");
            $b.append(_EnumValues.toString());
        }
        if (__Default != null) {
            $b.append(" default=");
            $b.append(__Default.toString());
        }
        if (_DefaultValue != null) {
            $b.append(" default-value=");
            $b.append(_DefaultValue.toString());
        }
        $b.append(">>");
        return $b.toString();
    }
    
    /**
     * Fallbacks returned by type() and _default() while the matching field is null. The getters
     * never store them into the fields.
     */
    private static final Type DEFAULTED_TYPE = Type.parse("cdata");
    private static final XBAttribute.Default DEFAULTED_DEFAULT = XBAttribute.Default.parse("defaulted");
    /**
     * Filled lazily by unmarshal(XMLScanner, Dispatcher). Without synchronization two threads may
     * both look it up, which yields the same Class.
     */
    private static Class xbAttributeClass;
    private String _DefaultValue;
    private String _Name;
    private Type _Type;
    private XBAttribute.Default __Default;
    private List _EnumValues;
    /**
     * Each instance gets its own predicate during field initialization, which runs before the
     * constructor calls any setter.
     */
    private PredicatedLists.Predicate pred_EnumValues = new EnumValuePredicate(this);
    
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the static unmarshal
     * callers need not declare it.
     */
    static Class classForName(String $cn) {
        try {
            return Class.forName($cn);
        } catch (ClassNotFoundException $x) {
            throw new NoClassDefFoundError($x.getMessage());
        }
    }
    
    /**
     * Closed set of four default modes; the private constructor leaves the constants below as the
     * only instances.
     */
    public static final class Default {
        
        private Default(String value) {
            _Default = value;
        }
        
        /**
         * Matches exactly and case-sensitively: "fixed" gives FIXED, while "Fixed" throws
         * InvalidEnumerationValueException.
         */
        public static Default parse(String value) {
            Default t;
            if (value.equals("required")) {
                t = REQUIRED;
            } else if (value.equals("implied")) {
                t = IMPLIED;
            } else if (value.equals("fixed")) {
                t = FIXED;
            } else if (value.equals("defaulted")) {
                t = DEFAULTED;
            } else {
                throw new InvalidEnumerationValueException(value);
            }
            return t;
        }
        
        public final String toString() {
            return _Default;
        }
        
        public static final XBAttribute.Default REQUIRED = new Default("required");
        public static final XBAttribute.Default IMPLIED = new Default("implied");
        public static final XBAttribute.Default FIXED = new Default("fixed");
        public static final XBAttribute.Default DEFAULTED = new Default("defaulted");
        private String _Default;
    }
    
    /**
     * Closed set of seven attribute types; cdata is the fallback that type() reports.
     */
    public static final class Type {
        
        private Type(String value) {
            _Type = value;
        }
        
        /**
         * Exact, case-sensitive match against seven lowercase words, returning the shared
         * constant. Anything else throws InvalidEnumerationValueException, which unmarshal catches
         * and wraps as ConversionException.
         */
        public static Type parse(String value) {
            Type t;
            if (value.equals("cdata")) {
                t = CDATA;
            } else if (value.equals("id")) {
                t = ID;
            } else if (value.equals("idref")) {
                t = IDREF;
            } else if (value.equals("idrefs")) {
                t = IDREFS;
            } else if (value.equals("nmtoken")) {
                t = NMTOKEN;
            } else if (value.equals("nmtokens")) {
                t = NMTOKENS;
            } else if (value.equals("enum")) {
                t = ENUM;
            } else {
                throw new InvalidEnumerationValueException(value);
            }
            return t;
        }
        
        public final String toString() {
            return _Type;
        }
        
        public static final XBAttribute.Type CDATA = new Type("cdata");
        public static final XBAttribute.Type ID = new Type("id");
        public static final XBAttribute.Type IDREF = new Type("idref");
        public static final XBAttribute.Type IDREFS = new Type("idrefs");
        public static final XBAttribute.Type NMTOKEN = new Type("nmtoken");
        public static final XBAttribute.Type NMTOKENS = new Type("nmtokens");
        public static final XBAttribute.Type ENUM = new Type("enum");
        private String _Type;
    }
    
}
