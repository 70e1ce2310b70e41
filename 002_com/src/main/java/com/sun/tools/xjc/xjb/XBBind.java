/*
 * Holds a bind element and marshals it to and from a bind element. The element has a required
 * name, an optional mode, collection kind, collection class and abstract flag, and one nested
 * expression as content. The content is any XBExpr, but marshal casts it to MarshallableObject and
 * validate casts it to ValidatableObject, so content objects need to be both. The abstract flag is
 * a primitive tracked with has__Abstract, so an explicit false and a never-set flag stay distinct
 * in marshal, equals, hashCode and toString. As in XBAttribute, unmarshal expects a fresh object,
 * since any already-set field counts as a duplicate attribute.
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
import com.velralor.poiwrapperlib.bind.MissingContentException;
import com.velralor.poiwrapperlib.bind.StructureValidationException;
import com.velralor.poiwrapperlib.bind.UnmarshalException;
import com.velralor.poiwrapperlib.bind.Unmarshaller;
import com.velralor.poiwrapperlib.bind.ValidatableObject;
import com.velralor.poiwrapperlib.bind.Validator;
import com.velralor.poiwrapperlib.marshal.XMLScanner;
import com.velralor.poiwrapperlib.marshal.XMLWriter;

import java.io.IOException;
import java.io.InputStream;

public class XBBind extends MarshallableObject implements Element, XBBindExpr {
    
    public XBBind() {
    }
    
    /**
     * Sets only the name; content is still null, so validateThis fails until content is also set.
     */
    public XBBind(String name) {
        name(name);
    }
    
    /**
     * There is no fallback here: null means no mode attribute, unlike XBAttribute's type getter.
     */
    public XBMode mode() {
        return _Mode;
    }
    
    public void mode(XBMode mode) {
        _Mode = mode;
        if (mode == null) {
            invalidate();
        }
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
    
    public Collection collection() {
        return _Collection;
    }
    
    public void collection(Collection collection) {
        _Collection = collection;
        if (collection == null) {
            invalidate();
        }
    }
    
    public String collectionClass() {
        return _CollectionClass;
    }
    
    public void collectionClass(String arg) {
        _CollectionClass = arg;
        if (arg == null) {
            invalidate();
        }
    }
    
    /**
     * Returns false while no value is set; has_Abstract tells an explicit false apart from the
     * default.
     */
    public boolean _abstract() {
        return (has__Abstract)?__Abstract:DEFAULTED__ABSTRACT;
    }
    
    /**
     * Marks the flag present, so marshal writes abstract even when the value is false.
     */
    public void _abstract(boolean arg) {
        __Abstract = arg;
        has__Abstract = true;
    }
    
    public boolean has_Abstract() {
        return has__Abstract;
    }
    
    /**
     * Only the flag is cleared. The old __Abstract value stays, but every reader checks
     * has__Abstract first and so ignores it.
     */
    public void delete_Abstract() {
        has__Abstract = false;
        invalidate();
    }
    
    public boolean defaulted_Abstract() {
        return !has__Abstract;
    }
    
    public XBExpr content() {
        return _Content;
    }
    
    public void content(XBExpr arg) {
        _Content = arg;
        if (arg == null) {
            invalidate();
        }
    }
    
    /**
     * Name and content are required and the rest are optional. Name is checked first, so an object
     * missing both reports the name.
     */
    public void validateThis() throws LocalValidationException {
        if (_Name == null) {
            throw new MissingAttributeException("name");
        }
        if (_Content == null) {
            throw new MissingContentException("content");
        }
    }
    
    /**
     * Passes the single content child to the validator; the cast fails for content that is not a
     * ValidatableObject.
     */
    public void validate(Validator $v) throws StructureValidationException {
        $v.validate(((ValidatableObject)(_Content)));
    }
    
    public void marshal(Marshaller $m) throws IOException {
        XMLWriter $w = $m.writer();
        $w.start("bind");
        if (_Mode != null) {
            $w.attribute("mode", _Mode.toString());
        }
        // Written unconditionally; validateThis is what ensures a name is present.
        $w.attribute("name", _Name.toString());
        if (_Collection != null) {
            $w.attribute("collection", _Collection.toString());
        }
        if (_CollectionClass != null) {
            $w.attribute("collection-class", _CollectionClass.toString());
        }
        // Only an explicitly set flag is written, as the literal true or false.
        if (has__Abstract) {
            $w.attribute("abstract", (__Abstract)?"true":"false");
        }
        if (_Content != null) {
            // Content is marshalled after all attributes have been written, as the element's only
            // child.
            $m.marshal(((MarshallableObject)(content())));
        }
        $w.end("bind");
    }
    
    /**
     * Accepts the five attributes in any order, each at most once. A set field, or has__Abstract
     * for the flag, means the attribute was already seen. An unknown attribute throws
     * InvalidAttributeException.
     */
    public void unmarshal(Unmarshaller $u) throws UnmarshalException {
        XMLScanner $xs = $u.scanner();
        $u.validator();
        String $an;
        $xs.takeStart("bind");
        while ($xs.atAttribute()) {
            $an = $xs.takeAttributeName();
            if ($an.equals("mode")) {
                if (_Mode != null) {
                    throw new DuplicateAttributeException($an);
                }
                try {
                    // XBMode.parse failures become a ConversionException tagged with the attribute
                    // name.
                    _Mode = XBMode.parse($xs.takeAttributeValue(0));
                } catch (Exception $x) {
                    throw new ConversionException($an, $x);
                }
            } else if ($an.equals("name")) {
                if (_Name != null) {
                    throw new DuplicateAttributeException($an);
                }
                _Name = $xs.takeAttributeValue(0);
            } else if ($an.equals("collection")) {
                if (_Collection != null) {
                    throw new DuplicateAttributeException($an);
                }
                try {
                    _Collection = Collection.parse($xs.takeAttributeValue(0));
                } catch (Exception $x) {
                    throw new ConversionException($an, $x);
                }
            } else if ($an.equals("collection-class")) {
                if (_CollectionClass != null) {
                    throw new DuplicateAttributeException($an);
                }
                _CollectionClass = $xs.takeAttributeValue(0);
            } else if ($an.equals("abstract")) {
                if (has__Abstract) {
                    throw new DuplicateAttributeException($an);
                }
                try {
                    // readBoolean's own ConversionException is caught and rewrapped with the
                    // attribute name. has__Abstract is set only after a successful read.
                    __Abstract = readBoolean($xs.takeAttributeValue(0));
                } catch (Exception $x) {
                    throw new ConversionException($an, $x);
                }
                has__Abstract = true;
            } else {
                throw new InvalidAttributeException($an);
            }
        }
        // Only one child element is read into _Content; a further child is left for takeEnd to
        // reject. With no children it stays null, and validateThis() reports that.
        if ($xs.atStart()) {
            // The dispatcher picks the class for the child element, and the cast requires it to be
            // an XBExpr.
            _Content = ((XBExpr)($u.unmarshal()));
        }
        $xs.takeEnd("bind");
    }
    
    /**
     * Accepts only the exact lowercase words; for example, "TRUE" or "1" throws
     * ConversionException.
     */
    private boolean readBoolean(String $v) throws ConversionException {
        if ($v.equals("true")) {
            return true;
        } else if ($v.equals("false")) {
            return false;
        } else {
            throw new ConversionException($v);
        }
    }
    
    /**
     * Opens a scanner on the stream and reads with a new dispatcher from XJB.
     */
    public static XBBind unmarshal(InputStream $is) throws UnmarshalException {
        return unmarshal(XMLScanner.open($is));
    }
    
    public static XBBind unmarshal(XMLScanner $xs) throws UnmarshalException {
        return unmarshal($xs, newDispatcher());
    }
    
    public static XBBind unmarshal(XMLScanner $xs, Dispatcher $d) throws UnmarshalException {
        // The XBBind class is resolved by name on first use and cached in xbBindClass, and the
        // dispatcher's result is cast back to XBBind.
        return ((XBBind)($d.unmarshal($xs, ((xbBindClass == null)?(xbBindClass = (classForName("com.sun.tools.xjc.xjb.XBBind"))):xbBindClass))));
    }
    
    public static Dispatcher newDispatcher() {
        return XJB.newDispatcher();
    }
    
    /**
     * Compares all six pieces of state, with null matching only null. The abstract parts match
     * only when both are unset, or when both are set to the same value. Content is compared with
     * its own equals, so nested expressions compare as deeply as their equals goes.
     */
    public boolean equals(Object $o) {
        if (this == $o) {
            return true;
        }
        if (!($o instanceof XBBind)) {
            return false;
        }
        XBBind $i = ((XBBind)$o);
        if (_Mode != null) {
            if (($i._Mode == null) || (!_Mode.equals($i._Mode))) {
                return false;
            }
        } else {
            if ($i._Mode != null) {
                return false;
            }
        }
        if (_Name != null) {
            if (($i._Name == null) || (!_Name.equals($i._Name))) {
                return false;
            }
        } else {
            if ($i._Name != null) {
                return false;
            }
        }
        if (_Collection != null) {
            if (($i._Collection == null) || (!_Collection.equals($i._Collection))) {
                return false;
            }
        } else {
            if ($i._Collection != null) {
                return false;
            }
        }
        if (_CollectionClass != null) {
            if (($i._CollectionClass == null) || (!_CollectionClass.equals($i._CollectionClass))) {
                return false;
            }
        } else {
            if ($i._CollectionClass != null) {
                return false;
            }
        }
        if (has__Abstract) {
            if ($i.has__Abstract) {
                if (__Abstract != $i.__Abstract) {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            if ($i.has__Abstract) {
                return false;
            }
        }
        if (_Content != null) {
            if (($i._Content == null) || (!_Content.equals($i._Content))) {
                return false;
            }
        } else {
            if ($i._Content != null) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Uses the same 127 folding as XBAttribute, except that the step before the abstract term
     * multiplies by 71. The abstract term is 0 when unset, 1 for false and 7 for true. An object
     * with only abstract=true set therefore hashes to 7*127 = 889.
     */
    public int hashCode() {
        int $h = 0;
        $h += ((_Mode != null)?_Mode.hashCode():0);
        $h *= 127;
        $h += ((_Name != null)?_Name.hashCode():0);
        $h *= 127;
        $h += ((_Collection != null)?_Collection.hashCode():0);
        $h *= 127;
        $h += ((_CollectionClass != null)?_CollectionClass.hashCode():0);
        $h *= 71;
        $h += ((has__Abstract)?(__Abstract?7:1):0);
        $h *= 127;
        $h += ((_Content != null)?_Content.hashCode():0);
        return $h;
    }
    
    /**
     * Debug form like <<bind name=x abstract=false content=...>>, printing the content through its
     * own toString.
     */
    public String toString() {
        StringBuffer $b = new StringBuffer();
        $b.append("<<bind");
        if (_Mode != null) {
            $b.append(" mode=");
            $b.append(_Mode.toString());
        }
        if (_Name != null) {
            $b.append(" name=");
            $b.append(_Name.toString());
        }
        if (_Collection != null) {
            $b.append(" collection=");
            $b.append(_Collection.toString());
        }
        if (_CollectionClass != null) {
            $b.append(" collection-class=");
            $b.append(_CollectionClass.toString());
        }
        if (has__Abstract) {
            $b.append(" abstract=");
            $b.append(__Abstract);
        }
        if (_Content != null) {
            $b.append(" content=");
            $b.append(_Content.toString());
        }
        $b.append(">>");
        return $b.toString();
    }
    
    /**
     * Value that _abstract() reports while has__Abstract is false.
     */
    private static final boolean DEFAULTED__ABSTRACT = false;
    private static Class xbBindClass;
    private Collection _Collection;
    private String _CollectionClass;
    private XBExpr _Content;
    private XBMode _Mode;
    private String _Name;
    private boolean __Abstract;
    /**
     * Presence flag for __Abstract, which as a primitive cannot mark absence with null.
     */
    private boolean has__Abstract = false;
    
    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError so callers of the static unmarshal need
     * not handle it.
     */
    static Class classForName(String $cn) {
        try {
            return Class.forName($cn);
        } catch (ClassNotFoundException $x) {
            throw new NoClassDefFoundError($x.getMessage());
        }
    }
    
    /**
     * Closed set of two collection kinds. The private constructor leaves the constants as the only
     * instances, so identity equality from Object is enough.
     */
    public static final class Collection {
        
        private Collection(String value) {
            _Collection = value;
        }
        
        /**
         * Case-sensitive exact match: "list" gives LIST, and any other text throws
         * InvalidEnumerationValueException.
         */
        public static Collection parse(String value) {
            Collection t;
            if (value.equals("array")) {
                t = ARRAY;
            } else if (value.equals("list")) {
                t = LIST;
            } else {
                throw new InvalidEnumerationValueException(value);
            }
            return t;
        }
        
        public final String toString() {
            return _Collection;
        }
        
        public static final XBBind.Collection ARRAY = new Collection("array");
        public static final XBBind.Collection LIST = new Collection("list");
        private String _Collection;
    }
    
}
