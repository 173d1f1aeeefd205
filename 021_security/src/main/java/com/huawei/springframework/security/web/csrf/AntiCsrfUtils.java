package com.huawei.springframework.security.web.csrf;

import com.huawei.springframework.security.web.util.EmptyUtils;
import com.huawei.springframework.security.web.util.RequestUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.security.web.csrf.CsrfTokenRepository;

/**
 * <p>
 * Anti CSRF utils class.
 * </p>
 */
public final class AntiCsrfUtils {

    /** csrf param */
    public static final String CSRF_PARAM = "csrf_param";

    /** csrf header */
    public static final String CSRF_HEADER = "csrf_header";

    /** csrf token */
    public static final String CSRF_TOKEN = "csrf_token";

    /** csrf domain */
    public static final String CSRF_DOMAIN = "csrf_domain";

    /** logger */
    private static final Logger LOG = LoggerFactory.getLogger(AntiCsrfUtils.class);

    /** Split */
    private static final String SPILT = "%#%";

    /** URL method split */
    private static final String URL_METHOD_SPLIT = ":";

    /** domain quotation marks */
    private static final char DOMAIN_QUOTATION_MARKS = '"';

    /** Value split */
    private static final String VALUE_SPIT = "#;#";

    /** The token repository to store tokens for CSRF usage. */
    private static CsrfTokenRepository tokenRepository;

    /** The Green Domains after modified */
    private static String domains = null;

    /**
     *Hidden creator to prevent instantiation.
     */
    private AntiCsrfUtils() {
    }

    /**
     * <p>
     * Generate anti csrf javascript faked token to reponse.
     * </p>
     * 
     * @param request The HttpServletRequest
     * @param scriptTemplate The javascript script template
     * @return Script response
     */
    public static String generateAntiCsrfScript(HttpServletRequest request, String scriptTemplate) {
        // Translate the template into an array of fields.
        String[] scriptSegments = { "" };

        // Markers of "%#%" split the template so that even indexes are literal script and odd
        // indexes are attribute names.
        if (EmptyUtils.hasText(scriptTemplate)) {
            scriptSegments = scriptTemplate.split(SPILT);
        }

        // Create StringBuilder based on the length of the template.
        StringBuilder result = new StringBuilder(scriptTemplate.length());

        // The class names are compared, so only that exact class reads the session path;
        // subclasses and any other repository use the token map.
        if (tokenRepository != null
            && !HttpSessionCsrfTokenRepository.class.getName().equals(tokenRepository.getClass().getName())) {
            CsrfToken token = tokenRepository.loadToken(request);
            Map<String, String> tokenMap = new HashMap<String, String>(4);
            if (token != null) {
                tokenMap.put(CSRF_HEADER, token.getHeaderName());
                tokenMap.put(CSRF_PARAM, token.getParameterName());
                tokenMap.put(CSRF_TOKEN, token.getToken());
            }
            else {
                // Without a token the placeholders become empty strings rather than "null".
                tokenMap.put(CSRF_HEADER, "");
                tokenMap.put(CSRF_PARAM, "");
                tokenMap.put(CSRF_TOKEN, "");
            }

            StringBuilder localDomain = new StringBuilder();
            if (EmptyUtils.hasText(domains)) {
                localDomain.append(domains);
            }
            // The configured domains string already ends with a comma, so the request's own domain
            // is appended as the last quoted entry, e.g. "a","b","local".
            localDomain.append(DOMAIN_QUOTATION_MARKS).append(RequestUtils.getLocalDomain(request))
                .append(DOMAIN_QUOTATION_MARKS);
            tokenMap.put(CSRF_DOMAIN, localDomain.toString());

            for (int index = 0; index < scriptSegments.length; index++) {
                if ((index % 2) == 0) {
                    // In the even index we get the script segment.
                    result.append(scriptSegments[index]);
                }
                else {
                    // In the odd index we get the attribute name from the template, get its
                    // value and append it to result.
                    result.append(tokenMap.get(scriptSegments[index]));
                }
            }
        }
        else {
            // No session is created here; with none the whole script is empty.
            HttpSession session = request.getSession(false);
            if (session == null) {
                return "";
            }

            for (int index = 0; index < scriptSegments.length; index++) {
                if ((index % 2) == 0) {
                    // In the even index we get the script segment.
                    result.append(scriptSegments[index]);
                }
                else {
                    // In the odd index we get the attribute name from the template, get its
                    // value and append it to result.
                    result.append(session.getAttribute(scriptSegments[index]));
                }
            }
        }

        return result.toString();
    }

