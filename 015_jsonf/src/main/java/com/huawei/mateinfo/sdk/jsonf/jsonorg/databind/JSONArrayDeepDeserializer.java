/*
 * Builds an org.json JSONArray from Jackson tokens, recursing into nested arrays itself and
 * handing objects to JSONObjectDeepDeserializer. Unlike JSONArrayDeserializer, it parses string
 * elements that hold bracketed JSON text into nested JSONObject or JSONArray values through the
 * parser's codec, so the result is deep.
 */
package com.huawei.mateinfo.sdk.jsonf.jsonorg.databind;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.mateinfo.sdk.jsonf.util.JSONUtils;
import com.huawei.mateinfo.sdk.jsonf.util.ValueUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONArrayDeepDeserializer extends AbstractDeepDeserializer<JSONArray> {

    private static final long serialVersionUID = 1L;

    /**
     * Singleton instance.
     */
    public static final JSONArrayDeepDeserializer INSTANCE = new JSONArrayDeepDeserializer();
    
    /**
     * Constructor.
     */
    public JSONArrayDeepDeserializer() {
        super(JSONArray.class);
    }

    @Override
    public JSONArray deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException,
            JsonProcessingException {
        JSONArray array = new JSONArray();
        
        // Expects the parser on START_ARRAY. This first nextToken moves to the first element, or
        // straight to END_ARRAY, which yields an empty array.
        JsonToken t = jp.nextToken();
        while (t != JsonToken.END_ARRAY) {
            switch(t) {
            case START_ARRAY:
                // Nested calls consume tokens up to their own END_ARRAY or END_OBJECT, so the loop
                // resumes on the next sibling.
                array.put(deserialize(jp, ctxt));
                break;
            case START_OBJECT:
                array.put(JSONObjectDeepDeserializer.INSTANCE.deserialize(jp, ctxt));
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
                // Tokens not expected inside an array, such as FIELD_NAME, abort with a mapping
                // error that carries the parser location.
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
            // Quotes are removed only when the stripped text is wrapped in [ ] or { }. Other
            // quoted text keeps its quotes, so a value whose stripped form is abc stays as read.
            if (ValueUtils.hasQuotes(src)) {
                String tmp = ValueUtils.stripQuotes(src);
                if (tmp.startsWith("[") && tmp.endsWith("]")
                        || tmp.startsWith("{") && tmp.endsWith("}")) {
                    src = tmp;
                }
            }
            // The parser's codec must be an ObjectMapper for this cast. The value then goes
            // through the inherited parse, which falls back to the text on failure.
            array.put(deserializeValueString((ObjectMapper) jp.getCodec(), src));
        }
    }

}
