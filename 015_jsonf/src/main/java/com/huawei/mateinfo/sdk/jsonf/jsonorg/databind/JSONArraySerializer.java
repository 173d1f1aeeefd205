/*
 * Writes an org.json JSONArray through a Jackson generator, element by element. Nested JSONObject
 * values go to JSONObjectSerializer, nested arrays recurse through serialize, and common boxed
 * types are written directly. Anything else falls back to the provider's default serializer. Null
 * and JSONObject.NULL elements both come out as JSON null.
 */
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

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONArraySerializer extends JSONBaseSerializer<JSONArray> {

    private static final long serialVersionUID = 1L;

    public static final JSONArraySerializer INSTANCE = new JSONArraySerializer();

    public JSONArraySerializer() {
        super(JSONArray.class);
    }

    @Override
    public boolean isEmpty(SerializerProvider provider, JSONArray array) {
        // An empty array counts as empty, so inclusion settings that skip empty values drop [] as
        // well as null.
        return array == null || array.length() == 0;
    }

    @Override
    public void serialize(JSONArray array, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        jgen.writeStartArray();

        serializeContents(array, jgen, provider);

        jgen.writeEndArray();
    }

    @Override
    public void serializeWithType(
            JSONArray array, JsonGenerator gen, SerializerProvider provider, TypeSerializer typeSer) throws IOException {
        // The type prefix and suffix calls use START_ARRAY as the value shape and write the array
        // brackets along with the type id, which is why serialize's own start and end markers are
        // not repeated here.
        WritableTypeId typeIdSnapshot = typeSer.typeId(array, JsonToken.START_ARRAY);
        typeSer.writeTypePrefix(gen, typeIdSnapshot);

        serializeContents(array, gen, provider);

        // Records, before the suffix is written, whether a wrapper was used, based on whether the
        // generator supports native type ids.
        typeIdSnapshot.wrapperWritten = !gen.canWriteTypeId();
        typeSer.writeTypeSuffix(gen, typeIdSnapshot);
    }

    @Override
    public JsonNode getSchema(SerializerProvider provider, Type typeHint) throws JsonMappingException {
        // Describes the value as an optional array in the schema output.
        return createSchemaNode("array", true);
    }

    /**
     * Contents serializer.
     * @param array JSONArray
     * @param jgen Jackson generator
     * @param provider Jackson provider
     * @throws IOException error while serializing
     */
    protected void serializeContents(
            JSONArray array, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        int len = array.length();
        // Reads by index with opt, which returns null instead of throwing for a slot that holds
        // nothing.
        for (int i = 0; i < len; ++i) {
            Object ob = array.opt(i);
            if (null == ob || ob == JSONObject.NULL) {
                jgen.writeNull();
            } else {
                serializeContent(ob, jgen, provider);
            }
        }
    }


    protected void serializeContent(Object ob, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        Class<?> cls = ob.getClass();
        // Exact class matches are checked first. Subclasses of JSONObject or JSONArray are caught
        // later by isAssignableFrom, and unlisted types such as Float or BigDecimal use the
        // default serializer.
        if (cls == JSONObject.class) {
            JSONObjectSerializer.INSTANCE.serialize((JSONObject) ob, jgen, provider);
        } else if (cls == JSONArray.class) {
            this.serialize((JSONArray) ob, jgen, provider);
        } else if (cls == String.class) {
            jgen.writeString((String) ob);
        } else if (cls == Integer.class) {
            jgen.writeNumber(((Integer) ob).intValue());
        } else if (cls == Long.class) {
            jgen.writeNumber(((Long) ob).longValue());
        } else if (cls == Boolean.class) {
            jgen.writeBoolean(((Boolean) ob).booleanValue());
        } else if (cls == Double.class) {
            Double od = (Double) ob;
            // Whole doubles within the long range are written as integers. For example, 3.0 is
            // written as 3 and 2.5 as 2.5, so the number type of a round value is lost on output.
            if (od.doubleValue() % 1 == 0
                    && od.doubleValue() >= Long.MIN_VALUE && od.doubleValue() < Long.MAX_VALUE) {
                jgen.writeNumber(od.longValue());
            } else {
                jgen.writeNumber(od.doubleValue());
            }
        } else if (JSONObject.class.isAssignableFrom(cls)) {
            JSONObjectSerializer.INSTANCE.serialize((JSONObject) ob, jgen, provider);
        } else if (JSONArray.class.isAssignableFrom(cls)) {
            this.serialize((JSONArray) ob, jgen, provider);
        } else {
            provider.defaultSerializeValue(ob, jgen);
        }
    }
}
