/*
 * Servlet filter that checks requests for a CSRF token before passing them down the chain. On
 * every request it loads a session token and a one-time token from two repositories, creating and
 * saving either one that is missing, and exposes the session token as request attributes. Requests
 * the matcher does not select go straight on. Selected requests must carry the session token in a
 * header or parameter, or, when one-time tokens are enabled, the current one-time token, which is
 * then replaced. Any other selected request goes to the access-denied handler instead of the
 * chain, and init may replace the matcher, repositories and handler set by the constructors.
 */
package com.huawei.springframework.security.web.csrf;

import com.huawei.springframework.security.web.access.DefaultAccessDeniedHandlerImpl;
import com.huawei.springframework.security.web.util.EmptyUtils;
import com.huawei.springframework.security.web.util.RequestUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.security.web.csrf.CsrfTokenRepository;
import org.springframework.security.web.csrf.InvalidCsrfTokenException;
import org.springframework.security.web.csrf.MissingCsrfTokenException;
import org.springframework.security.web.util.matcher.RequestMatcher;

public class CsrfAntiFilter implements Filter {

    /**
     * Separator for the whitelist init parameter; each piece is handed to
     * AntiCsrfUtils.parseWhiteList in init.
     */
    private static final String WHITELIST_SPLIT = ";";

    private static final Logger LOG = LoggerFactory.getLogger(CsrfAntiFilter.class);

    /**
     * Names of the init parameters read by init; the two repository parameters and the handler
     * parameter hold class names that are loaded by reflection.
     */
    private static final String CSRF_TOKEN_REPOSITORY_CONFIG = "csrf_token_repository";

    private static final String ONCE_CSRF_TOKEN_REPOSITORY_CONFIG = "once_csrf_token_repository";

    private static final String WHITELIST_FILTER_CONFIG = "csrf_white_list";

    private static final String ONCE_TOKEN_FILTER_CONFIG = "once_token_enable";

    private static final String ACCESS_DENIED_HANDLER = "access_denied_handler";

    /**
     * Cookie name under which the one-time token is saved when the one-time token is enabled.
     */
    private static final String ONCE_CSRF_TOKEN_COOKE = "OnceCsrfToken";

    /**
     * Receives every rejection; a null passed to the setter is ignored, so this field is never
     * null.
     */
    private AccessDeniedHandler accessDeniedHandler = new DefaultAccessDeniedHandlerImpl();

    /**
     * Holds the one-time token; the constructor always sets it, so doFilter can load from it
     * without a null check.
     */
    private CsrfTokenRepository onceTokenRepository;

    /**
     * When false, a one-time token is still generated and saved per session, but it is never
     * accepted and no cookie is sent.
     */
    private boolean oncetokenEnable = false;

    /**
     * Matcher deciding which requests need the CSRF check.<br> 
     */
    private RequestMatcher requireCsrfProtectionMatcher = new DefaultRequiresCsrfRequestMatcher();

    /**
     * Also passed to AntiCsrfUtils.setTokenRepository in the constructor and again whenever init
     * replaces it.
     */
    private CsrfTokenRepository tokenRepository;

    /**
     * Initialize CsrfTokenRepository to HttpSessionCsrfTokenRepository. 
     */
    public CsrfAntiFilter() {
        this(new HttpSessionCsrfTokenRepository());
    }

    /**
     * @param csrfTokenRepository CSRF Token Repository object.
     */
    public CsrfAntiFilter(CsrfTokenRepository csrfTokenRepository) {
        this(csrfTokenRepository, null);
    }

