/*
 * Servlet filter that wraps HTTP responses so that cookies get HttpOnly and Secure attributes. The
 * constructor uses reflection to test whether Cookie has setHttpOnly; init reads the secure switch
 * and a whitelist of cookie names from SystemConfigUtil, and doFilter passes a
 * CookieHttpServletResponse down the chain. That wrapper intercepts addCookie and addHeader for
 * Set-Cookie. HttpOnly is added to every cookie whose name is not whitelisted, and Secure to every
 * cookie while secure is on, using the Cookie setters when they exist and a hand-built header
 * string when they do not.
 */
package com.huawei.us.wsf.filter;

import com.huawei.us.common.resource.SystemConfigUtil;
import com.huawei.us.common.string.UsStringUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Cookie过滤器,覆盖了addCookie和addHeader.
 */
public class UsCookieFilter implements Filter
{
    /**
     * Stays true unless the config value equals "false" in any letter case.
     */
    private boolean secure = true;
    
    /**
     * Remains true when the Cookie class cannot be loaded or lacks setHttpOnly; the inner wrapper
     * reads it to choose between the setters and a raw header.
     */
    private boolean lowServletVersion = true;
    
    /**
     * Names exempt from HttpOnly; filled in init, and the same Set instance is given to every
     * response wrapper.
     */
    private Set<String> cookieNames = new HashSet<String>();
    
    /**
     * 检测Cookie是否支持setHttpOnly
     */
    public UsCookieFilter()
    {
        Class clazz = null;
        
        try
        {
            // If the class is missing, the constructor returns early and the raw-header path stays
            // in use.
            clazz = Class.forName("javax.servlet.http.Cookie");
        }
        catch (ClassNotFoundException e)
        {
            return;
        }
        
        Method[] mtds = clazz.getMethods();
        for (Method mtd : mtds)
        {
            String methodName = mtd.getName();
            // getMethods lists public methods including inherited ones, so finding setHttpOnly
            // marks an API with the setter.
            if (methodName.equals("setHttpOnly"))
            {
                lowServletVersion = false;
            }
        }
    }
    
    /**
     * @see Filter#destroy()
     */
    @Override
    public void destroy()
    {
        
    }
    
    /**
     * @see Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
     */
    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
            throws IOException,
            ServletException
    {
        // pass the request along the filter chain
        if (req instanceof HttpServletRequest && res instanceof HttpServletResponse)
        {
            HttpServletRequest request = (HttpServletRequest) req;
            HttpServletResponse response = (HttpServletResponse) res;
            
            // Each request gets its own wrapper, carrying the shared whitelist and the secure
            // value read in init.
            CookieHttpServletResponse cookieResponse = new CookieHttpServletResponse(response, cookieNames, secure);
            
            chain.doFilter(request, cookieResponse);
        }
    }
    
    /**
     * @see Filter#init(FilterConfig)
     */
    @Override
    public void init(FilterConfig conf)
            throws ServletException
    {
        String secureStr = SystemConfigUtil.getStringValueByName("cookie.filter.secure", "true");
        // Any value other than "false", including the default "true", keeps Secure enabled.
        if (secureStr != null && secureStr.equalsIgnoreCase("false"))
        {
            secure = false;
        }
        
        String whiteListUrlStr = SystemConfigUtil.getStringValueByName("cookie.filter.httponly.whitelist", "");
        
        // The comma-style config string is converted to an array by UsStringUtils.strToArray, and
        // its entries are added to the shared name set.
        Collections.addAll(cookieNames, UsStringUtils.strToArray(whiteListUrlStr));
    }
    
    /**
     * HttpServlet response wrapper that overrides addCookie and addHeader to add the httponly attribute to cookies
     * not in the whitelist configured by cookie.filter.httponly.whitelist, and the secure attribute according to
     * configuration cookie.filter.secure.
     */
    private class CookieHttpServletResponse extends HttpServletResponseWrapper
    {
        
        /**
         * addHeader compares against this name case-insensitively.
         */
        private static final String SETCOOKIE = "Set-Cookie";
        
        private Set<String> httponlyWhiteList;
        
        private boolean secure;
        
        public CookieHttpServletResponse(HttpServletResponse response,
                Set<String> whiteList,
                boolean secure)
        {
            super(response);
            
            this.httponlyWhiteList = whiteList;
            
            this.secure = secure;
        }
        
