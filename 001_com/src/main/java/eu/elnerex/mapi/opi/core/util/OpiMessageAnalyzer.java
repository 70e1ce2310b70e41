/*
 * Inspects OPI message text in three ways. Case-insensitive substring checks classify a message, a
 * regex extracts the E-Journal element, and a DOM parse plus XPath reads the first RequestID
 * attribute. The parser, the XPath object and the compiled expression are built once in the
 * constructor. They are created with external entities and external DTD loading turned off and are
 * reused by every extractRequestId call.
 */
package eu.elnerex.mapi.opi.core.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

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

    private DocumentBuilder builder;

    private XPath xPath;

    private XPathExpression requestIdXpathExpression;

    public OpiMessageAnalyzer() {
        initialize();
    }

    /**
     * Any setup failure is rethrown unchecked, so construction fails instead of leaving these
     * members null.
     */
    private void initialize() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            disableExternalEntities(factory);
            factory.setExpandEntityReferences(false);
            builder = factory.newDocumentBuilder();
            xPath = XPathFactory.newInstance().newXPath();
            requestIdXpathExpression = xPath.compile("//@RequestID");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Turns off each feature separately, so a parser that rejects one feature still gets the
     * others applied.
     */
    private static void disableExternalEntities(DocumentBuilderFactory factory) {
        String[] features = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        for (String feature : features) {
            try {
                factory.setFeature(feature, false);
            } catch (ParserConfigurationException ignored) {
                // not every parser supports this feature
            }
        }
    }

    public boolean isCardServiceMessage(String message) {
        // Safe for null, which yields false.
        return message != null && message.toLowerCase().contains("<cardservice");
    }

    /**
     * Not safe for null, and it requires a space after the element name, so a bare
     * "<DeviceRequest>" does not match.
     */
    public boolean isDeviceRequest(String message) {
        return message.toLowerCase().contains("<devicerequest ");
    }

    /**
     * Tries the full element before the self-closing form and returns the first that matches. A
     * missing element raises a RuntimeException, which the catch wraps in another
     * RuntimeException.
     */
    public String retrieveEJournalXml(String txResultXml) {
        try {
            Optional<String> ejournalXml =
                    Stream.of(findByPattern(txResultXml, "<E-Journal>(.*)</E-Journal>"), findByPattern(txResultXml, "<E-Journal/>"))
                            .filter(Optional::isPresent)
                            .map(Optional::get)
                            .findFirst();

            if (!ejournalXml.isPresent()) {
                throw new RuntimeException("No E-Journal element found");
            }

            return ejournalXml.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private Optional<String> findByPattern(String txResultXml, String pattern) {

        // DOTALL lets the greedy (.*) span line breaks, so the match runs from the first
        // <E-Journal> to the last </E-Journal>.
        Pattern p = Pattern.compile(pattern, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

        Matcher m = p.matcher(txResultXml);

        if (m.find()) {
            // group() returns the whole match, including the tags.
            return Optional.of(m.group());
        } else {
            return Optional.empty();
        }
    }

    /**
     * Returns the value of the first RequestID attribute anywhere in the tree, in document order,
     * or empty when there is none. The text is encoded as UTF-8 before parsing, and parse errors
     * are rethrown unchecked.
     */
    public Optional<String> extractRequestId(String messageXml) {
        try {
            Document document = builder.parse(new ByteArrayInputStream(messageXml.getBytes("UTF-8")));
            NodeList nodes = (NodeList) requestIdXpathExpression.evaluate(document, XPathConstants.NODESET);

            if (nodes == null || nodes.getLength() < 1) {
                return Optional.empty();
            }

            return Optional.of(nodes.item(0).getNodeValue());

        } catch (IOException | XPathExpressionException | SAXException e) {
            throw new RuntimeException("Failed to extract requestId from XML message", e);
        }
    }
}
