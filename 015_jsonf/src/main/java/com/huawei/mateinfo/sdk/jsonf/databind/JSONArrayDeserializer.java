/*
 * Jackson deserializer that builds a facade JSONArray from a token stream, called with the parser
 * on the array's opening token. It reads element tokens until END_ARRAY. Nested arrays are handled
 * by recursion, and nested objects are handed to JSONObjectDeserializer, which continues from the
 * START_OBJECT token.
 */
package com.huawei.mateinfo.sdk.jsonf.databind;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.huawei.mateinfo.sdk.jsonf.JSONAccessor;
import com.huawei.mateinfo.sdk.jsonf.JSONArray;

import java.io.IOException;

/**
 * JSON array deserializer for JSON Facade data types.
 */
public class JSONArrayDeserializer extends StdDeserializer<JSONArray> {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Shared instance used by JSONFacadeModule and by JSONObjectDeserializer for nested arrays.
     */
    public static final JSONArrayDeserializer INSTANCE = new JSONArrayDeserializer();

    public JSONArrayDeserializer() {
        super(JSONArray.class);
    }

    @Override
    public JSONArray deserialize(JsonParser jp,
            DeserializationContext ctxt)
            throws IOException, JsonProcessingException {

        // The default constructor gives the array a fresh JSONConfig and the active provider.
        JSONArray array = new JSONArray();
        // The first nextToken moves past START_ARRAY. For an empty array it returns END_ARRAY at
        // once, and the empty array is returned.
        JsonToken t = jp.nextToken();
        while (t != JsonToken.END_ARRAY) {
            switch (t) {
            case START_ARRAY:
                // The recursive call consumes up to the inner END_ARRAY, so the next nextToken
                // continues in the outer array. For [1,[true]] this puts 1, then a nested array
                // holding true.
                array.put(deserialize(jp, ctxt));
                break;

            case START_OBJECT:
                array.put(JSONObjectDeserializer.INSTANCE.deserialize(jp, ctxt));
                break;

            case VALUE_STRING:
                array.put(jp.getText());
                break;
                
            case VALUE_NULL:
                // A JSON null is stored as the provider's null value instead of a Java null.
                array.put(JSONAccessor.getJSONProvider(array).createJSONNull());
                break;

            case VALUE_TRUE:
                array.put(Boolean.TRUE);
                break;

            case VALUE_FALSE:
                array.put(Boolean.FALSE);
                break;
                
            case VALUE_NUMBER_INT:
            case VALUE_NUMBER_FLOAT:
                // Keeps Jackson's chosen number type, such as Integer, Long, BigInteger, Double or
                // BigDecimal, depending on the literal.
                array.put(jp.getNumberValue());
                break;
                
            case VALUE_EMBEDDED_OBJECT:
                array.put(jp.getEmbeddedObject());
                break;
                
            default:
                throw JsonMappingException.from(ctxt.getParser(),
                    "Unrecognized or unsupported JsonToken type: " + t);
            }

            t = jp.nextToken();
        }

        return array;
    }

}
