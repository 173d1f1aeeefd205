/*
 * Static shortcuts that delegate to JacksonUtils.json2Bean. parseObject binds a string to one
 * class, and parseArray builds a List collection type so that each array element is bound to
 * clazz.
 */
package com.huawei.mateinfo.sdk.jsonf.util;

import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.List;

/**
 * Shortcut JSON parsing helpers backed by {@link JacksonUtils}.
 */
public abstract class JSON {
    public static <T> T parseObject(String json, Class<T> clazz) {
        return JacksonUtils.json2Bean(json, clazz);
    }

    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        return JacksonUtils.json2Bean(json, TypeFactory.defaultInstance().constructCollectionType(List.class, clazz));
    }
}
