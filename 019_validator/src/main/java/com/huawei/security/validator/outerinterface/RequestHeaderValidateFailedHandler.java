package com.huawei.security.validator.outerinterface;

import com.huawei.security.validator.exception.ParamValueValidateFailException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Abstract validation rule match exception handler.
 * 校验失败处理器，可自定义失败场景返回
 */
public interface RequestHeaderValidateFailedHandler {
    /**
     * Handles validation rule match failure.
     *
     * @param req the request that triggers an exception
     * @param resp the response that triggers an exception
     * @param validateParamFailedException exception thrown when the request header validation fails
     * @throws IOException signals that an I/O exception occurs
     * @throws ServletException signals that an error occurs
     */
    void handle(HttpServletRequest req, HttpServletResponse resp,
                ParamValueValidateFailException validateParamFailedException)
            throws IOException, ServletException;
}
