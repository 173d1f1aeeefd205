/*
 * Checks that a request's Content-Type agrees with the dataPattern of the WSF validation rule
 * found for its URI, method and content type. The ValidatorManager is created on the first request
 * and created again on later requests while construction keeps failing; processUri builds the
 * lookup URI and checkContentType compares. A mismatch is logged and rejects the request with
 * ServletException only when us.wsf.fix.filter.ctrl is "on", while a multipart body against a
 * "form" rule or an unknown dataPattern always throws.
 */
package com.huawei.us.wsf.filter;

import com.huawei.security.validator.ValidatorManager;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.config.FileCache;
import com.huawei.us.common.resource.SystemConfigUtil;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 校验请求的Content-Type与WSF规则的dataPattern是否一致
 */
@Deprecated
public class UsParamCheckFixFilter implements Filter
{
    
    private static final Logger LOGGER = LoggerFactory.getLogger(UsParamCheckFixFilter.class);
    
    /**
     * Null until the first request, and stays null after a failed construction so that the next
     * request tries again.
     */
    private ValidatorManager validatorManager = null;
    
    /**
     * 获取标准化后的Servlet URI
     * 
     * @param request
     * @return String
     */
    private static String getNormalizeRequestServletURI(HttpServletRequest request)
    {
        // Servlet path plus path info: the context path and query string are not included.
        String uri = request.getServletPath();

        if (request.getPathInfo() != null)
        { uri += request.getPathInfo(); }
        return uri;
    }
    
    /**
     * 空实现
     */
    @Override
    public final void init(FilterConfig config)
            throws ServletException
    {
        // 空实现
    }
    
    private void initValidatorManager()
    {
        try
        {
            validatorManager = new ValidatorManager();
        }
        catch (Throwable e)
        { // 不影响后续业务
            LOGGER.warn("Init ValidatorManager failed!", e);
            // Leaving the field null makes doFilter skip the check and continue the chain.
            validatorManager = null;
        }
    }
    
    /**
     * 在doFilter之前校验Content-Type是否与WSF规则保持一致
     */
    @Override
    public final void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException,
            ServletException
    {
        if (validatorManager == null)
        {
            initValidatorManager();
        }
        if (validatorManager != null)
        {
            HttpServletRequest httpRequest = (HttpServletRequest) request;
            String requestUri = processUri(httpRequest);
            
            // A null rule means no WSF rule applies, and the request passes unchecked.
            ValidateRuleBean bean = validatorManager.getValidateObject(requestUri,
                    httpRequest.getMethod(),
                    request.getContentType(),
                    null);
            
            if (bean != null && !checkContentType(httpRequest, bean))
            {
                LOGGER.error("ContentType check failed!ContentType is {}. URL is{}. DataPattern of wsf rule is {}.",
                        httpRequest.getContentType(),
                        bean.getUrl(),
                        bean.getDataPattern());
                // With the default "off" a mismatch is only logged and the chain still runs.
                if ("on".equals(SystemConfigUtil.getStringValueByName("us.wsf.fix.filter.ctrl", "off")))
                { throw new ServletException("Data validation module does not support the file upload data validation."); }
            }
        }
        
        chain.doFilter(request, response);
    }

    private boolean checkContentType(HttpServletRequest httpRequest, ValidateRuleBean bean)
            throws ServletException
    {
        String ct = httpRequest.getContentType();
        String dataPattern = bean.getDataPattern();
        // Requests without a Content-Type always pass.
        if (StringUtils.isEmpty(ct))
        {return true;}
        // A rule with no dataPattern rejects any request that sends a Content-Type.
        if (StringUtils.isEmpty(dataPattern))
        {return false;}
        ct = ct.toLowerCase(Locale.ENGLISH).trim();
        // WSF规则配的form方式不支持文件上传,此处需要特殊处理
        if (ct.contains("multipart") && "form".equals(dataPattern))
        {
            // This throws whatever the us.wsf.fix.filter.ctrl switch says.
            LOGGER.error("ContentType check failed!" + "ContentType is " + httpRequest.getContentType() + ". URL is"
                    + bean.getUrl() + ". DataPattern of wsf rule is " + bean.getDataPattern() + ".");
            throw new ServletException("Data validation module does not support the file upload data validation.");
        }
        // Substring test: a rule with "json_conversion_form" maps to "json", so "application/json;
        // charset=UTF-8" passes; any type containing "/ueefire" passes for every pattern.
        return ct.contains("/ueefire") || ct.contains(switchDataPattern(dataPattern));
    }
    
    private String switchDataPattern(String dataPattern)
            throws ServletException
    {
        // dataPattern is non-empty here, since checkContentType already returned for an empty one.
        switch (dataPattern)
        {
            case "form":
                return "form";
            case "xml_conversion_form":
            case "xml":
                return "xml";
            case "json":
            case "json_conversion_form":
                return "json";
            default:
                LOGGER.error("WSF rule dataPattern error!ContentType is {}", dataPattern);
                throw new ServletException("WSF rule dataPattern error.");
        }
    }
    
    private String processUri(HttpServletRequest request)
    {
        String requestUri = getNormalizeRequestServletURI(request);
        // With the addAppName option on, the context path is prepended, for example "/app" +
        // "/user/list" gives "/app/user/list".
        if (FileCache.getInstance().getCommonConfigsBean().isAddAppName())
        {
            requestUri = request.getContextPath() + requestUri;
        }
        // Only one trailing slash is removed, so "/user/" becomes "/user" and "/" becomes an empty
        // string.
        if (requestUri.endsWith("/"))
        {
            requestUri = requestUri.substring(0, requestUri.length() - 1);
        }
        return requestUri;
    }

    @Override
    public void destroy()
    {
        // 空实现
    }
    
}
