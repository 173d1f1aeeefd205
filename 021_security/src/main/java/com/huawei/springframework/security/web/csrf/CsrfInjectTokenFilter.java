package com.huawei.springframework.security.web.csrf;

import com.huawei.springframework.security.web.util.EmptyUtils;
import com.huawei.springframework.security.web.util.FileLoadUtil;
import com.huawei.springframework.security.web.util.RequestUtils;

import java.io.IOException;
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

import org.springframework.security.web.util.matcher.RequestMatcher;

/**
 * Filter that appends the anti-CSRF script to responses.
 *
 */
public class CsrfInjectTokenFilter implements Filter {

    /**
     * Init parameter holding the Content-Type whitelist, entries separated by "#;#".
     */
    private static final String CONTENT_TYPE_WHITE_LIST_CONFIG = "content-type-white-list";

    private static final String URL_PATTERN_WHITE_LIST_CONFIG = "url-pattern-white-list";

    private static final String VALUE_SPIT = "#;#";

    private static final String TEMP_FILE_NAME = "anticsrf_hwsf.temp";

    private static final String DOMAIN_LIST_CONFIG = "domain_list";

    /**
     * Volatile so that a template loaded by one request is seen by other threads; concurrent first
     * requests may each load it.
     */
    private volatile String scriptTemplate = "";
    
    private String domains;

    /**
     * Content-Type whitelist. The CSRF anti-attack script is not inserted if the Content-Type is in the whitelist. The key values are the media type part of the Content-Type header.
     * For example, text/html; charset=utf-8 is set to text/html.
     */
    private Map<String, String> contentTypeList = null;

    /**
     * Matcher that needs to set the CSRF anti-attack script. Only requests that match get the script.
     */
    private RequestMatcher requireCsrfInjectTokenMatcher = null;

    @Override
    public void destroy() {
    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {

        HttpServletRequest request = RequestUtils.requestDowncast(servletRequest);
        HttpServletResponse response = RequestUtils.responseDowncast(servletResponse);

        // If the requireCsrfInjectTokenMatcher == null, the whitelist is not configured.
        // Otherwise, check whether to set a token.
        if (this.requireCsrfInjectTokenMatcher != null && !this.requireCsrfInjectTokenMatcher.matches(request)) {
            filterChain.doFilter(request, response);
            return;
        }

        // The response is wrapped so the script can be appended after the chain has written the
        // body.
        ScripInjectResponseWrapper responseWrapper = new ScripInjectResponseWrapper(response);
        filterChain.doFilter(request, responseWrapper);
        long scriptLen = 0;

        // Insert the anti-CSRF script to the response.     
        if (!this.contentTypeMatch(responseWrapper.getContentType())) {
            scriptLen = writeScriptToResponse(request, response, responseWrapper);
        }

        // Add the script length to the declared content length.
        if (responseWrapper.isSetContentLength()) {
            // A declared length is raised by the script length, for example 1000 bytes of body
            // plus a 300-character script gives 1300.
            response.setHeader("Content-Length", Long.toString(responseWrapper.getContentLength() + scriptLen));
        }
    }

    @Override
    public void init(FilterConfig conf) throws ServletException {
        String contentType = conf.getInitParameter(CONTENT_TYPE_WHITE_LIST_CONFIG);
        if (EmptyUtils.hasText(contentType)) {
            // Blank entries are skipped; only the keys are used, and the value is always empty.
            String[] cts = contentType.split(VALUE_SPIT);
            this.contentTypeList = new HashMap<String, String>(cts.length);
            for (String ct : cts) {
                if (EmptyUtils.hasText(ct)) {
                    this.contentTypeList.put(ct, "");
                }
            }
        }

        String domainString = conf.getInitParameter(DOMAIN_LIST_CONFIG);
        AntiCsrfUtils.setDomains(domainString);

        String urlPatterns = conf.getInitParameter(URL_PATTERN_WHITE_LIST_CONFIG);
        // Without a URL whitelist the matcher stays null and every request gets the script.
        if (EmptyUtils.isEmpty(urlPatterns)) {
            return;
        }

        String[] urls = urlPatterns.split(VALUE_SPIT);
        Map<String, String> urlWhiteListMap = AntiCsrfUtils.parseWhiteList(urls);
        this.requireCsrfInjectTokenMatcher = new CsrfPathRequestMatcher(urlWhiteListMap);
    }

    /**
     * @return Matching list of the content type.
     */
    public Map<String, String> getContentTypeList() {
        return this.contentTypeList;
    }

    /**
     * @param contentTypeList Matching list of the content type.
     */
    public void setContentTypeList(Map<String, String> contentTypeList) {
        this.contentTypeList = contentTypeList;
    }

    /**
     * @return the requireCsrfInjectTokenMatcher Matchers that need to set the CSRF anti-attack script.
     */
    public RequestMatcher getRequireCsrfInjectTokenMatcher() {
        return this.requireCsrfInjectTokenMatcher;
    }

    /**
     * @param requireCsrfInjectTokenMatcher Matchers that need to set the CSRF anti-attack script.
     */
    public void setRequireCsrfInjectTokenMatcher(RequestMatcher requireCsrfInjectTokenMatcher) {
        this.requireCsrfInjectTokenMatcher = requireCsrfInjectTokenMatcher;
    }

    public String getDomains() {
        return this.domains;
    }

    public void setDomains(String domains) {
        this.domains = domains;
        AntiCsrfUtils.setDomains(this.domains);
    }

    private long writeScriptToResponse(HttpServletRequest request, HttpServletResponse response,
            ScripInjectResponseWrapper responseWrapper) throws IOException {
        // The template is read once from the classpath and reused after that.
        if (scriptTemplate.length() == 0) {
            scriptTemplate = FileLoadUtil.loadFileFromClassPath(TEMP_FILE_NAME);
        }

        String script = "<script>" + AntiCsrfUtils.generateAntiCsrfScript(request, scriptTemplate) + "</script>";
        // The length is counted in characters, which equals the byte count only for single-byte
        // encodings.
        long scriptLen = script.length();
        if (responseWrapper.isUseWriter()) {
            responseWrapper.getWriter().write(script);
        } else {
            // UTF-8 is used for the output stream only when the response declares no character
            // encoding.
            String encode = "UTF-8";
            if (response.getCharacterEncoding() != null) {
                encode = response.getCharacterEncoding();
            }
            responseWrapper.getOutputStream().write(script.getBytes(encode));
        }
        return scriptLen;
    }

    private boolean contentTypeMatch(String contentType) {
        boolean match = false;
        if (contentType != null) {
            String[] contentTypes = contentType.split(";");
            // Only the part before the first semicolon is compared, so "text/html; charset=utf-8"
            // is looked up as "text/html".
            if (this.contentTypeList != null && this.contentTypeList.containsKey(contentTypes[0].trim())) {
                match = true;
            }
        }

        return match;
    }
}
