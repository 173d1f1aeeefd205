/*
 * Builds an org.json JSONObject from Jackson tokens, one field per loop pass. Nested arrays go to
 * JSONArrayDeepDeserializer, which reparses JSON-looking strings, and nested objects recurse here.
 * String fields of this object itself are stored as text, with strings that JSONUtils counts as
 * null mapped to JSONObject.NULL.
 */
package com.huawei.mateinfo.sdk.jsonf.jsonorg.databind;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.huawei.mateinfo.sdk.jsonf.util.JSONUtils;
import com.huawei.mateinfo.sdk.jsonf.util.ValueUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectDeepDeserializer extends AbstractDeepDeserializer<JSONObject> {

    private static final long serialVersionUID = 1L;

    /**
     * Singleton instance.
     */
    public static final JSONObjectDeepDeserializer INSTANCE = new JSONObjectDeepDeserializer();
    
    /**
     * Constructor.
     */
    public JSONObjectDeepDeserializer() {
        super(JSONObject.class);
    }

    @Override
    public JSONObject deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException,
            JsonProcessingException {
        JSONObject ob = new JSONObject();
        // Accepts the parser on START_OBJECT or already on the first FIELD_NAME. On END_OBJECT the
        // loop never runs and an empty object is returned.
        JsonToken t = jp.getCurrentToken();
        if (t == JsonToken.START_OBJECT) {
            t = jp.nextToken();
        }

        while (t == JsonToken.FIELD_NAME) {
            String fieldName = jp.getCurrentName();
            // Advances from the name to its value. Nested deserializers leave the parser on their
            // closing token, so the nextToken at the end of the loop reaches the next field name
            // or END_OBJECT.
            t = jp.nextToken();

            try {
                // A repeated field name overwrites the earlier value, since put replaces existing
                // keys.
                switch (t) {
                case START_ARRAY:
                    ob.put(fieldName, JSONArrayDeepDeserializer.INSTANCE.deserialize(jp, ctxt));
                    break;
                case START_OBJECT:
                    ob.put(fieldName, deserialize(jp, ctxt));
                    break;
                    
                case VALUE_STRING:
                    String src = jp.getText();
                    putString(ob, fieldName, src);
                    break;
                case VALUE_NULL:
                    // NULL is stored because org.json's put with a Java null removes the key
                    // instead of keeping it.
                    ob.put(fieldName, JSONObject.NULL);
                    break;
                case VALUE_TRUE:
                    ob.put(fieldName, Boolean.TRUE);
                    break;
                case VALUE_FALSE:
                    ob.put(fieldName, Boolean.FALSE);
                    break;
                case VALUE_NUMBER_INT:
                case VALUE_NUMBER_FLOAT:
                    ob.put(fieldName, ValueUtils.transformNumber(jp.getNumberValue()));
                    break;
                case VALUE_EMBEDDED_OBJECT:
                    ob.put(fieldName, jp.getEmbeddedObject());
                    break;
                default:
                    throw JsonMappingException.from(ctxt.getParser(),
                            "Urecognized or unsupported JsonToken type: " + t);
                }
            } catch (JSONException e) {
                // org.json's put rejects values such as non-finite doubles with JSONException.
                // This turns that into a Jackson mapping error that carries the parser location.
                throw JsonMappingException.from(ctxt.getParser(),
                        "Failed to construct JSONObject: " + e.getMessage());
            }
            t = jp.nextToken();
        }

        return ob;
    }

    /**
     * Null / JSONObject parsing.
     * @param ob JSONObject
     * @param fieldName field name
     * @param src raw JSON string
     */
    private void putString(JSONObject ob, String fieldName, String src) {
        if (JSONUtils.isNullString(src)) {
            ob.put(fieldName, JSONObject.NULL);
        } else {
            ob.put(fieldName, src);
        }
    }
}
