/*
 * Converts arbitrary Java values into org.json containers and values for storage, and wraps stored
 * org.json values back into this package's wrapper types on the way out. Two static Jackson
 * mappers, negative and positive, are built once with shared modules and a serializer for each
 * JSON value processor. Each instance memoizes its own variant of them through createObjectMapper,
 * based on its JSONConfig. Input values go through convertInputValue, which splits into
 * readInputString for text, convertInputJSONValue for containers and objects, and
 * convertInputArray plus the process helpers for collections and arrays. Constructor input goes
 * through the convertConstruct methods instead, and a JsonOrgContext carries the calling object
 * and flags that steer how strings are parsed.
 */
package com.huawei.mateinfo.sdk.jsonf.jsonorg;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.json.PackageVersion;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.MismatchedInputException;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.util.TokenBuffer;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.base.Throwables;
import com.huawei.mateinfo.sdk.jsonf.JSONConfig;
import com.huawei.mateinfo.sdk.jsonf.jsonorg.databind.JsonOrgJSONModule;
import com.huawei.mateinfo.sdk.jsonf.jsonorg.databind.JsonOrgNegativeModule;
import com.huawei.mateinfo.sdk.jsonf.jsonorg.databind.JsonOrgPositiveModule;
import com.huawei.mateinfo.sdk.jsonf.mapper.JSONValueProcessor;
import com.huawei.mateinfo.sdk.jsonf.spi.IJSON;
import com.huawei.mateinfo.sdk.jsonf.spi.IJSONArray;
import com.huawei.mateinfo.sdk.jsonf.spi.IJSONObject;
import com.huawei.mateinfo.sdk.jsonf.spi.JSONProvider;
import com.huawei.mateinfo.sdk.jsonf.support.MateInfoModule;
import com.huawei.mateinfo.sdk.jsonf.util.JSONUtils;
import com.huawei.mateinfo.sdk.jsonf.util.JacksonUtils;
import com.huawei.mateinfo.sdk.jsonf.util.ValueUtils;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JsonOrg JSON Base
 *
 */
public abstract class JsonOrgJSON implements IJSON {
    // modules /////////////////////////////////////////////////

    /**
     * Negative JSON Mapper
     */
    public static final ObjectMapper NEGATIVE_MAPPER;
    /**
     * Positive JSON Mapper
     */

    public static final ObjectMapper POSITIVE_MAPPER;

    static {
        // Built from a copy of the base mapper, so registering modules here does not touch it;
        // annotations are switched off so that only per-instance configuration can turn them back
        // on.
        NEGATIVE_MAPPER = JacksonUtils.copyObjectMapper()
            .registerModule(new JsonOrgNegativeModule())
            .registerModule(new JsonOrgJSONModule())
            .configure(MapperFeature.USE_ANNOTATIONS, false);

        // Same layout as the negative mapper but with the positive module; readDeepValue uses this
        // one and readRawValue uses the negative one, which is the only difference between the two
        // read paths.
        POSITIVE_MAPPER = JacksonUtils.copyObjectMapper().copy()
            .registerModule(new JsonOrgPositiveModule())
            .registerModule(new JsonOrgJSONModule())
            .configure(MapperFeature.USE_ANNOTATIONS, false);

        // Registers a serializer for every processor already known to JSONUtils when this class
        // loads.
        for (Map.Entry<Class<?>, JSONValueProcessor> entry : JSONUtils.getJSONValueProcessors().entrySet()) {
            Class<?> cla = entry.getKey();
            JSONValueProcessor pro = entry.getValue();
            registerJSONValueProcessorModule(cla, pro);
        }

        // 监听相关类型的增加
        JSONUtils.listenJSONValueProcessor((cla, pro) -> {
            // Processors added after class load are registered on both static mappers as well; an
            // instance whose local mapper is the static mapper itself sees them, while one holding
            // an earlier copy does not.
            registerJSONValueProcessorModule(cla, pro);
        });
    }

