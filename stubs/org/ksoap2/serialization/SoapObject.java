/*
 * Stands in for org.ksoap2.serialization.SoapObject of ksoap2-android (served by no registry here), written from
 * the calls of BMFWebService and PrintService: one XML element of a SOAP body with its namespace, its attributes
 * and its child elements in order (a child is a nested SoapObject or the text of a leaf element).
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SoapObject {
    final String namespace;
    final String name;
    final List<String> childNames = new ArrayList<>();
    final List<Object> childValues = new ArrayList<>();
    final Map<String, Object> attributes = new LinkedHashMap<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace == null ? "" : namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        childNames.add(name);
        childValues.add(value);
        return this;
    }

    public SoapObject addSoapObject(SoapObject child) {
        return addProperty(child.name, child);
    }

    public SoapObject addAttribute(String name, Object value) {
        attributes.put(name, value);
        return this;
    }

    public int getPropertyCount() {
        return childValues.size();
    }

    public String getPropertyName(int index) {
        return childNames.get(index);
    }

    public Object getProperty(int index) {
        return childValues.get(index);
    }

    public boolean hasProperty(String name) {
        return childNames.contains(name);
    }

    /** The first child of that name; the callers ask hasProperty first (null when there is none). */
    public Object getProperty(String name) {
        int i = childNames.indexOf(name);
        return i < 0 ? null : childValues.get(i);
    }

    public String getPropertyAsString(String name) {
        Object value = getProperty(name);
        return value == null ? null : value.toString();
    }

    public boolean hasAttribute(String name) {
        return attributes.containsKey(name);
    }

    public String getAttributeAsString(String name) {
        Object value = attributes.get(name);
        return value == null ? null : value.toString();
    }

    /** The element as BMFWebService logs an answer: its name, attributes and children. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name);
        if (!attributes.isEmpty()) {
            text.append(' ').append(attributes);
        }
        text.append(" [");
        for (int i = 0; i < childNames.size(); i++) {
            text.append(i == 0 ? "" : ", ").append(childNames.get(i)).append(": ").append(childValues.get(i));
        }
        return text.append(']').toString();
    }
}
