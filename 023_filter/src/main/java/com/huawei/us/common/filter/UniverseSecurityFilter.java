/*
 * Screens each HTTP request before it reaches the rest of the chain. Unless the us.filter.ctrl
 * switch is off or the path matches a whitelist pattern, it gathers headers, cookies, query-string
 * pairs, the body and parameters into one CheckInputDetail. It then runs the rule engine's
 * injection checks and a file-name check over every key and value. A request that fails either
 * check ends in an exception instead of reaching the chain. When log.filter.ctrl is on, the
 * collected strings are also stored as the request attribute httpData. The body is read through a
 * UsHttpRequest wrapper, and that wrapper, not the original request, is passed on.
 */
package com.huawei.us.common.filter;

import com.huawei.security.checkengine.RuleEngineManager;
import com.huawei.security.checkengine.bean.CheckInputDetail;
import com.huawei.security.checkengine.bean.CheckResult;
import com.huawei.security.checkengine.exception.RuleLoadingException;
import com.huawei.security.checkengine.util.CheckTypeEnum;
import com.huawei.us.common.file.UsFileLiteUtils;
import com.huawei.us.common.filter.request.UsHttpRequest;
import com.huawei.us.common.http.UsHttpUtils;
import com.huawei.us.common.resource.SystemConfigUtil;
import com.huawei.us.common.string.UsStringUtils;
import com.huawei.us.common.url.UsUriUtils;
import com.huawei.wsf.core.HWDecoder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.owasp.esapi.errors.EncodingException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

/**
 * web层统一拦截器
 *
 */
public class UniverseSecurityFilter implements Filter {
    private static final Logger logger = LoggerFactory.getLogger(UniverseSecurityFilter.class);

    private final PathMatcher pathMatcher = new AntPathMatcher();

    /**
     * Filled by initConfig from us.filter.url.whitelist, so init must run before doFilter.
     */
    private String[] whiteListURLs = null;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // The whitelist is read only here, so a changed setting takes effect only after the filter
        // is initialized again.
        initConfig(filterConfig);
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {
        // Non-HTTP requests skip every check and go down the chain at the end of the method.
        if (servletRequest instanceof HttpServletRequest) {
            HttpServletRequest httpRequest = (HttpServletRequest) servletRequest;
            String currentURL = UsUriUtils.getRequestPath(httpRequest);

            // The switch is read on every request and defaults to off, so with the setting absent
            // nothing is checked. Both this branch and the whitelist pass the original, unwrapped
            // request.
            if ("off".equals(SystemConfigUtil.getStringValueByName("us.filter.ctrl", "off"))
                || isWhiteURL(currentURL)) {
                filterChain.doFilter(servletRequest, servletResponse);
                return;
            }
            // badData collects every input source; each get...Map call below fills its part and
            // also returns its own map for the httpData attribute.
            CheckInputDetail badData = new CheckInputDetail();
            Map<String, String[]> headerData = getStringMap(httpRequest, badData);

            Map<String, String[]> cookieData = getCookieMap(httpRequest, badData);

            Map<String, String[]> queryStringData = getQueryStringMap(httpRequest, badData);

            ServletRequest requestWrapper = new UsHttpRequest(httpRequest);

            Map<String, String[]> parameterData = new HashMap<>();
            // One-element array that holds the whole body as a single value.
            String[] parameter = new String[1];
            byte[] body = UsHttpUtils.getBody(requestWrapper);
            if (body != null && body.length > 0) {
                try {
                    // If decoding throws EncodingException, the catch block checks the raw UTF-8
                    // text instead, so the body is never left out of the checks.
                    parameter[0] =
                        reBuildByLength(HWDecoder.decodeFromURL(new String(body, StandardCharsets.UTF_8)));
                    // The random UUID suffix keeps this key apart from ordinary parameter names,
                    // so the putAll below cannot replace the body entry.
                    parameterData.put("body-" + UUID.randomUUID(), parameter);
                }
                catch (EncodingException e) {
                    logger.error("decodeFromURL for body failed!");
                    parameter[0] = reBuildByLength(new String(body, StandardCharsets.UTF_8));
                    parameterData.put("body-" + UUID.randomUUID(), parameter);
                }
            }

            // Entries whose value array is null or empty are dropped by the map overload of
            // reBuildByLength.
            parameterData.putAll(reBuildByLength(httpRequest.getParameterMap()));
            badData.setParameterMap(parameterData);

            badData.setServletPath(reBuildByLength(UsUriUtils.getServletPath(httpRequest)));

            CheckTypeEnum[] checkTypeEnum = new CheckTypeEnum[] {CheckTypeEnum.COMMAND_INJECTION,
                CheckTypeEnum.DIRECTORY_TRAVERSAL, CheckTypeEnum.LDAP_INJECTION, CheckTypeEnum.SQL_INJECTION,
                CheckTypeEnum.XSS};

            // The rule engine throws SecurityException on a hit, so the traversal check, the
            // attribute step and the chain run only for requests that pass it.
            checkExec(currentURL, badData, checkTypeEnum);
            checkDirectoryTraversal(badData);
            addToAttribute(httpRequest, headerData, cookieData, queryStringData, parameterData, body);
            filterChain.doFilter(requestWrapper, servletResponse);
            return;
        }
        filterChain.doFilter(servletRequest, servletResponse);
    }

