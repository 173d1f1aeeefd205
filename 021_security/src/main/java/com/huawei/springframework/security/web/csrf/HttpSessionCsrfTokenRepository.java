package com.huawei.springframework.security.web.csrf;

import com.huawei.springframework.security.web.util.EmptyUtils;
import com.huawei.springframework.security.web.util.RequestUtils;

import java.security.SecureRandom;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.security.web.csrf.CsrfTokenRepository;
import org.springframework.security.web.csrf.DefaultCsrfToken;

/**
 * Use HttpSessionCsrfTokenRepository saved in Session to rewrite the CSRF token generation method.
 *
 */
public class HttpSessionCsrfTokenRepository implements CsrfTokenRepository {

    private static final String DEFAULT_HEADER_NAME = "X-CSRF-TOKEN";

    private static final String DEFAULT_PARAMETER_NAME = "_csrf";

    /**
     * Default session attribute name; the one-time repository in CsrfAntiFilter uses a separate
     * name.
     */
    private static final String DEFAULT_TOKEN_ATTR_NAME = HttpSessionCsrfTokenRepository.class.getName().concat(
            ".CSRF_TOKEN");

    /**
     * Quotation mark around each domain name.     
     */
    private static final char DOMAIN_QUOTATION_MARKS = '"';

    private String headerName = DEFAULT_HEADER_NAME;

    private String parameterName = DEFAULT_PARAMETER_NAME;

    private String sessionAttrName = DEFAULT_TOKEN_ATTR_NAME;

    private boolean saveOnceToken = false;

    /**
     * White list of domain names supported by CSRF.     
     */
    private String csrfDomain = null;

    /**
     * Generate the white list of domain names supported by CSRF.     
     * Note: The list is made of the configured domains, the csrfDomain entries and the local domain.     
     * Format: "127.0.0.1","host1.example.com"     
     * @param request HttpRequest object.
     * @return This parameter is included in the script.   
     */
    private String createDomainList(HttpServletRequest request) {
        StringBuilder domainsBuffer = new StringBuilder();

        String domains = AntiCsrfUtils.getDomains();
        if (EmptyUtils.hasText(domains)) {
            domainsBuffer.append(domains);
        }

        // Set the white list of the second-level domain name supported by CSRF.  
        if (EmptyUtils.hasText(this.csrfDomain)) {
            domainsBuffer.append(DOMAIN_QUOTATION_MARKS);
            // For example, a.com,b.com becomes "a.com","b.com" followed by a comma before the
            // local domain.
            domainsBuffer.append(this.csrfDomain.replace(",", "\"" + ",\"")); // Replace all commas (,) with "," to add double quotation marks.
            domainsBuffer.append(DOMAIN_QUOTATION_MARKS);
            domainsBuffer.append(',');
        }

        // Add it to the end of the domain name list.  
        domainsBuffer.append(DOMAIN_QUOTATION_MARKS).append(RequestUtils.getLocalDomain(request))
                .append(DOMAIN_QUOTATION_MARKS);

        return domainsBuffer.toString();
    }

    private String createNewToken() {
        SecureRandom random = new SecureRandom();
        // 24 random bytes give a 48-character uppercase hex token.
        byte[] rbs = new byte[24];
        StringBuilder token = new StringBuilder(rbs.length);

        random.nextBytes(rbs);
        String strTemp;
        for (byte rb : rbs) {
            strTemp = Integer.toHexString(0xFF & rb);
            // Single-digit hex values get a leading zero so each byte always takes two characters.
            if (strTemp.length() < 2) {
                token.append(0);
            }
            token.append(strTemp.toUpperCase(Locale.US));
        }

        return token.toString();
    }

    @Override
    public CsrfToken generateToken(HttpServletRequest req) {
        return new DefaultCsrfToken(headerName, parameterName, createNewToken());
    }

    /**
     * @return CSRF domain name list.
     */
    public String getCsrfDomain() {
        return csrfDomain;
    }

    /**
     * @param csrfDomain CSRF domain name list.
     */
    public void setCsrfDomain(String csrfDomain) {
        this.csrfDomain = csrfDomain;
    }

    /**
     * @return Indicates whether to store only one token.
     */
    public boolean isSaveOnceToken() {
        return saveOnceToken;
    }

    /**
     * @param saveOnceToken
     *            Whether to save only one token.
     */
    public void setSaveOnceToken(boolean saveOnceToken) {
        this.saveOnceToken = saveOnceToken;
    }

    @Override
    public CsrfToken loadToken(HttpServletRequest request) {
        CsrfToken csrfToken = null;
        // A session is never created just to load a token; no session gives null.
        HttpSession session = request.getSession(false);
        if (session == null) {
            return csrfToken;
        }

        Object attribute = session.getAttribute(this.sessionAttrName);

        //Only a session attribute of type CsrfToken is accepted.
        if (attribute instanceof CsrfToken) {
            csrfToken = (CsrfToken) attribute;
        }

        return csrfToken;
    }

    @Override
    public void saveToken(CsrfToken csrfToken, HttpServletRequest request, HttpServletResponse resp) {
        // A null token clears the stored token, and also the plain csrf_* attributes unless this
        // repository stores only the token.
        if (csrfToken == null) {
            HttpSession session = request.getSession(false);
            if (session != null) {
                session.removeAttribute(this.sessionAttrName);
                if (!saveOnceToken) {
                    session.removeAttribute("csrf_header");
                    session.removeAttribute("csrf_param");
                    session.removeAttribute("csrf_token");
                    session.removeAttribute("csrf_domain");
                }
            }
        } else {
            // Saving a token creates a session when none exists.
            HttpSession session = request.getSession(true);
            session.setAttribute(this.sessionAttrName, csrfToken);
            if (!saveOnceToken) {
                session.setAttribute("csrf_header", csrfToken.getHeaderName());
                session.setAttribute("csrf_param", csrfToken.getParameterName());
                session.setAttribute("csrf_token", csrfToken.getToken());
                // The plain attributes hold the header, parameter, token and domain list as
                // strings for pages to read.
                session.setAttribute("csrf_domain", this.createDomainList(request));
            }
        }

    }

    /**
     * @param headerName csrf header name.
     */
    public void setHeaderName(String headerName) {
        // Null names are ignored so the defaults stay in place.
        if (headerName != null) {
            this.headerName = headerName;
        }
    }

    /**
     * @param paramName csrf http paramater name.
     */
    public void setParameterName(String paramName) {
        if (paramName != null) {
            this.parameterName = paramName;
        }
    }

    /**
     * @param attributeName csrf http session attribute name.
     */
    public void setSessionAttributeName(String attributeName) {
        if (attributeName != null) {
            this.sessionAttrName = attributeName;
        }
    }
}
