package com.huawei.security.xml.dom4j;

import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * A dom4j {@link SAXReader} that refuses any DOCTYPE declaration and never loads external entities or DTDs.
 */
public class SecureSAXReader extends SAXReader {
    /**
     * Throws SAXException when the parser lacks any of these features, so no reader is built
     * without them.
     */
    public SecureSAXReader() throws SAXException {
        // A document with a DOCTYPE fails to parse.
        setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        setFeature("http://xml.org/sax/features/external-general-entities", false);
        setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        setIncludeExternalDTDDeclarations(false);
        // Any entity still asked for fails the parse instead of resolving.
        setEntityResolver((publicId, systemId) -> {
            throw new SAXException("External entity refused: " + systemId);
        });
    }
}
