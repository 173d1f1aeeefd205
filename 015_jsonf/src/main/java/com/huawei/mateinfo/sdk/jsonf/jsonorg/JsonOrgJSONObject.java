/*
 * Wraps an org.json JSONObject behind the IJSONObject interface and adds a null state that stands
 * for a JSON null object. The constructors take the delegate from a parsed string, a converted
 * bean or a supplied JSONObject, or start with a new empty one, and they set isNull when the
 * source is null. There are three families of writers: accumulate gathers repeated keys into
 * arrays through accumulateInternal, set replaces a value and returns this, and put replaces a
 * value and returns the previous one read through opt. Every writer calls assertNotNull first and
 * converts its input with JsonOrgJSON's helpers before storing it. Readers either go straight to
 * the delegate or wrap what they return with the convertReturn helpers.
 */
package com.huawei.mateinfo.sdk.jsonf.jsonorg;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Function;
import com.google.common.base.Throwables;
import com.google.common.collect.Maps;
import com.huawei.mateinfo.sdk.jsonf.JSONConfig;
import com.huawei.mateinfo.sdk.jsonf.spi.IJSONArray;
import com.huawei.mateinfo.sdk.jsonf.spi.IJSONObject;
import com.huawei.mateinfo.sdk.jsonf.spi.JSONProvider;
import com.huawei.mateinfo.sdk.jsonf.util.JSONUtils;
import com.huawei.mateinfo.sdk.jsonf.util.ValueUtils;

import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.ClassUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on JsonOrgJSON for config, provider, the conversion helpers and localNegativeMapper. The
 * delegate holds the data, and this class adds the null flag and the value conversion around it.
 */
public class JsonOrgJSONObject extends JsonOrgJSON implements IJSONObject {
    /**
     * True when this object stands for JSON null. In that state mutators throw JSONException
     * through assertNotNull, toMap and toBean return null, entrySet is empty and the toString
     * forms print "null". The delegate still exists, so read methods meet an empty JSONObject
     * rather than a null reference.
     */
    final boolean isNull;

    /**
     * Holds all keys and values. Each constructor's null branch assigns a new empty JSONObject
     * here, so this field is not left null on those paths.
     */
    final JSONObject delegate;

    public JsonOrgJSONObject(JSONConfig config, JSONProvider provider) {
        super(config, provider);
        this.isNull = false;
        this.delegate = new JSONObject();
    }

    /**
     * Package-private constructor that builds the null-flagged placeholder, as getJSONObject does
     * for a JSON null value.
     */
    JsonOrgJSONObject(JSONConfig config, JSONProvider provider, boolean isNull) {
        super(config, provider);
        this.isNull = isNull;
        this.delegate = new JSONObject();
    }

    JsonOrgJSONObject(JSONConfig config, JSONProvider provider, String jsonStr) {
        super(config, provider);
        // A string that JSONUtils.isNullString accepts gives the null state without any parsing.
        // Any other string is parsed into a JSONObject by readRawValue.
        if(!JSONUtils.isNullString(jsonStr)) {
            isNull = false;
            this.delegate = readRawValue(jsonStr, JSONObject.class);
        } else {
            isNull = true;
            this.delegate = new JSONObject();
        }
    }

    JsonOrgJSONObject(JSONConfig config, JSONProvider provider, Object bean) {
        super(config, provider);
        if(null != bean) {
            isNull = false;
            Object object = convertConstructValueToJSONObject(bean);
            // When the bean converts to something other than a JSONObject, the object starts empty
            // but is still not null-flagged.
            this.delegate = object instanceof JSONObject? (JSONObject)object : new JSONObject();
        } else {
            isNull = true;
            this.delegate = new JSONObject();
        }
    }

    /**
     * Keeps the given JSONObject by reference, so changes made through either reference show in
     * both. configure uses this to share the delegate under a new config.
     */
    JsonOrgJSONObject(JSONConfig config, JSONProvider provider, JSONObject delegate) {
        super(config, provider);
        if(null != delegate) {
            isNull = false;
            this.delegate = delegate;
        } else {
            isNull = true;
            this.delegate = new JSONObject();
        }
    }

    @Override
    public Map<String, Object> toMap() {
        if(isNull) {
            return null;
        }
        // Maps.transformValues returns a view that calls convertReturnValue each time a value is
        // read, rather than converting every value up front.
        return Maps.transformValues(delegate.toMap(), new Function<Object, Object>() {
            @Override
            public Object apply(Object input) {
                return convertReturnValue(input);
            }
        });
    }

