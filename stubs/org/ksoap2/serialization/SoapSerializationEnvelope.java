/*
 * Stands in for org.ksoap2.serialization.SoapSerializationEnvelope of ksoap2-android (not served on
 * Maven Central): writes the request envelope from a SoapObject tree and reads the response body back
 * into SoapObjects (leaf elements become String values) or a SoapFault.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** true: the body element declares its namespace as default, so children are qualified */
    public boolean dotNet;
    /** true: no xsi:type on simple values */
    public boolean implicitTypes;
    private boolean addAdornments = true;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setAddAdornments(boolean value) {
        addAdornments = value;
    }

    private String envNamespace() {
        return version == VER12 ? ENV2003 : ENV;
    }

    /** The request document for bodyOut. */
    public String toXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:v=\"").append(envNamespace()).append("\">");
        sb.append("<v:Header />");
        sb.append("<v:Body>");
        if (bodyOut instanceof SoapObject) {
            writeObject(sb, (SoapObject) bodyOut, null, true);
        }
        sb.append("</v:Body></v:Envelope>");
        return sb.toString();
    }

    private void writeObject(StringBuilder sb, SoapObject obj, String parentNs, boolean root) {
        String ns = obj.getNamespace() == null ? "" : obj.getNamespace();
        boolean prefixed = !dotNet && root && ns.length() > 0;
        String tag = prefixed ? "n0:" + obj.getName() : obj.getName();
        sb.append('<').append(tag);
        if (prefixed) {
            sb.append(" xmlns:n0=\"").append(escape(ns)).append('"');
        } else if (dotNet && !ns.equals(parentNs == null ? "" : parentNs) && (ns.length() > 0 || parentNs != null)) {
            sb.append(" xmlns=\"").append(escape(ns)).append('"');
        }
        if (addAdornments && root) {
            sb.append(" i:id=\"o0\"");
        }
        for (Map.Entry<String, Object> a : obj.getAttributes().entrySet()) {
            sb.append(' ').append(a.getKey()).append("=\"").append(escape(String.valueOf(a.getValue()))).append('"');
        }
        sb.append('>');
        String childNs = dotNet ? ns : "";
        for (int i = 0; i < obj.getPropertyCount(); i++) {
            Object value = obj.getProperty(i);
            if (value instanceof SoapObject) {
                writeObject(sb, (SoapObject) value, childNs, false);
            } else {
                String name = obj.getPropertyName(i);
                sb.append('<').append(name);
                if (value == null) {
                    sb.append(" i:nil=\"true\" />");
                    continue;
                }
                if (!implicitTypes) {
                    sb.append(" i:type=\"d:").append(xsdType(value)).append('"');
                }
                sb.append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
            }
        }
        sb.append("</").append(tag).append('>');
    }

    private static String xsdType(Object value) {
        if (value instanceof Integer) return "int";
        if (value instanceof Long) return "long";
        if (value instanceof Boolean) return "boolean";
        if (value instanceof Float) return "float";
        if (value instanceof Double) return "double";
        return "string";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Reads a response document into bodyIn. */
    public void parseResponse(byte[] xml) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        } catch (Exception e) {
            throw new IOException("SOAP response not readable: " + e.getMessage(), e);
        }
        Element body = firstChild(doc.getDocumentElement(), "Body");
        if (body == null) {
            throw new IOException("SOAP response without Body");
        }
        Element content = firstChild(body, null);
        if (content == null) {
            bodyIn = null;
        } else if ("Fault".equals(localName(content))) {
            bodyIn = new SoapFault(childText(content, "faultcode"), childText(content, "faultstring"),
                    childText(content, "faultactor"), childText(content, "detail"));
        } else {
            bodyIn = readObject(content);
        }
    }

    private static SoapObject readObject(Element e) {
        SoapObject obj = new SoapObject(e.getNamespaceURI(), localName(e));
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node a = attrs.item(i);
            if (!"xmlns".equals(a.getPrefix()) && !"xmlns".equals(a.getNodeName())) {
                obj.addAttribute(localName(a), a.getNodeValue());
            }
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element c = (Element) n;
                if (firstChild(c, null) != null || c.getAttributes().getLength() > 0 && c.getTextContent().trim().isEmpty()) {
                    obj.addProperty(localName(c), readObject(c));
                } else {
                    obj.addProperty(localName(c), c.getTextContent());
                }
            }
        }
        return obj;
    }

    private static String localName(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    private static Element firstChild(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(localName(n)))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String childText(Element parent, String name) {
        Element c = firstChild(parent, name);
        return c == null ? null : c.getTextContent();
    }
}
