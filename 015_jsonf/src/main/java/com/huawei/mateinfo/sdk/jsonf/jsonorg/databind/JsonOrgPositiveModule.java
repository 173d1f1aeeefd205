/*
 * Differs from `JsonOrgNegativeModule` only in its deserializer choice. It uses the same
 * serializer singletons, the same module name "JsonOrgModule" and the same Jackson core
 * `PackageVersion`. A mapper sees the same name whichever of the two is registered.
 */
package com.huawei.mateinfo.sdk.jsonf.jsonorg.databind;

import com.fasterxml.jackson.core.json.PackageVersion;
import com.fasterxml.jackson.databind.module.SimpleModule;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JsonOrgPositiveModule 为 JSONArray、JSONObject 注册深度反序列化器及序列化器
 *
 */
public class JsonOrgPositiveModule extends SimpleModule {
    private static final long serialVersionUID = 1L;

    private static final String NAME = "JsonOrgModule";

    public JsonOrgPositiveModule() {
        super(NAME, PackageVersion.VERSION);
        // A fresh deep deserializer instance is created per module. The serializers below are
        // shared `INSTANCE` singletons.
        addDeserializer(JSONArray.class, new JSONArrayDeepDeserializer());
        addDeserializer(JSONObject.class, new JSONObjectDeepDeserializer());
        addSerializer(JSONArraySerializer.INSTANCE);
        addSerializer(JSONObjectSerializer.INSTANCE);
    }

}
