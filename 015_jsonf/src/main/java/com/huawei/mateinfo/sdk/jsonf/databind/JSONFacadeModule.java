package com.huawei.mateinfo.sdk.jsonf.databind;

import com.fasterxml.jackson.core.json.PackageVersion;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.huawei.mateinfo.sdk.jsonf.JSONArray;
import com.huawei.mateinfo.sdk.jsonf.JSONObject;

/**
 * Jackson module to support JSONF data type to be supported.
 */
public class JSONFacadeModule extends SimpleModule {
    
    private static final long serialVersionUID = 1L;
    
    private static final String NAME = "JsonFacadeJSONModule";

    public JSONFacadeModule() {
        // The module version follows the Jackson core version.
        super(NAME, PackageVersion.VERSION);
        
        // add custom deserializers for json array/object
        addDeserializer(JSONArray.class, JSONArrayDeserializer.INSTANCE);
        addDeserializer(JSONObject.class, JSONObjectDeserializer.INSTANCE);

        // add json facade serializer
        addSerializer(JSONArraySerializer.INSTANCE);
        addSerializer(JSONObjectSerializer.INSTANCE);
        
    }

}
