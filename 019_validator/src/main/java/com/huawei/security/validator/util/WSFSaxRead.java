package com.huawei.security.validator.util;

import com.huawei.security.validator.log.WSFValidatorLog;

import java.io.StringReader;

import javax.xml.XMLConstants;

import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * dom4j SAXReader that never fetches external entities or DTDs: external general and parameter
 * entities are off, external DTDs are not loaded, secure processing limits entity expansion, and
 * any entity still asked for resolves to empty text. An internal DOCTYPE is still read, so callers
 * can judge it themselves.
 */
public class WSFSaxRead extends SAXReader {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    public WSFSaxRead() {
        super();
        // Each feature is set on its own, so a parser that lacks one still gets the rest.
        setFeatureQuietly(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        setFeatureQuietly("http://xml.org/sax/features/external-general-entities", false);
        setFeatureQuietly("http://xml.org/sax/features/external-parameter-entities", false);
        setFeatureQuietly("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // An entity the parser still resolves reads as empty text and nothing is fetched.
        setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
    }

    /**
     * On SAXException the feature is only logged and construction goes on, so the reader is still
     * built without that feature.
     */
    private void setFeatureQuietly(String feature, boolean value) {
        try {
            setFeature(feature, value);
        } catch (SAXException e) {
            LOG.warn("[WSF-ParamValidate] XML parser does not support feature {}.", feature);
        }
    }
}
