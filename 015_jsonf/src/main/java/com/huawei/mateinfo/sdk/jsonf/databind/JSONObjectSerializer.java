package com.huawei.mateinfo.sdk.jsonf.databind;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.huawei.mateinfo.sdk.jsonf.JSONArray;
import com.huawei.mateinfo.sdk.jsonf.JSONObject;
import com.huawei.mateinfo.sdk.jsonf.util.JSONUtils;

import java.io.IOException;
import java.util.Iterator;

/**
 * JSON object serializer for JSON Facade data types: writes the members one by one, whatever
 * provider holds them.
 */
public class JSONObjectSerializer extends JSONBaseSerializer<JSONObject> {
    private static final long serialVersionUID = 1L;

    public static final JSONObjectSerializer INSTANCE = new JSONObjectSerializer();

    public JSONObjectSerializer() {
        super(JSONObject.class);
    }

    @Override
    public boolean isEmpty(SerializerProvider provider, JSONObject value) {
        // A null-object counts as empty, so it is left out wherever empty values are skipped.
        return value == null || value.isNull() || value.size() == 0;
    }

    @Override
    public void serialize(JSONObject value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // A null-object stands for JSON null.
        if (value.isNull()) {
            gen.writeNull();
            return;
        }
        gen.writeStartObject(value);
        for (Iterator<String> keys = value.keys(); keys.hasNext();) {
            String key = keys.next();
            gen.writeFieldName(key);
            serializeValue(value.get(key), gen, provider);
        }
        gen.writeEndObject();
    }

    /**
     * Writes one member or element: facade objects and arrays recursively, JSON nulls as null, any
     * other value through Jackson's serializer lookup.
     */
    static void serializeValue(Object value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        if (value instanceof JSONObject) {
            // Goes through serialize, so a nested null-object member is written as JSON null.
            INSTANCE.serialize((JSONObject) value, gen, provider);
        } else if (value instanceof JSONArray) {
            JSONArraySerializer.INSTANCE.serialize((JSONArray) value, gen, provider);
        } else if (value == null || !(value instanceof String) && JSONUtils.isNullObject(value)) {
            gen.writeNull();
        } else {
            // Any other value is written by Jackson's serializer for its runtime type.
            provider.defaultSerializeValue(value, gen);
        }
    }
}
