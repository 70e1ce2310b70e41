/*
 * Reads and writes one enumerated attribute, "val", on an element held in an XmlBeans store. Each
 * accessor locks the shared monitor, checks the object is still attached, and looks the attribute
 * up by VAL. Getters return null when it is absent, and setters add it first, so the element keeps
 * at most one copy.
 */
package org.openxmlformats.schemas.wordprocessingml.x2006.main.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDocPartType;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STDocPartType;

public class CTDocPartTypeImpl extends XmlComplexContentImpl implements CTDocPartType {
    /**
     * Key used by all four accessors; a name or namespace that differs from the stored attribute
     * makes every lookup miss.
     */
    private static final QName VAL = new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "val");

    public CTDocPartTypeImpl(SchemaType sType) {
        super(sType);
    }

    public STDocPartType.Enum getVal() {
        STDocPartType.Enum enumR;
        // Holding the monitor keeps the lookup and the read together, so another thread cannot
        // change the attribute in between.
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = (SimpleValue) get_store().find_attribute_user(VAL);
            if (target == null) {
                enumR = null;
            } else {
                // Converts the stored value to its STDocPartType.Enum constant.
                enumR = (STDocPartType.Enum) target.getEnumValue();
            }
        }
        return enumR;
    }

    public void setVal(STDocPartType.Enum val) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = (SimpleValue) get_store().find_attribute_user(VAL);
            // Adding only on a missed lookup means a second setVal overwrites the same attribute
            // instead of adding another.
            if (target == null) {
                target = (SimpleValue) get_store().add_attribute_user(VAL);
            }
            target.setEnumValue(val);
        }
    }

    /**
     * Unlike getVal, returns the stored typed attribute object itself, or null when the attribute
     * is missing.
     */
    public STDocPartType xgetVal() {
        STDocPartType target;
        synchronized (monitor()) {
            check_orphaned();
            target = (STDocPartType) get_store().find_attribute_user(VAL);
        }
        return target;
    }

    public void xsetVal(STDocPartType val) {
        synchronized (monitor()) {
            check_orphaned();
            STDocPartType target = (STDocPartType) get_store().find_attribute_user(VAL);
            if (target == null) {
                target = (STDocPartType) get_store().add_attribute_user(VAL);
            }
            // Copies the given typed value into the stored attribute.
            target.set(val);
        }
    }
}
