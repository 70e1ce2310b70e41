/*
 * Holds a named variable as two string attributes, "name" and "val", on an element in an XmlBeans
 * store. Each attribute has a plain String getter and setter plus a typed STString pair, and all
 * of them act on the same stored attribute. Every method locks the monitor and calls
 * check_orphaned before touching the store. A missing attribute reads as null, and a write adds it
 * on the first call.
 */
package org.openxmlformats.schemas.wordprocessingml.x2006.main.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDocVar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STString;

public class CTDocVarImpl extends XmlComplexContentImpl implements CTDocVar {
    /**
     * NAME and VAL share one namespace and differ only in local name; swapping them swaps which
     * attribute each accessor touches.
     */
    private static final QName NAME = new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "name");
    private static final QName VAL = new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "val");

    public CTDocVarImpl(SchemaType sType) {
        super(sType);
    }

    public String getName() {
        String strValue;
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = (SimpleValue) get_store().find_attribute_user(NAME);
            // With no "name" attribute, null is returned, not an empty string.
            if (target == null) {
                strValue = null;
            } else {
                // Reads the attribute's text as a String.
                strValue = target.getStringValue();
            }
        }
        return strValue;
    }

    public String getVal() {
        String strValue;
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = (SimpleValue) get_store().find_attribute_user(VAL);
            // Same rule as getName: a missing "val" gives null.
            if (target == null) {
                strValue = null;
            } else {
                strValue = target.getStringValue();
            }
        }
        return strValue;
    }

    public void setName(String name) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = (SimpleValue) get_store().find_attribute_user(NAME);
            // The first setName adds the attribute, and later calls find it and overwrite it, so
            // one element never holds two "name" attributes.
            if (target == null) {
                target = (SimpleValue) get_store().add_attribute_user(NAME);
            }
            target.setStringValue(name);
        }
    }

    public void setVal(String val) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = (SimpleValue) get_store().find_attribute_user(VAL);
            if (target == null) {
                // The find-then-add order keeps "val" unique in the same way.
                target = (SimpleValue) get_store().add_attribute_user(VAL);
            }
            target.setStringValue(val);
        }
    }

    /**
     * Returns the stored STString attribute object, or null when "name" is absent, instead of its
     * String text.
     */
    public STString xgetName() {
        STString target;
        synchronized (monitor()) {
            check_orphaned();
            target = (STString) get_store().find_attribute_user(NAME);
        }
        return target;
    }

    public STString xgetVal() {
        STString target;
        synchronized (monitor()) {
            check_orphaned();
            // The typed counterpart of getVal, null when "val" is missing.
            target = (STString) get_store().find_attribute_user(VAL);
        }
        return target;
    }

    public void xsetName(STString name) {
        synchronized (monitor()) {
            check_orphaned();
            // Looks up the existing attribute so the value goes into it rather than a new one.
            STString target = (STString) get_store().find_attribute_user(NAME);
            if (target == null) {
                target = (STString) get_store().add_attribute_user(NAME);
            }
            // The content of the given STString is copied into the stored attribute.
            target.set(name);
        }
    }

    public void xsetVal(STString val) {
        synchronized (monitor()) {
            check_orphaned();
            STString target = (STString) get_store().find_attribute_user(VAL);
            if (target == null) {
                target = (STString) get_store().add_attribute_user(VAL);
            }
            // As in xsetName, an absent "val" is created first and then receives the copied value.
            target.set(val);
        }
    }
}
