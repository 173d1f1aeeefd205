package com.huawei.springframework.security.web.cookie;

import com.huawei.springframework.security.web.util.EmptyUtils;
import com.huawei.springframework.security.web.util.RequestUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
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
 * The Cookie filter.
 * 
 */
public class CookieFilter implements Filter {

    /** Http-Only whitelist */
    protected static final String HTTPONLY_WHITELIST_FILTER_CONFIG = "httponly_white_list";

    /** Secure flag */
    protected static final String SECURE_FILTER_CONFIG = "secure";

    /** Use this string to separate cookie names. */
    protected static final String COOKIE_SPIT = ";";

    /** Http Only white list, it stores the cookie names which will be set Http Only attribute. */
    private Map<String, String> httponlyWhiteList = null;

    /**
     * Stays true unless the constructor finds Cookie.setHttpOnly, in which case cookies are
     * flagged through the API rather than by building the header text.
     */
    private boolean lowServletVersion = true;

    /** secure flag */
    private boolean secure = true;

    /**
     *<p>Creates a new CookieFilter object.</p>
     */
    public CookieFilter() {
        // Detection uses reflection so this class loads on containers whose Cookie class lacks
        // setHttpOnly.
        Class<Cookie> clazz = Cookie.class;
        Method[] methods = clazz.getMethods();
        for (Method method : methods) {
            if (("setHttpOnly".equals(method.getName()))) {
                // Version 3.0 or Above.
                this.lowServletVersion = false;
                break;
            }
        }
    }

    /**
     *<p>Destroys this filter, nothing to do here.</p>
     * @see javax.servlet.Filter#destroy()
     */
    public void destroy() {
    }

    /**
     * <p>Filter for Set-Cookie.</p>
     * 
     * @param servletRequest HttpServletRequest
     * @param servletResponse HttpServletResponse
     * @param chain The filter chain
     * @throws IOException If an IO error happened
     * @throws ServletException If some other error happened
     *  @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest,
     *      javax.servlet.ServletResponse, javax.servlet.FilterChain)
     */
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
        throws IOException, ServletException {
        HttpServletRequest request = RequestUtils.requestDowncast(servletRequest);
        HttpServletResponse response = RequestUtils.responseDowncast(servletResponse);

        // A new wrapper per request, sharing the filter's whitelist map and secure flag, so every
        // cookie set further down the chain passes through it.
        CookieHttpServletResponse cookieResponse =
            new CookieHttpServletResponse(response, this.httponlyWhiteList, this.secure);
        chain.doFilter(request, cookieResponse);
    }

    /**
     * Get the http-only white List.
     * 
     * @return the http-only white List.
     */
    public Map<String, String> getHttponlyWhiteList() {
        return httponlyWhiteList;
    }

    /**
     * Set the http-only white List.
     * 
     * @param httponlyWhiteList The whiteList
     */
    public void setHttponlyWhiteList(Map<String, String> httponlyWhiteList) {
        this.httponlyWhiteList = httponlyWhiteList;
    }

    /**
     * <p>In order to initialise the the filter.</p>
     * 
     * @param config The configuration of the filter
     * @throws ServletException If some error happened
     * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
     */
    public void init(FilterConfig config) throws ServletException {
        String secureConfig = config.getInitParameter(SECURE_FILTER_CONFIG);
        // Only the exact word false, in any case, turns the Secure flag off; a missing or other
        // value keeps it on.
        if ("false".equalsIgnoreCase(secureConfig)) {
            this.secure = false;
        }

        // init replaces any whitelist given earlier through setHttponlyWhiteList.
        httponlyWhiteList = new HashMap<String, String>(8);
        String whitelistConfig = config.getInitParameter(HTTPONLY_WHITELIST_FILTER_CONFIG);

        if (EmptyUtils.hasText(whitelistConfig)) {
            // Names are split on ";" and kept untrimmed, so "a; b" whitelists "a" and " b"; blank
            // entries are skipped.
            String[] whitelist = whitelistConfig.split(COOKIE_SPIT);
            for (String value : whitelist) {
                if (EmptyUtils.hasText(value)) {
                    // Only the keys matter; names in this map are the ones left without HttpOnly.
                    httponlyWhiteList.put(value, "");
                }
            }
        }
    }

    /**
     * Get secure flag.
     * 
     * @return True if secure
     */
    public boolean isSecure() {
        return this.secure;
    }

    /**
     * Set the secure flag.
     * 
     * @param secure The secure flag
     */
    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    /**
     * <p>
     * The cookie response wrapper which convert the <code>addCookie</code> method.
     * </p>
     * 
     */
    private class CookieHttpServletResponse extends HttpServletResponseWrapper {
        /** Set cookie. */
        private static final String SET_COOKIE = "Set-Cookie";

        /** Http Only white list */
        private Map<String, String> httpOnlyWhiteList = null;

        /** Secure flag */
        private boolean secure = true;

        /**
         * Constructor.
         * 
         * @param response the origin response
         * @param whiteList the HttpOnly white list
         * @param secure the secure flag
         */
        CookieHttpServletResponse(HttpServletResponse response, Map<String, String> whiteList, boolean secure) {
            super(response);
            this.httpOnlyWhiteList = whiteList;
            this.secure = secure;
        }

