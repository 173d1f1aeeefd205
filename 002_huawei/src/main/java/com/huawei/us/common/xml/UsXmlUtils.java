package com.huawei.us.common.xml;

import com.huawei.security.xml.dom4j.SecureSAXReader;
import com.huawei.security.xml.jaxp.SecureTransformerFactoryImpl;
import com.huawei.security.xml.jaxp.SecureXMLInputFactoryImpl;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.transform.TransformerFactory;

import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Hands out XML parsers and factories that refuse DOCTYPE declarations and never load external entities or
 * DTDs (XXE).
 */
public final class UsXmlUtils {
    /**
     * With DOCTYPE refused, any DTD fails the parse, so no entity, external or internal, can be
     * declared.
     */
    private static final String DISALLOW_DOCTYPE = "http://apache.org/xml/features/disallow-doctype-decl";

    private static final String EXTERNAL_GENERAL_ENTITIES = "http://xml.org/sax/features/external-general-entities";

    private static final String EXTERNAL_PARAMETER_ENTITIES =
        "http://xml.org/sax/features/external-parameter-entities";

    private static final String LOAD_EXTERNAL_DTD = "http://apache.org/xml/features/nonvalidating/load-external-dtd";

    private UsXmlUtils() {
    }

    /**
     * Creates a hardened instance of the XML type asked for: dom4j {@link SAXReader}, StAX
     * {@link XMLInputFactory}, {@link TransformerFactory}, {@link DocumentBuilderFactory} or
     * {@link SAXParserFactory}.
     *
     * @param requiredType the XML type
     * @param <T> the XML type
     * @return a new hardened instance
     * @throws IllegalArgumentException for another type
     * @throws IllegalStateException if the parser refuses the hardening settings
     */
    public static <T> T getSecurityXmlTool(Class<T> requiredType) {
        try {
            // Both requests get a SecureSAXReader; every call builds a new instance and nothing is
            // shared.
            if (requiredType == SAXReader.class || requiredType == SecureSAXReader.class) {
                return requiredType.cast(new SecureSAXReader());
            }
            // Keep the DOM and SAX checks ahead of the StAX and transformer ones: these requests
            // return before the class literals that need the java.xml exports are touched.
            if (requiredType == DocumentBuilderFactory.class) {
                return requiredType.cast(newDocumentBuilderFactory());
            }
            if (requiredType == SAXParserFactory.class) {
                return requiredType.cast(newSAXParserFactory());
            }
            // 020's StAX and transformer factories extend JDK-internal classes: comparing with their class
            // literals loads them, which needs the java.xml exports (README: Java 17 flags)
            if (requiredType == XMLInputFactory.class || requiredType == SecureXMLInputFactoryImpl.class) {
                return requiredType.cast(new SecureXMLInputFactoryImpl());
            }
            if (requiredType == TransformerFactory.class || requiredType == SecureTransformerFactoryImpl.class) {
                return requiredType.cast(new SecureTransformerFactoryImpl());
            }
        } catch (SAXException | ParserConfigurationException e) {
            throw new IllegalStateException("Cannot create a secure " + requiredType.getName(), e);
        }
        // Matching is by exact class, so a subclass, or null, also ends here.
        throw new IllegalArgumentException("Unsupported XML type: " + requiredType);
    }

    private static DocumentBuilderFactory newDocumentBuilderFactory() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // A factory that lacks any of these features throws ParserConfigurationException, which
        // ends as IllegalStateException.
        factory.setFeature(DISALLOW_DOCTYPE, true);
        factory.setFeature(EXTERNAL_GENERAL_ENTITIES, false);
        factory.setFeature(EXTERNAL_PARAMETER_ENTITIES, false);
        factory.setFeature(LOAD_EXTERNAL_DTD, false);
        // Also applies the JDK's processing limits, such as on entity expansion.
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        // Stops xi:include elements from pulling in other documents.
        factory.setXIncludeAware(false);
        factory.setExpandEntityReferences(false);
        return factory;
    }

    /**
     * SAXParserFactory has no setExpandEntityReferences; SAX reports unknown features as
     * SAXException subclasses, hence the wider catch.
     */
    private static SAXParserFactory newSAXParserFactory() throws ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setFeature(DISALLOW_DOCTYPE, true);
        factory.setFeature(EXTERNAL_GENERAL_ENTITIES, false);
        factory.setFeature(EXTERNAL_PARAMETER_ENTITIES, false);
        factory.setFeature(LOAD_EXTERNAL_DTD, false);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setXIncludeAware(false);
        return factory;
    }
}