    /**
     * Builds a single module with one serializer bound to the given class and processor, and
     * registers that same module instance on both static mappers.
     */
    private static void registerJSONValueProcessorModule(Class<?> cla, JSONValueProcessor pro) {
        MateInfoModule module = new MateInfoModule("JSONValueProcessorModule", cla.getName());
        // The unchecked cast lets one serializer type handle any registered class.
        JsonOrgValueSerializer<Object> ser = new JsonOrgValueSerializer<>((Class<Object>) cla);
        ser.setProcessor(pro);
        module.addSerializer(cla, ser);
        NEGATIVE_MAPPER.registerModule(module);
        POSITIVE_MAPPER.registerModule(module);
    }

    // fields //////////////////////////////////////////////////

    /**
     * JSON Provider
     */
    final JSONProvider provider;

    /**
     * JSON Config
     */
    final JSONConfig config;

    /**
     * 负向转换
     */
    final Supplier<ObjectMapper> localNegativeMapper = Suppliers.memoize(() -> createObjectMapper(NEGATIVE_MAPPER));

    /**
     * 正向转换
     */
    final Supplier<ObjectMapper> localPositiveMapper = Suppliers.memoize(() -> createObjectMapper(POSITIVE_MAPPER));

    // constructors ////////////////////////////////////////////

    /**
     * Ctor
     *
     * @param config            JSON Config
     * @param provider          JSON Provider
     */
    public JsonOrgJSON(final JSONConfig config, final JSONProvider provider) {
        // Both fields are kept as given; the wrappers created by convertReturnJSONObject and
        // convertReturnJSONArray receive the same config and provider.
        this.config = config;
        this.provider = provider;
    }

    // implements public ///////////////////////////////////////

    @Override
    public JSONProvider getJSONProvider() {
        // Returns the provider given to the constructor.
        return provider;
    }

    @Override
    public JSONConfig getJSONConfig() {
        // Returns the config given to the constructor; createObjectMapper and readInputString read
        // it.
        return config;
    }

    // methods for JSON interface //////////////////////////////////////////////

    protected Object convertConstructValueToJSONObject(Object value) {
        // Null maps to the org.json NULL sentinel rather than to Java null, so it can be stored as
        // a value.
        if (null == value) {
            return JSONObject.NULL;
        }

        // A wrapper is not reused: its delegate is written to a token buffer and read back, so the
        // result is a new JSONObject rather than the wrapper's own instance.
        if (value instanceof JsonOrgJSONObject) {
            return this.forceConvertValue(((JsonOrgJSONObject) value).delegate, JSONObject.class);
        }

        if (JSONObject.class.isAssignableFrom(value.getClass())) {
            return forceConvertValue((JSONObject) value, JSONObject.class);
        }

        // Types from other libraries whose simple name matches are handled by reparsing their
        // toString text, so their text form must be valid JSON.
        String clazzName = value.getClass().getSimpleName();
        if (clazzName.equals("JSONObject") || clazzName.equals("IJSONObject")) {
            return readRawValue(value.toString(), JSONObject.class);
        }

        // Anything else, such as a bean or a map, is mapped to a JSONObject by Jackson with this
        // instance's negative mapper.
        return convertValue(value, JSONObject.class);
    }

    /**
     * Array counterpart of convertConstructValueToJSONObject; it also takes the context because
     * array elements may be strings that readInputString parses.
     */
    protected Object convertConstructValueToJSONArray(Object value, JsonOrgContext context) {
        if (null == value) {
            return JSONObject.NULL;
        }

        if (value instanceof JsonOrgJSONArray) {
            return this.forceConvertValue(((JsonOrgJSONArray) value).delegate, JSONArray.class);
        }

        if (JSONArray.class.isAssignableFrom(value.getClass())) {
            return forceConvertValue((JSONArray) value, JSONArray.class);
        }

        String clazzName = value.getClass().getSimpleName();
        if (clazzName.equals("JSONArray") || clazzName.equals("IJSONArray")) {
            return readRawValue(value.toString(), JSONArray.class);
        }

        // Collections and Java arrays are converted element by element in convertConstructArray.
        if (ValueUtils.isArray(value)) {
            return convertConstructArray(value, context);
        }

        // 基本类型或者字符串需要包装成JSONArray
        if (ValueUtils.isBoolean(value) || ValueUtils.isNumber(value) || ValueUtils.isString(value)) {
            // A single scalar becomes a one-element array, e.g. 5 gives [5] and "a" gives ["a"].
            return new JSONArray().put(value);
        }

        // Any other object becomes a one-element array holding its JSONObject form, e.g. a bean
        // gives [{...}].
        return new JSONArray().put(convertConstructValueToJSONObject(value));
    }

