package com.huawei.mateinfo.sdk.jsonf.jsonorg.databind;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.json.PackageVersion;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.huawei.mateinfo.sdk.jsonf.spi.IJSONArray;
import com.huawei.mateinfo.sdk.jsonf.spi.IJSONObject;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JsonOrgJSONModule 为 provider 的 IJSONObject、IJSONArray 注册序列化器: they are written through
 * their org.json form, so beans holding them convert like beans holding org.json values.
 */
public class JsonOrgJSONModule extends SimpleModule {
    private static final long serialVersionUID = 1L;

    /**
     * A name of its own, so it is registered next to the positive or negative module.
     */
    private static final String NAME = "JsonOrgJSONModule";

    public JsonOrgJSONModule() {
        // The Jackson core version is used as the module version, so this module reports the same
        // version as the Jackson core it runs with.
        super(NAME, PackageVersion.VERSION);
        addSerializer(IJSONObject.class, new StdSerializer<IJSONObject>(IJSONObject.class) {
            private static final long serialVersionUID = 1L;

            @Override
            public void serialize(IJSONObject value, JsonGenerator gen, SerializerProvider provider)
                    throws IOException {
                // A provider object that holds a null value is written as JSON null, not as an
                // empty object.
                if (value.isNull()) {
                    gen.writeNull();
                } else {
                    // The object goes through its text: toString is parsed again by org.json, so
                    // every write costs one extra parse, and the output holds only what that text
                    // carries.
                    JSONObjectSerializer.INSTANCE.serialize(new JSONObject(value.toString()), gen, provider);
                }
            }
        });
        addSerializer(IJSONArray.class, new StdSerializer<IJSONArray>(IJSONArray.class) {
            private static final long serialVersionUID = 1L;

            @Override
            public void serialize(IJSONArray value, JsonGenerator gen, SerializerProvider provider)
                    throws IOException {
                // Arrays have no null check and are always written as a JSON array.
                JSONArraySerializer.INSTANCE.serialize(new JSONArray(value.toString()), gen, provider);
            }
        });
    }
}
