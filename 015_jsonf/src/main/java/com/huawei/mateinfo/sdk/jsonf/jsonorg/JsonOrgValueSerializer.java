package com.huawei.mateinfo.sdk.jsonf.jsonorg;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.huawei.mateinfo.sdk.jsonf.JSONAccessor;
import com.huawei.mateinfo.sdk.jsonf.JSONArray;
import com.huawei.mateinfo.sdk.jsonf.JSONObject;
import com.huawei.mateinfo.sdk.jsonf.mapper.JSONValueProcessor;

import java.io.IOException;

/**
 * Base JSON value serializer based on org.json API specifications.
 */
public class JsonOrgValueSerializer<T> extends StdSerializer<T> {

    /** 
     * Default serial version UID
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Value processor
     */
    private JSONValueProcessor processor;

    /**
     * For non-generic subclasses
     */
    @SuppressWarnings("unchecked")
    public JsonOrgValueSerializer() {
        // A null handled type is passed to Jackson, so subclasses using this constructor rely on
        // registration to fix the type.
        super((Class<T>) null);
    }

    /**
     * For generified version
     * @param cls class literal
     */
    public JsonOrgValueSerializer(Class<T> cls) {
        super(cls);
    }

    /**
     * Constructor with value processor.
     * @param cls class literal
     * @param processor value processor
     */
    public JsonOrgValueSerializer(Class<T> cls, JSONValueProcessor processor) {
        super(cls);
        this.processor = processor;
    }

    /** 
     * Retrieves value processor.
     * @return processor
     */
    public JSONValueProcessor getProcessor() {
        return processor;
    }

    /** 
     * Sets value processor.
     * @param processor processor
     */
    public void setProcessor(JSONValueProcessor processor) {
        this.processor = processor;
    }

    @Override
    public boolean isEmpty(SerializerProvider provider, T value) {
        // Only null counts as empty. Unlike the array serializer, empty contents are still
        // written.
        return value == null;
    }

    /**
     * Type information is ignored, so no type prefix or suffix is ever written, even when
     * polymorphic typing is enabled.
     */
    @Override
    public void serializeWithType(
            T value, JsonGenerator jgen, SerializerProvider provider, TypeSerializer typeSer) throws IOException {
        // no type info is written for these values
        this.serializeContents(value, jgen, provider);
    }

    @Override
    public void serialize(T ob, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        this.serializeContents(ob, jgen, provider);
    }

    /**
     * Contents serializer.
     * @param value JSON object / value
     * @param jgen Jackson generator
     * @param provider Jackson provider
     * @throws IOException error while serializing
     */
    protected void serializeContents(T value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        if (null == processor) {
            // Without a processor, the value goes back to Jackson's default lookup. This must not
            // resolve to this same serializer, or it would recurse.
            provider.defaultSerializeValue(value, jgen);
        } else {
            // The processor's result is unwrapped in two stages. First, a framework JSONObject or
            // JSONArray is reduced to its delegate. Then a JsonOrg wrapper is reduced to its raw
            // org.json value, so Jackson serializes the underlying data rather than the wrapper.
            Object ret = this.processor.apply(value);
            if (ret instanceof JSONObject) {
                ret = JSONAccessor.getDelegate((JSONObject) ret);
            } else if (ret instanceof JSONArray) {
                ret = JSONAccessor.getDelegate((JSONArray) ret);
            }
            if (ret instanceof JsonOrgJSONObject) {
                ret = ((JsonOrgJSONObject) ret).delegate;
            } else if (ret instanceof JsonOrgJSONArray) {
                ret = ((JsonOrgJSONArray) ret).delegate;
            }
            // A null result from the processor reaches the default serializer and is written as a
            // JSON null.
            provider.defaultSerializeValue(ret, jgen);
        }
    }
}
