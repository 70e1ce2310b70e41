/*
 * Parses OPI XML message strings to read request attributes. A single DOM builder and two
 * precompiled XPath expressions are built once, in the constructor, and every extract or check
 * call parses the whole message again through that shared builder. Each lookup takes the first
 * RequestID or RequestType attribute found anywhere in the document. Failures are handled
 * differently: extractRequestId throws, while isAbortRequest and extractRequestType fall back to
 * false or empty. isCardServiceMessage does no parsing at all.
 */
package eu.elnerex.mapi.opi.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Optional;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class OpiMessageAnalyzer {

    private XPath xPath;
    private XPathExpression requestIdXpathExpression;
    private XPathExpression requestTypeXpathExpression;
    private DocumentBuilder builder;

    public OpiMessageAnalyzer() {
        this.initialize();
    }

    private void initialize() {
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // messages come from the terminal, so external entities must not be resolved
            factory.setExpandEntityReferences(false);
            // Each feature is switched off through disableFeature, so a parser that lacks one of
            // them still lets construction go on.
            disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
            disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
            builder = factory.newDocumentBuilder();
            final XPathFactory xPathFactory = XPathFactory.newInstance();
            xPath = xPathFactory.newXPath();

            // The leading // matches the attribute on any element at any depth, and the node set
            // comes back in document order.
            requestIdXpathExpression = xPath.compile("//@RequestID");
            requestTypeXpathExpression = xPath.compile("//@RequestType");
        } catch (final Exception ex) {
            // Any setup failure surfaces as an unchecked exception from the constructor, so no
            // half-initialised analyzer is ever returned.
            throw new RuntimeException(ex);
        }
    }

    private static void disableFeature(DocumentBuilderFactory factory, String feature) {
        try {
            factory.setFeature(feature, false);
        } catch (ParserConfigurationException ignored) {
            // feature not supported by this parser
        }
    }

    public boolean isCardServiceMessage(String message) {
        if (message == null) {
            return false;
        }

        // The check is a lowercase substring test, so both "<CardServiceRequest" and
        // "<ServiceResponse" match. Case does not matter, and a null message gives false before
        // any work is done.
        String msgLowercase = message.toLowerCase();
        return msgLowercase.contains("<cardservice") || msgLowercase.contains("<service");
    }

    public Optional<String> extractRequestId(String xmlMessage) {
        try {
            // A null message throws NullPointerException from getBytes, and that exception is not
            // caught here.
            final Document doc = this.builder.parse(new ByteArrayInputStream(xmlMessage.getBytes("UTF-8")));
            final NodeList requestIDNodes = (NodeList) requestIdXpathExpression.evaluate(doc, XPathConstants.NODESET);
            if (requestIDNodes != null && requestIDNodes.getLength() >= 1) {
                // For an attribute node, getNodeValue is the attribute's value. For example,
                // <CardServiceRequest RequestID="17"> yields "17".
                return Optional.of(requestIDNodes.item(0).getNodeValue());
            }
        } catch (IOException | XPathExpressionException | SAXException ex) {
            // Unlike the two request type methods, unreadable XML is reported here as a
            // RuntimeException rather than an empty result.
            throw new RuntimeException("Failed to extract requestId from XML message", ex);
        }
        return Optional.empty();
    }

    public boolean isAbortRequest(String xmlMessage) {
        try {
            final Document doc = this.builder.parse(new ByteArrayInputStream(xmlMessage.getBytes("UTF-8")));
            final NodeList requestTypeNodes = (NodeList) requestTypeXpathExpression.evaluate(doc, XPathConstants.NODESET);
            // check the first request type
            if (requestTypeNodes != null && requestTypeNodes.getLength() >= 1) {
                // The comparison is exact and case-sensitive, so "abortrequest" gives false.
                return "AbortRequest".equals(requestTypeNodes.item(0).getNodeValue());
            }
        } catch (IOException | XPathExpressionException | SAXException ex) {
            // ignore all exceptions and just return false
        }

        return false;
    }

    public Optional<String> extractRequestType(String xmlMessage) {
        try {
            final Document doc = this.builder.parse(new ByteArrayInputStream(xmlMessage.getBytes("UTF-8")));
            // The lookup matches extractRequestId, but parse and XPath errors give an empty result
            // instead of throwing.
            final NodeList requestIDNodes = (NodeList) requestTypeXpathExpression.evaluate(doc, XPathConstants.NODESET);
            if (requestIDNodes != null && requestIDNodes.getLength() >= 1) {
                return Optional.of(requestIDNodes.item(0).getNodeValue());
            }
        } catch (IOException | XPathExpressionException | SAXException ex) {
            // ignore all exceptions
        }
        return Optional.empty();
    }
}
