/*
 * Registers the shallow `JSONArrayDeserializer` and `JSONObjectDeserializer` with Jackson for
 * org.json `JSONArray` and `JSONObject`, plus the shared serializer singletons, under the module
 * name "JsonOrgModule".
 */
package com.huawei.mateinfo.sdk.jsonf.jsonorg.databind;

import com.fasterxml.jackson.core.json.PackageVersion;
import com.fasterxml.jackson.databind.module.SimpleModule;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonOrgNegativeModule extends SimpleModule {
    private static final long serialVersionUID = 1L;

    private static final String NAME = "JsonOrgModule";

    public JsonOrgNegativeModule() {
        super(NAME, PackageVersion.VERSION);
        // Deserializers are added per target class; the serializers below are added without a
        // class argument, so each must report its own handled type to `SimpleModule`.
        addDeserializer(JSONArray.class, new JSONArrayDeserializer());
        addDeserializer(JSONObject.class, new JSONObjectDeserializer());
        addSerializer(JSONArraySerializer.INSTANCE);
        addSerializer(JSONObjectSerializer.INSTANCE);
    }

}
