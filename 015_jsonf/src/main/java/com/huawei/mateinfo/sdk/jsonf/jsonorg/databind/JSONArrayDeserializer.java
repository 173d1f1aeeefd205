/*
 * Builds an org.json JSONArray from Jackson tokens in a single pass, recursing for nested arrays
 * and handing objects to JSONObjectDeserializer. String elements are stored as text and never
 * reparsed, which is what separates it from JSONArrayDeepDeserializer. Strings that JSONUtils
 * counts as null become JSONObject.NULL.
 */
package com.huawei.mateinfo.sdk.jsonf.jsonorg.databind;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.huawei.mateinfo.sdk.jsonf.util.JSONUtils;
import com.huawei.mateinfo.sdk.jsonf.util.ValueUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Default deserializer for {@link JSONArray}.
 */
public class JSONArrayDeserializer extends StdDeserializer<JSONArray> {

    private static final long serialVersionUID = 1L;

    /**
     * Singleton instance.
     */
    public static final JSONArrayDeserializer INSTANCE = new JSONArrayDeserializer();

    public JSONArrayDeserializer() {
        super(JSONArray.class);
    }

    @Override
    public JSONArray deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException,
            JsonProcessingException {
        JSONArray array = new JSONArray();
        
        // The caller must leave the parser on START_ARRAY. This first step lands on the first
        // element, or on END_ARRAY for [].
        JsonToken t = jp.nextToken();
        while (t != JsonToken.END_ARRAY) {
            switch(t) {
            case START_ARRAY:
                // The recursive call stops on the inner END_ARRAY, so the following nextToken
                // continues with the next element of this array.
                array.put(deserialize(jp, ctxt));
                break;
            case START_OBJECT:
                array.put(JSONObjectDeserializer.INSTANCE.deserialize(jp, ctxt));
                break;
                
            case VALUE_STRING:
                String src = jp.getText();
                deserializeValueString(jp, array, src);
                break;
            case VALUE_NULL:
                array.put(JSONObject.NULL);
                break;
            case VALUE_TRUE:
                array.put(Boolean.TRUE);
                break;
            case VALUE_FALSE:
                array.put(Boolean.FALSE);
                break;
            case VALUE_NUMBER_INT:
            case VALUE_NUMBER_FLOAT:
                array.put(ValueUtils.transformNumber(jp.getNumberValue()));
                break;
            case VALUE_EMBEDDED_OBJECT:
                array.put(jp.getEmbeddedObject());
                break;
                
            default:
                // Any token outside the listed value kinds, such as FIELD_NAME or END_OBJECT, is
                // reported as a mapping error.
                throw  JsonMappingException.from(ctxt.getParser(), 
                        "Unrecognized or unsupported JsonToken type: "
                        + t);
            }
            
            t = jp.nextToken();
        }
        
        return array;
    }
    
    /**
     * Null / JSONObject parsing.
     * @param jp JsonParser
     * @param array JSONArray
     * @param src raw JSON string
     * @throws IOException error while parsing
     */
    private void deserializeValueString(JsonParser jp, JSONArray array, String src) throws IOException {
        if (JSONUtils.isNullString(src)) {
            array.put(JSONObject.NULL);
        } else {
            // When a quoted string wraps bracketed text, the quotes are dropped and the element
            // keeps the bare text. For example, stripped text [1,2] is stored as that string, not
            // as an array.
            if (ValueUtils.hasQuotes(src)) {
                String tmp = ValueUtils.stripQuotes(src);
                if (tmp.startsWith("[") && tmp.endsWith("]")
                        || tmp.startsWith("{") && tmp.endsWith("}")) {
                    src = tmp;
                }
            }
            // Stored as a plain string even when it looks like JSON.
            array.put(src);
        }
    }

}
