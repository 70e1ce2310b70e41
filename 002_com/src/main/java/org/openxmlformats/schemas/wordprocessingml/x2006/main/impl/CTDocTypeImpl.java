/*
 * Exposes the "val" attribute of an element as an STDocType value, either as an enum constant or
 * as the typed attribute object from the XmlBeans store. Every read or write runs under the
 * object's monitor after check_orphaned. Reads give null for a missing attribute, and writes
 * create it on first use.
 */
package org.openxmlformats.schemas.wordprocessingml.x2006.main.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDocType;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STDocType;

public class CTDocTypeImpl extends XmlComplexContentImpl implements CTDocType {
    /**
     * The getter and setter pairs share this one QName, so both views read and write the same
     * attribute.
     */
    private static final QName VAL = new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "val");

    public CTDocTypeImpl(SchemaType sType) {
        super(sType);
    }

    public STDocType.Enum getVal() {
        STDocType.Enum enumR;
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = (SimpleValue) get_store().find_attribute_user(VAL);
            // An absent attribute maps to null rather than to a default constant.
            if (target == null) {
                enumR = null;
            } else {
                enumR = (STDocType.Enum) target.getEnumValue();
            }
        }
        return enumR;
    }

    public void setVal(STDocType.Enum val) {
        synchronized (monitor()) {
            check_orphaned();
            // The lookup comes before any add, so repeated writes never stack duplicate "val"
            // attributes.
            SimpleValue target = (SimpleValue) get_store().find_attribute_user(VAL);
            if (target == null) {
                target = (SimpleValue) get_store().add_attribute_user(VAL);
            }
            // The enum constant is stored as the attribute's value.
            target.setEnumValue(val);
        }
    }

    public STDocType xgetVal() {
        STDocType target;
        synchronized (monitor()) {
            check_orphaned();
            // May be null; callers must check before using the typed value.
            target = (STDocType) get_store().find_attribute_user(VAL);
        }
        return target;
    }

    public void xsetVal(STDocType val) {
        synchronized (monitor()) {
            check_orphaned();
            STDocType target = (STDocType) get_store().find_attribute_user(VAL);
            if (target == null) {
                target = (STDocType) get_store().add_attribute_user(VAL);
            }
            // set copies the value from the given object rather than attaching that object.
            target.set(val);
        }
    }
}
