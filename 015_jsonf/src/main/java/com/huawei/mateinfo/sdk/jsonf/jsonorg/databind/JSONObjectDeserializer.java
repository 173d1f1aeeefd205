package com.huawei.mateinfo.sdk.jsonf.jsonorg.databind;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.huawei.mateinfo.sdk.jsonf.util.JSONUtils;
import com.huawei.mateinfo.sdk.jsonf.util.ValueUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default deserializer for {@link JSONObject}, the object twin of {@link JSONArrayDeserializer}:
 * string values are kept as strings (null-like strings become NULL).
 */
public class JSONObjectDeserializer extends StdDeserializer<JSONObject> {

    private static final long serialVersionUID = 1L;

    /**
     * Singleton instance.
     */
    public static final JSONObjectDeserializer INSTANCE = new JSONObjectDeserializer();

    public JSONObjectDeserializer() {
        super(JSONObject.class);
    }

    @Override
    public JSONObject deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        JSONObject ob = new JSONObject();
        JsonToken t = jp.getCurrentToken();
        // Works whether the parser is positioned on START_OBJECT or already on the first field
        // name.
        if (t == JsonToken.START_OBJECT) {
            t = jp.nextToken();
        }
        // The loop ends at END_OBJECT, so an empty object returns with no members.
        while (t == JsonToken.FIELD_NAME) {
            String fieldName = jp.getCurrentName();
            t = jp.nextToken();
            try {
                switch (t) {
                    case START_ARRAY:
                        ob.put(fieldName, JSONArrayDeserializer.INSTANCE.deserialize(jp, ctxt));
                        break;
                    case START_OBJECT:
                        ob.put(fieldName, deserialize(jp, ctxt));
                        break;
                    case VALUE_STRING:
                        String src = jp.getText();
                        // Null-like strings become JSONObject.NULL; other strings are kept as text
                        // and never converted to numbers or booleans.
                        ob.put(fieldName, JSONUtils.isNullString(src) ? JSONObject.NULL : src);
                        break;
                    case VALUE_NULL:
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
                                "Unrecognized or unsupported JsonToken type: " + t);
                }
            } catch (JSONException e) {
                // A JSONException raised by put is reported as a mapping error at the parser's
                // current location.
                throw JsonMappingException.from(ctxt.getParser(),
                        "Failed to construct JSONObject: " + e.getMessage());
            }
            // After a nested value the parser sits on its closing token, so this step moves on to
            // the next field name or to END_OBJECT.
            t = jp.nextToken();
        }
        return ob;
    }
}
