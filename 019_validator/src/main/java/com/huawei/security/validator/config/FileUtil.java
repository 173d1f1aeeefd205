/*
 * Reads the exclusion parts of a dom4j config tree into the beans the validator uses: URL patterns
 * to skip, and per-format whitelists of parameter names. addExcludedParameterCheckNote is the
 * entry point for parameters. It hands the exclude-parameter element to five readers in a fixed
 * order (form, XML, JSON, URL path, query string), and each reader writes its own flag and set or
 * map into the same CommonConfigsBean. Each reader treats any allParameterCheck value other than
 * "false" (in any case), including a missing attribute, as on, and collects names only in that
 * case. Every name passes through checkParamWhiteListName before it is added, so a repeated name
 * within one set stops loading with ValidateException. trimMapData is a separate helper that
 * copies an element's attributes into a map with whitespace trimmed.
 */
package com.huawei.security.validator.config;

import com.huawei.security.validator.bean.CommonConfigsBean;
import com.huawei.security.validator.bean.RootParamValidatorsBean;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.slf4j.Logger;

/**
 * 配置文件内容加载辅助类<br>
 */
public final class FileUtil {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Private constructor, because the class only offers static helpers.
     */
    private FileUtil() {
    }

    /**
     * 解析通用配置中exclude-url下的url-pattern配置
     *
     * @param commonRootParam common-root-param
     * @param rootParamBean   检查项bean类
     */
    public static void addUrlCheckNote(Element commonRootParam, RootParamValidatorsBean rootParamBean) {
        // 读取排除的URL集合
        Element excludedUrlElement = commonRootParam.element("exclude-url");
        // Without an exclude-url node the bean's exclude list is never set, so it keeps whatever
        // value it had; the missing node is logged as an error but nothing is thrown.
        if (excludedUrlElement == null) {
            LOG.error("[WSF-ParamValidate] Common config file is not config exclude-url node.");
            return;
        }

        // elementIterator walks only the direct url-pattern children, in document order; each
        // pattern's text is kept untrimmed, and duplicates are kept because the target is a list.
        Iterator<Element> urlPatternElements = excludedUrlElement.elementIterator("url-pattern");
        List<String> excludeUrlPattern = new ArrayList<>(10);
        while (urlPatternElements.hasNext()) {
            Element urlPatternElement = urlPatternElements.next();
            excludeUrlPattern.add(urlPatternElement.getStringValue());
        }
        rootParamBean.setExcludeUrlPattern(excludeUrlPattern);
    }

    /**
     * 设置url排除参数的key
     *
     * @param commonConfigBean   common通用参数
     * @param excludedParam exclude-parameter of commonConfigBean
     */
    public static void setUrlPathExcludeParam(CommonConfigsBean commonConfigBean, Element excludedParam)
            throws ValidateException {
        LOG.info("[WSF-ParamValidate] Load url path white list xpath.");
        Element excludedUrlPathParam = excludedParam.element("urlpath-exclude-parameter");
        // When urlpath-exclude-parameter is absent nothing is written to the bean, neither the
        // flag nor the set.
        if (excludedUrlPathParam == null) {
            return;
        }

        String allParamCheck = excludedUrlPathParam.attributeValue("allParameterCheck");
        // A null attribute fails equalsIgnoreCase, so a missing allParameterCheck counts as true;
        // only the literal "false", in any case, switches the check off.
        commonConfigBean.setUrlPathAllParamCheck(!"false".equalsIgnoreCase(allParamCheck));
        Set<String> paramNameUrlPathSet = new HashSet<>(16);

        // With the check off the loop is skipped and an empty set is still stored, replacing any
        // earlier set on the bean.
        if (commonConfigBean.isUrlPathAllParamCheck()) {
            Iterator<Element> paramNameElementIterator = excludedUrlPathParam.elementIterator("parameter-name");
            while (paramNameElementIterator.hasNext()) {
                Element paramNameElement = paramNameElementIterator.next();
                String paramName = paramNameElement.getStringValue();
                // The duplicate check runs before add, so a second parameter-name with the same
                // text throws ValidateException and the set is never stored.
                checkParamWhiteListName(paramNameUrlPathSet, paramName);
                paramNameUrlPathSet.add(paramName);
            }
        }

        commonConfigBean.setExcludeUrlPathParam(paramNameUrlPathSet);
    }