    /**
     * Collections and String, byte or char arrays are first rebuilt element by element into a
     * JSONArray; other array types go straight to Jackson at the end.
     */
    protected Object convertConstructArray(Object value, JsonOrgContext context) {
        if (value instanceof Collection) { // list or set
            value = processConstructCollection((Collection<?>) value, context);
        } else {
            Class<?> clazz = value.getClass();
            Class<?> componentType = getComponentType(clazz);
            if (null != componentType) { // 检测一个类型是不是数组，多维数组也返回 true
                if (componentType.equals(String.class)) { // string array
                    value = processConstructStringArray(value, context);
                } else if (componentType.equals(byte.class)) { // byte[]不展开
                    // Elements are boxed and converted one by one, e.g. byte[]{1, 2} gives [1, 2]
                    // and char[]{'a', 'b'} gives ["a", "b"].
                    value = processPrimitiveArray(value, context);
                } else if (componentType.equals(char.class)) { // char[]不展开
                    value = processPrimitiveArray(value, context);
                }
            }
        }

        // Every branch ends in a Jackson conversion to JSONArray, including values already rebuilt
        // above.
        return convertValue(value, JSONArray.class);
    }

    /**
     * Maps one element or property value to a form org.json can hold; the order of checks matters
     * because strings, chars and enums must be caught before the generic object conversion at the
     * end.
     */
    protected Object convertInputValue(Object value, JsonOrgContext context) {
        // A null or null-like object stands for an absent property and becomes the NULL sentinel.
        if (JSONUtils.isNullObject(value)) { // null的情况表示没有该属性
            return JSONObject.NULL;
        }
        Class<?> clazz = value.getClass();
        // Numbers, BigDecimal included, are passed through ValueUtils.transformNumber rather than
        // stored as given.
        if (ValueUtils.isNumber(clazz)) { // BigDecimal or others
            return ValueUtils.transformNumber((Number) value);
        }
        if (ValueUtils.isBoolean(clazz)) {
            return value;
        }
        if (ValueUtils.isChar(clazz)) {
            // A char is stored as a one-character string, e.g. 'x' gives "x".
            return value.toString();
        }
        if (ValueUtils.isString(clazz)) {
            // Strings may be parsed into JSON containers depending on the config and context; see
            // readInputString.
            return readInputString(value.toString(), context);
        }
        if (ValueUtils.isEnum(clazz)) {
            Enum<?> fromValue = (Enum<?>) value;
            // Enums are stored by constant name, e.g. TimeUnit.SECONDS gives "SECONDS".
            return fromValue.name();
        }
        if (ValueUtils.isClass(clazz)) {
            Class<?> fromValue = (Class<?>) value;
            // Classes are stored by their fully qualified name, e.g. java.lang.String.
            return fromValue.getName();
        }
        if (ValueUtils.isJdkDate(clazz)) {
            // org.json's bean constructor builds the object from the date's getters, so a Date
            // becomes an object with keys such as "time" rather than a string.
            return new JSONObject(value);
        }

        return convertInputJSONValue(value, context);
    }