    @Override
    public <T> T toBean(Class<T> beanClass) {
        if(isNull) {
            return null;
        }
        // This check runs after the isNull test, so a null-flagged object returns null even when
        // beanClass is null.
        if(null == beanClass) {
            throw new NullPointerException();
        }
        return convertValue(delegate, beanClass);
    }

    /**
     * Each accumulate overload does the same steps: reject the null state, convert the argument to
     * the stored form, then hand it to accumulateInternal so that a repeated key turns into an
     * array.
     */
    @Override
    public JsonOrgJSONObject accumulate(String key, boolean value) {
        assertNotNull();
        accumulateInternal(key, value);
        return this;
    }

    @Override
    public IJSONObject accumulate(String key, byte value) {
        assertNotNull();
        // Byte, short and long values pass through ValueUtils transforms before they are stored.
        // Int and double values are stored as boxed primitives unchanged.
        accumulateInternal(key, ValueUtils.transformByte(value));
        return this;
    }

    @Override
    public IJSONObject accumulate(String key, short value) {
        assertNotNull();
        accumulateInternal(key, ValueUtils.transformShort(value));
        return this;
    }

    @Override
    public JsonOrgJSONObject accumulate(String key, int value) {
        assertNotNull();
        accumulateInternal(key, value);
        return this;
    }

    @Override
    public JsonOrgJSONObject accumulate(String key, long value) {
        assertNotNull();
        accumulateInternal(key, ValueUtils.transformLong(value));
        return this;
    }

    @Override
    public IJSONObject accumulate(String key, float value) {
        assertNotNull();
        // Boxing to Float gives access to isInfinite and isNaN. For example, 1.0f/0 fails the
        // first test and NaN fails the second, and both reach the JSONException below instead of
        // being stored.
        Float aFloat = (Float)value;
        if(!aFloat.isInfinite() && !aFloat.isNaN()) {
            accumulateInternal(key, ValueUtils.transformFloat(value));
            return this;
        }
        //not support infinite and nan
        throw new JSONException("JSON does not allow non-finite numbers.");
    }

    @Override
    public JsonOrgJSONObject accumulate(String key, double value) {
        assertNotNull();
        // Same guard as the float overload. Double.POSITIVE_INFINITY or NaN throws the same
        // message, while a finite value such as 2.5 is stored as it is.
        Double aDouble = (Double)value;
        if(!aDouble.isInfinite() && !aDouble.isNaN()) {
            accumulateInternal(key, value);
            return this;
        }
        //not support infinite and nan
        throw new JSONException("JSON does not allow non-finite numbers.");
    }

    @Override
    public IJSONObject accumulate(String key, Number value) {
        assertNotNull();
        // org.json's testValidity throws JSONException for a non-finite Double or Float before any
        // transform runs.
        JSONObject.testValidity(value);
        accumulateInternal(key, ValueUtils.transformNumber(value));
        return this;
    }

    @Override
    public IJSONObject accumulate(String key, BigInteger value) {
        assertNotNull();
        accumulateInternal(key, value);
        return this;
    }

    @Override
    public IJSONObject accumulate(String key, BigDecimal value) {
        assertNotNull();
        accumulateInternal(key, value);
        return this;
    }

    @Override
    public JsonOrgJSONObject accumulate(String key, String value) {
        assertNotNull();
        // A new JsonOrgContext holding this object and the raw input is built on each call and
        // passed to the conversion helper together with the value.
        accumulateInternal(key, readInputString(value, new JsonOrgContext(this).setInput(value)));
        return this;
    }

    @Override
    public IJSONObject accumulate(String key, Class<?> value) {
        assertNotNull();
        accumulateInternal(key, readInputClass(value));
        return this;
    }

    @Override
    public IJSONObject accumulate(String key, Enum<?> value) {
        assertNotNull();
        accumulateInternal(key, readInputEnum(value));
        return this;
    }

    @Override
    public JsonOrgJSONObject accumulate(String key, Collection<?> value) {
        assertNotNull();
        accumulateInternal(key, convertInputArray(value, new JsonOrgContext(this).setInput(value)));
        return this;
    }

    @Override
    public JsonOrgJSONObject accumulate(String key, Map<?, ?> value) {
        assertNotNull();
        accumulateInternal(key, convertInputValueToJSONObject(value));
        return this;
    }

    @Override
    public IJSONObject accumulate(String key, IJSONObject value) {
        assertNotNull();
        accumulateInternal(key, convertInputJSONObjectToValue(value));
        return this;
    }

    @Override
    public IJSONObject accumulate(String key, IJSONArray value) {
        assertNotNull();
        accumulateInternal(key, convertInputJSONArrayToValue(value));
        return this;
    }