    /**
     * 设置白名单参数
     *
     * @param commonRootParam    受保护系统的<common-root-param>根节点
     * @param commonConfigBean common通用参数
     */
    public static void addExcludedParameterCheckNote(Element commonRootParam, CommonConfigsBean commonConfigBean)
            throws ValidateException {
        Element excludedParam = commonRootParam.element("exclude-parameter");
        // Without exclude-parameter none of the five readers run, so every flag and collection on
        // the bean stays as it was.
        if (excludedParam == null) {
            LOG.info("[WSF-ParamValidate] Have not exclude-parameter node.");
            return;
        }

        // A ValidateException from one reader stops the ones after it; for example, a duplicate
        // form name leaves the XML, JSON, URL-path and query-string settings unset.
        setFormExcludedParam(commonConfigBean, excludedParam);
        setXmlExcludeParam(commonConfigBean, excludedParam);
        setJsonExcludedParam(commonConfigBean, excludedParam);
        setUrlPathExcludeParam(commonConfigBean, excludedParam);
        setQueryStringExcludeParam(commonConfigBean, excludedParam);
    }

    /**
     * Reads the form whitelist with a fallback. If form-exclude-parameter exists, its own
     * allParameterCheck and parameter-name children are used and the parent's attribute is
     * ignored; otherwise both are taken directly from exclude-parameter. Example: a parent with
     * allParameterCheck="false" that holds a form-exclude-parameter with no attribute still gives
     * a form flag of true.
     */
    private static void setFormExcludedParam(CommonConfigsBean commonConfigBean, Element excludedParam)
            throws ValidateException {
        LOG.info("[WSF-ParamValidate] Load form white list xpath.");
        String allParamCheck = excludedParam.attributeValue("allParameterCheck");
        Iterator<Element> paramNameElementIterator;
        String formCheck = "";
        Element excludedFormParam = excludedParam.element("form-exclude-parameter");
        if (excludedFormParam != null) {
            formCheck = excludedFormParam.attributeValue("allParameterCheck");
            paramNameElementIterator = excludedFormParam.elementIterator("parameter-name");
        } else {
            formCheck = allParamCheck;
            paramNameElementIterator = excludedParam.elementIterator("parameter-name");
        }

        commonConfigBean.setFormAllParamCheck(!"false".equalsIgnoreCase(formCheck));
        Set<String> paramNameFormSet = new HashSet<>(16);

        // With the flag off, an empty set is stored and the parameter-name children are ignored.
        if (commonConfigBean.isFormAllParamCheck()) {
            while (paramNameElementIterator.hasNext()) {
                Element paramNameElement = paramNameElementIterator.next();
                String paramName = paramNameElement.getStringValue();
                checkParamWhiteListName(paramNameFormSet, paramName);
                paramNameFormSet.add(paramName);
            }
        }

        commonConfigBean.setExcludeParam(paramNameFormSet);
    }

