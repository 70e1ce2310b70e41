/*
 * Stands in for org.ksoap2.serialization.SoapSerializationEnvelope of ksoap2-android (served by no registry here),
 * written from the calls of BMFWebService and PrintService and the SOAP 1.1 format: writes the request body from its
 * SoapObject tree and reads the answer's body back into SoapObjects (a leaf element becomes its text) or a SoapFault.
 * Both callers set dotNet: each element is written in its object's namespace, declared as the default namespace
 * where it changes, so the children of a request are qualified like the request. Values are written as text
 * without type attributes (BMFWebService sets implicitTypes; PrintService sends attributes only), and no
 * id or root attributes are added whatever setAddAdornments is given.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public boolean dotNet;
    public boolean implicitTypes;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setAddAdornments(boolean value) {
    }

    /** The request document: bodyOut inside a SOAP 1.1 Envelope and Body. */
    public String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\" xmlns:xsi=\"").append(XSI).append("\">")
                .append("<soap:Body>");
        if (bodyOut instanceof SoapObject) {
            write(xml, (SoapObject) bodyOut, "");
        }
        return xml.append("</soap:Body></soap:Envelope>").toString();
    }

    private void write(StringBuilder xml, SoapObject element, String outerNamespace) {
        xml.append('<').append(element.name);
        if (!element.namespace.equals(outerNamespace)) {
            xml.append(" xmlns=\"").append(escape(element.namespace)).append('"');
        }
        for (Map.Entry<String, Object> attribute : element.attributes.entrySet()) {
            xml.append(' ').append(attribute.getKey()).append("=\"").append(escape(String.valueOf(attribute.getValue()))).append('"');
        }
        xml.append('>');
        for (int i = 0; i < element.childValues.size(); i++) {
            Object value = element.childValues.get(i);
            String name = element.childNames.get(i);
            if (value instanceof SoapObject) {
                write(xml, (SoapObject) value, element.namespace);
            } else if (value == null) {
                xml.append('<').append(name).append(" xsi:nil=\"true\"/>");
            } else {
                xml.append('<').append(name).append('>').append(escape(value.toString())).append("</").append(name).append('>');
            }
        }
        xml.append("</").append(element.name).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Reads an answer document: the first element of its Body goes into bodyIn. */
    public void parseResponse(byte[] answer) throws IOException {
        Element envelope;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(answer)).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("answer is no XML document", e);
        }
        Element body = child(envelope, "Body");
        if (body == null) {
            throw new IOException("answer has no SOAP Body");
        }
        Element content = child(body, null);
        if (content != null && "Fault".equals(content.getLocalName())) {
            bodyIn = new SoapFault(text(child(content, "faultcode")), text(child(content, "faultstring")));
        } else {
            bodyIn = content == null ? null : read(content);
        }
    }

    private static SoapObject read(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            if (!"http://www.w3.org/2000/xmlns/".equals(attribute.getNamespaceURI())) {
                object.addAttribute(attribute.getLocalName(), attribute.getNodeValue());
            }
        }
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                Element childElement = (Element) node;
                boolean leaf = child(childElement, null) == null && !childElement.hasAttributes();
                object.addProperty(childElement.getLocalName(), leaf ? childElement.getTextContent() : read(childElement));
            }
        }
        return object;
    }

    /** The first child element with that local name (any name for null). */
    private static Element child(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String text(Element element) {
        return element == null ? null : element.getTextContent();
    }
}
