/*
 * Supplies Jackson with type-based placeholders for null bean properties instead of JSON null.
 * When a property value is null, findNullValueSerializer inspects the property's declared raw
 * class and picks one of the private serializers below: strings and chars become "", arrays,
 * collections and JSONArray become an empty JSONArray, Double or double becomes 0.0, other numbers
 * become 0 and booleans become false. Any other type falls back to Jackson's default. The
 * JSONArray and JSONObject mappers install this provider, so their output follows these defaults.
 */
package com.huawei.security.validator.util.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.DefaultSerializerProvider;
import com.fasterxml.jackson.databind.ser.SerializerFactory;

import java.io.IOException;
import java.util.Collection;

/**
 * Serializer provider that writes type-specific default values for null properties.
 */
public class CustomSerializerProvider extends DefaultSerializerProvider {

    private static final long serialVersionUID = 8134089332517831285L;

    public CustomSerializerProvider() {
        super();
    }

    public CustomSerializerProvider(CustomSerializerProvider src, SerializationConfig config, SerializerFactory jsf) {
        super(src, config, jsf);
    }

    /**
     * Creates and returns an instance of DefaultSerializerProvider.
     *
     * @param config  Serialization config
     * @param jsf factory
     * @return DefaultSerializerProvider object.
     */
    @Override
    public DefaultSerializerProvider createInstance(SerializationConfig config, SerializerFactory jsf) {
        // Jackson creates a fresh provider for each serialization through this method; returning
        // this subclass keeps the null defaults in effect for every call, where a plain
        // DefaultSerializerProvider would write null again.
        return new CustomSerializerProvider(this, config, jsf);
    }

    @Override
    public JsonSerializer<Object> findNullValueSerializer(BeanProperty property) throws JsonMappingException {
        // The checks run in a fixed order and the first match wins: string, array, number,
        // boolean. For example, a null Integer field is not a string or array, passes isNumber,
        // fails isDouble and is written as 0. A null Float also gets 0, since only double and
        // Double take the 0.0 branch.
        Class<?> clazz = property.getType().getRawClass();
        if (isString(clazz)) {
            return new EmptyStringSerializer<>();
        }
        if (isArray(clazz)) {
            return new EmptyArraySerializer<>();
        }
        if (isNumber(clazz)) {
            if (isDouble(clazz)) {
                return new EmptyDoubleSerializer<>();
            }
            return new EmptyIntSerializer<>();
        }
        if (isBoolean(clazz)) {
            return new EmptyBooleanSerializer<>();
        }
        // Types such as Map, Date or other beans reach the default, which writes JSON null.
        return super.findNullValueSerializer(property);
    }

    private boolean isArray(Class<?> clazz) {
        // A null List, Set or String[] field is written as an empty array.
        return clazz != null
                && (clazz.isArray() || Collection.class.isAssignableFrom(clazz) || JSONArray.class.isAssignableFrom(
                clazz));
    }

    private boolean isString(Class<?> clazz) {
        // char and Character count as strings, so a null Character is written as "" and not 0.
        return clazz != null && (String.class.isAssignableFrom(clazz) || char.class.isAssignableFrom(clazz)
                || Character.class.isAssignableFrom(clazz));
    }

    private boolean isNumber(Class<?> clazz) {
        if (clazz == null) {
            return false;
        }
        if (byte.class.isAssignableFrom(clazz) || short.class.isAssignableFrom(clazz) || int.class.isAssignableFrom(
                clazz)) {
            return true;
        }
        // Number also covers BigInteger and BigDecimal, so a null BigDecimal is written as 0.
        return long.class.isAssignableFrom(clazz) || float.class.isAssignableFrom(clazz) || double.class.isAssignableFrom(
                clazz) || Number.class.isAssignableFrom(clazz);
    }

    private boolean isDouble(Class<?> clazz) {
        return clazz != null && (double.class.isAssignableFrom(clazz) || Double.class.isAssignableFrom(clazz));
    }

    private boolean isBoolean(Class<?> clazz) {
        return clazz != null && (boolean.class.isAssignableFrom(clazz) || Boolean.class.isAssignableFrom(clazz));
    }

    private static class EmptyStringSerializer<T> extends JsonSerializer<T> {
        @Override
        public void serialize(T value, JsonGenerator gen, SerializerProvider serializers)
                throws IOException {
            gen.writeString("");
        }
    }

    private static class EmptyBooleanSerializer<T> extends JsonSerializer<T> {
        @Override
        public void serialize(T value, JsonGenerator gen, SerializerProvider serializers)
                throws IOException {
            gen.writeBoolean(false);
        }
    }

    private static class EmptyArraySerializer<T> extends JsonSerializer<T> {
        @Override
        public void serialize(T value, JsonGenerator gen, SerializerProvider serializers)
                throws IOException {
            // The value is an empty JSONArray, handed to the generator like any other object.
            gen.writeObject(new JSONArray());
        }
    }

    private static class EmptyIntSerializer<T> extends JsonSerializer<T> {
        @Override
        public void serialize(T value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
            gen.writeNumber(0);
        }
    }

    private static class EmptyDoubleSerializer<T> extends JsonSerializer<T> {
        @Override
        public void serialize(T value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
            gen.writeNumber(0.0);
        }
    }
}
