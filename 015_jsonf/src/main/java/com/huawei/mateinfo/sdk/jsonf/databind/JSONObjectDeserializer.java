/*
 * Jackson deserializer that builds a facade JSONObject from a token stream, storing each field
 * name and value pair with element. It starts either on START_OBJECT or directly on the first
 * FIELD_NAME. It stops at the first token that is not a field name, normally END_OBJECT. Nested
 * objects are handled by recursion and nested arrays go to JSONArrayDeserializer; each nested call
 * returns with the parser on its closing token, so the loop's nextToken moves to the next field.
 */
package com.huawei.mateinfo.sdk.jsonf.databind;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.google.common.base.Throwables;
import com.huawei.mateinfo.sdk.jsonf.JSONAccessor;
import com.huawei.mateinfo.sdk.jsonf.JSONConfig;
import com.huawei.mateinfo.sdk.jsonf.JSONObject;

import java.io.IOException;

import org.json.JSONException;

/**
 * JSON object deserializer for JSON Facade data types.
 */
public class JSONObjectDeserializer extends StdDeserializer<JSONObject> {
    private static final long serialVersionUID = 1L;
    
    public static final JSONObjectDeserializer INSTANCE = new JSONObjectDeserializer();

    public JSONObjectDeserializer(){
        super(JSONObject.class);
    }

    @Override
    public JSONObject deserialize(JsonParser jp, DeserializationContext ctxt)
                    throws IOException, JsonProcessingException {
        // The object is built with keepRawString turned on, whereas arrays built by
        // JSONArrayDeserializer use a default config.
        JSONConfig config = new JSONConfig();
        config.setKeepRawString(true);
        JSONObject ob = new JSONObject(config);
        // JSONArrayDeserializer calls this with the parser still on START_OBJECT, so that token is
        // skipped here. Otherwise the current token is taken as the first field name.
        JsonToken t = jp.getCurrentToken();
        if (t == JsonToken.START_OBJECT) {
            t = jp.nextToken();
        }

        for (; t == JsonToken.FIELD_NAME; t = jp.nextToken()) {
            String fieldName = jp.getCurrentName();
            // Advances from the field name to its value token, which the switch below dispatches
            // on.
            t = jp.nextToken();
            try{
                switch (t) {
                case START_ARRAY:
                    ob.element(fieldName,
                                JSONArrayDeserializer.INSTANCE.deserialize(jp, ctxt));
                    break;
                case START_OBJECT:
                    ob.element(fieldName, deserialize(jp, ctxt));
                    break;
                case VALUE_STRING:
                    ob.element(fieldName, jp.getText());
                    break;
                case VALUE_NULL:
                    // A JSON null is stored as the provider's null value rather than a Java null.
                    ob.element(fieldName, JSONAccessor
                                .getJSONProvider(ob).createJSONNull());
                    break;
                case VALUE_TRUE:
                    ob.element(fieldName, Boolean.TRUE);
                    break;
                case VALUE_FALSE:
                    ob.element(fieldName, Boolean.FALSE);
                    break;
                case VALUE_NUMBER_INT:
                case VALUE_NUMBER_FLOAT:
                    ob.element(fieldName, jp.getNumberValue());
                    break;
                case VALUE_EMBEDDED_OBJECT:
                    ob.element(fieldName, jp.getEmbeddedObject());
                    break;
                default:
                    throw JsonMappingException.from(ctxt.getParser(),
                        "Urecognized or unsupported JsonToken type: " + t);
                }
            } catch (JSONException e) {
                // A JSONException raised while storing a value is rethrown as a
                // JsonMappingException, with the original stack trace included as text in the
                // message.
                throw JsonMappingException.from(ctxt.getParser(),
                        "Failed to construct JSONObject: "+ Throwables.getStackTraceAsString(e));
            }
        }

        return ob;
    }
}
