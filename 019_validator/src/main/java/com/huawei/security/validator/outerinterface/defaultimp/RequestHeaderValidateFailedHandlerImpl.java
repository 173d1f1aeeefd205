package com.huawei.security.validator.outerinterface.defaultimp;

import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.RequestHeaderValidateFailedHandler;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;

/**
 * The default implementation of RequestHeaderValidateFailedHandler. When the request header validation fails,
 * HTTP 403 Forbidden is returned.
 */
public class RequestHeaderValidateFailedHandlerImpl implements RequestHeaderValidateFailedHandler {
    /**
     * Forbidden Attribute 403 Name.
     */
    public static final String ACCESS_DENIED_403 = "SPRING_SECURITY_403_EXCEPTION";

    private static final Logger LOG = WSFValidatorLog.getLogger();

    private String errorPageURL;

    /**
     * Does nothing once the response is committed, because the status can no longer be changed and
     * a forward would fail.
     */
    @Override
    public void handle(HttpServletRequest req, HttpServletResponse resp,
                       ParamValueValidateFailException validateFailedException) throws IOException, ServletException {
        if (!resp.isCommitted()) {
            // With an error page set, the request is forwarded to it; without one, a plain 403 is
            // written with the exception message as the body.
            if (errorPageURL != null) {
                // Put exception into request scope (perhaps of use to a view)
                req.setAttribute(ACCESS_DENIED_403, validateFailedException);

                // Set the 403 status code.
                resp.setStatus(HttpServletResponse.SC_FORBIDDEN);

                // Use dispatcher to forward to error page. This will allow
                // response to finish processing
                // given a context that gives access to request.
                RequestDispatcher requestDispatcher = req.getRequestDispatcher(errorPageURL);

                // If no dispatcher is found, the 403 status is already set but no body is written.
                if (requestDispatcher == null) {
                    LOG.error("[WSF-ParamValidate] requestDispatcher is null");
                    return;
                }

                requestDispatcher.forward(req, resp);
            } else {
                resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
                // Writes the message as it stands; if getMessage returns null, write throws a
                // NullPointerException.
                resp.getWriter().write(validateFailedException.getMessage());
            }
        }
    }

    /**
     * Null is accepted and switches back to the inline 403 response; any other value must begin
     * with a slash.
     */
    public void setErrorPage(String errordDispatcherURL) {
        if (errordDispatcherURL != null && !errordDispatcherURL.startsWith("/")) {
            throw new IllegalArgumentException("The errorPageURL must begin with '/'.");
        }

        this.errorPageURL = errordDispatcherURL;
    }
}