    @Override
    public JsonOrgJSONObject accumulate(String key, Object value) {
        assertNotNull();
        accumulateInternal(key, convertInputValue(value, new JsonOrgContext(this).setInput(value)));
        return this;
    }

    @Override
    public IJSONObject accumulateRaw(String key, String value) {
        assertNotNull();
        accumulateInternal(key, readInputRaw(value));
        return this;
    }

    /**
     * The set overloads overwrite any existing value under key and return this for chaining.
     * Unlike accumulate, they never build arrays from repeated keys.
     */
    @Override
    public JsonOrgJSONObject set(String key, boolean value) {
        assertNotNull();
        delegate.put(key, value);
        return this;
    }

    @Override
    public JsonOrgJSONObject set(String key, byte value) {
        assertNotNull();
        delegate.put(key, ValueUtils.transformByte(value));
        return this;
    }

    @Override
    public JsonOrgJSONObject set(String key, short value) {
        assertNotNull();
        delegate.put(key, ValueUtils.transformShort(value));
        return this;
    }

    @Override
    public JsonOrgJSONObject set(String key, int value) {
        assertNotNull();
        delegate.put(key, value);
        return this;
    }

    @Override
    public JsonOrgJSONObject set(String key, long value) {
        assertNotNull();
        delegate.put(key, ValueUtils.transformLong(value));
        return this;
    }

    @Override
    public JsonOrgJSONObject set(String key, float value) {
        assertNotNull();
        delegate.put(key, ValueUtils.transformFloat(value));
        return this;
    }

    @Override
    public JsonOrgJSONObject set(String key, double value) {
        assertNotNull();
        delegate.put(key, value);
        return this;
    }

    @Override
    public JsonOrgJSONObject set(String key, Number value) {
        assertNotNull();
        // Number, BigInteger and BigDecimal values also pass through readInputRaw before storage.
        // The accumulate overloads for these types do not take that step.
        delegate.put(key, readInputRaw(ValueUtils.transformNumber(value)));
        return this;
    }

    @Override
    public JsonOrgJSONObject set(String key, BigInteger value) {
        assertNotNull();
        delegate.put(key, readInputRaw(value));
        return this;
    }

    @Override
    public JsonOrgJSONObject set(String key, BigDecimal value) {
        assertNotNull();
        delegate.put(key, readInputRaw(value));
        return this;
    }

    @Override
    public JsonOrgJSONObject set(String key, String value) {
        assertNotNull();
        delegate.put(key, readInputString(value, new JsonOrgContext(this).setInput(value)));
        return this;
    }

    @Override
    public JsonOrgJSONObject set(String key, Class<?> value) {
        assertNotNull();
        delegate.put(key, readInputClass(value));
        return this;
    }

    @Override
    public JsonOrgJSONObject set(String key, Enum<?> value) {
        assertNotNull();
        delegate.put(key, readInputEnum(value));
        return this;
    }

    @Override
    public JsonOrgJSONObject set(String key, Collection<?> value) {
        assertNotNull();
        delegate.put(key, convertInputArray(value, new JsonOrgContext(this).setInput(value)));
        return this;
    }

    @Override
    public JsonOrgJSONObject set(String key, Map<?, ?> value) {
        assertNotNull();
        delegate.put(key, convertInputValueToJSONObject(value));
        return this;
    }

    @Override
    public JsonOrgJSONObject set(String key, IJSONObject value) {
        assertNotNull();
        delegate.put(key, convertInputJSONObjectToValue(value));
        return this;
    }

    @Override
    public JsonOrgJSONObject set(String key, IJSONArray value) {
        assertNotNull();
        delegate.put(key, convertInputJSONArrayToValue(value));
        return this;
    }

    @Override
    public JsonOrgJSONObject set(String key, Object value) {
        assertNotNull();
        // A Collection that arrives through the Object overload is sent to set(String,
        // Collection), so convertInputArray handles it as if its static type were Collection. All
        // other values go through convertInputValue.
        if(value instanceof Collection<?>) {
            return set(key, (Collection<?>)value);
        }
        delegate.put(key, convertInputValue(value, new JsonOrgContext(this).setInput(value)));
        return this;
    }

    @Override
    public JsonOrgJSONObject setRaw(String key, String value) {
        assertNotNull();
        delegate.put(key, readInputRaw(value));
        return this;
    }

    /**
     * The put overloads return the previous value or null when the key was absent. That value is
     * read through opt, so it has already passed through convertReturnValue. The new value then
     * replaces it.
     */
    @Override
    public Object put(String key, boolean value) {
        assertNotNull();
        // The old value must be read before delegate.put, because put overwrites it.
        Object ret = opt(key);
        delegate.put(key, value);
        return ret;
    }

