/*
 * Wraps an org.json JSONArray so it can be used through the IJSONArray interface and as a Java
 * collection. On the way in, values go through conversion helpers inherited from JsonOrgJSON
 * (readInput*, convertInput*) before they reach the backing array. On the way out, stored values
 * are wrapped by convertReturnValue or convertReturnJSONArray/Object, so nested containers come
 * back as wrappers. put appends or overwrites a slot, while add(index, …) and addAll(index, …)
 * insert and shift later elements through addInternal and addAllInternal. Text and byte output and
 * the typed toArray/toCollection conversions go through the Jackson ObjectMapper returned by
 * getProcessMapper.
 */
package com.huawei.mateinfo.sdk.jsonf.jsonorg;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Function;
import com.google.common.base.Throwables;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.huawei.mateinfo.sdk.jsonf.JSONConfig;
import com.huawei.mateinfo.sdk.jsonf.spi.IJSONArray;
import com.huawei.mateinfo.sdk.jsonf.spi.IJSONObject;
import com.huawei.mateinfo.sdk.jsonf.spi.JSONProvider;
import com.huawei.mateinfo.sdk.jsonf.util.ValueUtils;

import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.ClassUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a single mutable backing array together with the config and provider passed to the
 * superclass; every list-style and JSON-style operation reads or writes that one array.
 */
public class JsonOrgJSONArray extends JsonOrgJSON implements IJSONArray {
    /**
     * The backing array that every read and write goes through; it is not copied, so wrappers
     * built from the same JSONArray (for example by configure) see each other's changes.
     */
    final JSONArray delegate;

    public JsonOrgJSONArray(JSONConfig config, JSONProvider provider) {
        super(config, provider);
        this.delegate = new JSONArray();
    }

    /**
     * A null string gives a one-element array holding JSONObject.NULL, not an empty array; any
     * other string is parsed by readRawValue into a JSONArray.
     */
    JsonOrgJSONArray(JSONConfig config, JSONProvider provider, String jsonArrayStr) {
        super(config, provider);
        if (null == jsonArrayStr) {
            this.delegate = new JSONArray().put(JSONObject.NULL);
        } else {
            this.delegate = readRawValue(jsonArrayStr, JSONArray.class);
        }
    }

    /**
     * The bean is converted with a context marked as a constructor call; if the conversion yields
     * anything other than a JSONArray, the wrapper starts empty instead of failing.
     */
    JsonOrgJSONArray(JSONConfig config, JSONProvider provider, Object bean) {
        super(config, provider);
        if (null == bean) {
            this.delegate = new JSONArray().put(JSONObject.NULL);
        } else {
            Object o = convertConstructValueToJSONArray(bean, new JsonOrgContext(this)
                    .setConstructor(true).setInput(bean));
            this.delegate = o instanceof JSONArray ? (JSONArray) o : new JSONArray();
        }
    }

    /**
     * Builds an array of the object's values in the order its names() lists them; when toJSONArray
     * yields null (as org.json does for an object without keys), an empty array is used.
     */
    JsonOrgJSONArray(JSONConfig config, JSONProvider provider, JSONObject jsonObject) {
        super(config, provider);
        JSONArray values = jsonObject.toJSONArray(jsonObject.names());
        this.delegate = null != values ? values : new JSONArray();
    }

    /**
     * Adopts the given array as is, without copying it; configure, shallowCopy and deepCopy create
     * their wrappers through this constructor.
     */
    JsonOrgJSONArray(JSONConfig config, JSONProvider provider, JSONArray delegate) {
        super(config, provider);
        this.delegate = delegate;
    }