    /**
     * An invalid result is logged with the URL and raised as SecurityException. If the rules
     * cannot be loaded, only the error is logged, and the request goes on without the engine's
     * verdict.
     */
    private void checkExec(String currentURL, CheckInputDetail badData,
        CheckTypeEnum[] checkTypeEnum) {
        try {
            CheckResult checkResult = RuleEngineManager.maliciousDataCheck(badData, checkTypeEnum);
            if (!checkResult.isValidateResule()) {
                logger.error(
                    "There's a probable Injection Attack:[" + checkResult.getErrorMessage() + "] from "
                        + currentURL);
                throw new SecurityException(checkResult.getErrorMessage());
            }
        }
        catch (RuleLoadingException e) {
            logger.error("RuleLoadingException", e);
        }
    }

    /**
     * Runs only when log.filter.ctrl is on, which is also the default.
     */
    private void addToAttribute(HttpServletRequest httpRequest,
        Map<String, String[]> headerData, Map<String, String[]> cookieData,
        Map<String, String[]> queryStringData,
        Map<String, String[]> parameterData, byte[] body) {
        if ("on".equals(SystemConfigUtil.getStringValueByName("log.filter.ctrl", "on"))) {
            // getSession() creates a session when none exists, so this step always adds a session
            // id.
            Set<String> httpData = new HashSet<>();
            // 添加 session id
            httpData.add(httpRequest.getSession().getId());
            addMapToSet(headerData, httpData);
            addMapToSet(cookieData, httpData);
            addMapToSet(queryStringData, httpData);
            addMapToSet(parameterData, httpData);
            // 添加 body
            if (body != null && body.length > 0) {
                try {
                    // Splits on runs of printable ASCII punctuation or whitespace, so letters,
                    // digits and non-ASCII characters stay inside tokens; for example a=1&name=Tom
                    // gives a, 1, name and Tom.
                    Collections.addAll(httpData,
                        reBuildByLength(HWDecoder.decodeFromURL(new String(body, StandardCharsets.UTF_8))).split(
                            "((?=[\\x21-\\x7e\\s]+)[^A-Za-z0-9])+"));
                }
                catch (EncodingException e) {
                    // On a decode failure no body tokens are added, though the whole raw body
                    // already sits in parameterData.
                    logger.error("decodeFromURL for body failed!");
                }
            }

            // Drops empty and one-character strings such as a lone digit; the session id passes
            // through the same test.
            Set<String> httpDataAvailable = new HashSet<>();
            for (String hd : httpData) {
                if (StringUtils.length(hd) > 1) {
                    httpDataAvailable.add(hd);
                }
            }
            // 使用set添加属性
            httpRequest.setAttribute("httpData", httpDataAvailable);
        }
    }

    /**
     * Splits the raw query string on & and =, keeping only pairs with exactly two parts. For
     * a=1&b&c=x=y&d= only a→1 survives: b and d= each split into one part, and c=x=y splits into
     * three. Values stay undecoded, and a repeated name keeps only its last value.
     */
    private Map<String, String[]> getQueryStringMap(HttpServletRequest httpRequest,
        CheckInputDetail badData) {
        Map<String, String[]> queryStringData = new HashMap<>();
        String queryString = httpRequest.getQueryString();
        if (StringUtils.isNotEmpty(queryString)) {
            String[] params = queryString.split("&");
            for (String param : params) {
                if (param.split("=").length == 2) {
                    String name = param.split("=")[0];
                    String value = param.split("=")[1];
                    String[] qs = new String[1];
                    qs[0] = reBuildByLength(value);
                    queryStringData.put(name, qs);
                }
            }
        }
        // Set even when empty, while the cookie and header maps are set only when the container
        // returns non-null.
        badData.setQueryStringMap(queryStringData);
        return queryStringData;
    }

    /**
     * Groups cookie values by name, growing the array by one for each repeat, so two cookies named
     * id give id→[v1, v2] in arrival order.
     */
    private Map<String, String[]> getCookieMap(HttpServletRequest httpRequest,
        CheckInputDetail badData) {
        Map<String, String[]> cookieData = new HashMap<>();
        Cookie[] cookieList = httpRequest.getCookies();
        if (cookieList != null) {
            for (Cookie cookie : cookieList) {
                String cookieName = cookie.getName();
                if (cookieData.containsKey(cookieName)) {
                    String[] cookiesOld = cookieData.get(cookieName);
                    String[] cookies = new String[cookiesOld.length + 1];
                    System.arraycopy(cookiesOld, 0, cookies, 0, cookiesOld.length);
                    cookies[cookiesOld.length] = reBuildByLength(cookie.getValue());
                    cookieData.put(cookieName, cookies);
                }
                else {
                    String[] cookies = new String[1];
                    cookies[0] = reBuildByLength(cookie.getValue());
                    cookieData.put(cookieName, cookies);
                }
            }
            badData.setCookieMap(cookieData);
        }
        return cookieData;
    }

