package com.huawei.mateinfo.agent.model;

import java.util.Objects;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.namespace.QName;

/**
 * A SOAP 1.1 envelope around one operation request. The body's element takes its name from the
 * body class's XmlRootElement and its namespace from the target namespace (tns) of the service.
 *
 * @param <T> request type
 */
@XmlRootElement(name = "Envelope", namespace = SoapRequestXml.SOAP_NS)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso(ShowWindowSoapBody.class)
public class SoapRequestXml<T> {
    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    @XmlElement(name = "Body", namespace = SOAP_NS)
    private final SoapBody soapBody = new SoapBody();

    @XmlTransient
    private T body;

    @XmlTransient
    private String tns = "";

    public void setBody(T body) {
        this.body = body;
        updateContent();
    }

    public void setTns(String tns) {
        this.tns = tns;
        updateContent();
    }

    private void updateContent() {
        if (Objects.nonNull(body)) {
            XmlRootElement root = body.getClass().getAnnotation(XmlRootElement.class);
            soapBody.content = new JAXBElement<>(new QName(tns, root.name()), (Class<T>) body.getClass(), body);
        }
    }

    /**
     * The SOAP Body element.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    static class SoapBody {
        @XmlAnyElement(lax = true)
        private Object content;
    }
}
