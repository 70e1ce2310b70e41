/*
 * Stands in for org.ksoap2.serialization.SoapObject of ksoap2-android (not served on Maven Central):
 * an XML element with ordered child properties (String values or nested SoapObjects) and attributes.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SoapObject {
    protected final String namespace;
    protected final String name;
    protected final List<String> propertyNames = new ArrayList<>();
    protected final List<Object> propertyValues = new ArrayList<>();
    protected final Map<String, Object> attributes = new LinkedHashMap<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public SoapObject addSoapObject(SoapObject soapObject) {
        return addProperty(soapObject.getName(), soapObject);
    }

    public SoapObject addAttribute(String name, Object value) {
        attributes.put(name, value);
        return this;
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    public String getPropertyName(int index) {
        return propertyNames.get(index);
    }

    public boolean hasProperty(String name) {
        return propertyNames.contains(name);
    }

    /** @throws RuntimeException when there is no such property, as ksoap2 does */
    public Object getProperty(String name) {
        int i = propertyNames.indexOf(name);
        if (i < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return propertyValues.get(i);
    }

    public String getPropertyAsString(String name) {
        Object value = getProperty(name);
        return value == null ? null : value.toString();
    }

    public int getAttributeCount() {
        return attributes.size();
    }

    public boolean hasAttribute(String name) {
        return attributes.containsKey(name);
    }

    public Object getAttribute(String name) {
        if (!attributes.containsKey(name)) {
            throw new RuntimeException("illegal attribute: " + name);
        }
        return attributes.get(name);
    }

    public String getAttributeAsString(String name) {
        Object value = getAttribute(name);
        return value == null ? null : value.toString();
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    /** Same text form as ksoap2: name{prop=value; ...} */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < propertyNames.size(); i++) {
            sb.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
