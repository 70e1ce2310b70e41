/*
 * Reads and writes the two string attributes "name" and "caption" of an XMLBeans-backed
 * WordprocessingML element, in plain or typed form. Each method takes the object's monitor lock
 * and calls check_orphaned before touching the store, so accesses are serialized per document.
 * Getters look the attribute up by its qualified name and return null when it is absent. Setters
 * look it up first and create it only when missing, then write the value.
 */
package org.openxmlformats.schemas.wordprocessingml.x2006.main.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTAutoCaption;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STString;

public class CTAutoCaptionImpl extends XmlComplexContentImpl implements CTAutoCaption {
    /**
     * Both attribute names are qualified with the WordprocessingML main namespace, so a lookup
     * only matches attributes stored under that namespace URI.
     */
    private static final QName NAME = new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main",
            "name");
    private static final QName CAPTION = new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main",
            "caption");

    public CTAutoCaptionImpl(SchemaType schemaType) {
        super(schemaType);
    }

    public String getCaption() {
        synchronized (monitor()) {
            check_orphaned();
            // An absent attribute yields null, not an empty string, so callers can tell "not set"
            // apart from an empty value.
            SimpleValue simpleValue = (SimpleValue) get_store().find_attribute_user(CAPTION);
            return simpleValue == null ? null : simpleValue.getStringValue();
        }
    }

    public String getName() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue simpleValue = (SimpleValue) get_store().find_attribute_user(NAME);
            return simpleValue == null ? null : simpleValue.getStringValue();
        }
    }

    public void setCaption(String caption) {
        synchronized (monitor()) {
            check_orphaned();
            // Reusing the attribute that is found means a repeated call replaces the existing
            // value instead of adding another caption attribute.
            SimpleValue simpleValue = (SimpleValue) get_store().find_attribute_user(CAPTION);
            if (simpleValue == null) {
                simpleValue = (SimpleValue) get_store().add_attribute_user(CAPTION);
            }
            simpleValue.setStringValue(caption);
        }
    }

    public void setName(String name) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue simpleValue = (SimpleValue) get_store().find_attribute_user(NAME);
            if (simpleValue == null) {
                simpleValue = (SimpleValue) get_store().add_attribute_user(NAME);
            }
            simpleValue.setStringValue(name);
        }
    }

    public STString xgetCaption() {
        STString sTString;
        synchronized (monitor()) {
            check_orphaned();
            // Returns the typed attribute object found in the store, or null when absent, without
            // converting it to a string.
            sTString = (STString) get_store().find_attribute_user(CAPTION);
        }
        return sTString;
    }

    public STString xgetName() {
        STString sTString;
        synchronized (monitor()) {
            check_orphaned();
            sTString = (STString) get_store().find_attribute_user(NAME);
        }
        return sTString;
    }

    public void xsetCaption(STString caption) {
        synchronized (monitor()) {
            check_orphaned();
            STString sTString = (STString) get_store().find_attribute_user(CAPTION);
            if (sTString == null) {
                sTString = (STString) get_store().add_attribute_user(CAPTION);
            }
            // set assigns the given STString's value to the stored attribute rather than storing
            // the caller's object itself.
            sTString.set(caption);
        }
    }

    public void xsetName(STString name) {
        synchronized (monitor()) {
            check_orphaned();
            STString sTString = (STString) get_store().find_attribute_user(NAME);
            if (sTString == null) {
                sTString = (STString) get_store().add_attribute_user(NAME);
            }
            sTString.set(name);
        }
    }
}