    /**
     * @param csrfTokenRepository CSRF Token Repository object.
     * @param onceCsrfTokenRep Disposable TokenRepository object.
     */
    public CsrfAntiFilter(CsrfTokenRepository csrfTokenRepository, CsrfTokenRepository onceCsrfTokenRep) {
        // A null repository falls back to a session repository that uses the default attribute
        // name.
        if (csrfTokenRepository != null) {
            this.tokenRepository = csrfTokenRepository;
        } else {
            this.tokenRepository = new HttpSessionCsrfTokenRepository();
        }
        AntiCsrfUtils.setTokenRepository(this.tokenRepository);

        if (onceCsrfTokenRep != null) {
            this.onceTokenRepository = onceCsrfTokenRep;
        } else {
            // The default one-time repository stores its token under a separate session attribute,
            // so it does not overwrite the session token.
            HttpSessionCsrfTokenRepository httpTokenRepository = new HttpSessionCsrfTokenRepository();

            //Separate session attribute for the one-time token.
            String attributeName = HttpSessionCsrfTokenRepository.class.getName().concat(".ONCE_CSRF_TOKEN");
            httpTokenRepository.setSessionAttributeName(attributeName);

            //Save the token only, without the csrf_* session attributes.
            httpTokenRepository.setSaveOnceToken(true);

            this.onceTokenRepository = httpTokenRepository;
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest request = RequestUtils.requestDowncast(servletRequest);
        HttpServletResponse response = RequestUtils.responseDowncast(servletResponse);

        CsrfToken sessionCsrfToken = this.tokenRepository.loadToken(request);
        CsrfToken onceCsrfToken = this.onceTokenRepository.loadToken(request);
        // Set when either token was absent at the start; it decides between
        // MissingCsrfTokenException and InvalidCsrfTokenException on rejection.
        boolean missToken = false;

        if (sessionCsrfToken == null) {
            missToken = true;
            sessionCsrfToken = this.tokenRepository.generateToken(request);
            this.tokenRepository.saveToken(sessionCsrfToken, request, response);
        }

        if (onceCsrfToken == null) {
            missToken = true;
            onceCsrfToken = this.generateOnceToken(request, response);
        }

        // Both attributes are set even for unprotected requests, under the CsrfToken class name
        // and under the parameter name (default "_csrf").
        request.setAttribute(CsrfToken.class.getName(), sessionCsrfToken);
        request.setAttribute(sessionCsrfToken.getParameterName(), sessionCsrfToken);

        // With the default matcher, GET, HEAD, TRACE and OPTIONS pass here once the tokens exist.
        if (!this.requireCsrfProtectionMatcher.matches(request)) {
            chain.doFilter(request, response);
            return;
        }

        // The header wins. If it is present, the parameter is not read, so a wrong header fails
        // the session check even when the "_csrf" parameter is correct.
        String requestToken = request.getHeader(sessionCsrfToken.getHeaderName());
        if (requestToken == null) {
            requestToken = request.getParameter(sessionCsrfToken.getParameterName());
        }

        // Case-sensitive exact match; a missing token (null) never equals the stored value.
        if (sessionCsrfToken.getToken().equals(requestToken)) {
            chain.doFilter(request, response);
            return;
        }

        //Fall back to the one-time token when it is enabled.
        if (this.oncetokenEnable && onceCsrfToken.getToken().equalsIgnoreCase(requestToken)) {
            //Generate a new one-time token to replace the used one.
            this.generateOnceToken(request, response);
            // The one-time value that matched has just been replaced in the repository, so a later
            // request carrying it no longer matches it.
            chain.doFilter(request, response);
        } else {
            // For example, a first POST in a new session finds no stored tokens, so both are
            // created above and the rejection is reported as a missing token.
            if (missToken) {
                this.accessDeniedHandler.handle(request, response, new MissingCsrfTokenException(requestToken));
            } else {
                this.accessDeniedHandler.handle(request, response,
                        new InvalidCsrfTokenException(sessionCsrfToken, requestToken));
            }
        }
    }

    /**
     * Saves a fresh one-time token, and when enabled also sends it as the OnceCsrfToken cookie on
     * the context path plus "/", for example "/app/" for context "/app".
     */
    private CsrfToken generateOnceToken(HttpServletRequest request, HttpServletResponse response) {
        CsrfToken token = this.onceTokenRepository.generateToken(request);
        this.onceTokenRepository.saveToken(token, request, response);
        if (this.oncetokenEnable) {
            Cookie cookie = new Cookie(ONCE_CSRF_TOKEN_COOKE, token.getToken());
            cookie.setPath(request.getServletContext().getContextPath() + "/");
            response.addCookie(cookie);
        }

        return token;
    }

    @Override
    public void init(FilterConfig conf) throws ServletException {
        // Only "true", after trimming and in any case, enables the feature; any other value leaves
        // the current setting, including one made by setOncetokenEnable.
        String enable = conf.getInitParameter(ONCE_TOKEN_FILTER_CONFIG);
        if (enable != null && "true".equals(enable.trim().toLowerCase(Locale.ENGLISH))) {
            this.oncetokenEnable = true;
        }

        // A configured whitelist replaces the method-based default matcher with
        // CsrfPathRequestMatcher, which checks every request when its whitelist is empty; without
        // the parameter, the default stays.
        String whiteListString = conf.getInitParameter(WHITELIST_FILTER_CONFIG);
        if (whiteListString != null) {
            String[] urlPatterns = whiteListString.split(WHITELIST_SPLIT);

            Map<String, String> whiteList = AntiCsrfUtils.parseWhiteList(urlPatterns);

            this.requireCsrfProtectionMatcher = new CsrfPathRequestMatcher(whiteList);
        }

        // A repository named here replaces the constructor's and is registered again with
        // AntiCsrfUtils; when the parameter has no text, the existing one is kept.
        String ctr = conf.getInitParameter(CSRF_TOKEN_REPOSITORY_CONFIG);
        if (EmptyUtils.hasText(ctr)) {
            this.tokenRepository = createCsrfTokenRepository(ctr);
            LOG.info("[WSF-Core] The token repository is defined by user.");
            AntiCsrfUtils.setTokenRepository(this.tokenRepository);
        }

        // A one-time repository named here is used as created, without the separate session
        // attribute and once-only saving that the constructor configures.
        String octr = conf.getInitParameter(ONCE_CSRF_TOKEN_REPOSITORY_CONFIG);
        if (EmptyUtils.hasText(octr)) {
            this.onceTokenRepository = createCsrfTokenRepository(octr);
        }

        String handler = conf.getInitParameter(ACCESS_DENIED_HANDLER);
        if (EmptyUtils.hasText(handler)) {
            this.accessDeniedHandler = createAccessDeniedHandler(handler);
        }
    }

    /**
     * The class must load, offer an accessible no-argument constructor and implement
     * AccessDeniedHandler; otherwise a ServletException makes init fail.
     */
    private AccessDeniedHandler createAccessDeniedHandler(String handler) throws ServletException {
        try {
            Object handlerInstance = Class.forName(handler).newInstance();
            if (handlerInstance instanceof AccessDeniedHandler) {
                return (AccessDeniedHandler) handlerInstance;
            }
            throw new ServletException("Reflect access denied handler failed.");
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException ex) {
            throw new ServletException("Reflect access denied handler failed! " + ex.getMessage(), ex);
        }
    }

    /**
     * Same reflective rules as for the handler, with the instance required to implement
     * CsrfTokenRepository.
     */
    private CsrfTokenRepository createCsrfTokenRepository(String csrfTokenRepository) throws ServletException {
        try {
            Object ctrInstance = Class.forName(csrfTokenRepository).newInstance();
            if (ctrInstance instanceof CsrfTokenRepository) {
                return (CsrfTokenRepository) ctrInstance;
            }
            throw new ServletException("Reflect token repository failed.");
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException ex) {
            throw new ServletException("Reflect token repository failed! " + ex.getMessage(), ex);
        }
    }

    /**
     * @param accessDeniedHandler Exception handling.
     */
    public void setAccessDeniedHandler(AccessDeniedHandler accessDeniedHandler) {
        if (accessDeniedHandler != null) {
            this.accessDeniedHandler = accessDeniedHandler;
        }
    }

    /**
     * @param oncetokenEnable Indicates whether the one-time Token function is enabled.
     */
    public void setOncetokenEnable(boolean oncetokenEnable) {
        // Read on every request, so a change takes effect from the next request.
        this.oncetokenEnable = oncetokenEnable;
    }

    /**
     * @param csrfProtectionMatcher Matches the URL path that needs to be checked for CSRF.
     */
    public void setRequireCsrfProtectionMatcher(RequestMatcher csrfProtectionMatcher) {
        // Null is ignored so doFilter can always call the matcher.
        if (csrfProtectionMatcher != null) {
            this.requireCsrfProtectionMatcher = csrfProtectionMatcher;
        }
    }

    /**
     * Default matcher: every method except GET, HEAD, TRACE and OPTIONS is checked.
     */
    private static final class DefaultRequiresCsrfRequestMatcher implements RequestMatcher {
        /**
         * Anchored and case-sensitive, so the whole method name must equal one of these in upper
         * case; "get" would be checked.
         */
        private Pattern notRequiresProtectionMethods = Pattern.compile("^(GET|HEAD|TRACE|OPTIONS)$");

        @Override
        public boolean matches(HttpServletRequest req) {
            // Returns true, meaning a check is needed, for any method the pattern does not match,
            // such as POST, PUT or DELETE.
            return !this.notRequiresProtectionMethods.matcher(req.getMethod()).matches();
        }
    }

}
