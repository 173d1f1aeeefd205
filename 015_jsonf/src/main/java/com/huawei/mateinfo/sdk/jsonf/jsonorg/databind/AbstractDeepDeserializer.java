/*
 * Base for the deep deserializers. A string value that looks like a JSON object or array is parsed
 * again with the given mapper into an org.json JSONObject or JSONArray. Any other string is
 * returned unchanged.
 */
package com.huawei.mateinfo.sdk.jsonf.jsonorg.databind;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.google.common.base.Throwables;
import com.huawei.mateinfo.sdk.jsonf.util.JSONUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbstractDeepDeserializer<T> extends StdDeserializer<T> {

    private static final long serialVersionUID = 1L;

    protected AbstractDeepDeserializer(Class<?> vc) {
        super(vc);
    }
    
    protected AbstractDeepDeserializer(JavaType valueType) {
        super(valueType);
    }
    
    protected AbstractDeepDeserializer(StdDeserializer<?> src) {
        super(src);
    }
    
    protected Object deserializeValueString(ObjectMapper om, String src) throws IOException {
        if (JSONUtils.mayBeJSONObject(src)) {
            return parseJSONObject(om, src);
        } else if (JSONUtils.mayBeJSONArray(src)) {
            return parseJSONArray(om, src);
        } else {
            return src;
        }
    }
    
    protected Object parseJSONObject(ObjectMapper om, String src) {
        try {
            return om.readValue(src, JSONObject.class);
        } catch (IOException e) {
            Throwables.throwIfInstanceOf(e, Error.class);
            // If the text fails to parse, the IOException is swallowed and the original string is
            // returned, so a bad nested value does not fail the outer parse.
            return src;
        }
    }
    
    protected Object parseJSONArray(ObjectMapper om, String src) {
        try {
            return om.readValue(src, JSONArray.class);
        } catch (IOException e) {
            Throwables.throwIfInstanceOf(e, Error.class);
            return src;
        }
    }
}
