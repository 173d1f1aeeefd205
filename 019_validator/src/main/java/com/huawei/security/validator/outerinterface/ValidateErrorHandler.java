package com.huawei.security.validator.outerinterface;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Abstract validation rule match exception handler.
 * 校验失败处理器，可自定义失败场景返回
 */
public interface ValidateErrorHandler {
    /**
     * Handles validation rule match failure.
     *
     * @param req request
     * @param resp response
     * @param returnMap returnMap
     */
    void handler(HttpServletRequest req, HttpServletResponse resp,
                 HashMap<String, Object> returnMap);
}