    /**
     * Builds a map from each request-url value attribute to the JSON names excluded for that URL.
     * Each URL's set starts as a copy of the public names, which are the parameter-name elements
     * directly under json-exclude-parameter, and then adds the URL's own names.
     */
    private static void setJsonExcludedParam(CommonConfigsBean commonConfigBean, Element excludedParam)
            throws ValidateException {
        LOG.info("[WSF-ParamValidate] Load json white list xpath.");
        HashMap<String, Set<String>> excludedJsonParamMap = new HashMap<>(16);
        Element excludedJsonParam = excludedParam.element("json-exclude-parameter");
        // Without json-exclude-parameter the JSON flag is left untouched and an empty map is
        // stored.
        if (excludedJsonParam != null) {
            String allCheck = excludedJsonParam.attributeValue("allParameterCheck");
            commonConfigBean.setJsonAllParamCheck(!"false".equalsIgnoreCase(allCheck));

            if (commonConfigBean.isJsonAllParamCheck()) {
                Iterator<Element> requestUrlElement = excludedJsonParam.elementIterator("request-url");
                Iterator<Element> publicElement = excludedJsonParam.elementIterator("parameter-name");
                Set<String> paramPublicJsonSet = new HashSet<>(16);
                // 公用白名单参数
                while (publicElement.hasNext()) {
                    String paramName = publicElement.next().getStringValue();
                    checkParamWhiteListName(paramPublicJsonSet, paramName);
                    paramPublicJsonSet.add(paramName);
                }

                // The public set is stored only when the check is on.
                commonConfigBean.setPublicJsonParam(paramPublicJsonSet);
                while (requestUrlElement.hasNext()) {
                    Element element = requestUrlElement.next();
                    String urlValue = element.attributeValue("value");
                    Iterator<Element> xpathElementIterator = element.elementIterator("parameter-name");
                    Set<String> paramJsonKeySet = new HashSet<>(16);
                    // URL names are checked against a set that already holds the public ones. With
                    // public {id}, a request-url that also lists id throws. The same name under
                    // two different request-url elements is accepted, because each URL gets its
                    // own set.
                    if (!paramPublicJsonSet.isEmpty()) {
                        paramJsonKeySet.addAll(paramPublicJsonSet);
                    }

                    while (xpathElementIterator.hasNext()) {
                        String paramName = xpathElementIterator.next().getStringValue();
                        checkParamWhiteListName(paramJsonKeySet, paramName);
                        paramJsonKeySet.add(paramName);
                    }

                    // If two request-url elements share a value, the later set replaces the
                    // earlier one; a request-url without a value attribute is stored under a null
                    // key, which HashMap allows.
                    excludedJsonParamMap.put(urlValue, paramJsonKeySet);
                }
            }
        }

        commonConfigBean.setExcludeJsonParamMap(excludedJsonParamMap);
    }

    private static void setQueryStringExcludeParam(CommonConfigsBean commonConfigBean, Element excludedElement)
            throws ValidateException {
        LOG.info("[WSF-ParamValidate] Load querystring white list xpath.");
        HashMap<String, Set<String>> excludedQueryStringParamMap = new HashMap<>(16);
        Element excludedQueryStringParam = excludedElement.element("querystring-exclude-parameter");
        // Same shape as the JSON reader: a missing node leaves the flag alone and an empty map is
        // stored.
        if (excludedQueryStringParam != null) {
            String allCheck = excludedQueryStringParam.attributeValue("allParameterCheck");
            commonConfigBean.setQueryStringAllParamCheck(!"false".equalsIgnoreCase(allCheck));

            if (commonConfigBean.isQueryStringAllParamCheck()) {
                Iterator<Element> requestUrlElement = excludedQueryStringParam.elementIterator("request-url");
                Iterator<Element> publicElement = excludedQueryStringParam.elementIterator("parameter-name");
                // 公用白名单参数
                Set<String> paramPublicQueryStringSet = new HashSet<>(16);
                while (publicElement.hasNext()) {
                    String paramName = publicElement.next().getStringValue();
                    checkParamWhiteListName(paramPublicQueryStringSet, paramName);
                    paramPublicQueryStringSet.add(paramName);
                }

                commonConfigBean.setPublicQueryStringParam(paramPublicQueryStringSet);
                while (requestUrlElement.hasNext()) {
                    Element element = requestUrlElement.next();
                    String urlValue = element.attributeValue("value");
                    Iterator<Element> nameElementIterator = element.elementIterator("parameter-name");
                    // The public names are copied into a new set, so names added for one URL reach
                    // neither other URLs nor the stored public set.
                    Set<String> paramQueryStringNameSet = new HashSet<>(16);
                    if (!paramPublicQueryStringSet.isEmpty()) {
                        paramQueryStringNameSet.addAll(paramPublicQueryStringSet);
                    }

                    while (nameElementIterator.hasNext()) {
                        // 按URL自定义的白名单参数
                        String paramName = nameElementIterator.next().getStringValue();
                        checkParamWhiteListName(paramQueryStringNameSet, paramName);
                        paramQueryStringNameSet.add(paramName);
                    }

                    excludedQueryStringParamMap.put(urlValue, paramQueryStringNameSet);
                }
            }
        }
        commonConfigBean.setExcludeQueryStingParamMap(excludedQueryStringParamMap);
    }