    /**
     * <p>
     * Parse whiteList into map which key is uri and value is http method.
     * </p>
     * 
     * @param urls The uri and the http methods, such as /action/*j:GET|POST
     * @return The map which key is uri and value is http method
     */
    public static Map<String, String> parseWhiteList(String[] urls) {
        Map<String, String> csrfWhiteListMap = new LinkedHashMap<String, String>();

        for (String url : urls) {
            // Each entry is "uri:methods"; anything after a second ":" is dropped.
            String[] urlMethod = url.split(URL_METHOD_SPLIT);
            if (urlMethod.length >= 2) {
                if (EmptyUtils.hasText(urlMethod[1])) {
                    // A repeated uri replaces the earlier methods but keeps its first insertion
                    // position in the LinkedHashMap.
                    csrfWhiteListMap.put(urlMethod[0].trim(), urlMethod[1].trim());
                }
                else {
                    // A blank method list falls back to the read-only methods GET, HEAD, TRACE and
                    // OPTIONS.
                    csrfWhiteListMap.put(urlMethod[0].trim(), "GET|HEAD|TRACE|OPTIONS");
                }
            }
            else if ((urlMethod.length == 1) && EmptyUtils.hasText(urlMethod[0])) {
                csrfWhiteListMap.put(urlMethod[0].trim(), "GET|HEAD|TRACE|OPTIONS");
            }
            else {
                LOG.debug("[WSF-Core] Url is empty.");
            }
        }
        return csrfWhiteListMap;
    }

    /**
     * Returns the csrf token repository.
     * 
     * @return The csrf token repository.
     */
    public static CsrfTokenRepository getTokenRepository() {
        return tokenRepository;
    }

    /**
     * Sets the csrf token repository.
     * 
     * @param tokenRepository The csrf token repository.
     */
    public static void setTokenRepository(CsrfTokenRepository tokenRepository) {
        AntiCsrfUtils.tokenRepository = tokenRepository;
    }

    /**
     * gets the Green Domains that modified format.
     * 
     * @return The Green Domains that modified format
     */
    public static String getDomains() {
        return domains;
    }

    /**
     * sets the Green Domains which need Anti-CSRF spring configuration.
     * 
     * @param domainsConfig The domainsConfig to modified format
     */
    public static void setDomains(String domainsConfig) {
        // A blank config leaves the previous domains value unchanged.
        if (EmptyUtils.hasText(domainsConfig)) {
            
            Pattern pattern = Pattern.compile(VALUE_SPIT);
            Matcher matcher = pattern.matcher(domainsConfig);
            
            StringBuffer encodedDomains = new StringBuffer();
            encodedDomains.append(DOMAIN_QUOTATION_MARKS);
            
            while (matcher.find()) {
                // Each "#;#" separator becomes "\",\"", so "a#;#b" becomes "\"a\",\"b\"," with a
                // trailing comma ready for the local domain.
                matcher.appendReplacement(encodedDomains, "\"" + "," + "\"");
            }
            
            matcher.appendTail(encodedDomains);
            encodedDomains.append(DOMAIN_QUOTATION_MARKS).append(',');
            
            domains = encodedDomains.toString();
        }
    }
}
