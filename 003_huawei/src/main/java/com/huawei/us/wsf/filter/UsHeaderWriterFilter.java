/*
 * Servlet filter that adds configured response headers to every request whose path does not match
 * an Ant-style URL whitelist. init reads the whitelist from SystemConfigUtil and treats each other
 * filter init parameter as a header name, whose value may hold several values separated by "#;#".
 * The noDulicateResponseHeader parameter is kept apart and passed to
 * OverrideAddHeaderResponseWrapper, which wraps the response handed down the chain after the
 * configured headers are written.
 */
package com.huawei.us.wsf.filter;

import com.huawei.springframework.security.header.readers.OverrideAddHeaderResponseWrapper;
import com.huawei.us.common.resource.SystemConfigUtil;
import com.huawei.us.common.string.UsStringUtils;
import com.huawei.us.common.url.UsUriUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

/**
 * 增加响应头信息的拦截器。
 */
public class UsHeaderWriterFilter implements Filter
{
    
    /**
     * Init parameter name that holds the value for OverrideAddHeaderResponseWrapper; it is never
     * written as a header itself.
     */
    private static final String NO_DULICATE_KEY = "noDulicateResponseHeader";
    
    /**
     * AntPathMatcher treats whitelist entries as patterns with ?, * and ** wildcards.
     */
    private final PathMatcher pathMatcher = new AntPathMatcher();
    
    private String noDulicateResponseHeader;
    
    private String[] whiteListURLs = null;
    
    /**
     * Maps a header name to its values; filled once in init and only read per request.
     */
    private Map<String, String[]> responseHeaderMap = new HashMap<String, String[]>(8);
    
    @Override
    public final void init(FilterConfig config)
            throws ServletException
    {
        // 获取配置的URL白名单
        String whiteListUrlStr = SystemConfigUtil.getStringValueByName("responseherader.filter.url.whitelist", "");
        whiteListURLs = UsStringUtils.strToArray(whiteListUrlStr);
        
        Enumeration<?> enumeration = config.getInitParameterNames();
        while (enumeration.hasMoreElements())
        {
            String headername = (String) enumeration.nextElement();
            // The "whiteListURL" init parameter is skipped as well; the whitelist is taken only
            // from system configuration.
            if (NO_DULICATE_KEY.equals(headername) || StringUtils.equals(headername, "whiteListURL"))
            {
                continue;
            }
            String headervalue = config.getInitParameter(headername);
            // "a#;#b" becomes ["a", "b"]; the delimiter holds no regex metacharacters, so it is
            // matched literally.
            String[] headervalues = headervalue.split("#;#");
            responseHeaderMap.put(headername, headervalues);
        }
        // Null when the parameter is absent; it is passed to the wrapper as it is.
        noDulicateResponseHeader = config.getInitParameter(NO_DULICATE_KEY);
    }
    
    /**
     * 对不在白名单中的URL按配置增加响应头。
     * 
     * @param request ServletRequest
     * @param response ServletResponse
     * @param chain 过滤链
     * @throws IOException the IOException
     * @throws ServletException the ServletException
     * @see Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
     */
    @Override
    public final void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException,
            ServletException
    {
        /*
         * 转换为HTTP请求和响应
         */
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        // The casts assume an HTTP request and response; any other type fails with
        // ClassCastException.
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        // 获取到请求的URL信息
        String currentUrl = UsUriUtils.getRequestPath(httpRequest);
        // 若URL在白名单列表中，则不增加响应头
        if (isWhiteUrl(currentUrl))
        {
            // Whitelisted requests get neither the configured headers nor the wrapper.
            chain.doFilter(request, response);
            return;
        }
        // 1. 根据配置增加Headers
        for (Map.Entry<String, String[]> stringEntry : this.responseHeaderMap.entrySet())
        {
            for (String value : stringEntry.getValue())
            {
                // Content-Security-Policy values are added so several can coexist; setHeader for
                // other headers replaces earlier values, so with "a#;#b" only "b" remains.
                if ("Content-Security-Policy".equalsIgnoreCase(stringEntry.getKey()))
                {
                    httpResponse.addHeader(stringEntry.getKey(), value);
                }
                else
                {
                    httpResponse.setHeader(stringEntry.getKey(), value);
                }
            }
        }
        // 2. 设置noDulicateResponseHeader
        
        chain.doFilter(request, new OverrideAddHeaderResponseWrapper(httpResponse,
                this.noDulicateResponseHeader));
    }
    
    @Override
    public void destroy()
    {
        
    }
    
    /** 查询URL存不存在于url白名单中.
     * 
     * @param currentURL
     * @return boolean
     */
    private boolean isWhiteUrl(String currentURL)
    {
        // whiteListURLs is assigned in init, so this check relies on init having run; each entry
        // is the pattern and the request path is matched against it.
        for (String whiteURL : whiteListURLs)
        {
            if (pathMatcher.match(whiteURL, currentURL))
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * @param noDulicateResponseHeader Sets the noDulicateResponseHeader.
     */
    public void setNoDulicateResponseHeader(String noDulicateResponseHeader)
    {
        // init assigns this field from the init parameter, so a value set here before init is
        // replaced.
        this.noDulicateResponseHeader = noDulicateResponseHeader;
    }
    
}
