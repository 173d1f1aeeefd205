package com.huawei.mateinfo.sdk.jsonf.databind;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.huawei.mateinfo.sdk.jsonf.JSONArray;

import java.io.IOException;

/**
 * JSON array serializer for JSON Facade data types: writes the elements one by one, whatever
 * provider holds them.
 */
public class JSONArraySerializer extends JSONBaseSerializer<JSONArray> {
    private static final long serialVersionUID = 1L;

    public static final JSONArraySerializer INSTANCE = new JSONArraySerializer();

    public JSONArraySerializer() {
        super(JSONArray.class);
    }

    @Override
    public boolean isEmpty(SerializerProvider provider, JSONArray value) {
        return value == null || value.size() == 0;
    }

    @Override
    public void serialize(JSONArray value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        int size = value.size();
        // Passing the size lets the generator know the element count in advance.
        gen.writeStartArray(value, size);
        for (int i = 0; i < size; i++) {
            // Elements follow the object serializer's shared value rule, so nested facade types
            // and nulls are written the same way as object members.
            JSONObjectSerializer.serializeValue(value.get(i), gen, provider);
        }
        gen.writeEndArray();
    }
}
