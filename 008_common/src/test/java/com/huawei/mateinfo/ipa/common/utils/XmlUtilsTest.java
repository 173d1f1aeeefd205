package com.huawei.mateinfo.ipa.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.mateinfo.ipa.exception.IPAXmlUnmarshalException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.annotation.XmlRootElement;

import org.junit.jupiter.api.Test;

/**
 * JAXB through the XXE-safe reader, and the dom4j/gzip helpers.
 */
class XmlUtilsTest {
    @Test
    void jaxbRoundTripAndXxeRefused() {
        Item item = new Item();
        item.name = "robot";
        String xml = XmlUtils.marshal(item);
        Item read = XmlUtils.unmarshal(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), Item.class);
        assertEquals("robot", read.name);

        String xxe = "<?xml version=\"1.0\"?><!DOCTYPE item [<!ENTITY x SYSTEM \"file:///etc/hostname\">]>"
            + "<item><name>&x;</name></item>";
        // The JAXB path throws on the external entity.
        assertThrows(IPAXmlUnmarshalException.class,
            () -> XmlUtils.unmarshal(new ByteArrayInputStream(xxe.getBytes(StandardCharsets.UTF_8)), Item.class));
        // The dom4j path returns null instead of throwing.
        assertNull(XmlParserUtil.load(new ByteArrayInputStream(xxe.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    void compressRoundTrip() throws Exception {
        // Spaces and "+" in an attribute must come back unchanged.
        String xml = "<a b=\"1 + 2\">text</a>";
        assertEquals(xml, XmlParserUtil.decompress(XmlParserUtil.compress(xml)));
        assertEquals("a", XmlParserUtil.load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getName());
    }

    /**
     * JAXB bean of the round trip.
     */
    @XmlRootElement(name = "item")
    public static class Item {
        /**
         * Public field, so JAXB's default access maps it to a <name> element.
         */
        public String name;
    }
}
