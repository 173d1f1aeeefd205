package com.huawei.springframework.security.web.access;

import com.huawei.springframework.security.web.dos.DosStatisticsException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The access denied processor implement.
 */
public class DosAccessDeniedHandlerImpl implements DosAccessDeniedHandler {
    /**
     * <p>
     * Handle the authentication failed for the resource.
     * </p>
     * 
     * @param request request
     * @param response response
     * @param dosStatisticsException The DosStatisticsException
     * @throws IOException IOExcetion
     * @throws ServletException ServletException
     * @see com.huawei.springframework.security.web.access.DosAccessDeniedHandler#handle(
     *      javax.servlet.http.HttpServletRequest , javax.servlet.http.HttpServletResponse,
     *      com.huawei.springframework.security.web.dos.DosStatisticsException)
     */
    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response,
        DosStatisticsException dosStatisticsException) throws IOException, ServletException {
        // The status is set before the body is written, because once the writer flushes the status
        // can no longer change.
        response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        // The exception message is sent verbatim as the body; a null message would make write
        // fail.
        response.getWriter().write(dosStatisticsException.getMessage());
    }
}