    @Override
    public Object put(String key, byte value) {
        assertNotNull();
        Object ret = opt(key);
        delegate.put(key, ValueUtils.transformNumber(value));
        return ret;
    }

    @Override
    public Object put(String key, short value) {
        assertNotNull();
        Object ret = opt(key);
        delegate.put(key, ValueUtils.transformShort(value));
        return ret;
    }

    @Override
    public Object put(String key, int value) {
        assertNotNull();
        Object ret = opt(key);
        delegate.put(key, value);
        return ret;
    }

    @Override
    public Object put(String key, long value) {
        assertNotNull();
        Object ret = opt(key);
        delegate.put(key, ValueUtils.transformLong(value));
        return ret;
    }

    @Override
    public Object put(String key, float value) {
        assertNotNull();
        Object ret = opt(key);
        delegate.put(key, ValueUtils.transformFloat(value));
        return ret;
    }

    @Override
    public Object put(String key, double value) {
        assertNotNull();
        Object ret = opt(key);
        delegate.put(key, value);
        return ret;
    }

    @Override
    public Object put(String key, Number value) {
        assertNotNull();
        Object ret = opt(key);
        delegate.put(key, readInputRaw(ValueUtils.transformNumber(value)));
        return ret;
    }

    @Override
    public Object put(String key, BigInteger value) {
        assertNotNull();
        Object ret = opt(key);
        delegate.put(key, readInputRaw(value));
        return ret;
    }

    @Override
    public Object put(String key, BigDecimal value) {
        assertNotNull();
        Object ret = opt(key);
        delegate.put(key, readInputRaw(value));
        return ret;
    }

    @Override
    public Object put(String key, String value) {
        assertNotNull();
        Object ret = opt(key);
        delegate.put(key, readInputString(value, new JsonOrgContext(this).setInput(value)));
        return ret;
    }

    @Override
    public Object put(String key, Class<?> value) {
        assertNotNull();
        Object ret = opt(key);
        delegate.put(key, readInputClass(value));
        return ret;
    }

    @Override
    public Object put(String key, Enum<?> value) {
        assertNotNull();
        Object ret = opt(key);
        delegate.put(key, readInputEnum(value));
        return ret;
    }

    @Override
    public Object put(String key, Collection<?> value) {
        assertNotNull();
        Object ret = opt(key);
        delegate.put(key, convertInputArray(value, new JsonOrgContext(this).setInput(value)));
        return ret;
    }

    @Override
    public Object put(String key, Map<?, ?> value) {
        assertNotNull();
        Object ret = opt(key);
        delegate.put(key, convertInputValueToJSONObject(value));
        return ret;
    }

    @Override
    public Object put(String key, IJSONObject value) {
        assertNotNull();
        Object ret = opt(key);
        delegate.put(key, convertInputJSONObjectToValue(value));
        return ret;
    }

    @Override
    public Object put(String key, IJSONArray value) {
        assertNotNull();
        Object ret = opt(key);
        delegate.put(key, convertInputJSONArrayToValue(value));
        return ret;
    }

    @Override
    public Object put(String key, Object value) {
        assertNotNull();
        Object ret = opt(key);
        delegate.put(key, convertInputValue(value, new JsonOrgContext(this).setInput(value)));
        return ret;
    }

    @Override
    public Object putRaw(String key, String value) {
        assertNotNull();
        Object ret = opt(key);
        delegate.put(key, readInputRaw(value));
        return ret;
    }

    @Override
    public void putAll(Map<? extends String, ?> values) {
        // A null map is ignored. Each entry goes through set(String, Object), so it follows the
        // same conversion paths as a single call, and assertNotNull runs once per entry. An empty
        // map on a null-flagged object therefore does not throw.
        if(null == values) {
            return;
        }
        for(Map.Entry<? extends String, ?> entry : values.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            set(key, value);
        }
    }

    @Override
    public Object get(Object key) {
        // This is a map-style lookup: a non-String key, null included, gives null rather than an
        // exception.
        if(!(key instanceof String)) {
            return null;
        }
        return get((String) key);
    }

    @Override
    public Object get(String key) {
        // opt returns null for an absent key, so get returns null in that case rather than
        // throwing like the typed getters below. A present value is wrapped by convertReturnValue.
        Object ret = delegate.opt(key);
        return null != ret? convertReturnValue(ret) : null;
    }

    @Override
    public boolean getBoolean(String key) {
        // The typed getters call org.json's getX methods, which throw JSONException when the key
        // is missing or the value cannot be converted.
        return delegate.getBoolean(key);
    }

