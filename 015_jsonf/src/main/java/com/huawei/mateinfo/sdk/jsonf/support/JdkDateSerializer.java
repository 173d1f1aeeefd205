/*
 * Writes a java.util.Date by wrapping it in an org.json JSONObject and passing that object to the
 * provider's default serialization. The org.json constructor fills the object from the Date's bean
 * getters. The typed path does the same and leaves the type serializer unused, so no type id is
 * written for a Date. A Date is never reported as empty, and its schema is declared as an object.
 */
package com.huawei.mateinfo.sdk.jsonf.support;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Date;

import org.json.JSONObject;

/**
 * The {@link java.util.Date} serializer
 */
public class JdkDateSerializer extends StdSerializer<Date> {
    private static final long serialVersionUID = 1L;
    public static final JdkDateSerializer INSTANCE = new JdkDateSerializer();

    public JdkDateSerializer() {
        super(Date.class);
    }
    
    @Override
    public boolean isEmpty(SerializerProvider provider, Date value) {
        // Returning false means inclusion rules for empty values never drop a Date property.
        return false;
    }
    
    @Override
    public void serialize(Date value, JsonGenerator generator, SerializerProvider provider) throws IOException {
        JSONObject jsonObject = new JSONObject(value);
        // The wrapped object is written by whatever serializer the provider resolves for
        // JSONObject.
        provider.defaultSerializeValue(jsonObject, generator);
        return;
    }
    
    @Override
    public void serializeWithType(Date value, JsonGenerator generator, SerializerProvider provider,
                                  TypeSerializer typeSer) throws IOException {
        // typeSer is not consulted, so polymorphic type information is not added here.
        JSONObject jsonObject = new JSONObject(value);
        provider.defaultSerializeValue(jsonObject, generator);
        return;
    }
    
    @Override
    public JsonNode getSchema(SerializerProvider provider, Type typeHint) throws JsonMappingException {
        // The second argument marks the schema node as optional.
        return createSchemaNode("object", true);
    }
}
