/*
 * Holds a raw JSON body and flattens it into lists of values per key, on demand, through the
 * parser that JsonParseFactory supplies. Each getAllParamInfo call parses the string again,
 * because no parsed form is kept.
 */
package com.huawei.security.validator.web;

import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.util.JsonParseFactory;
import com.huawei.security.validator.util.JsonParseInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Content-Type:application/json参数存储类
 */
public class JsonParameter extends Parameter {
    private String jsonString;

    public JsonParameter(HttpServletRequest request, String jsonObject, String requestUri) {
        super(requestUri, request.getCharacterEncoding());
        this.jsonString = jsonObject;
    }

    @Override
    public Object[] getParameterValue(String key) {
        // Always empty, so JSON values are reached only through getAllParamInfo.
        return new Object[0];
    }

    public Map<String, List<String>> getAllParamInfo() throws ParseRequestDataException {
        Map<String, List<String>> dataMap = new HashMap<String, List<String>>(16);
        JsonParseInterface jsonParser = JsonParseFactory.getJsonParser();
        Object json = jsonParser.getJsonObject(jsonString);
        // Empty JSON returns the empty map without a traversal.
        if (jsonParser.isEmptyJson(json)) {
            return dataMap;
        }
        // Traversal starts from an empty key prefix and fills dataMap in place.
        jsonParser.traverseJsonData(json, dataMap, "");
        return dataMap;
    }
}