        /**
         * <p>Adds the cookie to the response.</p>
         * 
         * @param cookie a Cookie object to be added to the response.
         * @see javax.servlet.http.Cookie
         * @see javax.servlet.http.HttpServletResponseWrapper#addCookie(javax.servlet.http.Cookie)
         */
        @Override
        public void addCookie(Cookie cookie) {
            String cookieName = cookie.getName();

            boolean httpOnly = isSetHttpOnly(cookieName);

            // With neither flag needed the cookie passes through untouched.
            if (!httpOnly && !secure) {
                super.addCookie(cookie);
                return;
            }

            // On older containers the cookie becomes a raw Set-Cookie header, since the Cookie API
            // there cannot carry HttpOnly.
            if (!lowServletVersion) {
                if (httpOnly) {
                    cookie.setHttpOnly(true);
                }

                if (secure) {
                    cookie.setSecure(true);
                }

                super.addCookie(cookie);
            }
            else {
                // This calls the superclass addHeader directly, bypassing the override below, so
                // the flags cookie2String already wrote are not appended twice.
                super.addHeader(SET_COOKIE, this.cookie2String(cookie));
            }
        }

        /**
         * <p>
         * Adds a response header with the given name and value. This method allows response headers to have multiple
         * values.
         * </p>
         * 
         * @param name the name of the response header
         * @param value the response header value
         * @see javax.servlet.http.HttpServletResponseWrapper#addHeader(java.lang.String, java.lang.String)
         */
        @Override
        public void addHeader(String name, String value) {
            // Header names are matched without case, so "set-cookie" is also intercepted.
            if (!SET_COOKIE.equalsIgnoreCase(name)) {
                super.addHeader(name, value);
                return;
            }

            String cookieName = parseCookieName(value);
            boolean httpOnly = isSetHttpOnly(cookieName);

            if (!httpOnly && !secure) {
                super.addHeader(name, value);
                return;
            }

            // The value is trimmed first so a trailing ";" from the caller can merge with the
            // appended attribute and be collapsed below.
            StringBuilder strBufferCookie = new StringBuilder(value.trim());

            String lowValue = strBufferCookie.toString().toLowerCase(Locale.ENGLISH);
            // The check runs on a lowercased copy, so an existing "httponly" or "HttpOnly" in any
            // case prevents a duplicate.
            if (httpOnly && !this.containsByReg(lowValue, ";\\s*httponly")) {
                strBufferCookie.append("; HTTPOnly");
            }

            if (secure && !this.containsByReg(lowValue, ";\\s*secure")) {
                strBufferCookie.append("; Secure");
            }

            // Turns ";;" from a value that already ended with ";" into a single separator, e.g.
            // "a=1;" + "; Secure" gives "a=1; Secure".
            super.addHeader(SET_COOKIE, strBufferCookie.toString().replace(";;", COOKIE_SPIT));
        }

        /**
         * 
         * <p>Check if the content contains a string.</p>
         * @param content The content to be checked
         * @param reg The regular expression to test
         * @return true if the content contains the string regular, false otherwise.
         */
        private boolean containsByReg(String content, String reg) {
            // 编译正则表达式
            Pattern pattern = Pattern.compile(reg);
            
            // 查找匹配的字符串
            Matcher matcher = pattern.matcher(content);

            return matcher.find();
        }

        /**
         * 
         * <p>Convert the cookie into string format.</p>
         * 
         * @param cookie The cookie to be converted.
         * @return String of the cookie.
         */
        private String cookie2String(Cookie cookie) {
            final String cookieName = cookie.getName();
            final String path = cookie.getPath();
            final String domain = cookie.getDomain();

            StringBuilder strBufferCookie = new StringBuilder();
            strBufferCookie.append(cookieName).append('=').append(cookie.getValue()).append(COOKIE_SPIT);

            // A negative max age is a session cookie and gets no Max-Age attribute.
            if (cookie.getMaxAge() >= 0) {
                strBufferCookie.append("Max-Age=").append(cookie.getMaxAge()).append(COOKIE_SPIT);
            }

            if (null != domain) {
                strBufferCookie.append("domain=").append(domain).append(COOKIE_SPIT);
            }

            if (null != path) {
                strBufferCookie.append("path=").append(path).append(COOKIE_SPIT);
            }

            // Secure is written if either the filter flag or the cookie itself asks for it.
            if (this.secure || cookie.getSecure()) {
                strBufferCookie.append("secure").append(COOKIE_SPIT);
            }

            if (isSetHttpOnly(cookieName)) {
                strBufferCookie.append("HTTPOnly").append(COOKIE_SPIT);
            }

            return strBufferCookie.toString();
        }

        /**
         * 
         * <p>Check a cookie name if it should set HTTPOnly.</p>
         * 
         * @param cookieName The cookie name
         * @return true if the name is not in white list
         */
        private boolean isSetHttpOnly(String cookieName) {
            // With no whitelist every cookie gets HttpOnly; the name must match a whitelist key
            // exactly.
            return ((null == this.httpOnlyWhiteList) || (!this.httpOnlyWhiteList.containsKey(cookieName)));
        }

        /**
         * 
         * <p>Parse Set-Cookie field,get the cookie name which will be set Http Only.</p>
         * 
         * @param value Set-Cookie field value
         * @return The cookie name
         */
        private String parseCookieName(String value) {
            // The name is the text before the first "=" in the first ";"-item, e.g. "JSESSIONID=x;
            // Path=/" gives "JSESSIONID"; leading spaces are kept.
            String[] items = value.split(COOKIE_SPIT);
            // split yields an empty array only when the value is made entirely of ";", and then
            // the whole value is used as the name.
            if (items.length == 0) {
                return value;
            }

            return items[0].split("=")[0];
        }

    }
}
