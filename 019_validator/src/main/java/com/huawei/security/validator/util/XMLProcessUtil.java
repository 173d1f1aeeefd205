package com.huawei.security.validator.util;

import com.huawei.security.validator.bean.XMLParamNumberCheckBean;
import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.log.WSFValidatorLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.xml.sax.InputSource;

/**
 * XML file processing utils.
 */
public class XMLProcessUtil {
    private static final Logger LOG = WSFValidatorLog.getLogger();
    private XMLProcessUtil() {}

    /**
     * Format XML files and return Document
     *
     * @param xmlData xmlData
     * @return Document
     * @throws ParseRequestDataException Getting xml document failed.
     */
    public static Document getXMLDocument(String xmlData) throws ParseRequestDataException {
        if (xmlData == null) {
            LOG.error("[WSF-ParamValidate] Xml content is null.");
            throw new ParseRequestDataException("Xml content is null.");
        }
        // Strip anything (e.g. a BOM) before the first '<' and after the last '>'
        int startIndex = xmlData.indexOf('<');
        int endIndex = xmlData.lastIndexOf('>');
        if (!xmlData.startsWith("<") && startIndex != -1 && endIndex != -1 && endIndex > startIndex) {
            LOG.info("[WSF-ParamValidate] Delete xml bom info.");
            xmlData = xmlData.substring(startIndex, endIndex + 1);
        }
        // Reading through a Reader hands the parser characters, so the document's encoding
        // declaration does not decide the decoding.
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlData.getBytes(StandardCharsets.UTF_8));
             InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
            SAXReader sax;
            // Only the exact config value "permit" selects a plain SAXReader, whose resolver
            // answers every entity lookup with an empty InputSource. Any other value, null
            // included, uses WSFSaxRead.
            if ("permit".equals(FileCache.getInstance().getCommonConfigsBean().getXmlEntity())) {
                sax = new SAXReader();
                sax.setEntityResolver((publicId, systemId) -> new InputSource());
            } else {
                sax = new WSFSaxRead();
            }
            return sax.read(reader);
        } catch (DocumentException | IOException e) {
            // Only the cause's message is logged; the thrown ParseRequestDataException does not
            // carry the original exception.
            LOG.error("[WSF-ParamValidate] Xml content parser occur exception {}", e.getMessage());
            throw new ParseRequestDataException("Parse xml document exception failed.");
        }
    }

    /**
     * Get information (value list) corresponding to the specified node in the XML document based on the Xpath.
     *
     * @param doc       Document
     * @param paramName xpath
     * @return node value
     */
    public static List<String> getXMLParamValue(Document doc, String paramName) {
        // Returns a new mutable list, empty when the xpath matches nothing. Elements contribute
        // their text from getData() and attributes their value; other node kinds, such as text
        // nodes, are logged and skipped.
        List<?> nodeValue = doc.selectNodes(paramName);
        List<String> valueList = new ArrayList<>(10);
        Iterator<?> iter = nodeValue.iterator();
        if (!iter.hasNext()) {
            LOG.info("[WSF-ParamValidate] Can't find xml node data, node is {}.", paramName);
            return valueList;
        }
        while (iter.hasNext()) {
            Object object = iter.next();
            // Is it an Element node
            if (object instanceof Element) {
                Element node = (Element) object;
                String paraValue = node.getData().toString();
                valueList.add(paraValue);
            } else if (object instanceof Attribute) {
                Attribute attribute = (Attribute) object;
                String paraValue = attribute.getValue();
                valueList.add(paraValue);
            } else {
                LOG.error("[WSF-ParamValidate] Node type is error.");
            }
        }
        return valueList;
    }

    /**
     * Get information (value list) corresponding to the specified node in the XML document based on the Xpath.
     *
     * @param doc            Document
     * @param paramName      xpath
     * @param xpathObjectMap xpath value list
     * @return Map, key is the element path, value is the element value list.
     */
    public static Map<String, List<String>> getXMLParamInfo(Document doc, String paramName,
        Map<Object, String> xpathObjectMap) {
        LOG.info("[WSF-ParamValidate] Config pattern xpath is {}.", paramName);
        // Values are grouped by getPath(), which has no position indices, so siblings with the
        // same name share one key. For example, two leaf <item> under <root> give "/root/item" ->
        // ["a", "b"].
        List<?> nodeValue = doc.selectNodes(paramName);
        Map<String, List<String>> nodeInfoMap = new HashMap<>(nodeValue.size());
        Iterator<?> iter = nodeValue.iterator();
        if (!iter.hasNext()) {
            LOG.info("[WSF-ParamValidate] Can't find xml node data, node is {}.", paramName);
            return nodeInfoMap;
        }
        while (iter.hasNext()) {
            Object object = iter.next();
            // Is it an Element node
            if (object instanceof Element) {
                // Elements that have child elements are neither grouped nor added to
                // xpathObjectMap; leaf elements contribute getStringValue().
                Element node = (Element) object;
                // Nodes with child elements are ignored.
                if (node.elements().isEmpty()) {
                    // Group the values by xpath.
                    if (nodeInfoMap.containsKey(node.getPath())) {
                        nodeInfoMap.get(node.getPath()).add(node.getStringValue());
                    } else {
                        List<String> xpathList = new ArrayList<>(10);
                        xpathList.add(node.getStringValue());
                        nodeInfoMap.put(node.getPath(), xpathList);
                    }
                    // Every counted node is also put into the caller's xpathObjectMap as a key
                    // with an empty value; that map is mutated in place.
                    xpathObjectMap.put(node, "");
                }
            } else if (object instanceof Attribute) {
                Attribute attribute = (Attribute) object;
                // Group the values by xpath.
                if (nodeInfoMap.containsKey(attribute.getPath())) {
                    nodeInfoMap.get(attribute.getPath()).add(attribute.getStringValue());
                } else {
                    List<String> xpathList = new ArrayList<>(10);
                    xpathList.add(attribute.getStringValue());
                    nodeInfoMap.put(attribute.getPath(), xpathList);
                }
                xpathObjectMap.put(attribute, "");
            } else {
                LOG.error("[WSF-ParamValidate] Node type is error.");
            }
        }
        return nodeInfoMap;
    }

    /**
     * Get all XPath information in the XML file and the number of occurrences of this XPath,
     * including the XML node name and all attribute names.
     *
     * @param dom Document
     * @return Element and All properties Xpath and the times of occurrences.
     */
    public static Map<String, XMLParamNumberCheckBean> getAllXPath(Document dom) {
        Map<String, XMLParamNumberCheckBean> xpathMap = new HashMap<>(16);
        // Example: <a x="1"><b>2</b><b>3</b></a> yields "/a/@x" with ["1"], and "/a/b" with ["2",
        // "3"] and a count raised by two.
        Element rootElement = dom.getRootElement();
        traverseXMLData(rootElement, xpathMap);
        return xpathMap;
    }

    /**
     * Recursively traverse the XML file, all attribute values of the XML node, and
     * the Xpath and the total number of occurrences of the element value.
     *
     * @param element Element
     * @param xpathMap       All XPath value.
     */
    private static void traverseXMLData(Element element, Map<String, XMLParamNumberCheckBean> xpathMap) {
        // Iterate over all attributes of the element
        for (Iterator<Attribute> attributeIterator = element.attributeIterator(); attributeIterator.hasNext(); ) {
            // Attributes are counted on every element, leaf or not.
            Attribute attribute = attributeIterator.next();
            // Attribute value
            String attrValue = attribute.getStringValue();
            // Count the value under its xpath.
            String xpath = attribute.getPath();
            if (xpathMap.containsKey(xpath)) {
                XMLParamNumberCheckBean bean = xpathMap.get(xpath);
                bean.getValueList().add(attrValue);
                // Value and count are always updated together, so the count grows by exactly the
                // number of values added under that xpath.
                bean.setRequestValueNumbers(bean.getRequestValueNumbers() + 1);
            } else {
                XMLParamNumberCheckBean bean = new XMLParamNumberCheckBean();
                List<String> valueObjectList = new ArrayList<>(10);
                valueObjectList.add(attrValue);
                bean.setValueList(valueObjectList);
                bean.setRequestValueNumbers(bean.getRequestValueNumbers() + 1);
                xpathMap.put(xpath, bean);
            }
        }
        // Leaf elements record their value, others recurse into their children
        List<Element> elements = element.elements();
        // Text directly inside an element that has children is never recorded; only leaf elements
        // add a value. Recursion depth follows document depth.
        if (elements.isEmpty()) {
            String nodeValue = element.getStringValue();
            // Count the value under its xpath.
            String xpath = element.getPath();
            if (xpathMap.containsKey(xpath)) {
                XMLParamNumberCheckBean bean = xpathMap.get(xpath);
                bean.getValueList().add(nodeValue);
                bean.setRequestValueNumbers(bean.getRequestValueNumbers() + 1);
            } else {
                XMLParamNumberCheckBean bean = new XMLParamNumberCheckBean();
                List<String> valueObjectList = new ArrayList<>(10);
                valueObjectList.add(nodeValue);
                bean.setValueList(valueObjectList);
                bean.setRequestValueNumbers(bean.getRequestValueNumbers() + 1);
                xpathMap.put(xpath, bean);
            }
        } else {
            for (Element elem : elements) {
                // Recursive traversal
                traverseXMLData(elem, xpathMap);
            }
        }
    }
}