    @Override
    public Object[] toArray() {
        // Each stored element goes through convertReturnValue, so nested org.json containers come
        // back in wrapped form rather than as raw JSONArray or JSONObject.
        int size = delegate.length();
        Object[] array = new Object[size];
        for (int i = 0; i < size; i++) {
            Object ret = delegate.get(i);
            array[i] = convertReturnValue(ret);
        }
        return array;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T[] toArray(T[] array) {
        int size = delegate.length();
        // Follows the Collection.toArray(T[]) contract: an array that is too small is replaced by
        // a new one of the same component type, and a larger one gets null right after the last
        // element. For example, size 2 with a passed array of length 5 sets slot 2 to null and
        // leaves slots 3 and 4 as they were.
        if (array.length < size) {
            array = (T[]) Array.newInstance(array.getClass().getComponentType(), size);
        }
        for (int i = 0; i < size; i++) {
            Object ret = delegate.get(i);
            array[i] = (T) convertReturnValue(ret);
        }
        if (array.length > size) {
            array[size] = null;
        }
        return array;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E> E toArray(Class<?> clazz) {
        // A null class falls back to Object, so the result is an Object[] of the converted
        // elements.
        if (null == clazz) {
            clazz = Object.class;
        }
        // Jackson converts the whole backing array into a List of clazz, and the result is then
        // copied element by element into an array created by reflection, so the component type
        // matches clazz.
        List<?> ret = (List<?>) convertValue(delegate,
                getProcessMapper().getTypeFactory().constructCollectionType(List.class, clazz));
        if (null == ret) {
            return null;
        }
        Object array = Array.newInstance(clazz, ret.size());
        for (int i = 0; i < ret.size(); i++) {
            Array.set(array, i, ret.get(i));
        }
        return (E) array;
    }

    @Override
    public Collection<Object> toCollection() {
        int size = delegate.length();
        List<Object> collection = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            Object ret = delegate.get(i);
            collection.add(convertReturnValue(ret));
        }
        return collection;
    }

    @Override
    public <E> Collection<E> toCollection(Class<? extends Collection> collectionType, Class<E> valueClass) {
        // The conversion is done entirely by the process mapper, which targets the requested
        // collection type and element type; no element passes through convertReturnValue here.
        return convertValue(delegate,
                getProcessMapper().getTypeFactory().constructCollectionType(collectionType, valueClass));
    }

    @Override
    public JsonOrgJSONArray put(boolean value) {
        delegate.put(value);
        return this;
    }

    @Override
    public JsonOrgJSONArray put(byte value) {
        // byte, short, long and float values are passed through ValueUtils transforms before
        // storage, while boolean, int and double are stored directly.
        delegate.put(ValueUtils.transformByte(value));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(short value) {
        delegate.put(ValueUtils.transformShort(value));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(int value) {
        delegate.put(value);
        return this;
    }

    @Override
    public JsonOrgJSONArray put(long value) {
        delegate.put(ValueUtils.transformLong(value));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(float value) {
        delegate.put(ValueUtils.transformFloat(value));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(double value) {
        delegate.put(value);
        return this;
    }

    @Override
    public JsonOrgJSONArray put(Number value) {
        // A generic Number is first normalised by ValueUtils.transformNumber and then read through
        // readInputRaw, the same path used for BigInteger and BigDecimal.
        delegate.put(readInputRaw(ValueUtils.transformNumber(value)));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(BigInteger value) {
        delegate.put(readInputRaw(value));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(BigDecimal value) {
        delegate.put(readInputRaw(value));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(String value) {
        // Strings go through readInputString with a context that records the input, rather than
        // being stored verbatim.
        delegate.put(readInputString(value, new JsonOrgContext(this).setInput(value)));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(Class<?> value) {
        delegate.put(readInputClass(value));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(Enum<?> value) {
        delegate.put(readInputEnum(value));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(Collection<?> value) {
        delegate.put(convertInputArray(value, new JsonOrgContext(this).setInput(value)));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(Map<?, ?> value) {
        delegate.put(convertInputValueToJSONObject(value));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(IJSONObject value) {
        delegate.put(convertInputJSONObjectToValue(value));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(IJSONArray value) {
        delegate.put(convertInputJSONArrayToValue(value));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(Object value) {
        // The catch-all overload: convertInputValue chooses the stored form from the runtime type
        // of the value.
        delegate.put(convertInputValue(value, new JsonOrgContext(this).setInput(value)));
        return this;
    }

    @Override
    public JsonOrgJSONArray putRaw(String value) {
        // Unlike put(String), the text is handed to readInputRaw, the same path the number
        // overloads use.
        delegate.put(readInputRaw(value));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(int index, boolean value) {
        // Indexed put overwrites the slot; org.json throws for a negative index and pads with
        // JSONObject.NULL when the index lies past the end.
        delegate.put(index, value);
        return this;
    }

    @Override
    public JsonOrgJSONArray put(int index, byte value) {
        delegate.put(index, ValueUtils.transformByte(value));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(int index, short value) {
        delegate.put(index, ValueUtils.transformShort(value));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(int index, int value) {
        delegate.put(index, value);
        return this;
    }

    @Override
    public JsonOrgJSONArray put(int index, long value) {
        delegate.put(index, ValueUtils.transformLong(value));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(int index, float value) {
        delegate.put(index, ValueUtils.transformFloat(value));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(int index, double value) {
        delegate.put(index, value);
        return this;
    }

    @Override
    public JsonOrgJSONArray put(int index, Number value) {
        delegate.put(index, readInputRaw(ValueUtils.transformNumber(value)));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(int index, BigInteger value) {
        delegate.put(index, readInputRaw(value));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(int index, BigDecimal value) {
        delegate.put(index, readInputRaw(value));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(int index, String value) {
        delegate.put(index, readInputString(value, new JsonOrgContext(this).setInput(value)));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(int index, Class<?> value) {
        delegate.put(index, readInputClass(value));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(int index, Enum<?> value) {
        delegate.put(index, readInputEnum(value));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(int index, Collection<?> value) {
        delegate.put(index, convertInputArray(value, new JsonOrgContext(this).setInput(value)));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(int index, Map<?, ?> value) {
        delegate.put(index, convertInputValueToJSONObject(value));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(int index, IJSONObject value) {
        delegate.put(index, convertInputJSONObjectToValue(value));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(int index, IJSONArray value) {
        delegate.put(index, convertInputJSONArrayToValue(value));
        return this;
    }

    @Override
    public JsonOrgJSONArray put(int index, Object value) {
        delegate.put(index, convertInputValue(value, new JsonOrgContext(this).setInput(value)));
        return this;
    }

    @Override
    public JsonOrgJSONArray putRaw(int index, String value) {
        delegate.put(index, readInputRaw(value));
        return this;
    }

    @Override
    public boolean add(int index, boolean value) {
        // Unlike put(int, …), add inserts before the existing element at index and shifts the rest
        // right; it returns false only for a negative index.
        return addInternal(index, value);
    }

    @Override
    public boolean add(int index, byte value) {
        return addInternal(index, ValueUtils.transformByte(value));
    }

    @Override
    public boolean add(int index, short value) {
        return addInternal(index, ValueUtils.transformShort(value));
    }

    @Override
    public boolean add(int index, int value) {
        return addInternal(index, value);
    }

    @Override
    public boolean add(int index, long value) {
        return addInternal(index, ValueUtils.transformLong(value));
    }

    @Override
    public boolean add(int index, float value) {
        return addInternal(index, ValueUtils.transformFloat(value));
    }

    @Override
    public boolean add(int index, double value) {
        return addInternal(index, value);
    }

    @Override
    public boolean add(int index, Number value) {
        return addInternal(index, readInputRaw(ValueUtils.transformNumber(value)));
    }

    @Override
    public boolean add(int index, BigInteger value) {
        return addInternal(index, readInputRaw(value));
    }

    @Override
    public boolean add(int index, BigDecimal value) {
        return addInternal(index, readInputRaw(value));
    }

    @Override
    public boolean add(int index, String value) {
        return addInternal(index, readInputString(value, new JsonOrgContext(this).setInput(value)));
    }

    @Override
    public boolean add(int index, Class<?> value) {
        return addInternal(index, readInputClass(value));
    }

    @Override
    public boolean add(int index, Enum<?> value) {
        return addInternal(index, readInputEnum(value));
    }

    @Override
    public boolean add(int index, Collection<?> value) {
        return addInternal(index, convertInputArray(value, new JsonOrgContext(this).setInput(value)));
    }

    @Override
    public boolean add(int index, Map<?, ?> value) {
        return addInternal(index, convertInputValueToJSONObject(value));
    }

    @Override
    public boolean add(int index, IJSONObject value) {
        return addInternal(index, convertInputJSONObjectToValue(value));
    }

    @Override
    public boolean add(int index, IJSONArray value) {
        return addInternal(index, convertInputJSONArrayToValue(value));
    }

    @Override
    public boolean add(int index, Object value) {
        return addInternal(index, convertInputValue(value, new JsonOrgContext(this).setInput(value)));
    }

    @Override
    public boolean addRaw(int index, String value) {
        return addInternal(index, readInputRaw(value));
    }

    @Override
    public <E> boolean addAll(final int index, final Collection<E> value) {
        // Collections2.transform gives a lazy view, so each element is converted while
        // addAllInternal iterates it; the context records the whole collection as its input, not
        // the single element.
        Collection<Object> collection = Collections2.transform(value, new Function<E, Object>() {
            public Object apply(E input) {
                return convertInputValue(input, new JsonOrgContext(this).setInput(value));
            }
        });
        return addAllInternal(index, collection);
    }

    @Override
    public <E> boolean addAll(final int index, final Iterable<E> value) {
        // Same lazy conversion as the Collection overload, using Iterables.transform; the outer
        // instance is named explicitly because the call sits inside the anonymous Function.
        Iterable<Object> iterable = Iterables.transform(value, new Function<E, Object>() {
            public Object apply(E input) {
                return JsonOrgJSONArray.this.convertInputValue(input, new JsonOrgContext(this).setInput(value));
            }
        });
        return addAllInternal(index, iterable);
    }

    @Override
    public boolean getBoolean(int index) {
        return delegate.getBoolean(index);
    }

    @Override
    public byte getByte(int index) {
        // Narrows the int by a plain cast, so out-of-range values wrap; for example, 300 becomes
        // 44.
        return (byte) delegate.getInt(index);
    }

    @Override
    public short getShort(int index) {
        return (short) delegate.getInt(index);
    }

    @Override
    public int getInt(int index) {
        return delegate.getInt(index);
    }

    @Override
    public long getLong(int index) {
        return delegate.getLong(index);
    }

    @Override
    public float getFloat(int index) {
        return delegate.getFloat(index);
    }

    @Override
    public double getDouble(int index) {
        return delegate.getDouble(index);
    }

    @Override
    public Number getNumber(int index) {
        return delegate.getNumber(index);
    }

    @Override
    public BigDecimal getBigDecimal(int index) {
        return delegate.getBigDecimal(index);
    }

    @Override
    public BigInteger getBigInteger(int index) {
        return delegate.getBigInteger(index);
    }

    @Override
    public String getString(int index) {
        // get checks bounds and converts the element, so an index out of range raises
        // IndexOutOfBoundsException before the JSONException below is reached.
        Object o = get(index);
        if (o != null) {
            return o.toString();
        }
        // A converted value of null inside the bounds yields null rather than an exception.
        if (index < length()) {
            return null;
        }
        throw new JSONException("JSONArray[" + index + "] not found.");
    }

    @Override
    public Class<?> getClass(int index) {
        Object ret = delegate.get(index);
        // Only string elements are accepted; the text is resolved as a class name by commons-lang
        // ClassUtils, and a missing or non-string element raises JSONException.
        if (null == ret || !(ret instanceof String)) {
            throw new JSONException("JSONArray[" + index + "] with class value not found.");
        }
        String clazz = (String) ret;
        try {
            return ClassUtils.getClass(clazz);
        } catch (ClassNotFoundException e) {
            throw new JSONException("JSONArray[" + index + "] with class value not found.", e);
        }
    }

    @Override
    public <E extends Enum<E>> E getEnum(Class<E> clazz, int index) {
        return delegate.getEnum(clazz, index);
    }

    @Override
    public JsonOrgJSONArray getJSONArray(int index) {
        JSONArray ret = delegate.getJSONArray(index);
        return convertReturnJSONArray(ret);
    }

    @Override
    public JsonOrgJSONObject getJSONObject(int index) {
        // Bounds are checked here so that a bad index raises IndexOutOfBoundsException, since opt
        // would return null for it.
        if (index < 0 || index >= length()) {
            throw new IndexOutOfBoundsException(String.format(Locale.ROOT, "Index: %s, Size: %s", index, size()));
        }
        Object object = delegate.opt(index);
        if (object instanceof JSONObject) {
            return convertReturnJSONObject((JSONObject) object);
        } else if (JSONObject.NULL.equals(object)) {
            // A JSON null element yields a new wrapper built with the boolean flag set, instead of
            // an exception or null.
            return new JsonOrgJSONObject(config, provider, true);
        } else {
            throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
        }
    }

    @Override
    public Object get(int index) {
        // Same bounds check as getJSONObject; inside the bounds the element is read with opt and
        // converted for return.
        if (index < 0 || index >= length()) {
            throw new IndexOutOfBoundsException(String.format(Locale.ROOT, "Index: %s, Size: %s", index, size()));
        }
        Object ret = delegate.opt(index);
        return convertReturnValue(ret);
    }

    @Override
    public boolean optBoolean(int index) {
        return delegate.optBoolean(index);
    }

    @Override
    public boolean optBoolean(int index, boolean defaultValue) {
        return delegate.optBoolean(index, defaultValue);
    }

    @Override
    public byte optByte(int index) {
        // Like getByte, the int from org.json is narrowed by a cast, so large values wrap instead
        // of failing.
        return (byte) delegate.optInt(index);
    }

    @Override
    public byte optByte(int index, byte defaultValue) {
        return (byte) delegate.optInt(index, defaultValue);
    }

    @Override
    public short optShort(int index) {
        return (short) delegate.optInt(index);
    }

    @Override
    public short optShort(int index, short defaultValue) {
        return (short) delegate.optInt(index, defaultValue);
    }

    @Override
    public int optInt(int index) {
        return delegate.optInt(index);
    }

    @Override
    public int optInt(int index, int defaultValue) {
        return delegate.optInt(index, defaultValue);
    }

    @Override
    public long optLong(int index) {
        return delegate.optLong(index);
    }

    @Override
    public long optLong(int index, long defaultValue) {
        return delegate.optLong(index, defaultValue);
    }

    @Override
    public float optFloat(int index) {
        return delegate.optFloat(index);
    }

    @Override
    public float optFloat(int index, float defaultValue) {
        return delegate.optFloat(index, defaultValue);
    }

    @Override
    public double optDouble(int index) {
        return delegate.optDouble(index);
    }

    @Override
    public double optDouble(int index, double defaultValue) {
        return delegate.optDouble(index, defaultValue);
    }

    @Override
    public Number optNumber(int index) {
        return delegate.optNumber(index);
    }

    @Override
    public Number optNumber(int index, Number defaultValue) {
        return delegate.optNumber(index, defaultValue);
    }

    @Override
    public BigInteger optBigInteger(int index) {
        // The one-argument form relies on org.json's own parsing with a null default, while the
        // two-argument form below uses its own conversion rules.
        return delegate.optBigInteger(index, null);
    }

    @Override
    public BigInteger optBigInteger(int index, BigInteger defaultValue) {
        // Order of cases: JSON null gives the default; BigInteger is returned as is; BigDecimal is
        // truncated toward zero, for example 3.9 gives 3 and -3.9 gives -3. Anything else is
        // parsed from its text below.
        Object val = delegate.opt(index);
        if (JSONObject.NULL.equals(val)) {
            return defaultValue;
        } else if (val instanceof BigInteger) {
            return (BigInteger) val;
        } else if (val instanceof BigDecimal) {
            return ((BigDecimal) val).toBigInteger();
        }
        // Text in decimal notation such as "12.7" goes through BigDecimal and truncates to 12. A
        // missing index leaves val null, so toString throws inside the try and the default is
        // returned, as for any unparsable text; only Errors propagate.
        try {
            String valStr = val.toString();
            if (ValueUtils.isDecimalNotation(valStr)) {
                return new BigDecimal(valStr).toBigInteger();
            } else {
                return new BigInteger(valStr);
            }
        } catch (Exception e) {
            Throwables.throwIfInstanceOf(e, Error.class);
            return defaultValue;
        }
    }

    @Override
    public BigDecimal optBigDecimal(int index) {
        return delegate.optBigDecimal(index, null);
    }

    @Override
    public BigDecimal optBigDecimal(int index, BigDecimal defaultValue) {
        // BigDecimal is returned directly and BigInteger is widened without loss; any other value
        // is parsed from its text, and any failure returns the default while Errors are rethrown.
        Object val = delegate.opt(index);
        if (JSONObject.NULL.equals(val)) {
            return defaultValue;
        } else if (val instanceof BigDecimal) {
            return (BigDecimal) val;
        } else if (val instanceof BigInteger) {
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
    public String optString(int index) {
        return delegate.optString(index);
    }

    @Override
    public String optString(int index, String defaultValue) {
        return delegate.optString(index, defaultValue);
    }

    @Override
    public Class<?> optClass(int index) {
        Object ret = delegate.opt(index);
        // Mirrors getClass but returns null, instead of throwing, when the element is missing, not
        // a string, or names no loadable class.
        if (null == ret || !(ret instanceof String)) {
            return null;
        }
        String clazz = (String) ret;
        try {
            return ClassUtils.getClass(clazz);
        } catch (ClassNotFoundException e) {
            Throwables.throwIfInstanceOf(e, Error.class);
            return null;
        }
    }

    @Override
    public Class<?> optClass(int index, Class<?> defaultValue) {
        Object ret = delegate.opt(index);
        // Same lookup as the one-argument optClass, with the supplied default in place of null for
        // each failure case.
        if (null == ret || !(ret instanceof String)) {
            return defaultValue;
        }
        String clazz = (String) ret;
        try {
            return ClassUtils.getClass(clazz);
        } catch (ClassNotFoundException e) {
            Throwables.throwIfInstanceOf(e, Error.class);
            return defaultValue;
        }
    }

    @Override
    public <E extends Enum<E>> E optEnum(Class<E> clazz, int index) {
        return delegate.optEnum(clazz, index);
    }

    @Override
    public <E extends Enum<E>> E optEnum(Class<E> clazz, int index, E defaultValue) {
        return delegate.optEnum(clazz, index, defaultValue);
    }

    @Override
    public JsonOrgJSONArray optJSONArray(int index) {
        JSONArray ret = delegate.optJSONArray(index);
        // A null from org.json, meaning the element is absent or not an array, is passed through
        // instead of being wrapped.
        return null != ret ? convertReturnJSONArray(ret) : null;
    }

    @Override
    public JsonOrgJSONObject optJSONObject(int index) {
        JSONObject ret = delegate.optJSONObject(index);
        return null != ret ? convertReturnJSONObject(ret) : null;
    }

    @Override
    public Object opt(int index) {
        // No bounds check here: org.json returns null for an index outside the array, and that
        // null is handed to convertReturnValue.
        Object ret = delegate.opt(index);
        return convertReturnValue(ret);
    }

    @Override
    public boolean add(Object o) {
        // Collection-style add always appends through put(Object) and always reports a change.
        put(o);
        return true;
    }

    @Override
    public boolean addAll(Collection<?> c) {
        // Each element is appended in iteration order through add(Object); the method returns true
        // even when the collection is empty.
        for (Object o : c) {
            add(o);
        }
        return true;
    }

    @Override
    public Object remove(int index) {
        // Returns the removed element in converted form, the same as get would have returned it.
        Object ret = delegate.remove(index);
        return convertReturnValue(ret);
    }

    @Override
    public boolean remove(Object value) {
        // The argument is first converted to its stored form, so it can be compared with raw
        // entries; only the first equal entry is removed.
        Object val = convertInputValue(value, new JsonOrgContext(this).setInput(value));
        int length = delegate.length();
        for (int index = 0; index < length; index++) {
            Object indexValue = delegate.get(index);
            if (Objects.equals(indexValue, val)) {
                delegate.remove(index);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        // True as soon as any single removal succeeds.
        boolean result = false;
        for (Object o : c) {
            // remove is repeated until no equal element remains.
            while (remove(o)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public JsonOrgJSONArray delete(int index) {
        delegate.remove(index);
        return this;
    }

    @Override
    public void clear() {
        // Empties the array by removing each element through the backing iterator.
        for (Iterator<Object> iterator = delegate.iterator(); iterator.hasNext(); ) {
            iterator.next();
            iterator.remove();
        }
    }

    @Override
    public String join(String separator) {
        return delegate.join(separator);
    }

    @Override
    public boolean contains(Object value) {
        // Compares the stored raw values with the argument as given, using Objects.equals and no
        // input conversion.
        for (Iterator<Object> iterator = delegate.iterator(); iterator.hasNext(); ) {
            if (Objects.equals(iterator.next(), value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int length() {
        return delegate.length();
    }

    @Override
    public boolean isEmpty() {
        return delegate.length() == 0;
    }

    @Override
    public boolean isNull(int index) {
        return delegate.isNull(index);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        boolean result = false;
        List<Object> removable = new ArrayList<>(c.size());
        // Candidates are gathered first and removed afterwards, because removing while iterating
        // would shift the indices being walked. Elements come from this class's iterator, so they
        // are in converted form and are converted back by remove(Object).
        for (Iterator<Object> iterator = iterator(); iterator.hasNext(); ) {
            Object i = iterator.next();
            if (!c.contains(i)) {
                removable.add(i);
            }
        }
        for (Object r : removable) {
            remove(r);
        }
        // The result reports whether any element was gathered for removal.
        return !removable.isEmpty();
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        // A null collection gives false rather than an exception; an empty one gives true.
        if (null == c) {
            return false;
        }
        for (Object o : c) {
            if (!contains(o)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int size() {
        return delegate.length();
    }

    @Override
    public Iterator<Object> iterator() {
        // An empty array returns the shared empty iterator; otherwise the wrapper below converts
        // each element on next.
        if (isEmpty()) {
            return Collections.emptyIterator();
        }
        final Iterator<Object> original = delegate.iterator();
        return new Iterator<Object>() {
            @Override
            public boolean hasNext() {
                return original.hasNext();
            }

            @Override
            public Object next() {
                Object ret = original.next();
                return null != ret ? convertReturnValue(ret) : null;
            }

            @Override
            public void remove() {
                // Removal goes through the backing iterator, so it removes the element from the
                // wrapped array itself.
                original.remove();
            }
        };
    }

    @Override
    public JsonOrgJSONObject toJSONObject(IJSONArray names) {
        // Each name is turned into a string with toString, and org.json then pairs names with
        // elements by position.
        Iterator<Object> iterator = names.iterator();
        JSONArray input = new JSONArray();
        while (iterator.hasNext()) {
            input.put(iterator.next().toString());
        }
        JSONObject ret = delegate.toJSONObject(input);
        return null != ret ? convertReturnJSONObject(ret) : null;
    }

    @Override
    public Writer write(Writer writer) {
        return delegate.write(writer);
    }

    @Override
    public int hashCode() {
        // The hash depends only on the element count, so any two arrays of the same length share a
        // hash code.
        return Integer.hashCode(delegate.length());
    }

    @Override
    public boolean equals(Object obj) {
        // Only other instances of this class can be equal; their backing arrays are compared by
        // the inherited equalsJSONArray.
        if (!(obj instanceof JsonOrgJSONArray)) {
            return false;
        }
        JsonOrgJSONArray other = (JsonOrgJSONArray) obj;
        return equalsJSONArray(delegate, other.delegate);
    }

    @Override
    public String toString(int indentFactor) {
        // An empty array is written in compact form regardless of the indent factor.
        if (delegate.length() == 0) {
            return delegate.toString();
        }
        return delegate.toString(indentFactor);
    }

    @Override
    public String toString(int indentFactor, int indent) {
        if (delegate.length() == 0) {
            return delegate.toString();
        }
        // The indent is the starting indentation level, applied on top of indentFactor for each
        // level of nesting.
        StringWriter writer = new StringWriter();
        return delegate.write(writer, indentFactor, indent).toString();
    }

    @Override
    public String toString() {
        // Non-empty arrays are serialised by the Jackson process mapper; if Jackson fails, the
        // method falls back to org.json's own toString.
        if (delegate.length() == 0) {
            return delegate.toString();
        }
        try {
            return getProcessMapper().writeValueAsString(delegate);
        } catch (JsonProcessingException e) {
            return delegate.toString();
        }
    }

    @Override
    public IJSONArray shallowCopy() {
        // The copy gets a new JSONArray but holds the same element references, so nested
        // JSONObject and JSONArray values are shared with the original.
        if (delegate.length() == 0) {
            return new JsonOrgJSONArray(config, provider, new JSONArray());
        }
        int length = delegate.length();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < length; i++) {
            jsonArray.put(i, delegate.opt(i));
        }
        return new JsonOrgJSONArray(config, provider, jsonArray);
    }

    @Override
    public IJSONArray deepCopy() {
        if (delegate.length() == 0) {
            return new JsonOrgJSONArray(config, provider, new JSONArray());
        }
        // forceConvertValue rebuilds the array through conversion, so nested containers in the
        // copy are new objects, not shared ones.
        JSONArray jsonArray = forceConvertValue(delegate, JSONArray.class);
        return new JsonOrgJSONArray(config, provider, jsonArray);
    }

    @Override
    public byte[] toByteArray() {
        try {
            // A Jackson serialisation failure yields an empty byte array instead of an exception.
            return getProcessMapper().writeValueAsBytes(delegate);
        } catch (JsonProcessingException e) {
            Throwables.throwIfInstanceOf(e, Error.class);
            return new byte[0];
        }
    }

    @Override
    public IJSONArray configure(JSONConfig config) {
        // The new wrapper uses the given config but shares this wrapper's backing array, so
        // changes made through either one show in both.
        return new JsonOrgJSONArray(config, provider, delegate);
    }

    @Override
    protected JSONArray getDelegate() {
        return delegate;
    }

    @Override
    protected ObjectMapper getProcessMapper() {
        // The mapper comes from the inherited localNegativeMapper holder; every Jackson-based
        // conversion and serialisation in this class uses it.
        return localNegativeMapper.get();
    }

    /**
     * Three cases: inside the array, elements from index onward are saved, the value is written at
     * index and the saved ones are written back one slot later. For example, [a,b,c] with add(1,x)
     * saves [b,c] and ends as [a,x,b,c]. At the end the value is appended, and past the end
     * org.json pads the gap with JSONObject.NULL.
     */
    private boolean addInternal(int index, Object value) {
        if (index < 0) {
            return false;
        }
        int length = length();
        if (index < length) {
            Object[] temps = new Object[length - index];
            int i = 0;
            for (int cursor = index; cursor < length; cursor++) {
                temps[i++] = delegate.opt(cursor);
            }
            // The post-increment leaves index pointing at the first slot for the shifted elements,
            // which is why the loop below starts at index plus zero.
            delegate.put(index++, value);
            int addition = 0;
            for (Object temp : temps) {
                delegate.put(index + addition++, temp);
            }
        } else if (index == length) {
            delegate.put(value);
        } else {
            delegate.put(index, value);
        }
        return true;
    }

    /**
     * Inserts several values in the same way as addInternal. For example, [a,b] with
     * addAll(1,[x,y]) saves [b], writes x at 1 and y at 2, then b at 3, giving [a,x,y,b]. With no
     * values, the saved elements are written back to their own slots and nothing moves.
     */
    private boolean addAllInternal(int index, Iterable<Object> values) {
        if (index < 0) {
            return false;
        }
        int length = length();
        if (index < length) {
            Object[] temps = new Object[length - index];
            int i = 0;
            for (int cursor = index; cursor < length; cursor++) {
                temps[i++] = delegate.opt(cursor);
            }
            int cursor = 0;
            for (Object value : values) {
                delegate.put(index + cursor, value);
                cursor++;
            }
            // shifted elements follow directly after the inserted ones
            for (Object temp : temps) {
                delegate.put(index + cursor, temp);
                cursor++;
            }
        } else if (index == length) {
            for (Object value : values) {
                delegate.put(value);
            }
        } else {
            // Past the end, only the first value is placed at index, which pads the gap with
            // JSONObject.NULL; the later values are appended right after it. Empty input adds
            // nothing and still returns true.
            int cursor = 0;
            for (Object value : values) {
                if (cursor == 0) {
                    delegate.put(index, value);
                } else {
                    delegate.put(value);
                }
                cursor++;
            }
        }
        return true;
    }
}
