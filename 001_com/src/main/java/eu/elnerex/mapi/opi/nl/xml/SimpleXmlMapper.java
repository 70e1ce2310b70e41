/*
 * Serializes objects to XML strings and parses XML strings back into objects through one Simple
 * XML Persister. The AnnotationStrategy lets converter annotations on mapped classes take effect,
 * and checked exceptions in either direction are rethrown unchecked.
 */
package eu.elnerex.mapi.opi.nl.xml;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.stream.Format;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class SimpleXmlMapper {

    /**
     * Created lazily by instance() and reused after that; the public constructor still allows
     * separate mappers.
     */
    private static SimpleXmlMapper instance;

    private final Strategy strategy;

    private final Persister persister;

    public SimpleXmlMapper() {
        strategy = new AnnotationStrategy();
        // Each written document starts with this XML declaration.
        persister = new Persister(strategy, new Format("<?xml version='1.0' encoding='UTF-8'?>"));
        // These system properties are JVM-wide, so they also apply to other StAX users in the same
        // process.
        System.setProperty("hidden.javax.xml.stream.XMLInputFactory", "hidden.com.ctc.wstx.stax.WstxInputFactory");
        System.setProperty("hidden.javax.xml.stream.XMLOutputFactory", "hidden.com.ctc.wstx.stax.WstxOutputFactory");
        System.setProperty("hidden.javax.xml.stream.XMLEventFactory", "hidden.com.ctc.wstx.evt.WstxEventFactory");
    }

    public static SimpleXmlMapper instance() {
        if (instance == null) {
            instance = new SimpleXmlMapper();
        }

        return instance;
    }

    public String convertToString(Object instance) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            persister.write(instance, baos);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        String xmlAsString = null;

        try {
            // The bytes are decoded as UTF-8, the encoding named in the declaration.
            xmlAsString = new String(baos.toByteArray(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        return xmlAsString;
    }

    public <T> T convertToInstance(String from, Class<T> toClazz) {
        // TODO: Could convert to input stream instead.

        T instance = null;

        try {
            // Non-strict read
            instance = persister.read(toClazz, from, false);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return instance;
    }
}
