/*
 * Reads and writes the single decimal "id" attribute of a footnote or endnote separator reference
 * through the XMLBeans store, each call holding the monitor lock after an orphan check. getId and
 * setId convert to and from BigInteger, while xgetId and xsetId work with the typed
 * STDecimalNumber attribute object.
 */
package org.openxmlformats.schemas.wordprocessingml.x2006.main.impl;

import javax.xml.namespace.QName;

import java.math.BigInteger;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFtnEdnSepRef;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STDecimalNumber;

public class CTFtnEdnSepRefImpl extends XmlComplexContentImpl implements CTFtnEdnSepRef {
    private static final QName ID_QNAME = new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "id");

    public CTFtnEdnSepRefImpl(SchemaType sType) {
        super(sType);
    }

    public BigInteger getId() {
        BigInteger bigIntegerValue;
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = (SimpleValue) get_store().find_attribute_user(ID_QNAME);
            if (target == null) {
                // A missing attribute gives null instead of an exception, so callers must check
                // before using the value.
                bigIntegerValue = null;
            } else {
                bigIntegerValue = target.getBigIntegerValue();
            }
        }
        return bigIntegerValue;
    }

    public void setId(BigInteger id) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = (SimpleValue) get_store().find_attribute_user(ID_QNAME);
            if (target == null) {
                // The attribute is created on the first write, so setId works whether or not it
                // already exists.
                target = (SimpleValue) get_store().add_attribute_user(ID_QNAME);
            }
            target.setBigIntegerValue(id);
        }
    }

    public STDecimalNumber xgetId() {
        STDecimalNumber sTDecimalNumber;
        synchronized (monitor()) {
            check_orphaned();
            // Null is returned when the attribute is absent, as the store's lookup result is
            // passed straight through.
            sTDecimalNumber = (STDecimalNumber) get_store().find_attribute_user(ID_QNAME);
        }
        return sTDecimalNumber;
    }

    public void xsetId(STDecimalNumber id) {
        synchronized (monitor()) {
            check_orphaned();
            STDecimalNumber target = (STDecimalNumber) get_store().find_attribute_user(ID_QNAME);
            if (target == null) {
                target = (STDecimalNumber) get_store().add_attribute_user(ID_QNAME);
            }
            // The value of id is copied into the stored attribute; the given object itself is not
            // kept.
            target.set(id);
        }
    }
}
