/*
 * Exposes the request's parameters for query-string validation through the Parameter base, using
 * the request URI and character encoding. It reads the same servlet parameter map as the
 * form-encoded holder and keeps no copy.
 */
package com.huawei.security.validator.web;

import com.huawei.security.validator.bean.Parameter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * URI参数存储类
 */
public class QueryStringParameter extends Parameter {
    private HttpServletRequest request;

    public QueryStringParameter(HttpServletRequest request, String requestUri) {
        super(requestUri, request.getCharacterEncoding());
        this.request = request;
    }

    @Override
    public String[] getParameterValue(String key) {
        // Returns null when the key is absent, following the servlet API.
        return request.getParameterValues(key);
    }

    public Map<String, String[]> getAllParamInfo() {
        return request.getParameterMap();
    }

    public Map<String, List<String>> getAllParamList() {
        Map<String, String[]> parameterMap = request.getParameterMap();
        // Copies into a map sized to the parameter count.
        Map<String, List<String>> paramMap = new HashMap<>(parameterMap.size());
        for (Map.Entry<String, String[]> entry : parameterMap.entrySet()) {
            // Each list is a fixed-size view over the request's value array, so adding to or
            // removing from it throws.
            paramMap.put(entry.getKey(), Arrays.asList(entry.getValue()));
        }
        return paramMap;
    }
}
