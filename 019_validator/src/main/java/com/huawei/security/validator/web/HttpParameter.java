/*
 * Wraps a servlet request so that form-encoded parameters can be read through the shared Parameter
 * base, which is built from the request URI and the request's character encoding. Each read goes
 * straight to the request, and nothing is cached here.
 */
package com.huawei.security.validator.web;

import com.huawei.security.validator.bean.Parameter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 媒体类型为Content-Type:application/x-www-form-urlencoded参数存储类
 */
public class HttpParameter extends Parameter {
    private HttpServletRequest request;

    public HttpParameter(HttpServletRequest request, String requestUri) {
        super(requestUri, request.getCharacterEncoding());
        this.request = request;
    }

    @Override
    public String[] getParameterValue(String key) {
        // Returns null for an absent key, as the servlet API does.
        return request.getParameterValues(key);
    }

    public Map<String, String[]> getAllParamInfo() {
        return request.getParameterMap();
    }

    public Map<String, List<String>> getAllParamList() {
        Map<String, String[]> parameterMap = request.getParameterMap();
        // Sizing the map to the parameter count avoids rehashing while it is copied.
        Map<String, List<String>> paramMap = new HashMap<>(parameterMap.size());
        for (Map.Entry<String, String[]> entry : parameterMap.entrySet()) {
            // Arrays.asList gives a fixed-size list backed by each value array, so add or remove
            // on it throws.
            paramMap.put(entry.getKey(), Arrays.asList(entry.getValue()));
        }
        return paramMap;
    }
}
