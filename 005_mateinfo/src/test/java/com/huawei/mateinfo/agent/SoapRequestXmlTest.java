package com.huawei.mateinfo.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.mateinfo.agent.model.ShowWindowSoapBody;
import com.huawei.mateinfo.agent.model.SoapRequestXml;
import com.huawei.mateinfo.ipa.common.utils.XmlUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The show-window request a second launch sends is a SOAP envelope with the showMainWindow
 * operation in the service's namespace.
 */
class SoapRequestXmlTest {
    @Test
    void showWindowRequestNamesTheOperationInTheServiceNamespace() throws Exception {
        SoapRequestXml<ShowWindowSoapBody> request = new SoapRequestXml<>();
        request.setBody(new ShowWindowSoapBody());
        request.setTns("http://controller.webservice.mateinfo.huawei.com/");
        String xml = XmlUtils.marshal(request);

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        String soap = "http://schemas.xmlsoap.org/soap/envelope/";
        assertEquals("Envelope", envelope.getLocalName());
        assertEquals(soap, envelope.getNamespaceURI());
        Element operation = (Element) envelope.getElementsByTagNameNS(soap, "Body").item(0)
            .getFirstChild().getNextSibling();
        assertEquals("showMainWindow", operation.getLocalName());
        assertEquals("http://controller.webservice.mateinfo.huawei.com/", operation.getNamespaceURI());
    }
}