    private static void setXmlExcludeParam(CommonConfigsBean commonConfigBean, Element excludedParam)
            throws ValidateException {
        LOG.info("[WSF-ParamValidate] Load xml white list xpath.");
        // Starts as null and stays null when xml-exclude-parameter is missing or its check is off,
        // so unlike the JSON and query-string readers this one can store a null map.
        HashMap<String, Set<String>> excludedXmlParamMap = null;

        Element excludedXMLParam = excludedParam.element("xml-exclude-parameter");
        if (excludedXMLParam != null) {
            String allCheck = excludedXMLParam.attributeValue("allParameterCheck");
            commonConfigBean.setXmlAllParamCheck(!"false".equalsIgnoreCase(allCheck));

            if (commonConfigBean.isXmlAllParamCheck()) {
                // The request-url list is fetched up front so the map can be sized to the number
                // of URLs.
                List<Element> xmlElementList = excludedXMLParam.elements("request-url");
                excludedXmlParamMap = new HashMap<>(xmlElementList.size());

                Iterator<Element> publicElement = excludedXMLParam.elementIterator("parameter-name");
                Set<String> paramPublicXmlPathSet = new HashSet<>(16);
                // 公用白名单参数
                while (publicElement.hasNext()) {
                    String paramName = publicElement.next().getStringValue();
                    checkParamWhiteListName(paramPublicXmlPathSet, paramName);
                    paramPublicXmlPathSet.add(paramName);
                }
                commonConfigBean.setPublicXmlParam(paramPublicXmlPathSet);

                // The same merge rules as the JSON reader apply: public names are copied in, a
                // clash with a public name throws, and a repeated URL value replaces the earlier
                // entry.
                for (Element urlElement : xmlElementList) {
                    String urlValue = urlElement.attributeValue("value");
                    Iterator<Element> xpathElementIterator = urlElement.elementIterator("parameter-name");
                    Set<String> paramXmlPathSet = new HashSet<>(16);
                    if (!paramPublicXmlPathSet.isEmpty()) {
                        paramXmlPathSet.addAll(paramPublicXmlPathSet);
                    }
                    while (xpathElementIterator.hasNext()) {
                        // 按URL自定义的白名单参数
                        String paramName = xpathElementIterator.next().getStringValue();
                        checkParamWhiteListName(paramXmlPathSet, paramName);
                        paramXmlPathSet.add(paramName);
                    }

                    excludedXmlParamMap.put(urlValue, paramXmlPathSet);
                }
            }
        }

        commonConfigBean.setExcludeXmlParamMap(excludedXmlParamMap);
    }

    /**
     * Only checks membership. It logs the name and throws ValidateException instead of skipping
     * the duplicate, and it never adds the name itself, so each caller adds it after this check
     * passes.
     */
    private static void checkParamWhiteListName(Set<String> paramSet, String parameterName) throws ValidateException {
        if (paramSet.contains(parameterName)) {
            LOG.error("[WSF-ParamValidate] Config parameter exist same name, please modify. Parameter name is {}.",
                    parameterName);
            throw new ValidateException(
                    "Config parameter exist same name, please modify. Parameter name is " + parameterName);
        }
    }

    /**
     * 去除属性的空格.
     *
     * @param validator                  属性所在的标签
     * @param validatorAttributeValueMap 需要去除空格的存放属性对象
     */
    public static void trimMapData(Element validator, Map<String, String> validatorAttributeValueMap) {
        // 获得标签的属性
        for (Iterator<Attribute> attributesIterator = validator.attributeIterator(); attributesIterator.hasNext();) {
            // Both name and value are trimmed; the null checks only guard the trim, and each entry
            // is put into the caller's map, replacing any existing entry under the same trimmed
            // key.
            Attribute attribute = attributesIterator.next();
            String tempAttributeName = attribute.getName();
            if (tempAttributeName != null) {
                tempAttributeName = tempAttributeName.trim();
            }
            String tempAttributeValue = attribute.getValue();
            if (tempAttributeValue != null) {
                tempAttributeValue = tempAttributeValue.trim();
            }
            validatorAttributeValueMap.put(tempAttributeName, tempAttributeValue);
        }
    }
}
