package com.huawei.security.checkengine.filecontent;

import java.net.URL;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * XXE-safe dom4j reader for the engine's own configuration (ruleengineconfig.xml): no document
 * type declaration, no external entities.
 */
public class EngineSaxRead {
    private static final String DISALLOW_DOCTYPE = "http://apache.org/xml/features/disallow-doctype-decl";

    /**
     * Reads the document at the URL.
     *
     * @param url document location
     * @return the document
     * @throws DocumentException when the document cannot be read, is malformed or has a DTD
     */
    public Document read(URL url) throws DocumentException {
        // A new reader for each call; a document with a DOCTYPE fails with DocumentException.
        SAXReader reader = SAXReader.createDefault();
        try {
            // If the feature can't be set, reading is refused rather than done with DTDs allowed.
            reader.setFeature(DISALLOW_DOCTYPE, true);
        } catch (SAXException e) {
            throw new DocumentException("XML reader can't be made safe.", e);
        }
        return reader.read(url);
    }
}