    @Override
    public byte getByte(String key) {
        // The int is narrowed by a cast, so out-of-range values wrap around. For example, a stored
        // 300 becomes (byte) 44.
        return (byte) delegate.getInt(key);
    }

    @Override
    public short getShort(String key) {
        // The same narrowing applies here: a stored 70000 becomes (short) 4464.
        return (short) delegate.getInt(key);
    }

    @Override
    public int getInt(String key) {
        return delegate.getInt(key);
    }

    @Override
    public long getLong(String key) {
        return delegate.getLong(key);
    }

    @Override
    public float getFloat(String key) {
        return delegate.getFloat(key);
    }

    @Override
    public double getDouble(String key) {
        return delegate.getDouble(key);
    }

    @Override
    public Number getNumber(String key) {
        return delegate.getNumber(key);
    }

    @Override
    public BigDecimal getBigDecimal(String key) {
        return delegate.getBigDecimal(key);
    }

    @Override
    public BigInteger getBigInteger(String key) {
        return delegate.getBigInteger(key);
    }

    /**
     * There are three outcomes. A value that converts to non-null gives its toString. A key that
     * delegate.has reports but whose value converts to null gives null. A missing key throws.
     */
    @Override
    public String getString(String key) {
        Object object = get(key);
        if (object != null) {
            return object.toString();
        } else if(delegate.has(key)){
            return null;
        } else {
            throw new JSONException("JSONObject[" + key + "] not found.");
        }
    }

    @Override
    public Class<?> getClass(String key) {
        // delegate.get throws JSONException for a missing key before the type check runs. A
        // present value that is not a String, such as a number, takes the else branch.
        Object ret = delegate.get(key);
        if(null != ret && ret instanceof String) {
            String clazz = (String)ret;
            try {
                // Commons Lang ClassUtils.getClass resolves the stored name and also accepts
                // primitive names such as "int".
                return ClassUtils.getClass(clazz);
            } catch (ClassNotFoundException e) {
                throw new JSONException("JSONObject["+key+"] with class value not found.", e);
            }
        } else {
            throw new JSONException("JSONObject["+key+"] with class value not found.");
        }
    }

    @Override
    public <E extends Enum<E>> E getEnum(Class<E> clazz, String key) {
        // org.json's getEnum matches the stored value against the constant names of clazz and
        // throws JSONException when nothing matches.
        return delegate.getEnum(clazz, key);
    }

    @Override
    public JsonOrgJSONArray getJSONArray(String key) {
        // org.json's getJSONArray throws when the value is missing or is not a JSONArray, JSON
        // null included. getJSONObject below handles JSON null itself instead.
        JSONArray ret = delegate.getJSONArray(key);
        return convertReturnJSONArray(ret);
    }

    @Override
    public JsonOrgJSONObject getJSONObject(String key) {
        // This uses opt so that the method can sort the value itself: a nested JSONObject is
        // wrapped, JSON null gives a placeholder, and anything else throws.
        Object object = delegate.opt(key);
        if(object instanceof JSONObject) {
            return convertReturnJSONObject((JSONObject)object);
        } else if(JSONObject.NULL.equals(object)) {
            return new JsonOrgJSONObject(config, provider, true);
        } else {
            throw new JSONException("JSONObject[" + key + "] is not a JSONObject.");
        }
    }

    @Override
    public Object opt(String key) {
        Object ret = delegate.opt(key);
        return null != ret? convertReturnValue(ret) : null;
    }

    @Override
    public boolean optBoolean(String key) {
        // The opt getters do not throw for a missing key. They return org.json's defaults (false,
        // 0, NaN or an empty string) or the default the caller supplies.
        return delegate.optBoolean(key);
    }

    @Override
    public boolean optBoolean(String key, boolean defaultValue) {
        return delegate.optBoolean(key, defaultValue);
    }

    @Override
    public byte optByte(String key) {
        return (byte) delegate.optInt(key);
    }

    @Override
    public byte optByte(String key, byte defaultValue) {
        // The default is widened to int for optInt and narrowed back, so optByte(key, (byte) 5)
        // returns 5 when the key is absent.
        return (byte)delegate.optInt(key, defaultValue);
    }

    @Override
    public short optShort(String key) {
        return (short)delegate.optInt(key);
    }

    @Override
    public short optShort(String key, short defaultValue) {
        return (short)delegate.optInt(key, defaultValue);
    }

    @Override
    public int optInt(String key) {
        return delegate.optInt(key);
    }

    @Override
    public int optInt(String key, int defaultValue) {
        return delegate.optInt(key, defaultValue);
    }

    @Override
    public long optLong(String key) {
        return delegate.optLong(key);
    }

