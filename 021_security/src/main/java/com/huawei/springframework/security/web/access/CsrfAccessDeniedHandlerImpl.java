package com.huawei.springframework.security.web.access;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.csrf.InvalidCsrfTokenException;
import org.springframework.security.web.csrf.MissingCsrfTokenException;

/**
 * The access denied processor for the CSRF error, it can save the error numbers into session.
 */
public class CsrfAccessDeniedHandlerImpl extends DefaultAccessDeniedHandlerImpl {
    /** session invalid key */
    public static final String SESSION_CSRF_ERROR_KEY = "SESSION.CSRF.ERROR.KEY";

    /** reentrant lock */
    private ReentrantLock lock = new ReentrantLock();

    /** maximum number of errors. when reach this number will invalidate session */
    private int maxErrors = 5;

    /** if need to invalidate the session */
    private boolean sessionInvalidate = true;

    /**
     * <p>
     * Handle the access denied exception for the CSRF token verification failed.
     * </p>
     * 
     * @param request request
     * @param response response
     * @param accessDeniedException access denied exception
     * @throws IOException IOExcetion
     * @throws ServletException ServletException
     * @see com.huawei.springframework.security.web.access.DefaultAccessDeniedHandlerImpl#handle(javax.servlet.http.
     *      HttpServletRequest, javax.servlet.http.HttpServletResponse,
     *      org.springframework.security.access.AccessDeniedException)
     */
    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response,
        AccessDeniedException accessDeniedException) throws IOException, ServletException {
        // Only missing or invalid CSRF tokens are counted against the session; every other denial
        // goes straight to the default handling.
        if ((accessDeniedException instanceof MissingCsrfTokenException)
            || (accessDeniedException instanceof InvalidCsrfTokenException)) {
            // getSession() creates a session when none exists, so a first failure starts a fresh
            // counter at 1.
            HttpSession session = request.getSession();
            if (session != null) {
                // One lock per handler instance serialises the read-increment-write on the
                // counter, so two concurrent failures cannot both read the same value and lose a
                // count.
                this.lock.lock();
                try {
                    handleSession(session);
                }
                finally {
                    this.lock.unlock();
                }
            }
            // The default response is still produced after the counter step, even when the session
            // was just invalidated.
            super.handle(request, response, accessDeniedException);
        }
        else {
            super.handle(request, response, accessDeniedException);
        }
    }

    /**
     * <p>
     * Handle the session error numbers.
     * </p>
     * 
     * @param session session
     */
    private void handleSession(HttpSession session) {
        // A missing or non-Integer attribute counts as the first error.
        int errors = 1;
        Object errorsInteger = session.getAttribute(SESSION_CSRF_ERROR_KEY);
        if (errorsInteger instanceof Integer) {
            errors = ((Integer) errorsInteger).intValue();
            errors++;
        }

        // With maxErrors 5, the fifth failure invalidates the session instead of storing 5; with
        // sessionInvalidate false the count keeps rising and is only stored.
        if ((errors >= this.maxErrors) && (this.sessionInvalidate)) {
            session.invalidate();
        }
        else {
            session.setAttribute(SESSION_CSRF_ERROR_KEY, errors);
        }
    }

    /**
     * <p>
     * Set maximum number of errors.
     * </p>
     * 
     * @param errors error numbers
     */
    public void setMaxErrors(int errors) {
        // Zero or a negative limit is rejected; a limit of 1 invalidates on the very first
        // failure.
        if (errors <= 0) {
            throw new IllegalArgumentException("The allowed error numbers must be positive.");
        }

        this.maxErrors = errors;
    }

    /**
     * <p>
     * Set if invalidate the session.
     * </p>
     * 
     * @param sessionInvalidate session invalidate
     */
    public void setSessionInvalidate(boolean sessionInvalidate) {
        this.sessionInvalidate = sessionInvalidate;
    }
}
