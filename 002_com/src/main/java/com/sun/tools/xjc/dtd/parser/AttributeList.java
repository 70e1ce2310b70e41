package com.sun.tools.xjc.dtd.parser;

import java.util.Vector;

/**
 * AttributeList implementation.
 *
 */
public class AttributeList {

    /**
     * Construct an AttributeList.
     */
    AttributeList() {
        // The five vectors are parallel: index i in each refers to the same attribute.
        // addAttribute appends to all five and clear empties all five, so their sizes stay equal.
        names = new Vector();
        types = new Vector();
        values = new Vector();
        specified = new Vector();
        defaults = new Vector();
    }

    /**
     * Clear the attributes.
     */
    public void clear() {
        names.removeAllElements();
        types.removeAllElements();
        values.removeAllElements();
        specified.removeAllElements();
        defaults.removeAllElements();
    }
    
    /**
     * Add an attribute.
     *
     * @param name The name of the attribute.
     * @param type The type of the attribute.
     * @param value The value of the attribute.
     * @param defValue The default value of the attribute.
     * @param specified Was the value explicitly specified.
     */
    public void addAttribute(String name, String type, String value,
                             String defValue, boolean specified) {
        // Duplicate names are kept. The by-name lookups find only the first match.
        names.addElement(name);
        types.addElement(type);
        values.addElement(value);
        defaults.addElement(defValue);
        // Stores Boolean.TRUE or null, never FALSE. isSpecified relies on this by comparing
        // identity with Boolean.TRUE.
        this.specified.addElement(specified ? Boolean.TRUE : null);
    }
    
    /**
     * Return the number of attributes in the list.
     *
     * <p>Once you know the number of attributes, you can iterate through
     * the list.</p>
     *
     * @return The number of attributes in the list.
     */
    public int getLength() {
        // Counting names gives the size of every vector, since all five grow together.
        return names.size();
    }

    /**
     * Return the name of an attribute in the list.
     *
     * @param i The index of the attribute in the list.
     * @return The name of the indexed attribute, or null if the index
     *         is out of range.
     * @see #getLength
     */
    public String getName(int i) {
        String ret = null;
        try {
            // A negative index yields null. An index at or past the end throws from elementAt, is
            // caught, and also yields null.
            ret = i < 0 ? null : (String)names.elementAt(i);
        } catch (IndexOutOfBoundsException e) {}
        return ret;
    }

    /**
     * Determine if this attribute's value was explicitly specified.
     *
     * @param i The index of the attribute in the list.
     * @return true if the value was specified.
     * @see #getName
     */
    public boolean isSpecified(int i) {
        // Unlike the other getters, there is no range guard here, so an out-of-range index throws.
        return (specified.elementAt(i) == Boolean.TRUE) ?  true : false;
    }
            
    /**
     * Return the default value of the attribute.
     *
     * <p>Returns the DTD-specified default value, if there is one, or
     * null if there is no default value.</p>
     *
     * @param i The index of the attribute in the list.
     * @return The DTD-specified default value, or null if it has none.
     * @see #getName
     */
    public String getDefault(int i) {
        String ret = null;
        try {
            ret = (i < 0) ? null : (String)defaults.elementAt(i);
        } catch (IndexOutOfBoundsException e) {}
        return ret;
    }

    /**
     * Return the type of an attribute in the list
     * (by index).
     *
     * @param i The index of the attribute in the list.
     * @return The attribute type as a string.
     * @see #getName
     */
    public String getType(int i) {
        String ret = null;
        try {
            ret = (i < 0) ? null : (String)types.elementAt(i);
        } catch (IndexOutOfBoundsException e) {}
        return ret;
    }
            
    /**
     * Return the type of an attribute in the list
     * (by name).
     *
     * @param name The attribute name.
     * @return The attribute type as a string, or null if the
     *         attribute is not in the list.
     */
    public String getType (String name) {
        // indexOf returns -1 for an unknown name, which the index overload maps to null.
        return getType(names.indexOf(name));
    }
            
    /**
     * Return the value of an attribute in the list
     * (by index).
     *
     * @param i The index of the attribute in the list.
     * @return The attribute value as a string.
     * @see #getName
     */
    public String getValue(int i) {
        String ret = null;
        try {
            ret = (i < 0) ? null : (String)values.elementAt(i);
        } catch (IndexOutOfBoundsException e) {}
        return ret;
    }
            
    /**
     * Return the value of an attribute in the list
     * (by name).
     *
     * @param name The attribute name.
     * @return The attribute value as a string, or null if the
     *         attribute is not in the list or has no value.
     */
    public String getValue (String name) {
        return getValue (names.indexOf (name));
    }

    /**
     * Return the name of the attribute that is the ID for the element.
     */
    public String getIdAttributeName() {
        return idAttributeName;
    }

    /**
     * clear() leaves this name unchanged.
     */
    void setIdAttributeName( String s ) {
    	idAttributeName = s;
    }
    
    private Vector names;
    private Vector types;
    private Vector values;
    private Vector specified;
    private Vector defaults;
    
    /** If an ID attribute exists, this field stores its name. */
    private String idAttributeName;
}