    @Override
    public long optLong(String key, long defaultValue) {
        return delegate.optLong(key, defaultValue);
    }

    @Override
    public float optFloat(String key) {
        return delegate.optFloat(key);
    }

    @Override
    public float optFloat(String key, float defaultValue) {
        return delegate.optFloat(key, defaultValue);
    }

    @Override
    public double optDouble(String key) {
        return delegate.optDouble(key);
    }

    @Override
    public double optDouble(String key, double defaultValue) {
        return delegate.optDouble(key, defaultValue);
    }

    @Override
    public Number optNumber(String key) {
        return delegate.optNumber(key);
    }

    @Override
    public Number optNumber(String key, Number defaultValue) {
        return delegate.optNumber(key, defaultValue);
    }

    @Override
    public BigDecimal optBigDecimal(String key) {
        return optBigDecimal(key, null);
    }

    /**
     * Values are resolved in this order. An absent key or JSON null gives defaultValue, because
     * NULL.equals also matches Java null. A BigDecimal is returned as it is, and a BigInteger is
     * widened. Anything else is parsed from its toString, and a failed parse gives defaultValue.
     * For example, a stored Integer 7 becomes new BigDecimal("7"), while a stored "abc" or true
     * gives defaultValue.
     */
    @Override
    public BigDecimal optBigDecimal(String key, BigDecimal defaultValue) {
        Object val = delegate.opt(key);
        if (JSONObject.NULL.equals(val)) {
            return defaultValue;
        }
        if (val instanceof BigDecimal){
            return (BigDecimal) val;
        }
        if (val instanceof BigInteger){
            return new BigDecimal((BigInteger) val);
        }
        try {
            return new BigDecimal(val.toString());
        } catch (Exception e) {
            Throwables.throwIfInstanceOf(e, Error.class);
            return defaultValue;
        }
    }

    @Override
    public BigInteger optBigInteger(String key) {
        return optBigInteger(key, null);
    }

    /**
     * Follows the same order as optBigDecimal, but a BigDecimal is truncated by toBigInteger, so
     * 12.9 gives 12. Strings that ValueUtils.isDecimalNotation accepts go through BigDecimal
     * first, because new BigInteger rejects a fraction or an exponent.
     */
    @Override
    public BigInteger optBigInteger(String key, BigInteger defaultValue) {
        Object val = delegate.opt(key);
        if (JSONObject.NULL.equals(val)) {
            return defaultValue;
        }
        if (val instanceof BigInteger){
            return (BigInteger) val;
        }
        if (val instanceof BigDecimal){
            return ((BigDecimal) val).toBigInteger();
        }
        try {
            String valStr = val.toString();
            if(ValueUtils.isDecimalNotation(valStr)) {
                return new BigDecimal(valStr).toBigInteger();
            }
            return new BigInteger(valStr);
        } catch (Exception e) {
            Throwables.throwIfInstanceOf(e, Error.class);
            return defaultValue;
        }
    }

    @Override
    public String optString(String key) {
        // This form uses org.json's optString directly, which gives "" for a missing key. The
        // two-argument form reads through opt and convertReturnValue instead, and returns
        // defaultValue only when that result is null.
        return delegate.optString(key);
    }

    @Override
    public String optString(String key, String defaultValue) {
        Object object = opt(key);
        return object != null ? object.toString() : defaultValue;
    }