    /**
     * The first time a name appears, all of its values come from getHeaders. If the enumeration
     * yields that name again, only getHeader's single value is appended.
     */
    private Map<String, String[]> getStringMap(HttpServletRequest httpRequest,
        CheckInputDetail badData) {
        Map<String, String[]> headerData = new HashMap<>();
        Enumeration<String> headerNames = httpRequest.getHeaderNames();
        if (headerNames != null) {
            while (headerNames.hasMoreElements()) {
                String nextElement = headerNames.nextElement();
                if (headerData.containsKey(nextElement)) {
                    String[] headersOld = headerData.get(nextElement);
                    String[] headers = new String[headersOld.length + 1];
                    System.arraycopy(headersOld, 0, headers, 0, headersOld.length);
                    headers[headersOld.length] = reBuildByLength(httpRequest.getHeader(nextElement));
                    headerData.put(nextElement, headers);
                }
                else {
                    String[] headers = Collections.list(httpRequest.getHeaders(nextElement)).toArray(new String[0]);
                    for (int i = 0; i < headers.length; i++) {
                        headers[i] = reBuildByLength(headers[i]);
                    }
                    headerData.put(nextElement, headers);
                }
            }
            badData.setHeaderMap(headerData);
        }
        return headerData;
    }

    @Override
    public void destroy() {
    }

    private void initConfig(FilterConfig config) {
        String whiteListURLStr =
            SystemConfigUtil.getStringValueByName("us.filter.url.whitelist", "");
        whiteListURLs = UsStringUtils.strToArray(whiteListURLStr);
    }

    /**
     * Returns true on the first matching pattern; an empty list exempts no path.
     */
    private boolean isWhiteURL(String currentURL) {
        for (String whiteURL : whiteListURLs) {
            if (pathMatcher.match(whiteURL, currentURL)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first failing key or value ends the request with ServletException, unlike the rule
     * engine's SecurityException; the servlet path is checked after the four maps.
     */
    private void checkDirectoryTraversal(CheckInputDetail badData)
        throws ServletException {
        checkDirectoryTraversal(badData.getParameterMap());
        checkDirectoryTraversal(badData.getCookieMap());
        checkDirectoryTraversal(badData.getHeaderMap());
        checkDirectoryTraversal(badData.getQueryStringMap());
        if (!UsFileLiteUtils.isNoAttackFileName(badData.getServletPath())) {
            throw new ServletException("Injection Attack Found!");
        }
    }

    /**
     * A null or empty map passes. Keys are checked as well as every element of each value array.
     */
    private void checkDirectoryTraversal(Map<String, String[]> data)
        throws ServletException {
        if (data != null && data.size() > 0) {
            for (Map.Entry<String, String[]> entry : data.entrySet()) {
                // 检查key
                if (!UsFileLiteUtils.isNoAttackFileName(entry.getKey())) {
                    throw new ServletException("Injection Attack Found!");
                }
                // value 是一个数组，循环
                for (String str : entry.getValue()) {
                    if (!UsFileLiteUtils.isNoAttackFileName(str)) {
                        throw new ServletException("Injection Attack Found!");
                    }
                }
            }
        }
    }

    /**
     * The limit is read on every call and defaults to 104857600 characters. A longer string is
     * blanked rather than rejected, and only in the checked copies; the request passed on keeps
     * the original value. Null and empty input come back unchanged, and a non-numeric setting
     * makes parseLong throw.
     */
    private String reBuildByLength(String input) {
        if (StringUtils.isNotEmpty(input) && input.length() > Long.parseLong(
            SystemConfigUtil.getStringValueByName("us.filter.max_str_len", "104857600"))) {
            return "";
        }
        return input;
    }

    /**
     * Returns a new map, so the container's parameter map is never altered.
     */
    private Map<String, String[]> reBuildByLength(Map<String, String[]> data) {
        Map<String, String[]> newData = new HashMap<>();
        if (data != null && data.size() > 0) {
            for (Map.Entry<String, String[]> entry : data.entrySet()) {
                if (entry.getValue() != null && entry.getValue().length > 0) {
                    String[] strs = new String[entry.getValue().length];
                    int index = 0;
                    for (String str : entry.getValue()) {
                        strs[index] = reBuildByLength(str);
                        index++;
                    }
                    newData.put(entry.getKey(), strs);
                }
            }
        }
        return newData;
    }

    /**
     * Only values are added, never keys, and any value of length 0 or 1 is skipped.
     */
    private void addMapToSet(Map<String, String[]> map, Set<String> stringSet){
        // 使用流过滤长度不大于1的值后加入stringSet
        map.keySet()
            .stream()
            .map(map::get)
            .flatMap(Arrays::stream)
            .filter(s -> StringUtils.length(s) > 1)
            .forEach(stringSet::add);
    }
}
