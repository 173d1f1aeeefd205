/*
 * Keeps the raw XML body and parses it into a dom4j Document through XMLProcessUtil when values
 * are asked for. parseXmlValue parses once and reuses the cached document, while getAllParamInfo
 * always parses again and replaces it. getDocument returns null until one of these has run.
 */
package com.huawei.security.validator.web;

import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.XMLParamNumberCheckBean;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.util.XMLProcessUtil;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;

/**
 * Content-Type:application/xml参数存储类
 */
public class XmlParameter extends Parameter {
    /**
     * 存储整个xml
     */
    private String xmlData;

    /**
     * 存储xml的Document document树
     */
    private Document doc;

    public XmlParameter(HttpServletRequest request, String xmlData, String requestUri) {
        super(requestUri, request.getCharacterEncoding());
        this.xmlData = xmlData;
    }

    @Override
    public Object[] getParameterValue(String key) {
        // Always empty, so XML values come through parseXmlValue or getAllParamInfo.
        return new Object[0];
    }

    public List<String> parseXmlValue(String xpath) throws ParseRequestDataException {
        // The first XPath lookup parses the body, and later lookups reuse the same tree.
        if (doc == null) {
            doc = XMLProcessUtil.getXMLDocument(xmlData);
        }
        return XMLProcessUtil.getXMLParamValue(doc, xpath);
    }

    public Map<String, XMLParamNumberCheckBean> getAllParamInfo() throws ParseRequestDataException {
        // Parses again on every call and overwrites any earlier document, so a later parseXmlValue
        // uses this tree.
        doc = XMLProcessUtil.getXMLDocument(xmlData);
        return XMLProcessUtil.getAllXPath(doc);
    }

    public Document getDocument() {
        return doc;
    }

    public String getXmlData() {
        return xmlData;
    }
}
