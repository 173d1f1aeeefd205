package com.huawei.security.xml.dom4j;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.junit.jupiter.api.Test;

class SecureDocumentHelperTest {
    @Test
    void parsesPlainXml() throws Exception {
        Document doc = SecureDocumentHelper.parseText("<?xml version=\"1.0\" encoding=\"UTF-8\"?><a><b>x</b></a>");
        assertEquals("x", doc.getRootElement().elementText("b"));
        // The encoding from the XML declaration is kept on the parsed document.
        assertEquals("UTF-8", doc.getXMLEncoding());
    }

    @Test
    void refusesExternalEntity() {
        String xxe = "<?xml version=\"1.0\"?><!DOCTYPE a [<!ENTITY e SYSTEM \"file:///etc/passwd\">]><a>&e;</a>";
        // The DOCTYPE alone fails the parse, and the failure surfaces as DocumentException.
        assertThrows(DocumentException.class, () -> SecureDocumentHelper.parseText(xxe));
    }
}