    /**
     * Handles container-like values; org.json containers and wrapper delegates are returned as the
     * same instance, so later changes to them show in the target.
     */
    protected Object convertInputJSONValue(Object value, JsonOrgContext context) {
        if (value instanceof JSONObject) {
            return value;
        }

        if (value instanceof JSONArray) {
            return value;
        }

        if (value instanceof JsonOrgJSONObject) {
            // A wrapper flagged as null is stored as the NULL sentinel, not as an empty object.
            if (((JsonOrgJSONObject) value).isNull) {
                return JSONObject.NULL;
            }
            return ((JsonOrgJSONObject) value).delegate;
        }

        if (value instanceof JsonOrgJSONArray) {
            return ((JsonOrgJSONArray) value).delegate;
        }

        // Collections and arrays go through convertInputArray, the input path, which is not the
        // same as the constructor path.
        if (ValueUtils.isArray(value)) {
            return convertInputArray(value, context);
        }

        // Foreign JSON types are matched by simple name and reparsed from their text.
        String clazzName = value.getClass().getSimpleName();
        if (clazzName.equals("JSONObject") || clazzName.equals("IJSONObject")) {
            return readRawValue(value.toString(), JSONObject.class);
        }

        if (clazzName.equals("JSONArray") || clazzName.equals("IJSONArray")) {
            return readRawValue(value.toString(), JSONArray.class);
        }

        // Remaining objects, such as beans or maps, become a JSONObject through Jackson.
        return this.convertValue(value, JSONObject.class);
    }

    /**
     * Like convertConstructArray, except that collections and String arrays are filled through a
     * JsonOrgJSONArray wrapper's put, and the wrapped delegate is what Jackson finally converts.
     */
    protected Object convertInputArray(Object value, JsonOrgContext context) {
        if (value instanceof Collection) { // list or set
            value = processInputCollection((Collection<?>) value, context);
        } else {
            Class<?> clazz = value.getClass();
            Class<?> componentType = getComponentType(clazz);
            if (null != componentType) { // 检测一个类型是不是数组，多维数组也返回 true
                if (componentType.equals(String.class)) { // string array
                    value = processInputStringArray(value, context);
                } else if (componentType.equals(byte.class)) { // byte[]不展开
                    value = processPrimitiveArray(value, context);
                } else if (componentType.equals(char.class)) { // char[]不展开
                    value = processPrimitiveArray(value, context);
                }
            }
        }

        return convertValue(value, JSONArray.class);
    }

    /**
     * Null becomes the NULL sentinel; anything else is converted by Jackson, so a value that
     * cannot map to an object raises Jackson's IllegalArgumentException.
     */
    protected Object convertInputValueToJSONObject(Object value) {
        if (null == value) {
            return JSONObject.NULL;
        }

        return this.convertValue(value, JSONObject.class);
    }

    /**
     * Same as convertInputValueToJSONObject but the target is JSONArray.
     */
    protected Object convertInputValueToJSONArray(Object value) {
        if (null == value) {
            return JSONObject.NULL;
        }

        return this.convertValue(value, JSONArray.class);
    }

    /**
     * Own wrappers give their delegate, or NULL when flagged null; any other IJSONObject
     * implementation is reparsed from its toString text.
     */
    protected Object convertInputJSONObjectToValue(IJSONObject value) {
        if (null == value) {
            return JSONObject.NULL;
        }

        if (value instanceof JsonOrgJSONObject) {
            if (((JsonOrgJSONObject) value).isNull) {
                return JSONObject.NULL;
            }
            return ((JsonOrgJSONObject) value).delegate;
        }

        return readRawValue(value.toString(), JSONObject.class);
    }

    /**
     * Array counterpart of convertInputJSONObjectToValue; this path has no null-flag check.
     */
    protected Object convertInputJSONArrayToValue(IJSONArray value) {
        if (null == value) {
            return JSONObject.NULL;
        }

        if (value instanceof JsonOrgJSONArray) {
            return ((JsonOrgJSONArray) value).delegate;
        }

        return readRawValue(value.toString(), JSONArray.class);
    }

    /**
     * Reverse of the input conversions: stored org.json containers are wrapped again and the NULL
     * sentinel becomes Java null.
     */
    protected Object convertReturnValue(Object value) {
        if (value instanceof JSONObject) { // JSONObject
            return convertReturnJSONObject((JSONObject) value);
        }

        if (value instanceof JSONArray) {
            return convertReturnJSONArray((JSONArray) value);
        }

        if (JSONUtils.isNullObject(value)) { // other
            // Checked after the container tests, so a stored NULL reaches callers as null.
            return null; // JSONObject.NULL返回Null
        }

        // Scalars such as strings, numbers and booleans are returned as stored.
        return value;
    }

