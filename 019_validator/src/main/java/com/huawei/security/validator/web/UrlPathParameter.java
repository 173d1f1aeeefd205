/*
 * Stores path variables taken from a URL as a name-to-value map. Unlike the other parameter types,
 * it is built from an identification and a pattern rather than from a request.
 */
package com.huawei.security.validator.web;

import com.huawei.security.validator.bean.Parameter;

import java.util.HashMap;
import java.util.Map;

/**
 * url路径参数存储类
 */
public class UrlPathParameter extends Parameter {
    private Map<String, String> urlPathMap;

    public UrlPathParameter(String identification, String pattern) {
        super(identification, pattern);
    }

    @Override
    public Object[] getParameterValue(String key) {
        // Always empty, so path values are read through getUrlPathMap.
        return new Object[0];
    }

    public Map<String, String> getUrlPathMap() {
        // Creates the map lazily so callers never get null, even after a null is set.
        if (urlPathMap == null) {
            urlPathMap = new HashMap<String, String>(16);
        }
        return urlPathMap;
    }

    public void setUrlPathMap(Map<String, String> urlPathMap) {
        this.urlPathMap = urlPathMap;
    }
}
