package com.huawei.mateinfo.sdk.jsonf.util;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

/**
 * Shortcut JSON parsing helpers backed by {@link JacksonUtils}.
 */
public abstract class JSON {
    public static <T> T parseObject(String json, Class<T> clazz) {
        return JacksonUtils.json2Bean(json, clazz);
    }

    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        // The type argument T is erased at runtime, so clazz is not used and elements come back as
        // the mapper's default types, such as maps, rather than instances of clazz.
        return JacksonUtils.json2Bean(json, new TypeReference<List<T>>() {});
    }
}
