package com.huawei.springframework.security.web.csrf;

import com.huawei.springframework.security.web.util.EmptyUtils;
import com.huawei.springframework.security.web.util.RequestUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.util.AntPathMatcher;

/**
 * Precisely filter the URLs that need to be verified by CSRF.
 *
 */
public class CsrfPathRequestMatcher implements RequestMatcher {

    /**
     * Logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(CsrfPathRequestMatcher.class);

    /**
     * URL sample of the cache whitelist.
     */
    private Map<String, Pattern> cachedUrlPatterns = new LinkedHashMap<String, Pattern>();

    /**
     * Each captured URL of the cache, based on whether the recent request method needs CSRF check.
     */
    private Cache<String, Map<String, Boolean>> cachedUrls;

    private ReentrantLock lock;

    /**
     * Path matcher.
     */
    private AntPathMatcher pathMatcher;

    /**
     * @param notCheckCsrfList whitelist of the CSRF not check URL list.
     */
    public CsrfPathRequestMatcher(Map<String, String> notCheckCsrfList) {
        // Per-URI cache of decisions, one entry for each HTTP method seen on that URI.
        this.cachedUrls = new Cache<String, Map<String, Boolean>>(100, 10, 10240);
        this.lock = new ReentrantLock();
        this.pathMatcher = new AntPathMatcher();

        if (notCheckCsrfList == null) {
            throw new IllegalArgumentException("The CSRF not check list is null.");
        }

        for (Map.Entry<String, String> key : notCheckCsrfList.entrySet()) {
            // Keys are Ant path patterns, values are method regexes matched ignoring case;
            // insertion order decides which pattern is tried first.
            this.cachedUrlPatterns.put(key.getKey(), Pattern.compile(key.getValue(), Pattern.CASE_INSENSITIVE));
        }

        // Keeps trailing slash matching before and after the Ant URL mode.     
        this.pathMatcher.setTrimTokens(false);
    }

    /**
     * Add the URL of the CSRF whitelist.     
     * Note: Results already cached for a URL are not updated by this method.     
     * @param url CSRF check whitelist.     
     * @param method HTTP methods (regular matching).    
     */
    public void addWhiteUrl(String url, String method) {
        this.cachedUrlPatterns.put(url, Pattern.compile(method, Pattern.CASE_INSENSITIVE));
    }

    /**
     * Check whether HttpServletRequest has been cached.     
     * @param request HttpServletRequest
     * @return Whether HttpServletRequest has been cached.    
     */
    public boolean isCachedMatchs(HttpServletRequest request) {
        String excludeContextPath = RequestUtils.getNormalizeRequestServletURI(request);

        return this.cachedUrls.get(excludeContextPath) != null
                && this.cachedUrls.get(excludeContextPath).get(request.getMethod()) != null;
    }

    @Override
    public boolean matches(HttpServletRequest request) {
        // An empty whitelist checks every request.
        if (EmptyUtils.isEmpty(this.cachedUrlPatterns)) {
            return true;
        }

        String excludeContextPath = RequestUtils.getNormalizeRequestServletURI(request);
        Map<String, Boolean> csrfMap = this.cachedUrls.get(excludeContextPath);
        Boolean isCsrf = null;

        // If csrfMap is not null and isCsrf is null, the current method is not cached yet: calculate isCsrf and save it to csrfMap.    
        // If csrfMap==null, calculate isCsrf for the first time and save it in a new csrfMap.    
        // The cache update is done under the lock.    
        if (csrfMap == null || (isCsrf = csrfMap.get(request.getMethod())) == null) {
            // The first path pattern that matches decides; a method matching its regex means no
            // CSRF check.
            for (Map.Entry<String, Pattern> entry : this.cachedUrlPatterns.entrySet()) {
                if (this.pathMatcher.match(entry.getKey(), RequestUtils.getNormalizeRequestServletURI(request))) {
                    isCsrf = !entry.getValue().matcher(request.getMethod()).matches();
                    break;
                }
            }

            // A URI that matches no pattern is checked.
            isCsrf = isCsrf == null ? true : isCsrf;
            this.lock.lock();
            try {
                if (csrfMap == null) {
                    csrfMap = new HashMap<String, Boolean>(10);
                }
                csrfMap.put(request.getMethod(), isCsrf);
                try {
                    this.cachedUrls.put(excludeContextPath, csrfMap);
                } catch (Cache.OutOfLimitException e) {
                    LOG.error("[WSF-Cache] Failed to store request match result. {}", e.getMessage());
                }
            } finally {
                this.lock.unlock();
            }
        }

        return isCsrf;
    }
}