    protected JsonOrgJSONObject convertReturnJSONObject(JSONObject value) {
        // The new wrapper shares the stored container, so changes made through it change the value
        // held by this object.
        return new JsonOrgJSONObject(this.config, this.provider, value);
    }

    protected JsonOrgJSONArray convertReturnJSONArray(JSONArray value) {
        // Shares the stored array in the same way as convertReturnJSONObject.
        return new JsonOrgJSONArray(this.config, this.provider, value);
    }

    /**
     * Each readInput helper maps null to the NULL sentinel; a class is stored by its name.
     */
    protected Object readInputClass(Class<?> value) {
        if (null == value) {
            return JSONObject.NULL;
        }
        return value.getName();
    }

    protected Object readInputEnum(Enum<?> value) {
        if (null == value) {
            return JSONObject.NULL;
        }
        // Enum constants are stored by name.
        return value.name();
    }

    protected Object readInputDate(Date value) {
        if (null == value) {
            return JSONObject.NULL;
        }
        // The date is turned into an object of its getter values by org.json's bean constructor.
        return new JSONObject(value);
    }

    protected Object readInputRaw(Object value) {
        if (null == value) {
            return JSONObject.NULL;
        }
        // Non-null values are stored unchanged.
        return value;
    }

    /**
     * Decides whether a string is stored as text or parsed; checks run in order, so keepRawString
     * overrides any parsing and the array test runs before the object test.
     */
    protected Object readInputString(String value, JsonOrgContext context) {
        if (JSONUtils.isNullString(value)) {
            return JSONObject.NULL;
        } else if (config.isKeepRawString()) {
            return value;
        } else if (JSONUtils.mayBeJSONArray(value)) {
            return readInputJSONArrayString(value, context);
        } else if (JSONUtils.mayBeJSONObject(value)) {
            return readInputJSONObjectString(value, context);
        } else if (context.getSource().getClass().equals(JsonOrgJSONObject.class) || context.isConstructor()) {
            // Surrounding quotes are removed; if what is left is a null-like string, NULL is
            // stored.
            String tmp = ValueUtils.stripQuotes(value);
            if (JSONUtils.isNullString(tmp)) { // 特殊返回
                return JSONObject.NULL;
            }
            // The stripped text is kept only when mayBeJSON accepts it; otherwise the original
            // string, quotes included, is stored.
            return JSONUtils.mayBeJSON(tmp) ? tmp : value;
        } else {
            return value;
        }
    }

    /**
     * Parses with the positive mapper only when the source is exactly a JsonOrgJSONObject and the
     * original input was a String; otherwise it uses the negative mapper.
     */
    protected Object readInputJSONArrayString(String value, JsonOrgContext context) {
        if (context.getSource().getClass().equals(JsonOrgJSONObject.class) && context.getInput() instanceof String) {
            try {
                return readDeepValue(value, JSONArray.class);
            } catch (Exception e) {
                Throwables.throwIfInstanceOf(e, Error.class);
                // A parse failure is not reported: the string is stored as plain text instead.
                return value;
            }
        } else {
            try {
                return readRawValue(value, JSONArray.class);
            } catch (Exception e) {
                Throwables.throwIfInstanceOf(e, Error.class);
                return value;
            }
        }
    }

    /**
     * Object counterpart of readInputJSONArrayString, with the same choice of mapper and the same
     * fallback to the raw string.
     */
    protected Object readInputJSONObjectString(String value, JsonOrgContext context) {
        if (context.getSource().getClass().equals(JsonOrgJSONObject.class) && context.getInput() instanceof String) {
            try {
                return readDeepValue(value, JSONObject.class);
            } catch (Exception e) {
                Throwables.throwIfInstanceOf(e, Error.class);
                return value;
            }
        } else {
            try {
                return readRawValue(value, JSONObject.class);
            } catch (Exception e) {
                Throwables.throwIfInstanceOf(e, Error.class);
                return value;
            }
        }
    }

    protected JSONArray convertInputJSONArray(JsonOrgJSONArray value) {
        // Hands out the wrapper's own array, not a copy.
        return value.delegate;
    }

    protected JSONObject convertInputJSONObject(JsonOrgJSONObject value) {
        // Hands out the wrapper's own object, not a copy.
        return value.delegate;
    }


