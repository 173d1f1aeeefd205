package com.huawei.us.common.xml;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.Test;
import org.xml.sax.helpers.DefaultHandler;

class UsXmlUtilsTest {
    private static final String XXE = "<?xml version=\"1.0\"?><!DOCTYPE r [<!ENTITY x SYSTEM \"file:///etc/hostname\">]>"
        + "<r>&x;</r>";

    @Test
    void parsersRefuseExternalEntities() {
        assertThrows(Exception.class, () -> UsXmlUtils.getSecurityXmlTool(SAXReader.class).read(new StringReader(XXE)));
        assertThrows(Exception.class, () -> UsXmlUtils.getSecurityXmlTool(DocumentBuilderFactory.class)
            .newDocumentBuilder().parse(new ByteArrayInputStream(XXE.getBytes(StandardCharsets.UTF_8))));
        assertThrows(Exception.class, () -> UsXmlUtils.getSecurityXmlTool(SAXParserFactory.class).newSAXParser()
            .parse(new ByteArrayInputStream(XXE.getBytes(StandardCharsets.UTF_8)), new DefaultHandler()));
        assertThrows(Exception.class, () -> {
            XMLStreamReader reader = UsXmlUtils.getSecurityXmlTool(XMLInputFactory.class)
                .createXMLStreamReader(new StringReader(XXE));
            while (reader.hasNext()) {
                reader.next();
            }
        });
    }
}
