package com.huawei.us.common.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.Test;
import org.xml.sax.helpers.DefaultHandler;

class UsXmlUtilsTest {
    /**
     * External entity on a local file; each parser must throw instead of reading it.
     */
    private static final String XXE = "<?xml version=\"1.0\"?><!DOCTYPE r [<!ENTITY x SYSTEM \"file:///etc/hostname\">]>"
        + "<r>&x;</r>";

    @Test
    void parsersRefuseExternalEntities() {
        // Any exception counts, whether raised by the DOCTYPE ban or by the entity.
        assertThrows(Exception.class, () -> UsXmlUtils.getSecurityXmlTool(SAXReader.class).read(new StringReader(XXE)));
        assertThrows(Exception.class, () -> UsXmlUtils.getSecurityXmlTool(DocumentBuilderFactory.class)
            .newDocumentBuilder().parse(new ByteArrayInputStream(XXE.getBytes(StandardCharsets.UTF_8))));
        assertThrows(Exception.class, () -> UsXmlUtils.getSecurityXmlTool(SAXParserFactory.class).newSAXParser()
            .parse(new ByteArrayInputStream(XXE.getBytes(StandardCharsets.UTF_8)), new DefaultHandler()));
        assertThrows(Exception.class, () -> {
            XMLStreamReader reader = UsXmlUtils.getSecurityXmlTool(XMLInputFactory.class)
                .createXMLStreamReader(new StringReader(XXE));
            // StAX reports errors only as events are read, so the loop reads to the end.
            while (reader.hasNext()) {
                reader.next();
            }
        });
    }

    /** The JAXP requests work on a JVM without the java.xml exports that surefire's argLine gives this one. */
    @Test
    void parserFactoriesNeedNoExports() throws Exception {
        // A fresh JVM with the same class path but no JVM flags runs main below; exit code 0 means
        // both factories were built.
        Process java = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
            System.getProperty("java.class.path"), UsXmlUtilsTest.class.getName()).redirectErrorStream(true).start();
        // Read before waitFor so a full pipe cannot stall the child; the output becomes the
        // failure message.
        String output = new String(java.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, java.waitFor(), output);
    }

    public static void main(String[] args) {
        UsXmlUtils.getSecurityXmlTool(DocumentBuilderFactory.class);
        UsXmlUtils.getSecurityXmlTool(SAXParserFactory.class);
    }
}
