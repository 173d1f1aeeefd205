package com.huawei.springframework.security.web.access;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandlerImpl;

/**
 * The default access denied processor of the filters: answers 403, or forwards to the error page
 * when one is set through {@link #setErrorPage(String)}.
 */
public class DefaultAccessDeniedHandlerImpl extends AccessDeniedHandlerImpl {
    private static final Logger LOG = LoggerFactory.getLogger(DefaultAccessDeniedHandlerImpl.class);

    /**
     * Handle the access denied exception: 403, or a forward to the error page.
     *
     * @param request request
     * @param response response
     * @param accessDeniedException access denied exception
     * @throws IOException IOException
     * @throws ServletException ServletException
     */
    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response,
        AccessDeniedException accessDeniedException) throws IOException, ServletException {
        // Only the message is logged, not the stack trace.
        LOG.warn("[WSF-Core] Access denied: {}", accessDeniedException.getMessage());
        // Spring's handler sends 403 when no error page is set. Otherwise it forwards with status
        // 403 and stores the exception as a request attribute. It does nothing if the response is
        // already committed.
        super.handle(request, response, accessDeniedException);
    }
}
