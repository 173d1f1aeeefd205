/*
 * Turns a JSON object into a java.util.Date by reading its integer "time" field as epoch
 * milliseconds and skipping every other field. Parsing starts at the current token, steps past an
 * opening brace if one is there, then walks field-name and value pairs. It stops once the next
 * token is no longer a field name. If "time" is missing or is not an integer, the result falls
 * back to the clock time taken at the start of the call.
 */
package com.huawei.mateinfo.sdk.jsonf.support;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.util.Date;

/**
 * Native JDK {@link java.util.Date} deserializer
 */
public class JdkDateDeserializer extends StdDeserializer<Date> {
    private static final long serialVersionUID = 1L;
    public static final JdkDateDeserializer INSTANCE = new JdkDateDeserializer();

    public JdkDateDeserializer() {
        super(Date.class);
    }

    @Override
    public Date deserialize(JsonParser jp, DeserializationContext ctxt)
            throws IOException, JsonProcessingException {
        //初始化默认为当前时间
        long time = System.currentTimeMillis();
        //跳过"{"
        JsonToken t = jp.getCurrentToken();
        // The parser may be positioned on the opening brace or already on the first field name;
        // both cases reach the loop on a FIELD_NAME.
        if (t == JsonToken.START_OBJECT) {
            t = jp.nextToken();
        }

        while (t == JsonToken.FIELD_NAME) {
            String fieldName = jp.getCurrentName();
            t = jp.nextToken();
            if (fieldName.equals("time")) {
                // Only VALUE_NUMBER_INT yields a number, so "time":"123" or "time":1.5 gives null
                // and keeps the default time.
                Long ret = getLongValue(t, jp);
                if (null != ret) {
                    time = ret;
                }
            }
            // Moves from the value to the next field name; END_OBJECT ends the loop.
            t = jp.nextToken();
        }

        return new Date(time);
    }

    private Long getLongValue(JsonToken t,JsonParser jp) throws IOException {
        Number number = getNumberValue(t, jp);
        return null != number ? number.longValue() : null;
    }

    private Number getNumberValue(JsonToken t,JsonParser jp) throws IOException {
        Number target = null;
        switch (t) {
            case VALUE_NUMBER_INT:
                target = jp.getNumberValue();
                break;
            default:
                break;
        }
        return target;
    }
}
