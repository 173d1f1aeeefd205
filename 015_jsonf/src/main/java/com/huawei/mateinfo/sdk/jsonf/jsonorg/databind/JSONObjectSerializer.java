package com.huawei.mateinfo.sdk.jsonf.jsonorg.databind;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.type.WritableTypeId;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Serializer for {@link JSONObject}, the object twin of {@link JSONArraySerializer}: member values
 * are written by the same rules as array elements.
 */
public class JSONObjectSerializer extends JSONBaseSerializer<JSONObject> {

    private static final long serialVersionUID = 1L;

    public static final JSONObjectSerializer INSTANCE = new JSONObjectSerializer();

    public JSONObjectSerializer() {
        super(JSONObject.class);
    }

    @Override
    public boolean isEmpty(SerializerProvider provider, JSONObject value) {
        return value == null || value.length() == 0;
    }

    @Override
    public void serialize(JSONObject value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        jgen.writeStartObject(value);
        serializeContents(value, jgen, provider);
        jgen.writeEndObject();
    }

    @Override
    public void serializeWithType(
            JSONObject value, JsonGenerator gen, SerializerProvider provider, TypeSerializer typeSer) throws IOException {
        // The type id is written around the object contents, with START_OBJECT as the value shape.
        WritableTypeId typeIdSnapshot = typeSer.typeId(value, JsonToken.START_OBJECT);
        typeSer.writeTypePrefix(gen, typeIdSnapshot);
        serializeContents(value, gen, provider);
        // When the generator cannot write native type ids, the prefix opened a wrapper that the
        // suffix must close.
        typeIdSnapshot.wrapperWritten = !gen.canWriteTypeId();
        typeSer.writeTypeSuffix(gen, typeIdSnapshot);
    }

    @Override
    public JsonNode getSchema(SerializerProvider provider, Type typeHint) throws JsonMappingException {
        return createSchemaNode("object", true);
    }

    /**
     * Contents serializer.
     * @param value JSONObject
     * @param jgen Jackson generator
     * @param provider Jackson provider
     * @throws IOException error while serializing
     */
    protected void serializeContents(JSONObject value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException {
        Iterator<String> keys = value.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt returns null for a missing key instead of throwing.
            Object ob = value.opt(key);
            jgen.writeFieldName(key);
            // Both Java null and JSONObject.NULL are written as JSON null.
            if (null == ob || ob == JSONObject.NULL) {
                jgen.writeNull();
            } else {
                // Other values use the array serializer's element rules, so object members and
                // array elements serialize alike.
                JSONArraySerializer.INSTANCE.serializeContent(ob, jgen, provider);
            }
        }
    }
}