    @Override
    public Class<?> optClass(String key) {
        // Works like getClass but returns null instead of throwing when the key is missing, the
        // value is not a String, or the class cannot be loaded.
        Object ret = delegate.opt(key);
        if(null != ret && ret instanceof String) {
            String clazz = (String) ret;
            try {
                return ClassUtils.getClass(clazz);
            } catch (ClassNotFoundException e) {
                Throwables.throwIfInstanceOf(e, Error.class);
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public Class<?> optClass(String key, Class<?> defaultValue) {
        // Same steps as the one-argument form, with defaultValue returned wherever that form
        // returns null.
        Object ret = delegate.opt(key);
        if(null != ret && ret instanceof String) {
            String clazz = (String)ret;
            try {
                return ClassUtils.getClass(clazz);
            } catch (ClassNotFoundException e) {
                Throwables.throwIfInstanceOf(e, Error.class);

                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    @Override
    public <E extends Enum<E>> E optEnum(Class<E> clazz, String key) {
        // org.json's optEnum returns null, or defaultValue in the overload below, when the value
        // does not name a constant of clazz.
        return delegate.optEnum(clazz, key);
    }

    @Override
    public <E extends Enum<E>> E optEnum(Class<E> clazz, String key, E defaultValue) {
        return delegate.optEnum(clazz, key, defaultValue);
    }

    @Override
    public JsonOrgJSONArray optJSONArray(String key) {
        // org.json's optJSONArray returns null for a missing or non-array value, so a wrapper is
        // built only for a real array.
        JSONArray ret = delegate.optJSONArray(key);
        return null != ret ? convertReturnJSONArray(ret) : null;
    }

    @Override
    public JsonOrgJSONObject optJSONObject(String key) {
        JSONObject ret = delegate.optJSONObject(key);
        return null != ret ? convertReturnJSONObject(ret) : null;
    }

    @Override
    public Object remove(String key) {
        assertNotNull();
        // Returns the removed value, converted the same way get converts values, or null when the
        // key was absent.
        Object ret = delegate.remove(key);
        return null != ret ? convertReturnValue(ret) : null;
    }

    @Override
    public Object remove(Object key) {
        // Map-style removal: a non-String key is ignored and gives null.
        if(!(key instanceof String)) {
            return null;
        }
        return remove((String)key);
    }

    /**
     * Performs the same removal as remove(String) but discards the old value and returns this for
     * chaining.
     */
    @Override
    public JsonOrgJSONObject delete(String key) {
        assertNotNull();
        delegate.remove(key);
        return this;
    }

    @Override
    public boolean has(String key) {
        return delegate.has(key);
    }

    @Override
    public boolean containsKey(Object key) {
        if(!(key instanceof String)) {
            return false;
        }
        return delegate.has((String)key);
    }

    @Override
    public boolean containsValue(Object value) {
        // The argument is converted with convertInputValue, the same path put(String, Object)
        // uses. It is then compared with Objects.equals against each raw stored value, so a match
        // depends on that conversion producing an object equal to the stored one.
        Object val = convertInputValue(value, new JsonOrgContext(this).setInput(value));
        for(String key : delegate.keySet()) {
            if(Objects.equals(val, delegate.opt(key))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isNull() {
        return isNull;
    }

    @Override
    public boolean isEmpty() {
        // A null-flagged object also counts as empty, even though isNull tells it apart from an
        // empty {}.
        return isNull || length() == 0;
    }

    @Override
    public Iterator<String> keys() {
        return delegate.keys();
    }

    @Override
    public Set<String> keySet() {
        return delegate.keySet();
    }

    @Override
    public Set<Map.Entry<String, Object>> entrySet() {
        // Built the same way as toMap, but a null-flagged object returns an empty set rather than
        // null, so callers can iterate without a check.
        if(isNull) {
            return Collections.emptySet();
        }
        return Maps.transformValues(delegate.toMap(), new Function<Object, Object>() {
            @Override
            public Object apply(Object input) {
                return convertReturnValue(input);
            }
        }).entrySet();
    }

    @Override
    public JsonOrgJSONArray names() {
        JSONArray ret = delegate.names();
        return null != ret ? convertReturnJSONArray(ret) : null;
    }

    @Override
    public Collection<Object> values() {
        // Unlike toMap and entrySet, these values come from delegate.toMap without passing through
        // convertReturnValue.
        return delegate.toMap().values();
    }

    @Override
    public void clear() {
        // Keys are copied into an array first, so the loop does not iterate over a set it is
        // removing from.
        String[] keySet = delegate.keySet().toArray(new String[0]);
        for(String key : keySet) {
            delegate.remove(key);
        }
    }

    @Override
    public int length() {
        return delegate.length();
    }

    @Override
    public int size() {
        return length();
    }

    @Override
    public JsonOrgJSONArray toJSONArray(IJSONArray names) {
        // Each element of names is reduced to its toString and used as a key. org.json's
        // toJSONArray returns the matching values in the same order, so names ["b","a"] on
        // {"a":1,"b":2} gives [2,1]. It returns null for an empty names array, hence the check
        // below.
        Iterator<Object> iterator = names.iterator();
        JSONArray input = new JSONArray();
        while (iterator.hasNext()) {
            input.put(iterator.next().toString());
        }
        JSONArray ret = delegate.toJSONArray(input);
        return null != ret ? convertReturnJSONArray(ret) : null;
    }

    @Override
    public Writer write(Writer writer) {
        return delegate.write(writer);
    }

    @Override
    public int hashCode() {
        // Hashes only the key names, independent of their order; values do not take part. Objects
        // that are equal under equalsJSONObject should still produce the same hash here, provided
        // that equality implies the same keys.
        return delegate.keySet().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Only the delegates are compared through equalsJSONObject; the isNull flags are not part
        // of the comparison.
        if(!(obj instanceof JsonOrgJSONObject)) {
            return false;
        }
        JsonOrgJSONObject other = (JsonOrgJSONObject) obj;
        return equalsJSONObject(delegate, other.delegate);
    }

    @Override
    public String toString(int indentFactor) {
        // The null state prints the literal null, and an empty object uses the compact form. Only
        // a non-empty object gets org.json's indented output with indentFactor spaces per level.
        if(isNull) {
            return "null";
        }
        if(delegate.length() == 0) {
            return delegate.toString();
        }
        return delegate.toString(indentFactor);
    }

    @Override
    public String toString(int indentFactor, int indent) {
        if(isNull) {
            return "null";
        }
        if(delegate.length() == 0) {
            return delegate.toString();
        }
        // The StringWriter collects the output of org.json's write, which starts at indent and
        // adds indentFactor for each level of nesting.
        StringWriter writer = new StringWriter();
        return delegate.write(writer, indentFactor, indent).toString();
    }

    @Override
    public IJSONObject shallowCopy() {
        // The copy does not keep the isNull flag: a null-flagged source has an empty delegate, so
        // it becomes an empty object that is not null-flagged. Config and provider carry over.
        if(delegate.length() == 0) {
            return new JsonOrgJSONObject(config, provider, new JSONObject());
        }
        Set<String> keySet = delegate.keySet();
        JSONObject jsonObject = new JSONObject();
        for(String key : keySet) {
            // opt copies each top-level value as it is stored, so nested JSONObject and JSONArray
            // values are shared between this object and the copy.
            jsonObject.put(key, delegate.opt(key));
        }
        return new JsonOrgJSONObject(config, provider, jsonObject);
    }

    @Override
    public IJSONObject deepCopy() {
        if(delegate.length() == 0) {
            return new JsonOrgJSONObject(config, provider, new JSONObject());
        }
        // The whole delegate passes through forceConvertValue into a new JSONObject, instead of
        // being copied entry by entry as in shallowCopy.
        JSONObject jsonObject = forceConvertValue(delegate, JSONObject.class);
        return new JsonOrgJSONObject(config, provider, jsonObject);
    }

    @Override
    public String toString() {
        if(isNull) {
            return "null";
        }
        if(delegate.length() == 0) {
            return delegate.toString();
        }
        // Non-empty objects are written by the mapper from getProcessMapper. On a
        // JsonProcessingException the method falls back to org.json's compact toString, so that
        // exception never leaves this method.
        try {
            return getProcessMapper().writeValueAsString(delegate);
        } catch (JsonProcessingException e) {
            return delegate.toString();
        }
    }

    @Override
    public byte[] toByteArray() {
        // Unlike toString, there is no null-flag branch here: a null-flagged object serialises its
        // empty delegate. A serialisation failure gives an empty byte array.
        try {
            return getProcessMapper().writeValueAsBytes(delegate);
        } catch (JsonProcessingException e) {
            Throwables.throwIfInstanceOf(e, Error.class);
            return new byte[0];
        }
    }

    @Override
    public IJSONObject configure(JSONConfig config) {
        // Returns a new wrapper around the same delegate with the given config, so writes through
        // either object change both. The result is never null-flagged, because the delegate passed
        // in is not null.
        return new JsonOrgJSONObject(config, provider, delegate);
    }

    @Override
    protected JSONObject getDelegate() {
        return delegate;
    }

    @Override
    protected ObjectMapper getProcessMapper() {
        // toString and toByteArray get their mapper from localNegativeMapper, which is held by the
        // base class.
        return localNegativeMapper.get();
    }

    /**
     * Called first by every accumulate, set and put overload, as well as by remove(String) and
     * delete, so a null-flagged object rejects these calls with JSONException("null object").
     */
    protected void assertNotNull(){
        if(isNull) {
            throw new JSONException("null object");
        }
    }
    /**
     * Appends under key following the org.json accumulate rule: an absent key stores the value as
     * is, or wrapped in a one-element array when it is a JSONArray; an existing JSONArray gets the
     * value appended, and any other existing value is replaced by a new two-element array
     * [old, new]. A value that is itself a JSONArray is stored as one element, not merged.
     */
    protected void accumulateInternal(String key, Object value) {
        Object object = delegate.opt(key);
        if (object == null) {
            delegate.put(key, value instanceof JSONArray ? new JSONArray().put(value) : value);
        } else if (object instanceof JSONArray) {
            ((JSONArray) object).put(value);
        } else {
            // For example, accumulating 1 and then 2 under "k" gives [1,2]. A third call with 3
            // takes the JSONArray branch and gives [1,2,3].
            delegate.put(key, new JSONArray().put(object).put(value));
        }
    }

}
