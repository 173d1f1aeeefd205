/*
 * Turns an XML validation config stream into two results kept on the instance: a handler used when
 * a request header fails validation, and a list of per-header rules. initConfig reads the stream,
 * then handles the root's access_denied_handler child first and its validate_headers child second.
 * The handler is built by reflection from a class name, and the default implementation is used on
 * any reflective or argument error. Each named header element becomes a HeaderParam whose
 * validators come from its child elements.
 */
package com.huawei.security.validator.config;

import com.huawei.security.validator.bean.HeaderParam;
import com.huawei.security.validator.bean.ValidatorBean;
import com.huawei.security.validator.exception.ParseValidateConfigException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.RequestHeaderValidateFailedHandler;
import com.huawei.security.validator.outerinterface.defaultimp.RequestHeaderValidateFailedHandlerImpl;
import com.huawei.security.validator.util.EmptyUtils;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.xml.sax.SAXException;

public class RequestHeaderValidteConfig
{
    /**
     * 子字符串初始位置
     */
    private static final int SUB_STARING_INDEX = 3;

    private static final String ELEMENT_ACCESS_DENY_HANDLER = "access_denied_handler";

    private static final String ATTRIBUTE_CLASS = "class";

    private static final String ATTRIBUTE_ERROR_PAGE = "errorpage";

    private static final String ELEMENT_VALIDATOR_HEADERS = "validate_headers";

    private static final String ELEMENT_VALIDATOR_HEADER = "header";

    private static final String ATTRIBUTE_NAME = "name";

    private static final String ATTRIBUTE_URL_PATTERN = "url_pattern";

    private static final String ATTRIBUTE_FORBIDDEN = "forbidden";

    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * 校验失败处理器
     */
    private RequestHeaderValidateFailedHandler validateFailedHandler;

    /**
     * Header校验规则列表
     */
    private List<HeaderParam> validateRuleList = new ArrayList<>(10);

    /**
     * Header校验规则初始化
     */
    public void initConfig(InputStream xmlFileStream)
        throws ParseValidateConfigException
    {
        // Rules are appended to validateRuleList, which is never cleared, so calling this twice on
        // one instance lists every header rule twice.
        loadXmlFile(xmlFileStream);
    }

    public RequestHeaderValidateFailedHandler getValidateFailedHandler()
    {
        // Null until initConfig has parsed the handler element.
        return validateFailedHandler;
    }

    public List<HeaderParam> getValidateRuleList()
    {
        // Returns the list field itself, so changes made by callers show up here.
        return validateRuleList;
    }

    public void setValidateRuleList(List<HeaderParam> validateRuleList)
    {
        // Replaces the list outright; a later initConfig appends into the list given here.
        this.validateRuleList = validateRuleList;
    }

    /**
     * 解析Header校验配置文件
     */
    @SuppressWarnings({"checkstyle", "OVAL_OVERLY_BROAD_EXCEPTION_NEED_OPTIMIZE"})
    private void loadXmlFile(InputStream xmlFileStream)
        throws ParseValidateConfigException
    {
        SAXReader reader = new SAXReader();
        try
        {
            // 为了缓解XXE Hole漏洞,增加如下代码来禁止DTD解析
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // With the feature above set, a stream containing a DOCTYPE fails to parse and ends in
            // ParseValidateConfigException.
            Document dom = reader.read(xmlFileStream);

            Element rootEl = dom.getRootElement();

            Element denyHandlerElement = rootEl.element(ELEMENT_ACCESS_DENY_HANDLER);
            // The handler is parsed before the header rules; its failures fall back to the default
            // handler inside the call, so rule parsing still goes on.
            parseAccessDenyHandler(denyHandlerElement);

            Element validateHeaderElement = rootEl.element(ELEMENT_VALIDATOR_HEADERS);
            parseValidateHeaderConf(validateHeaderElement);
        }
        catch (DocumentException | SAXException ex)
        {
            // Only feature-setup (SAXException) and read (DocumentException) failures are wrapped;
            // other exceptions pass through unchanged.
            LOG.warn("[WSF-HeaderValidate] Parse config failed, {}", ex.getMessage());
            throw new ParseValidateConfigException("Parse config failed." + ex.getMessage(), ex);
        }
    }