    // mapper /////////////////////////////////////////////////

    protected <T> T readRawValue(String fromValue, Class<T> toValueType) {
        // Uses this instance's config.
        return readRawValue(fromValue, toValueType, this.config);
    }

    /**
     * Jackson's checked IOException, including parse errors, is rethrown as
     * IllegalArgumentException with the cause kept; readInputJSON*String rely on catching it.
     */
    protected <T> T readRawValue(String fromValue, Class<T> toValueType, JSONConfig jconfig) {
        try {
            // The negative mapper is memoized per instance, so createObjectMapper runs once per
            // instance on first use.
            return localNegativeMapper.get().readValue(fromValue, toValueType);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    protected <T> T readDeepValue(String fromValue, Class<T> toValueType) {
        return readDeepValue(fromValue, toValueType, this.config);
    }

    protected <T> T readDeepValue(String fromValue, Class<T> toValueType, JSONConfig jconfig) {
        try {
            // Same as readRawValue, but reads with the positive mapper.
            return localPositiveMapper.get().readValue(fromValue, toValueType);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Always serializes and deserializes, so it yields a new instance even when the input already
     * has the target type.
     */
    protected <T> T forceConvertValue(Object fromValue, Class<T> toValueType) {
        ObjectMapper mapper = localNegativeMapper.get();
        return forceConvertValue(mapper, fromValue, mapper.constructType(toValueType));
    }

    protected <T> T forceConvertValue(Object fromValue, JavaType toValueType) {
        ObjectMapper mapper = localNegativeMapper.get();
        return forceConvertValue(mapper, fromValue, toValueType);
    }

    protected <T> T forceConvertValue(ObjectMapper mapper, Object fromValue, JavaType toValueType) {
        TokenBuffer buf = new TokenBuffer(mapper, false);
        JsonParser tm = null;
        try {
            // 先转换成缓存Buf
            mapper.writeValue(buf, fromValue);

            // 读取Buf流，使用内部的方式
            tm = buf.asParser();
            // Moves the parser onto its first token; an empty buffer raises
            // MismatchedInputException, which as an IOException is turned into
            // IllegalArgumentException below.
            initForReading(mapper, tm, toValueType);
            return (T) mapper.readValue(tm, toValueType);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        } finally {
            // Runs on success and failure alike; the parser is still null if writing into the
            // buffer failed.
            closeQuietly(tm);
        }
    }

    /**
     * Delegates to Jackson's convertValue with this instance's negative mapper.
     */
    protected <T> T convertValue(Object fromValue, Class<T> toValueType) {
        ObjectMapper mapper = localNegativeMapper.get();
        return convertValue(mapper, fromValue, mapper.constructType(toValueType));
    }

    protected <T> T convertValue(Object fromValue, JavaType toValueType) {
        return convertValue(localNegativeMapper.get(), fromValue, toValueType);
    }

    protected <T> T convertValue(ObjectMapper mapper, Object fromValue, JavaType toValueType) {
        return (T) mapper.convertValue(fromValue, toValueType);
    }

    // methods /////////////////////////////////////////////

    protected Map<String, Class<?>> getPropertyTypes(JSONObject jsonObject) {
        // Maps each key to the class ValueUtils reports for its value; it uses a HashMap, so the
        // key order is not kept, and an empty object gives an empty map.
        Map<String, Class<?>> properties = new HashMap<>();
        for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext();) {
            String key = iterator.next();
            properties.put(key, ValueUtils.getTypeClass(jsonObject.get(key)));
        }

        return properties;
    }

    protected abstract Object getDelegate();

    protected abstract ObjectMapper getProcessMapper();

    // privates //////////////////////////////////////////////////

    /**
     * 创建对象Mapper
     */
    protected ObjectMapper createObjectMapper(ObjectMapper inputMapper) {
        // With neither per-instance processors nor annotations, the shared static mapper itself is
        // used, so no copy is made and later global registrations apply.
        if (!(config.hasJSONValueProcessor() || config.isUseAnnotations())) {
            return inputMapper;
        }

        // Otherwise a copy is changed, so enabling annotations or adding local serializers affects
        // only this instance, e.g. an instance with useAnnotations on while others keep them off.
        ObjectMapper mapper = inputMapper.copy();
        if (config.isUseAnnotations()) {
            mapper = mapper.enable(MapperFeature.USE_ANNOTATIONS);
        }

        if (config.hasJSONValueProcessor()) {
            // One module holds a serializer for every class in the config's processor map.
            SimpleModule module = new SimpleModule("LocalJSONValueProcessorModule", PackageVersion.VERSION);
            for (Map.Entry<Class<?>, JSONValueProcessor> entry : config.findJSONValueProcessors().entrySet()) {
                Class<?> key = entry.getKey();
                JSONValueProcessor pro = entry.getValue();
                JsonOrgValueSerializer<Object> ser = new JsonOrgValueSerializer<>((Class<Object>) key, pro);
                module.addSerializer(key, ser);
            }
            mapper = mapper.registerModule(module);
        }

        return mapper;
    }

    /**
     * Structural equality: identical references, null and null included, are equal; key sets must
     * match exactly before values are compared key by key through equalsObject.
     */
    protected boolean equalsJSONObject(JSONObject first, JSONObject second) {
        if (first == second) {
            // null and null return true, too.
            return true;
        }

        if (null == first || null == second) { // one of them is null
            return false;
        }

        Set<String> keySet = first.keySet();
        if (!keySet.equals(second.keySet())) {
            return false;
        }

        for (String key : keySet) {
            Object valueFirst = first.opt(key);
            Object valueSecond = second.opt(key);
            if (!equalsObject(valueFirst, valueSecond)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Arrays must have equal length and equal elements at each index, so order matters: [1, 2] and
     * [2, 1] differ.
     */
    protected boolean equalsJSONArray(JSONArray first, JSONArray second) {
        if (first == second) {
            // null and null return true, too.
            return true;
        }

        if (null == first || null == second) { // one of them is null
            return false;
        }

        int length = first.length();
        if (length != second.length()) {
            return false;
        }

        for (int i = 0; i < length; i++) {
            Object valueFirst = first.opt(i);
            Object valueSecond = second.opt(i);
            if (!equalsObject(valueFirst, valueSecond)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Identity covers the shared NULL sentinel; containers recurse, and anything else uses equals,
     * so Integer 1 and Long 1 are not equal.
     */
    private boolean equalsObject(Object valueFirst, Object valueSecond) {
        if (valueFirst == valueSecond) { // NULL
            return true;
        }

        if (null == valueFirst || null == valueSecond) {
            return false;
        }

        if (valueFirst instanceof JSONObject && valueSecond instanceof JSONObject) {
            if (!equalsJSONObject((JSONObject) valueFirst, (JSONObject) valueSecond)) {
                return false;
            }
        } else if (valueFirst instanceof JSONArray && valueSecond instanceof JSONArray) {
            if (!equalsJSONArray((JSONArray) valueFirst, (JSONArray) valueSecond)) {
                return false;
            }
        } else {
            if (!valueFirst.equals(valueSecond)) {
                return false;
            }
        }

        return true;
    }

    private void initForReading(ObjectMapper mapper, JsonParser input, JavaType targetType) throws IOException {
        // Applies the deserialization config's parser feature settings to the token-buffer parser
        // before reading.
        mapper.getDeserializationConfig().initialize(input);

        // First: may need to read the next token, to initialize state
        // (either before first read from parser, or after previous token has been cleared)
        JsonToken t = input.getCurrentToken();
        // A fresh parser has no current token yet; advancing once finds the first token or detects
        // an empty buffer.
        if (t == null) {
            t = input.nextToken();
            if (t == null) { // end-of-input
                throw MismatchedInputException.from(input, targetType,
                    "No content to map due to end-of-input");
            }
        }
    }

    /**
     * Returns the innermost component type for arrays, multi-dimensional ones included, e.g.
     * String[][] gives String; returns null for non-arrays.
     */
    private Class<?> getComponentType(Class<?> clazz) {
        if (clazz.isArray()) { // 检测一个类型是不是数组，多维数组也返回 true
            return ValueUtils.getInnerComponentType(clazz); // 获取最内层数组类型
        }

        return null;
    }

    /**
     * Builds a plain JSONArray, converting each element with convertInputValue; nested collections
     * therefore follow the input path through convertInputArray.
     */
    private Object processConstructCollection(Collection<?> value, JsonOrgContext context) {
        JSONArray array = new JSONArray();
        for (Object o : value) {
            array.put(convertInputValue(o, context));
        }

        return array;
    }

    /**
     * Same as processConstructCollection, but elements go through a wrapper's put and the wrapped
     * JSONArray is returned.
     */
    private Object processInputCollection(Collection<?> value, JsonOrgContext context) {
        JsonOrgJSONArray array = new JsonOrgJSONArray(this.config, this.provider, new JSONArray());
        for (Object o : value) {
            array.put(convertInputValue(o, context));
        }

        return array.delegate;
    }

    /**
     * Handles String arrays of any depth: an empty array gives [], null elements give NULL, nested
     * arrays recurse, strings go through readInputString and other elements through
     * convertInputValue.
     */
    private Object processConstructStringArray(Object value, JsonOrgContext context) {
        JSONArray array = new JSONArray();
        int length = Array.getLength(value);
        if (length == 0) {
            return array;
        }
        for (int i = 0; i < length; i++) {
            Object wrapperValue = Array.get(value, i);
            if (null == wrapperValue) {
                array.put(JSONObject.NULL);
            } else if (wrapperValue.getClass().isArray()) {
                // For String[][] each row is itself an array, e.g. {{"a"}, null} gives [["a"],
                // null] with the null row stored as NULL.
                Object ret = processConstructStringArray(Array.get(value, i), context);
                array.put(ret);
            } else if (wrapperValue instanceof String) {
                Object ret = readInputString((String) wrapperValue, context);
                array.put(ret);
            } else {
                Object ret = convertInputValue(wrapperValue, context);
                array.put(ret);
            }
        }

        return array;
    }

    /**
     * Same rules as processConstructStringArray, but values are added through a JsonOrgJSONArray
     * wrapper and its delegate is returned.
     */
    private Object processInputStringArray(Object value, JsonOrgContext context) {
        JsonOrgJSONArray array = new JsonOrgJSONArray(this.config, this.provider, new JSONArray());
        int length = Array.getLength(value);
        if (length == 0) {
            return array.delegate;
        }
        for (int i = 0; i < length; i++) {
            Object wrapperValue = Array.get(value, i);
            if (null == wrapperValue) {
                array.put(JSONObject.NULL);
            } else if (wrapperValue.getClass().isArray()) {
                Object ret = processInputStringArray(Array.get(value, i), context);
                array.put(ret);
            } else if (wrapperValue instanceof String) {
                Object ret = readInputString((String) wrapperValue, context);
                array.put(ret);
            } else {
                Object ret = convertInputValue(wrapperValue, context);
                array.put(ret);
            }
        }

        return array.delegate;
    }

    /**
     * Array.get boxes each primitive, e.g. byte 1 becomes Byte 1 before convertInputValue; nested
     * rows of byte[][] or char[][] recurse, and null rows become NULL.
     */
    private Object processPrimitiveArray(Object value, JsonOrgContext context) {
        JSONArray array = new JSONArray();
        int length = Array.getLength(value);
        if (length == 0) {
            return array;
        }
        for (int i = 0; i < length; i++) {
            Object wrapperValue = Array.get(value, i);
            if (null == wrapperValue) {
                array.put(JSONObject.NULL);
            } else if (wrapperValue.getClass().isArray()) {
                Object ret = processPrimitiveArray(Array.get(value, i), context);
                array.put(ret);
            } else {
                Object ret = convertInputValue(wrapperValue, context);
                array.put(ret);
            }
        }

        return array;
    }

    /**
     * A null argument is allowed; an IOException thrown while closing is ignored so that it cannot
     * hide the result or the original exception.
     */
    private void closeQuietly(Closeable closeable) {
        if (null == closeable) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Throwables.throwIfInstanceOf(e, Error.class);
            // ignore
        }
    }
}
