/*
 * Wraps each HTTP response in a UsSecureHttpResponse, together with the request's server name and
 * a SecureHttpConfiguration built in init from the comma-separated "white.domain.list" setting.
 * Responses are wrapped only when that domain list has at least one entry; otherwise the chain
 * gets the original response.
 */
package com.huawei.us.wsf.filter;

import com.huawei.springframework.security.web.SecureHttpConfiguration;
import com.huawei.us.common.resource.SystemConfigUtil;
import com.huawei.us.wsf.response.UsSecureHttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * 按配置的域名白名单包装响应的过滤器。
 */
public class UsSecureHttpFilter implements Filter
{
    /**
     * Separator for the domain list; each entry is trimmed and blank ones are dropped.
     */
    private static final String DOMAIN_SPIT = ",";
    
    /**
     * Null until init runs; doFilter dereferences it, so init must come first.
     */
    private SecureHttpConfiguration config = null;

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException
    {
        // pass the request along the filter chain
        if (res instanceof HttpServletResponse
            && config.getDomainWhiteList() != null
            && config.getDomainWhiteList().size() > 0)
        {
        	HttpServletResponse response = (HttpServletResponse) res;

            // getServerName gives the host name the request was sent to, and it is handed to the
            // wrapper alongside the configuration.
            chain.doFilter(req, new UsSecureHttpResponse(response,
                (req.getServerName()), config));
        }
        else
        {
            // 域名白名单为空时不包装响应
            chain.doFilter(req, res);
        }
    }

    @Override
    public void init(FilterConfig conf) throws ServletException
    {
    	List<String> whitedomainlist = new ArrayList<String>();
        String whitedomainlistconf = SystemConfigUtil.getStringValueByName("white.domain.list", "");
        if(StringUtils.isNotEmpty(whitedomainlistconf)){
        	// " a.com, ,b.com " yields ["a.com", "b.com"].
        	String[] whitelist = whitedomainlistconf.split(DOMAIN_SPIT);
        	for(String value : whitelist){
        		if(StringUtils.isNotEmpty(value.trim())){
        			whitedomainlist.add(value.trim());
        		}
        	}
        }
        // An empty list is still stored, and doFilter then passes responses through unwrapped.
        config = new SecureHttpConfiguration(30, true, whitedomainlist);
    }

	@Override
	public void destroy() {
		
	}

}
