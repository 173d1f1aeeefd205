package com.huawei.security.validator.outerinterface;

import javax.servlet.http.HttpServletRequest;

/**
 * The interface to parse the request and get the validation parameter set names.
 * 参数验证分组解析器接口
 */
public interface ParameterSetNameInterface {
    /**
     * Gets the validation parameter set names.
     *
     * @param req servlet request
     * @return parameter set names
     */
    String getParameterSetName(HttpServletRequest req);
}
