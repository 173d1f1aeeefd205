package com.huawei.springframework.security.web.access;

import com.huawei.springframework.security.web.dos.DosStatisticsException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The access denied handler interface.
 */
public interface DosAccessDeniedHandler {
    /**
     * <p>
     * Handle the authentication failed for the resource.
     * </p>.
     * 
     * @param request ServletRequest
     * @param response ServletResponse
     * @param dosStatisticsException The DosStatisticsException
     * @throws IOException IOExcetion
     * @throws ServletException ServletException
     */
    void handle(HttpServletRequest request, HttpServletResponse response,
        DosStatisticsException dosStatisticsException) throws IOException, ServletException;
}