    /**
     * 解析校验失败时的访问拒绝处理器
     */
    @SuppressWarnings({"checkstyle", "OVAL_OVERLY_BROAD_EXCEPTION_NEED_OPTIMIZE"})
    private void parseAccessDenyHandler(Element handlerElement)
    {
        // 解析handler对应的class属性
        List<Attribute> attrs = handlerElement.attributes();
        // Stays empty when there is no class attribute, so Class.forName fails and the default
        // handler is used.
        String handlerClass = "";
        Map<String, String> attrMap = new HashMap<>(attrs.size());
        for (Attribute attr : attrs)
        {
            // The class attribute matches in any case; every other attribute is keyed in lower
            // case so setter matching ignores case.
            if (attr.getName().equalsIgnoreCase(ATTRIBUTE_CLASS))
            {
                handlerClass = attr.getValue();
            }
            else
            {
                attrMap.put(attr.getName().toLowerCase(Locale.ENGLISH), attr.getValue());
            }
        }
        try
        {
            Class<?> cla = Class.forName(handlerClass);
            // A class without an accessible no-argument constructor throws a reflective exception
            // here and gets the default handler.
            Object obj = cla.newInstance();
            Method[] methods = cla.getMethods();
            for (Method md : methods)
            {
                // set方法调用
                String methodName = md.getName();
                // Example: for attribute errorpage="/deny.html", setErrorPage is cut after its
                // first three characters to ErrorPage, lowered to errorpage, found in attrMap and
                // called with "/deny.html".
                if (methodName.startsWith("set"))
                {
                    // 根据方法名字截取字符串，取所有的小写，保存在map集合中进行匹配
                    String value = attrMap.get(methodName.substring(SUB_STARING_INDEX).toLowerCase(Locale.ENGLISH));
                    // A matched setter whose parameter isn't a single String makes invoke throw
                    // IllegalArgumentException, which also leads to the default handler.
                    if (value != null)
                    {
                        // 对象调用set方法设置属性值
                        md.invoke(obj, value);
                    }
                }
            }
            // The type is checked only after the setters ran; a wrong type is thrown as a
            // reflective error so it takes the same fallback path.
            if (!(obj instanceof RequestHeaderValidateFailedHandler))
            {
                throw new ReflectiveOperationException("Can't support the accessDenyHandler type.");
            }
            this.validateFailedHandler = ((RequestHeaderValidateFailedHandler) obj);
        }
        catch (ReflectiveOperationException | IllegalArgumentException ex)
        {
            // 自定义拦截器实现异常使用默认的
            RequestHeaderValidateFailedHandlerImpl errorHandler = new RequestHeaderValidateFailedHandlerImpl();
            // The default handler still takes the errorpage attribute from the same element; any
            // other attributes are dropped.
            if (attrMap.containsKey(ATTRIBUTE_ERROR_PAGE))
            {
                errorHandler.setErrorPage(attrMap.get(ATTRIBUTE_ERROR_PAGE));
            }
            this.validateFailedHandler = errorHandler;
            LOG.error(
                "[WSF-HeaderValidate] Parse accessDenyHandler failed, use default accessDenyHandler, errorInfo: {}",
                ex.getMessage());
        }
    }

    /**
     * 解析Header校验配置
     */
    private void parseValidateHeaderConf(Element headersEl)
    {
        List<Element> headerEls = headersEl.elements(ELEMENT_VALIDATOR_HEADER);
        for (Element headerEl : headerEls)
        {
            String name = null;
            String urlpattern = "/**";
            String forbidden = "false";
            List<Attribute> attrs = headerEl.attributes();
            for (Attribute attr : attrs)
            {
                // Attribute names here are compared case-sensitively, unlike on the handler
                // element; unknown ones are only logged.
                if (attr.getName().equals(ATTRIBUTE_NAME))
                {
                    name = attr.getValue().trim();
                }
                else if (attr.getName().equals(ATTRIBUTE_URL_PATTERN))
                {
                    urlpattern = attr.getValue().trim();
                }
                else if (attr.getName().equals(ATTRIBUTE_FORBIDDEN))
                {
                    forbidden = attr.getValue().trim();
                }
                else
                {
                    LOG.info("[WSF-HeaderValidate] Can't resolve the attribute name.");
                }
            }

            // A header without a name is skipped without any log entry.
            if (!EmptyUtils.hasLength(name))
            {
                continue;
            }

            HeaderParam headerParam = new HeaderParam();
            headerParam.setName(name);
            headerParam.setUrlPattern(urlpattern);
            // Only "true" in any case sets forbidden: "TRUE" gives true, while "yes" or "1" give
            // false.
            headerParam.setForbidden("true".equalsIgnoreCase(forbidden));
            headerParam.setValidatorList(parseValidator(headerEl));
            validateRuleList.add(headerParam);
        }
    }

    private List<ValidatorBean> parseValidator(Element headerElement)
    {
        List<ValidatorBean> validators = new ArrayList<>(10);

        // Every child element counts as a validator, whatever its tag name, in document order.
        List<Element> validatorEls = headerElement.elements();
        for (Element validator : validatorEls)
        {
            ValidatorBean validatorObject = new ValidatorBean();
            HashMap<String, String> validatorAttributeValueMap = new HashMap<>(16);
            // Each validator gets its own map, filled from the element by FileUtil.trimMapData
            // before it is stored on the bean.
            FileUtil.trimMapData(validator, validatorAttributeValueMap);
            validatorObject.setValidatorAttributeValue(validatorAttributeValueMap);
            validators.add(validatorObject);
        }
        return validators;
    }
}