        @Override
        public void addCookie(Cookie cookie)
        {
            String cookieName = cookie.getName();
            // httponly is true when the name is not in the whitelist.
            boolean httponly = isSetHttponly(cookieName);
            
            // A cookie passes through untouched only when it is whitelisted and secure is off.
            if (!httponly && !secure)
            { // No operation
                super.addCookie(cookie);
            }
            else
            {
                if (!lowServletVersion)
                { // supports httponly and secure attribute
                    if (httponly)
                    {
                        cookie.setHttpOnly(true);
                    }
                    if (secure)
                    {
                        // Secure is only ever switched on; a cookie that is already secure stays
                        // secure.
                        cookie.setSecure(true);
                    }
                    // call parent class
                    super.addCookie(cookie);
                }
                else
                {
                    // The serialized cookie goes through super.addHeader, bypassing this class's
                    // addHeader, so the attributes are not checked or appended a second time.
                    super.addHeader(SETCOOKIE, cookie2String(cookie));
                }
            }
        }
        
        @Override
        public void addHeader(String name, String value)
        {
            // Headers other than Set-Cookie pass through unchanged.
            if (!name.equalsIgnoreCase(SETCOOKIE))
            { // not cookie, no operation
                super.addHeader(name, value);
            }
            else
            {
                // For "SID=abc; Path=/" the name is "SID", which is then checked against the
                // whitelist.
                String cookieName = parseCookieName(value);
                boolean httponly = isSetHttponly(cookieName);
                if (!httponly && !secure)
                { // no operation
                    super.addHeader(name, value);
                }
                else
                {
                    StringBuilder strBufferCookie = new StringBuilder(value.trim());
                    // The lowercase copy is used only for detection, so an existing HttpOnly or
                    // SECURE in any letter case is recognized and not duplicated.
                    String lowValue = strBufferCookie.toString().toLowerCase(Locale.ENGLISH);
                    
                    // assemble httponly if missing
                    if (httponly && !containsByReg(lowValue, ";\\s*httponly"))
                    {
                        // The pattern ";\s*httponly" needs the attribute to follow a semicolon, so
                        // a name or value that merely contains the word does not count.
                        strBufferCookie.append("; HTTPOnly;");
                    }
                    // assemble secure if missing
                    if (secure && !containsByReg(lowValue, ";\\s*secure"))
                    {
                        // For "SID=abc; Path=/" needing both attributes the text becomes "SID=abc;
                        // Path=/; HTTPOnly;; Secure;", and the replace then yields "SID=abc;
                        // Path=/; HTTPOnly; Secure;".
                        strBufferCookie.append("; Secure;");
                    }
                    // call parent class
                    super.addHeader(SETCOOKIE, strBufferCookie.toString().replace(";;", ";"));
                }
            }
        }
        
        /**
         * 把cookie转化为字符串
         * 
         * @param cookie
         * @return String
         */
        private String cookie2String(Cookie cookie)
        {
            String cookieName = cookie.getName();
            String cookieValue = cookie.getValue();
            
            int maxAge = cookie.getMaxAge();
            String path = cookie.getPath();
            String domain = cookie.getDomain();
            boolean isSecure = cookie.getSecure();
            
            StringBuilder strBufferCookie = new StringBuilder();
            // Attributes are joined by ';' without spaces; name SID, value abc, max age -1, path
            // "/" with secure on gives "SID=abc;path=/;HTTPOnly;secure;".
            strBufferCookie.append(cookieName).append("=").append(cookieValue).append(";");
            
            // A negative max age, the Cookie default of -1, marks a session cookie, so Max-Age is
            // left out.
            if (maxAge >= 0)
            {
                strBufferCookie.append("Max-Age=").append(cookie.getMaxAge()).append(";");
            }
            
            if (null != domain)
            {
                strBufferCookie.append("domain=").append(domain).append(";");
            }
            
            if (null != path)
            {
                strBufferCookie.append("path=").append(path).append(";");
            }
            
            // assemble httponly if required
            if (isSetHttponly(cookieName))
            {
                strBufferCookie.append("HTTPOnly;");
            }
            // Secure is also written when the cookie itself is marked secure, even with the filter
            // switch off.
            if (secure || isSecure)
            {
                strBufferCookie.append("secure;");
            }
            return strBufferCookie.toString();
        }
        
        /**
         * 判断httpOnly
         * 
         * @param cookieName
         * @return boolean
         */
        private boolean isSetHttponly(String cookieName)
        {
            return !httponlyWhiteList.contains(cookieName);
        }
        
        /**
         * Get cookie name from cookie header value.
         * 
         * @param value The cookie Set-Cookie header value.
         * @return The cookie name.
         */
        private String parseCookieName(String value)
        {
            String[] items = value.split(";");
            // split yields an empty array only when the value consists solely of semicolons; then
            // the whole value is used as the name.
            return items.length == 0 ? value : items[0].split("=")[0];
        }
        
        /**
         * 判断content是否包含正则表达式reg：含有为true，否则为false。
         * 
         * @param content
         * @param reg
         * @return boolean    true:含有 false:不含有。
         */
        private boolean containsByReg(String content, String reg)
        {
            // find matches the pattern anywhere in the content, not just over the whole string.
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(content);
            return matcher.find();
        }
    }
    
}
