package com.huawei.security.checkengine.filecontent;

import com.huawei.security.checkengine.bean.BadRequestDefinition;
import com.huawei.security.checkengine.exception.MultipartCheckException;
import com.huawei.security.checkengine.exception.NotCheckContentException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.input.CloseShieldInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Checks an XML document for XXE: a document type declaration is refused unless the rule's
 * {@code permissionDTD} is true, and even then any external entity or external DTD is refused.
 * Nothing is ever fetched from outside while the document is read.
 */
public class XMLContentCheck implements FileContentCheckInterface {
    private static final Logger LOG = LoggerFactory.getLogger(XMLContentCheck.class);

    private static final String DISALLOW_DOCTYPE = "http://apache.org/xml/features/disallow-doctype-decl";

    private static final String DECLARATION_HANDLER = "http://xml.org/sax/properties/declaration-handler";

    private static final String LEXICAL_HANDLER = "http://xml.org/sax/properties/lexical-handler";

    private static final String EXTERNAL_REFUSED = "External entity or DTD is not allowed.";

    @Override
    public void checkFileContent(InputStream fileContent, BadRequestDefinition checkRule, boolean closeInputStream,
        Properties overrideProps) throws MultipartCheckException, NotCheckContentException {
        if (checkRule == null) {
            throw new NotCheckContentException("Check rules is null.");
        }
        if (fileContent == null) {
            throw new NotCheckContentException("Validate file content is null.");
        }
        try {
            // A new reader is built for each document. Parsing is the whole check, and no content
            // is kept.
            XMLReader reader = createReader(checkRule.isPermissionDTD());
            // The shield keeps the parser from closing the caller's stream.
            reader.parse(new InputSource(new CloseShieldInputStream(fileContent)));
        } catch (SAXException e) {
            // Malformed XML and refused declarations both end here as refused content.
            LOG.error("[WSF-CheckEngine] XML content is refused: {}", e.getMessage());
            throw new MultipartCheckException("Checking xml file content failed.", e);
        } catch (IOException | ParserConfigurationException e) {
            // Read and setup failures mean the content could not be checked.
            LOG.error("[WSF-CheckEngine] Failed to read the xml file for checking");
            throw new NotCheckContentException("Reading xml file content failed.", e);
        } finally {
            if (closeInputStream) {
                try {
                    fileContent.close();
                } catch (IOException e) {
                    LOG.error("[WSF-CheckEngine] Failed to close the input stream.");
                }
            }
        }
    }

    private XMLReader createReader(boolean permissionDTD)
        throws ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        // Secure processing also caps entity expansion and other parser limits.
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        // Even with DTDs allowed, the handler below still refuses anything external.
        factory.setFeature(DISALLOW_DOCTYPE, !permissionDTD);
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        RefusingHandler handler = new RefusingHandler();
        reader.setContentHandler(handler);
        reader.setErrorHandler(handler);
        // The resolver refuses every entity the parser would fetch.
        reader.setEntityResolver(handler);
        // Declarations and the DTD start are reported only to handlers set as these properties.
        // Without them, externalEntityDecl and startDTD would never run.
        reader.setProperty(DECLARATION_HANDLER, handler);
        reader.setProperty(LEXICAL_HANDLER, handler);
        return reader;
    }

    /**
     * Refuses external entities and external DTDs; malformed XML fails on the fatal error.
     */
    private static final class RefusingHandler extends DefaultHandler2 {
        @Override
        public void externalEntityDecl(String name, String publicId, String systemId) throws SAXException {
            // Any external entity declaration is refused, even one that is never referenced.
            throw new SAXException(EXTERNAL_REFUSED);
        }

        @Override
        public void startDTD(String name, String publicId, String systemId) throws SAXException {
            // A DOCTYPE with a public or system identifier points to an external DTD; an internal
            // subset alone is allowed.
            if (publicId != null || systemId != null) {
                throw new SAXException(EXTERNAL_REFUSED);
            }
        }

        @Override
        public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId)
            throws SAXException {
            throw new SAXException(EXTERNAL_REFUSED);
        }

        @Override
        public InputSource getExternalSubset(String name, String baseURI) {
            // An empty subset is returned, so nothing outside is read in its place.
            return new InputSource(new StringReader(""));
        }
    }
}
