/*
 * Provides a mutable JSON array that keeps every element in an IJSONArray delegate built by a
 * JSONProvider and forwards parsing, printing, byte encoding and most reads to it. Values coming
 * in pass through the inherited convertInputValue, or through a JSONValueProcessor registered for
 * their runtime class; values coming out of get, opt, iteration and removal pass through the
 * inherited return converters. The typed getters, optX methods and typed toArray/toCollection
 * return the delegate's results unchanged. The many element*, add* and push/concat forms all
 * funnel into a small set of put and add methods, and the JavaScript-style methods (slice, splice,
 * sort, reverse) are built on those plus index reads and deletes. Java serialization skips the
 * field layout and writes the delegate's bytes instead; readObject then rebuilds config, provider
 * and delegate by reflection.
 */
package com.huawei.mateinfo.sdk.jsonf;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;
import com.huawei.mateinfo.sdk.common.exception.MateInfoRuntimeException;
import com.huawei.mateinfo.sdk.jsonf.mapper.JSONValueProcessor;
import com.huawei.mateinfo.sdk.jsonf.spi.IJSONArray;
import com.huawei.mateinfo.sdk.jsonf.spi.IJSONObject;
import com.huawei.mateinfo.sdk.jsonf.spi.JSONProvider;
import com.huawei.mateinfo.sdk.jsonf.spi.JSONProviderManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.reflect.FieldUtils;

/**
 * JSON数组,对外接口类
 */
@CommonAPI(legacy = true)
public class JSONArray extends AbstractJSON implements Collection<Object>, Comparable<JSONArray>, Serializable {

    /**
     * Fixed stream id; the stream body is not the default field layout but the delegate's bytes
     * written by writeObject.
     */
    private static final long serialVersionUID = 8415569176505527464L;
    /**
     * Holds all element data; every public operation ends up here. It is final, yet readObject
     * assigns it by reflection, because constructors do not run when an instance is deserialized.
     */
    final IJSONArray delegate;

    /**
     * super() sets the inherited provider and config first, so both are ready when the delegate is
     * created from them.
     */
    public JSONArray() {
        super();
        this.delegate = provider.createJSONArray(config);
    }

    public JSONArray(JSONConfig config) {
        super(config);
        this.delegate = provider.createJSONArray(config);
    }

    public JSONArray(String jsonArrayStr) {
        super();
        this.delegate = provider.createJSONArray(config, jsonArrayStr);
    }

    public JSONArray(JSONConfig config, String jsonArrayStr) {
        super(config);
        this.delegate = provider.createJSONArray(config, jsonArrayStr);
    }

    /**
     * A String argument is parsed as JSON array text, not stored as a one-element array; any other
     * value goes through convertInputValue before the provider builds the array from it.
     */
    public JSONArray(Object bean) {
        super();
        if (bean instanceof String) {
            this.delegate = provider.createJSONArray(config, (String) bean);
        } else {
            this.delegate = provider.createJSONArray(config, convertInputValue(bean));
        }
    }

    public JSONArray(JSONConfig config, Object bean) {
        super(config);
        if (bean instanceof String) {
            this.delegate = provider.createJSONArray(config, (String) bean);
        } else {
            this.delegate = provider.createJSONArray(config, convertInputValue(bean));
        }
    }

    /**
     * Wraps an already built delegate; the config is taken from the delegate itself, so wrapper
     * and delegate share one config. fromByteArray, fromInputStream and configure create instances
     * this way.
     */
    JSONArray(JSONProvider provider, IJSONArray delegate) {
        super(delegate.getJSONConfig(), provider);
        this.delegate = delegate;
    }

    /**
     * Unlike fromObject, lets any exception from parsing propagate unwrapped.
     */
    public static JSONArray fromString(String jsonArrayStr) {
        return new JSONArray(jsonArrayStr);
    }

    public static JSONArray fromString(JSONConfig config, String jsonArrayStr) {
        return new JSONArray(config, jsonArrayStr);
    }

    /**
     * Any Throwable, Errors included, is rethrown as MateInfoRuntimeException with the cause kept.
     */
    public static JSONArray fromObject(String jsonArrayStr) {
        try {
            return new JSONArray(jsonArrayStr);
        } catch (Throwable e) {
            throw new MateInfoRuntimeException("Create a JSONArray from jsonArrayStr", e);
        }
    }

    public static JSONArray fromObject(JSONConfig config, String jsonArrayStr) {
        try {
            return new JSONArray(config, jsonArrayStr);
        } catch (Throwable e) {
            throw new MateInfoRuntimeException("Create a JSONArray from JSONConfig failed", e);
        }
    }

    /**
     * A String bean is parsed as text by the constructor; other beans are converted, and any
     * failure is wrapped the same way as for the string forms.
     */
    public static JSONArray fromObject(Object bean) {
        try {
            return new JSONArray(bean);
        } catch (Throwable e) {
            throw new MateInfoRuntimeException("Create a JSONArray from an Object failed", e);
        }
    }

    public static JSONArray fromObject(JSONConfig config, Object bean) {
        try {
            return new JSONArray(config, bean);
        } catch (Throwable e) {
            throw new MateInfoRuntimeException("Create a JSONArray from config and Object failed", e);
        }
    }

    /**
     * 从二进制字节数组中创建JSONArray
     *
     * @param data 二进制字节数组
     * @return 根据二进制字节数组创建的JSONArray
     */
    public static JSONArray fromByteArray(byte[] data) {
        // The active provider is looked up at call time and a fresh default JSONConfig is used,
        // whatever config produced the bytes.
        JSONProvider provider = JSONProviderManager.getActiveProvider();
        return new JSONArray(provider, provider.createJSONArray(new JSONConfig(), data));
    }

    /**
     * 从输入流中创建JSONArray
     *
     * @param input 字节输入
     * @return 一个新的JSONArray
     */
    public static JSONArray fromInputStream(InputStream input) {
        JSONProvider provider = JSONProviderManager.getActiveProvider();
        return new JSONArray(provider, provider.createJSONArray(new JSONConfig(), input));
    }

    /**
     * 提取Json数组的二进制字节数组数据
     *
     * @param jsonObject json数组对象
     * @return 二进制字节数组
     */
    public static byte[] toByteArray(JSONArray jsonObject) {
        // Reads the delegate field directly, so a null argument throws NullPointerException.
        return jsonObject.delegate.toByteArray();
    }

    public static Object[] toArray(JSONArray array) {
        return array.toArray();
    }

    public static Object[] toArray(JSONArray array, Object[] target) {
        return array.toArray(target);
    }

    /**
     * Unlike toArray(), the result comes straight from the delegate, without convertReturnValue
     * applied to the elements.
     */
    public static <E> E toArray(JSONArray array, Class<?> clazz) {
        return array.toArray(clazz);
    }

    /**
     * Unchecked cast; the element type E is not verified, so a wrong E fails only when an element
     * is used.
     */
    public static <E> Collection<E> toCollection(JSONArray array) {
        return (Collection<E>) array.toCollection();
    }

    public static <E> Collection<E> toCollection(JSONArray array, Class<E> clazz) {
        // Defaults the collection type to ArrayList.
        return toCollection(array, ArrayList.class, clazz);
    }

    public static <E> Collection<E> toCollection(JSONArray array, Class<? extends Collection> collectionType,
        Class<E> clazz) {
        return array.toCollection(collectionType, clazz);
    }

    public static <E> List<E> toList(JSONArray array) {
        return (List<E>) array.toList();
    }

    public static <E> List<E> toList(JSONArray array, Class<E> clazz) {
        return array.toList(clazz);
    }

    public static JSONArray configure(JSONConfig config, JSONArray array) {
        return array.configure(config);
    }

    /**
     * Reads each index once and converts it, so the result is a detached array of converted values
     * sized to the length at call time.
     */
    public Object[] toArray() {
        int size = this.delegate.length();
        Object[] array = new Object[size];
        for (int i = 0; i < size; ++i) {
            Object ret = delegate.get(i);
            array[i] = convertReturnValue(ret);
        }
        return array;
    }

    /**
     * Follows the {@link Collection#toArray(Object[])} contract over the converted elements of
     * {@link #toArray()}.
     */
    public <T> T[] toArray(T[] a) {
        // For example, with three elements and a of length 5, slots 0 to 2 are filled and slot 3
        // is set to null; if a is too short a new array of its runtime type is made.
        return Arrays.asList(toArray()).toArray(a);
    }

    public <E> E toArray(Class<?> clazz) {
        return this.delegate.toArray(clazz);
    }

    @SuppressWarnings("unchecked")
    public Collection<Object> toCollection() {
        // Collections2.transform returns a lazy view; copying it into a new ArrayList converts
        // each element once and detaches the result from the delegate.
        return new ArrayList<>(Collections2.transform(this.delegate.toCollection(), new Function<Object, Object>() {

            @Override
            public Object apply(Object input) {
                return JSONArray.this.convertReturnValue(input);
            }
        }));
    }

    public <E> Collection<E> toCollection(Class<E> clazz) {
        return toCollection(ArrayList.class, clazz);
    }

    @SuppressWarnings("unchecked")
    public <E> Collection<E> toCollection(Class<? extends Collection> collectionType, Class<E> clazz) {
        // Element conversion to clazz and the choice of collection type are left to the delegate;
        // convertReturnValue is not applied.
        return delegate.toCollection(collectionType, clazz);
    }

    /**
     * Same conversion as toCollection(), returned as a List.
     */
    public List<Object> toList() {
        return new ArrayList<>(Collections2.transform(this.delegate.toCollection(), new Function<Object, Object>() {

            @Override
            public Object apply(Object input) {
                return JSONArray.this.convertReturnValue(input);
            }
        }));
    }

    public <E> List<E> toList(Class<E> clazz) {
        // The cast relies on the delegate returning an instance of the ArrayList type it was
        // given.
        return (List<E>) toCollection(ArrayList.class, clazz);
    }

    /**
     * Primitive puts append directly; they have no null case.
     */
    public JSONArray put(boolean value) {
        this.delegate.put(value);
        return this;
    }

    /**
     * A null wrapper is stored as a null element rather than skipped; the Object cast makes the
     * call use the delegate's Object-typed put. A non-null value is unboxed to the primitive form.
     */
    public JSONArray put(Boolean value) {
        if (null == value) {
            this.delegate.put((Object) null);
        } else {
            this.delegate.put(value.booleanValue());
        }
        return this;
    }

    public JSONArray put(byte value) {
        this.delegate.put(value);
        return this;
    }

    public JSONArray put(Byte value) {
        if (null == value) {
            this.delegate.put((Object) null);
        } else {
            this.delegate.put(value.byteValue());
        }
        return this;
    }

    public JSONArray put(short value) {
        this.delegate.put(value);
        return this;
    }

    public JSONArray put(Short value) {
        if (null == value) {
            this.delegate.put((Object) null);
        } else {
            this.delegate.put(value.shortValue());
        }
        return this;
    }

    public JSONArray put(int value) {
        this.delegate.put(value);
        return this;
    }

    public JSONArray put(Integer value) {
        if (null == value) {
            this.delegate.put((Object) null);
        } else {
            this.delegate.put(value.intValue());
        }
        return this;
    }

    public JSONArray put(long value) {
        this.delegate.put(value);
        return this;
    }

    public JSONArray put(Long value) {
        if (null == value) {
            this.delegate.put((Object) null);
        } else {
            this.delegate.put(value.longValue());
        }
        return this;
    }

    public JSONArray put(float value) {
        this.delegate.put(value);
        return this;
    }

    public JSONArray put(Float value) {
        if (null == value) {
            this.delegate.put((Object) null);
        } else {
            this.delegate.put(value.floatValue());
        }
        return this;
    }

    public JSONArray put(double value) {
        this.delegate.put(value);
        return this;
    }

    public JSONArray put(Double value) {
        if (null == value) {
            this.delegate.put((Object) null);
        } else {
            this.delegate.put(value.doubleValue());
        }
        return this;
    }

    /**
     * Applies to any Number whose static type is Number, including BigInteger or BigDecimal held
     * in a Number variable; the value is passed on without unboxing.
     */
    public JSONArray put(Number value) {
        if (null == value) {
            this.delegate.put((Object) null);
        } else {
            this.delegate.put(value);
        }
        return this;
    }

    public JSONArray put(BigInteger value) {
        if (null == value) {
            this.delegate.put((Object) null);
        } else {
            this.delegate.put(value);
        }
        return this;
    }

    public JSONArray put(BigDecimal value) {
        if (null == value) {
            this.delegate.put((Object) null);
        } else {
            this.delegate.put(value);
        }
        return this;
    }

    /**
     * With keepRawString set the text goes through putRaw, otherwise through put; null still
     * becomes a null element in both cases.
     */
    public JSONArray put(String value) {
        if (null == value) {
            this.delegate.put((Object) null);
        } else if (this.config.isKeepRawString()) {
            this.delegate.putRaw(value);
        } else {
            this.delegate.put(value);
        }
        return this;
    }

    public JSONArray put(Class<?> value) {
        if (null == value) {
            this.delegate.put((Object) null);
        } else {
            this.delegate.put(value);
        }
        return this;
    }

    public JSONArray put(Enum<?> value) {
        if (null == value) {
            this.delegate.put((Object) null);
        } else {
            this.delegate.put(value);
        }
        return this;
    }

    public JSONArray put(Collection<?> value) {
        if (null == value) {
            this.delegate.put((Object) null);
        } else {
            this.delegate.put(value);
        }
        return this;
    }

    public JSONArray put(Map<?, ?> value) {
        if (null == value) {
            this.delegate.put((Object) null);
        } else {
            this.delegate.put(value);
        }
        return this;
    }

    /**
     * The wrapped delegate is stored, not the JSONObject wrapper, so the array holds only delegate
     * types.
     */
    public JSONArray put(JSONObject value) {
        if (null == value) {
            this.delegate.put((Object) null);
        } else {
            this.delegate.put(value.delegate);
        }
        return this;
    }

    public JSONArray put(JSONArray value) {
        if (null == value) {
            this.delegate.put((Object) null);
        } else {
            this.delegate.put(value.delegate);
        }
        return this;
    }

    /**
     * Reached whenever the static type is Object, even if the runtime value is a String, Integer
     * or JSONObject, so such values skip the typed overloads and the keepRawString check. A
     * processor is looked up by the exact runtime class.
     */
    public JSONArray put(Object value) {
        if (null == value) {
            this.delegate.put((Object) null);
            return this;
        }
        JSONValueProcessor processor = getJSONValueProcessor(value.getClass());
        if (null == processor) {
            // Without a processor the value is handed over only after convertInputValue.
            this.delegate.put(convertInputValue(value));
            return this;
        } else {
            // The processor output is re-dispatched by its runtime type in putAfterProcess.
            putAfterProcess(processor, value);
            return this;
        }
    }

    /**
     * Forces the Object overload, so processors are consulted whatever the caller's static type.
     */
    public JSONArray putObject(Object value) {
        return put(value);
    }

    /**
     * Always raw, whatever keepRawString says; null becomes a null element.
     */
    public JSONArray putRaw(String value) {
        if (null == value) {
            this.delegate.put((Object) null);
        } else {
            this.delegate.putRaw(value);
        }
        return this;
    }

    /**
     * Null or empty input leaves the array unchanged and still returns this.
     */
    public <E> JSONArray putAll(Collection<E> values) {
        if (values == null || values.size() == 0) {
            return this;
        }
        // The loop variable is Object, so every element goes through put(Object) and its processor
        // lookup, never through the typed overloads.
        for (Object o : values) {
            put(o);
        }
        return this;
    }

    /**
     * Iterable form; only null is checked, and an empty iterable simply loops zero times.
     */
    public <E> JSONArray putAll(Iterable<E> values) {
        if (values == null) {
            return this;
        }
        for (Object o : values) {
            put(o);
        }
        return this;
    }

    /**
     * Every element overload delegates to the put overload for the same static type and returns
     * this for chaining.
     */
    public JSONArray element(boolean value) {
        put(value);
        return this;
    }

    public JSONArray element(Boolean value) {
        put(value);
        return this;
    }

    public JSONArray element(byte value) {
        put(value);
        return this;
    }

    public JSONArray element(Byte value) {
        put(value);
        return this;
    }

    public JSONArray element(short value) {
        put(value);
        return this;
    }

    public JSONArray element(Short value) {
        put(value);
        return this;
    }

    public JSONArray element(int value) {
        put(value);
        return this;
    }

    public JSONArray element(Integer value) {
        put(value);
        return this;
    }

    public JSONArray element(long value) {
        put(value);
        return this;
    }

    public JSONArray element(Long value) {
        put(value);
        return this;
    }

    public JSONArray element(float value) {
        put(value);
        return this;
    }

    public JSONArray element(Float value) {
        put(value);
        return this;
    }

    public JSONArray element(double value) {
        put(value);
        return this;
    }

    public JSONArray element(Double value) {
        put(value);
        return this;
    }

    public JSONArray element(Number value) {
        put(value);
        return this;
    }

    public JSONArray element(BigInteger value) {
        put(value);
        return this;
    }

    public JSONArray element(BigDecimal value) {
        put(value);
        return this;
    }

    public JSONArray element(String value) {
        put(value);
        return this;
    }

    public JSONArray element(Class<?> value) {
        put(value);
        return this;
    }

    public JSONArray element(Enum<?> value) {
        put(value);
        return this;
    }

    public JSONArray element(Collection<?> value) {
        put(value);
        return this;
    }

    public JSONArray element(Map<?, ?> value) {
        put(value);
        return this;
    }

    public JSONArray element(JSONObject value) {
        put(value);
        return this;
    }

    public JSONArray element(JSONArray value) {
        put(value);
        return this;
    }

    /**
     * Statically typed values such as JSONObject already bound here still go through put(Object)
     * and its processor lookup.
     */
    public JSONArray element(Object value) {
        put(value);
        return this;
    }

    /**
     * Pins the call to the Object overload, as putObject does.
     */
    public JSONArray elementObject(Object value) {
        return element(value);
    }

    public JSONArray elementRaw(String value) {
        putRaw(value);
        return this;
    }

    public <E> JSONArray elementAll(Collection<E> values) {
        putAll(values);
        return this;
    }

    public <E> JSONArray elementAll(Iterable<E> values) {
        putAll(values);
        return this;
    }

    /**
     * Each typed add appends through the matching put and returns true without checking a result,
     * as Collection.add does for a change.
     */
    public boolean add(boolean value) {
        put(value);
        return true;
    }

    public boolean add(Boolean value) {
        put(value);
        return true;
    }

    public boolean add(byte value) {
        put(value);
        return true;
    }

    public boolean add(Byte value) {
        put(value);
        return true;
    }

    public boolean add(short value) {
        put(value);
        return true;
    }

    public boolean add(Short value) {
        put(value);
        return true;
    }

    public boolean add(int value) {
        put(value);
        return true;
    }

    public boolean add(Integer value) {
        put(value);
        return true;
    }

    public boolean add(long value) {
        put(value);
        return true;
    }

    public boolean add(Long value) {
        put(value);
        return true;
    }

    public boolean add(float value) {
        put(value);
        return true;
    }

    public boolean add(Float value) {
        put(value);
        return true;
    }

    public boolean add(double value) {
        put(value);
        return true;
    }

    public boolean add(Double value) {
        put(value);
        return true;
    }

    public boolean add(Number value) {
        put(value);
        return true;
    }

    public boolean add(BigInteger value) {
        put(value);
        return true;
    }

    public boolean add(BigDecimal value) {
        put(value);
        return true;
    }

    public boolean add(String value) {
        put(value);
        return true;
    }

    public boolean add(Class<?> value) {
        put(value);
        return true;
    }

    public boolean add(Enum<?> value) {
        put(value);
        return true;
    }

    public boolean add(Collection<?> value) {
        put(value);
        return true;
    }

    public boolean add(Map<?, ?> value) {
        put(value);
        return true;
    }

    public boolean add(JSONObject value) {
        put(value);
        return true;
    }

    public boolean add(JSONArray value) {
        put(value);
        return true;
    }

    /**
     * The Collection.add entry point; any element added through the Collection interface takes the
     * put(Object) processor path.
     */
    @Override
    public boolean add(Object value) {
        put(value);
        return true;
    }

    public boolean addObject(Object value) {
        return add(value);
    }

    public boolean addRaw(String value) {
        putRaw(value);
        return true;
    }

    /**
     * Returns true even when c is null or empty, because putAll's early return is not reported.
     */
    public boolean addAll(Collection<? extends Object> c) {
        putAll(c);
        return true;
    }

    public boolean addAll(Iterable<? extends Object> c) {
        putAll(c);
        return true;
    }

    /**
     * Indexed puts pass the index unchanged; range checks and growth are left to the delegate.
     */
    public JSONArray put(int index, boolean value) {
        this.delegate.put(index, value);
        return this;
    }

    /**
     * Same null and unboxing rules as the appending put(Boolean), applied at index.
     */
    public JSONArray put(int index, Boolean value) {
        if (null == value) {
            this.delegate.put(index, (Object) null);
        } else {
            this.delegate.put(index, value.booleanValue());
        }
        return this;
    }

    public JSONArray put(int index, byte value) {
        this.delegate.put(index, value);
        return this;
    }

    public JSONArray put(int index, Byte value) {
        if (null == value) {
            this.delegate.put(index, (Object) null);
        } else {
            this.delegate.put(index, value.byteValue());
        }
        return this;
    }

    public JSONArray put(int index, short value) {
        this.delegate.put(index, value);
        return this;
    }

    public JSONArray put(int index, Short value) {
        if (null == value) {
            this.delegate.put(index, (Object) null);
        } else {
            this.delegate.put(index, value.shortValue());
        }
        return this;
    }

    public JSONArray put(int index, int value) {
        this.delegate.put(index, value);
        return this;
    }

    public JSONArray put(int index, Integer value) {
        if (null == value) {
            this.delegate.put(index, (Object) null);
        } else {
            this.delegate.put(index, value.intValue());
        }
        return this;
    }

    public JSONArray put(int index, long value) {
        this.delegate.put(index, value);
        return this;
    }

    public JSONArray put(int index, Long value) {
        if (null == value) {
            this.delegate.put(index, (Object) null);
        } else {
            this.delegate.put(index, value.longValue());
        }
        return this;
    }

    public JSONArray put(int index, float value) {
        this.delegate.put(index, value);
        return this;
    }

    public JSONArray put(int index, Float value) {
        if (null == value) {
            this.delegate.put(index, (Object) null);
        } else {
            this.delegate.put(index, value.floatValue());
        }
        return this;
    }

    public JSONArray put(int index, double value) {
        this.delegate.put(index, value);
        return this;
    }

    public JSONArray put(int index, Double value) {
        if (null == value) {
            this.delegate.put(index, (Object) null);
        } else {
            this.delegate.put(index, value.doubleValue());
        }
        return this;
    }

    public JSONArray put(int index, Number value) {
        if (null == value) {
            this.delegate.put(index, (Object) null);
        } else {
            this.delegate.put(index, value);
        }
        return this;
    }

    public JSONArray put(int index, BigInteger value) {
        if (null == value) {
            this.delegate.put(index, (Object) null);
        } else {
            this.delegate.put(index, value);
        }
        return this;
    }

    public JSONArray put(int index, BigDecimal value) {
        if (null == value) {
            this.delegate.put(index, (Object) null);
        } else {
            this.delegate.put(index, value);
        }
        return this;
    }

    /**
     * Same keepRawString choice as put(String), applied at index.
     */
    public JSONArray put(int index, String value) {
        if (null == value) {
            this.delegate.put(index, (Object) null);
        } else if (this.config.isKeepRawString()) {
            this.delegate.putRaw(index, value);
        } else {
            this.delegate.put(index, value);
        }
        return this;
    }

    public JSONArray put(int index, Class<?> value) {
        if (null == value) {
            this.delegate.put(index, (Object) null);
        } else {
            this.delegate.put(index, value);
        }
        return this;
    }

    public JSONArray put(int index, Enum<?> value) {
        if (null == value) {
            this.delegate.put(index, (Object) null);
        } else {
            this.delegate.put(index, value);
        }
        return this;
    }

    public JSONArray put(int index, Collection<?> value) {
        if (null == value) {
            this.delegate.put(index, (Object) null);
        } else {
            this.delegate.put(index, value);
        }
        return this;
    }

    public JSONArray put(int index, Map<?, ?> value) {
        if (null == value) {
            this.delegate.put(index, (Object) null);
        } else {
            this.delegate.put(index, value);
        }
        return this;
    }

    /**
     * Stores the wrapped delegate at index, as the appending form does.
     */
    public JSONArray put(int index, JSONObject value) {
        if (null == value) {
            this.delegate.put(index, (Object) null);
        } else {
            this.delegate.put(index, value.delegate);
        }
        return this;
    }

    public JSONArray put(int index, JSONArray value) {
        if (null == value) {
            this.delegate.put(index, (Object) null);
        } else {
            this.delegate.put(index, value.delegate);
        }
        return this;
    }

    /**
     * Indexed counterpart of put(Object): exact-class processor lookup, otherwise
     * convertInputValue.
     */
    public JSONArray put(int index, Object value) {
        if (null == value) {
            this.delegate.put(index, (Object) null);
            return this;
        }
        JSONValueProcessor processor = getJSONValueProcessor(value.getClass());
        if (null == processor) {
            this.delegate.put(index, convertInputValue(value));
            return this;
        } else {
            putAfterProcess(processor, index, value);
            return this;
        }
    }

    public JSONArray putObject(int index, Object value) {
        return put(index, value);
    }

    public JSONArray putRaw(int index, String value) {
        if (null == value) {
            this.delegate.put(index, (Object) null);
        } else {
            this.delegate.putRaw(index, value);
        }
        return this;
    }

    /**
     * Writes to consecutive indexes starting at index: with index 2 and three values, slots 2, 3
     * and 4 are written. Null or empty input is a no-op.
     */
    public <E> JSONArray putAll(int index, Collection<E> values) {
        if (values == null || values.size() == 0) {
            return this;
        }
        int i = 0;
        for (Object o : values) {
            // The post-increment adds the offset before advancing it, so the first value lands
            // exactly at index.
            put(index + i++, o);
        }
        return this;
    }

    /**
     * Same consecutive-index writes for an Iterable; only null is rejected up front.
     */
    public <E> JSONArray putAll(int index, Iterable<E> values) {
        if (values == null) {
            return this;
        }
        int i = 0;
        for (Object o : values) {
            put(index + i++, o);
        }
        return this;
    }

    public JSONArray element(int index, boolean value) {
        put(index, value);
        return this;
    }

    public JSONArray element(int index, Boolean value) {
        put(index, value);
        return this;
    }

    public JSONArray element(int index, byte value) {
        put(index, value);
        return this;
    }

    public JSONArray element(int index, Byte value) {
        put(index, value);
        return this;
    }

    public JSONArray element(int index, short value) {
        put(index, value);
        return this;
    }

    public JSONArray element(int index, Short value) {
        put(index, value);
        return this;
    }

    public JSONArray element(int index, int value) {
        put(index, value);
        return this;
    }

    public JSONArray element(int index, Integer value) {
        put(index, value);
        return this;
    }

    public JSONArray element(int index, long value) {
        put(index, value);
        return this;
    }

    public JSONArray element(int index, Long value) {
        put(index, value);
        return this;
    }

    public JSONArray element(int index, float value) {
        put(index, value);
        return this;
    }

    public JSONArray element(int index, Float value) {
        put(index, value);
        return this;
    }

    public JSONArray element(int index, double value) {
        put(index, value);
        return this;
    }

    public JSONArray element(int index, Double value) {
        put(index, value);
        return this;
    }

    public JSONArray element(int index, Number value) {
        put(index, value);
        return this;
    }

    public JSONArray element(int index, BigInteger value) {
        put(index, value);
        return this;
    }

    public JSONArray element(int index, BigDecimal value) {
        put(index, value);
        return this;
    }

    public JSONArray element(int index, String value) {
        put(index, value);
        return this;
    }

    public JSONArray element(int index, Class<?> value) {
        put(index, value);
        return this;
    }

    public JSONArray element(int index, Enum<?> value) {
        put(index, value);
        return this;
    }

    public JSONArray element(int index, Collection<?> value) {
        put(index, value);
        return this;
    }

    public JSONArray element(int index, Map<?, ?> value) {
        put(index, value);
        return this;
    }

    /**
     * There are no indexed JSONObject or JSONArray element overloads, so those values bind here
     * and go through put(int, Object) and its processor lookup.
     */
    public JSONArray element(int index, Object value) {
        put(index, value);
        return this;
    }

    public JSONArray elementObject(int index, Object value) {
        return element(index, value);
    }

    public JSONArray elementRaw(int index, String value) {
        putRaw(index, value);
        return this;
    }

    public <E> JSONArray elementAll(int index, Collection<E> values) {
        putAll(index, values);
        return this;
    }

    public <E> JSONArray elementAll(int index, Iterable<E> values) {
        putAll(index, values);
        return this;
    }

    /**
     * Unlike put(int, ...), which returns this, the indexed add methods return whatever boolean
     * the delegate reports.
     */
    public boolean add(int index, boolean value) {
        return this.delegate.add(index, value);
    }

    /**
     * A non-null Boolean is passed boxed, while the other wrapper overloads unbox first.
     */
    public boolean add(int index, Boolean value) {
        if (null == value) {
            return this.delegate.add(index, (Object) null);
        }
        return this.delegate.add(index, value);
    }

    public boolean add(int index, byte value) {
        return this.delegate.add(index, value);
    }

    public boolean add(int index, Byte value) {
        if (null == value) {
            return this.delegate.add(index, (Object) null);
        }
        return this.delegate.add(index, value.byteValue());
    }

    public boolean add(int index, short value) {
        return this.delegate.add(index, value);
    }

    public boolean add(int index, Short value) {
        if (null == value) {
            return this.delegate.add(index, (Object) null);
        }
        return this.delegate.add(index, value.shortValue());
    }

    public boolean add(int index, int value) {
        return this.delegate.add(index, value);
    }

    public boolean add(int index, Integer value) {
        if (null == value) {
            return this.delegate.add(index, (Object) null);
        }
        return this.delegate.add(index, value.intValue());
    }

    public boolean add(int index, long value) {
        return this.delegate.add(index, value);
    }

    public boolean add(int index, Long value) {
        if (null == value) {
            return this.delegate.add(index, (Object) null);
        }
        return this.delegate.add(index, value.longValue());
    }

    public boolean add(int index, float value) {
        return this.delegate.add(index, value);
    }

    public boolean add(int index, Float value) {
        if (null == value) {
            return this.delegate.add(index, (Object) null);
        }
        return this.delegate.add(index, value.floatValue());
    }

    public boolean add(int index, double value) {
        return this.delegate.add(index, value);
    }

    public boolean add(int index, Double value) {
        if (null == value) {
            return this.delegate.add(index, (Object) null);
        }
        return this.delegate.add(index, value.doubleValue());
    }

    public boolean add(int index, Number value) {
        if (null == value) {
            return this.delegate.add(index, (Object) null);
        }
        return this.delegate.add(index, value);
    }

    public boolean add(int index, BigInteger value) {
        if (null == value) {
            return this.delegate.add(index, (Object) null);
        }
        return this.delegate.add(index, value);
    }

    public boolean add(int index, BigDecimal value) {
        if (null == value) {
            return this.delegate.add(index, (Object) null);
        }
        return this.delegate.add(index, value);
    }

    /**
     * Follows keepRawString like put(int, String), choosing addRaw or add at index.
     */
    public boolean add(int index, String value) {
        if (null == value) {
            return this.delegate.add(index, (Object) null);
        }
        if (this.config.isKeepRawString()) {
            return this.delegate.addRaw(index, value);
        }
        return this.delegate.add(index, value);
    }

    public boolean add(int index, Class<?> value) {
        if (null == value) {
            return this.delegate.add(index, (Object) null);
        }
        return this.delegate.add(index, value);
    }

    public boolean add(int index, Enum<?> value) {
        if (null == value) {
            return this.delegate.add(index, (Object) null);
        }
        return this.delegate.add(index, value);
    }

    public boolean add(int index, Collection<?> value) {
        if (null == value) {
            return this.delegate.add(index, (Object) null);
        }
        return this.delegate.add(index, value);
    }

    public boolean add(int index, Map<?, ?> value) {
        if (null == value) {
            return this.delegate.add(index, (Object) null);
        }
        return this.delegate.add(index, value);
    }

    public boolean add(int index, JSONObject value) {
        if (null == value) {
            return this.delegate.add(index, (Object) null);
        }
        return this.delegate.add(index, value.delegate);
    }

    public boolean add(int index, JSONArray value) {
        if (null == value) {
            return this.delegate.add(index, (Object) null);
        }
        return this.delegate.add(index, value.delegate);
    }

    /**
     * Same processor dispatch as put(int, Object), but through addAfterProcess so the delegate's
     * boolean is returned.
     */
    public boolean add(int index, Object value) {
        if (null == value) {
            return this.delegate.add(index, (Object) null);
        }
        JSONValueProcessor processor = getJSONValueProcessor(value.getClass());
        if (null == processor) {
            return this.delegate.add(index, convertInputValue(value));
        } else {
            return addAfterProcess(processor, index, value);
        }
    }

    public boolean addObject(int index, Object value) {
        return add(index, value);
    }

    /**
     * Unlike putRaw, null is not turned into a null element here; it is passed to the delegate's
     * addRaw as given.
     */
    public boolean addRaw(int index, String value) {
        return this.delegate.addRaw(index, value);
    }

    /**
     * Returns false for null or empty input without touching the delegate. Elements get only
     * convertInputValue: no processor lookup and no keepRawString handling.
     */
    public <E> boolean addAll(int index, Collection<E> values) {
        if (null == values || values.isEmpty()) {
            return false;
        }
        // A lazy view, so the conversion runs while the delegate reads it, not here.
        Collection<?> collection = Collections2.transform(values, new Function<E, Object>() {

            @Override
            public Object apply(E input) {
                return convertInputValue(input);
            }
        });
        return this.delegate.addAll(index, collection);
    }

    /**
     * Iterable form of the insert above: same false on null or empty, and the same lazy
     * conversion.
     */
    public <E> boolean addAll(int index, Iterable<E> values) {
        if (null == values || Iterables.isEmpty(values)) {
            return false;
        }
        Iterable<?> iterable = Iterables.transform(values, new Function<E, Object>() {

            @Override
            public Object apply(E input) {
                return convertInputValue(input);
            }
        });
        return this.delegate.addAll(index, iterable);
    }

    /**
     * Converted on the way out, like toArray and the iterator; the typed getters below are not.
     */
    public Object get(int index) {
        return convertReturnValue(this.delegate.get(index));
    }

    /**
     * Typed getters return the delegate's value directly; behaviour on a missing index or wrong
     * type is the delegate's.
     */
    public boolean getBoolean(int index) {
        return this.delegate.getBoolean(index);
    }

    public byte getByte(int index) {
        return this.delegate.getByte(index);
    }

    public short getShort(int index) {
        return this.delegate.getShort(index);
    }

    public int getInt(int index) {
        return this.delegate.getInt(index);
    }

    public long getLong(int index) {
        return this.delegate.getLong(index);
    }

    public float getFloat(int index) {
        return this.delegate.getFloat(index);
    }

    public double getDouble(int index) {
        return this.delegate.getDouble(index);
    }

    public Number getNumber(int index) {
        return this.delegate.getNumber(index);
    }

    public BigDecimal getBigDecimal(int index) {
        return this.delegate.getBigDecimal(index);
    }

    public BigInteger getBigInteger(int index) {
        return this.delegate.getBigInteger(index);
    }

    public String getString(int index) {
        return this.delegate.getString(index);
    }

    public Class<?> getClass(int index) {
        return this.delegate.getClass(index);
    }

    public <E extends Enum<E>> E getEnum(Class<E> clazz, int index) {
        return this.delegate.getEnum(clazz, index);
    }

    /**
     * The delegate's nested array is wrapped back into a JSONArray by convertReturnJSONArray.
     */
    public JSONArray getJSONArray(int index) {
        IJSONArray array = this.delegate.getJSONArray(index);
        return convertReturnJSONArray(array);
    }

    public JSONObject getJSONObject(int index) {
        IJSONObject obj = this.delegate.getJSONObject(index);
        return convertReturnJSONObject(obj);
    }

    /**
     * Uses the IfNotNull converter, where get uses convertReturnValue.
     */
    public Object opt(int index) {
        Object ret = this.delegate.opt(index);
        return convertReturnValueIfNotNull(ret);
    }

    /**
     * Opt getters forward index and default unchanged; what a missing or mismatched element yields
     * is decided by the delegate.
     */
    public boolean optBoolean(int index) {
        return this.delegate.optBoolean(index);
    }

    public boolean optBoolean(int index, boolean defaultValue) {
        return this.delegate.optBoolean(index, defaultValue);
    }

    public byte optByte(int index) {
        return this.delegate.optByte(index);
    }

    public byte optByte(int index, byte defaultValue) {
        return this.delegate.optByte(index, defaultValue);
    }

    public short optShort(int index) {
        return this.delegate.optShort(index);
    }

    public short optShort(int index, short defaultValue) {
        return this.delegate.optShort(index, defaultValue);
    }

    public int optInt(int index) {
        return this.delegate.optInt(index);
    }

    public int optInt(int index, int defaultValue) {
        return this.delegate.optInt(index, defaultValue);
    }

    public long optLong(int index) {
        return this.delegate.optLong(index);
    }

    public long optLong(int index, long defaultValue) {
        return this.delegate.optLong(index, defaultValue);
    }

    public float optFloat(int index) {
        return this.delegate.optFloat(index);
    }

    public float optFloat(int index, float defaultValue) {
        return this.delegate.optFloat(index, defaultValue);
    }

    public double optDouble(int index) {
        return this.delegate.optDouble(index);
    }

    public double optDouble(int index, double defaultValue) {
        return this.delegate.optDouble(index, defaultValue);
    }

    public Number optNumber(int index) {
        return this.delegate.optNumber(index);
    }

    public Number optNumber(int index, Number defaultValue) {
        return this.delegate.optNumber(index, defaultValue);
    }

    public BigInteger optBigInteger(int index) {
        return this.delegate.optBigInteger(index);
    }

    public BigInteger optBigInteger(int index, BigInteger defaultValue) {
        return this.delegate.optBigInteger(index, defaultValue);
    }

    public BigDecimal optBigDecimal(int index) {
        return this.delegate.optBigDecimal(index);
    }

    public BigDecimal optBigDecimal(int index, BigDecimal defaultValue) {
        return this.delegate.optBigDecimal(index, defaultValue);
    }

    public String optString(int index) {
        return this.delegate.optString(index);
    }

    public String optString(int index, String defaultValue) {
        return this.delegate.optString(index, defaultValue);
    }

    public Class<?> optClass(int index) {
        return this.delegate.optClass(index);
    }

    public Class<?> optClass(int index, Class<?> defaultValue) {
        return this.delegate.optClass(index, defaultValue);
    }

    public <E extends Enum<E>> E optEnum(Class<E> clazz, int index) {
        return this.delegate.optEnum(clazz, index);
    }

    public <E extends Enum<E>> E optEnum(Class<E> clazz, int index, E defaultValue) {
        return this.delegate.optEnum(clazz, index, defaultValue);
    }

    /**
     * The IfNotNull wrapper variant is used, matching opt.
     */
    public JSONArray optJSONArray(int index) {
        IJSONArray array = this.delegate.optJSONArray(index);
        return convertReturnJSONArrayIfNotNull(array);
    }

    public JSONObject optJSONObject(int index) {
        IJSONObject obj = this.delegate.optJSONObject(index);
        return convertReturnJSONObjectIfNotNull(obj);
    }

    /**
     * Appends through put(Object) and returns the new length: pushing onto a two-element array
     * returns 3.
     */
    public int push(Object value) {
        put(value);
        return length();
    }

    /**
     * Removes at length − 1; on an empty array this asks remove for index -1.
     */
    public Object pop() {
        int length = length();
        return remove(length - 1);
    }

    public Object pop(int index) {
        return remove(index);
    }

    public Object shift() {
        return remove(0);
    }

    public Object shift(int index) {
        return remove(index);
    }

    /**
     * Values go in at indexes 0, 1, 2 and so on in iteration order through add(int, Object), and
     * the length afterwards is returned. A null collection throws NullPointerException in the
     * loop.
     */
    public int unshift(Collection<? extends Object> values) {
        int i = 0;
        for (Object o : values) {
            add(i++, o);
        }
        return length();
    }

    /**
     * Appends to this array in place and returns it; no new array is made.
     */
    public JSONArray concat(Collection<? extends Object> values) {
        for (Object o : values) {
            put(o);
        }
        return this;
    }

    /**
     * Reads every element through the converting iterator, reverses the list, then writes index by
     * index. For [1, "a", true] the writes are true at 0, "a" at 1 and 1 at 2.
     */
    public JSONArray reverse() {
        List<Object> vals = new ArrayList<>(length());
        Iterator<Object> iterator = iterator();
        while (iterator.hasNext()) {
            vals.add(iterator.next());
        }
        Collections.reverse(vals);
        if (!vals.isEmpty()) {
            for (int index = 0; index < vals.size(); ++index) {
                Object v = vals.get(index);
                // Strings already read out are written back with putRaw, skipping the
                // keepRawString check and any processor; other values take put(int, Object).
                if (v instanceof String) {
                    putRaw(index, (String) v);
                } else {
                    put(index, v);
                }
            }
        }
        return this;
    }

    /**
     * The result uses a default-configured new JSONArray, not this array's config. A negative
     * start or start ≥ length gives an empty result; for [a, b, c, d], slice(1) copies indexes 1
     * to 3.
     */
    public JSONArray slice(int start) {
        JSONArray array = new JSONArray();
        if (start < 0 || start >= length()) {
            return array;
        }
        for (int index = start; index < length(); ++index) {
            Object v = opt(index);
            if (v instanceof String) {
                array.putRaw((String) v);
            } else {
                array.put(v);
            }
        }
        return array;
    }

    /**
     * end is exclusive and is not clamped: on four elements slice(1, 3) gives [b, c], but slice(2,
     * 10) gives an empty array. start ≥ end also gives empty.
     */
    public JSONArray slice(int start, int end) {
        JSONArray array = new JSONArray();
        if (start < 0 || end > length() || start >= end) {
            return array;
        }
        for (int index = start; index < end; ++index) {
            Object v = opt(index);
            if (v instanceof String) {
                array.putRaw((String) v);
            } else {
                array.put(v);
            }
        }
        return array;
    }

    /**
     * Sorts in place by compare and writes back with the same String/putRaw split as reverse. For
     * [true, "b", 2, "a", 1.5] the result is [1.5, 2, "a", "b", true].
     */
    public JSONArray sort() {
        List<Object> vals = new ArrayList<>(length());
        Iterator<Object> iterator = iterator();
        while (iterator.hasNext()) {
            vals.add(iterator.next());
        }
        // Collections.sort is stable, so elements that compare as 0 keep their previous relative
        // order.
        Collections.sort(vals, (Object o1, Object o2) -> compare(o1, o2));
        if (!vals.isEmpty()) {
            for (int index = 0; index < vals.size(); ++index) {
                Object v = vals.get(index);
                if (v instanceof String) {
                    putRaw(index, (String) v);
                } else {
                    put(index, v);
                }
            }
        }
        return this;
    }

    /**
     * Moves every element from start to the end into a new default-configured array and deletes
     * them here. An out-of-range start returns an empty array and changes nothing.
     */
    public JSONArray splice(int start) {
        JSONArray array = new JSONArray();
        if (start < 0 || start >= length()) {
            return array;
        }
        int length = length();
        // The loop runs length − start times on the captured length, reading and deleting at start
        // each pass; with start 1 on length 4 it runs three times.
        for (int index = start; index < length; ++index) {
            Object v = opt(start);
            if (v instanceof String) {
                array.putRaw((String) v);
            } else {
                array.put(v);
            }
            delete(start);
        }
        return array;
    }

    /**
     * Removes number elements from start and returns them in order: on [a, b, c, d, e], splice(1,
     * 2) returns [b, c]. No clamping: if start + number exceeds the length, or number ≤ 0, nothing
     * is removed.
     */
    public JSONArray splice(int start, int number) {
        JSONArray array = new JSONArray();
        // A very large number overflows the int sum to a negative end, which then fails start >=
        // end and yields the empty result.
        int end = start + number;
        if (start < 0 || end > length() || start >= end) {
            return array;
        }
        for (int index = start; index < end; ++index) {
            Object v = opt(start);
            if (v instanceof String) {
                array.putRaw((String) v);
            } else {
                array.put(v);
            }
            delete(start);
        }
        return array;
    }

    /**
     * A call with exactly one replacement value binds here rather than to the varargs form. It
     * does not delete: each slot in [start, end) is copied out and overwritten, so on [a, b, c,
     * d], splice(1, 2, x) returns [b, c] and leaves [a, x, x, d].
     */
    public JSONArray splice(int start, int number, Object value) {
        JSONArray array = new JSONArray();
        int end = start + number;
        if (start < 0 || end > length() || start >= end) {
            return array;
        }
        for (int index = start; index < end; ++index) {
            Object v = opt(index);
            if (v instanceof String) {
                array.putRaw((String) v);
            } else {
                array.put(v);
            }
            // value has static type Object, so the write takes put(int, Object) with its processor
            // lookup.
            put(index, value);
        }
        return array;
    }

    /**
     * Removes [start, start + number), then pulls off the tail, appends the new values and
     * re-appends the tail. For [a, b, c, d, e], splice(1, 2, x, y) returns [b, c] and leaves [a,
     * x, y, d, e]. Checks and outcomes for bad ranges match the two-argument form.
     */
    public JSONArray splice(int start, int number, Object... values) {
        JSONArray array = new JSONArray();
        int end = start + number;
        int length = length();
        if (start < 0 || end > length || start >= end) {
            return array;
        }
        List<Object> add = new ArrayList<>();
        add.addAll(Arrays.asList(values));
        // Each pass reads and deletes at start, so the removed elements arrive in their original
        // order.
        for (int index = start; index < end; ++index) {
            Object v = opt(start);
            if (v instanceof String) {
                array.putRaw((String) v);
            } else {
                array.put(v);
            }
            delete(start);
        }
        // length was captured before the deletes, so length − end is the count of tail elements
        // left; each remove(start) takes the next one and queues it behind the new values.
        if (end < length) {
            for (int index = end; index < length; ++index) {
                add.add(remove(start));
            }
        }
        // Re-appends the new values followed by the tail, with strings through putRaw as in
        // reverse and sort.
        for (Object o : add) {
            if (o instanceof String) {
                putRaw((String) o);
            } else {
                put(o);
            }
        }
        return array;
    }

    public String join() {
        return join(",");
    }

    /**
     * Joining and its formatting are done by the delegate; join() uses "," as the separator.
     */
    public String join(String separator) {
        return this.delegate.join(separator);
    }

    /**
     * Returns the removed element after the IfNotNull conversion.
     */
    public Object remove(int index) {
        Object ret = this.delegate.remove(index);
        return convertReturnValueIfNotNull(ret);
    }

    /**
     * Null is never looked for: remove(null) returns false without asking the delegate. Other
     * values are converted before matching.
     */
    @Override
    public boolean remove(Object o) {
        if (null == o) {
            return false;
        }
        return this.delegate.remove(convertInputValue(o));
    }

    /**
     * remove(o) comes first in the OR so it runs for every entry of c even after result is true. A
     * null c throws NullPointerException.
     */
    @Override
    public boolean removeAll(Collection<?> c) {
        boolean result = false;
        for (Object o : c) {
            // Null entries in c contribute false, since remove(null) always does.
            result = remove(o) || result;
        }
        return result;
    }

    /**
     * Collects the elements to drop first and removes them afterwards, so the delegate is not
     * changed while its iterator is in use. Membership is tested with c.contains on the converted
     * values the iterator returns.
     */
    @Override
    public boolean retainAll(Collection<?> c) {
        boolean result = false;
        List<Object> removable = new ArrayList<>(c.size());
        Iterator<Object> iterator = iterator();
        while (iterator.hasNext()) {
            Object i = iterator.next();
            if (!c.contains(i)) {
                removable.add(i);
            }
        }
        for (Object r : removable) {
            remove(r);
        }
        // Reports true when anything was chosen for removal, whatever the individual remove calls
        // returned.
        return removable.isEmpty() ? false : true;
    }

    /**
     * Removes at index and returns this for chaining, where remove(int) returns the removed value.
     */
    public JSONArray delete(int index) {
        this.delegate.delete(index);
        return this;
    }


    @Override
    public void clear() {
        this.delegate.clear();
    }

    /**
     * Null is reported as absent without asking the delegate, even if the array holds null
     * elements.
     */
    @Override
    public boolean contains(Object value) {
        if (null == value) {
            return false;
        }
        return this.delegate.contains(convertInputValue(value));
    }

    /**
     * An empty c gives true; any null entry gives false because contains(null) is false.
     */
    @Override
    public boolean containsAll(Collection<?> c) {
        for (Object o : c) {
            if (!contains(o)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int length() {
        return this.delegate.length();
    }

    /**
     * size and length both read the delegate's length, so the Collection and JSON views always
     * agree.
     */
    @Override
    public int size() {
        return this.delegate.length();
    }

    @Override
    public boolean isArray() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return this.delegate.isEmpty();
    }

    public boolean isNull(int index) {
        return this.delegate.isNull(index);
    }

    /**
     * Wraps the delegate's iterator so each non-null element is converted on next(); remove() acts
     * on the delegate directly.
     */
    @Override
    public Iterator<Object> iterator() {
        final Iterator<Object> original = this.delegate.iterator();
        return new Iterator<Object>() {

            @Override
            public boolean hasNext() {
                return original.hasNext();
            }

            @Override
            public Object next() {
                Object ret = original.next();
                // Null elements are returned as null without calling the converter.
                return null != ret ? convertReturnValue(ret) : null;
            }

            @Override
            public void remove() {
                original.remove();
            }
        };
    }

    /**
     * Pairs this array's values with the names array inside the delegate; names must be non-null,
     * as its delegate field is read.
     */
    public JSONObject toJSONObject(JSONArray names) {
        IJSONObject ret = this.delegate.toJSONObject(names.delegate);
        return convertReturnJSONObjectIfNotNull(ret);
    }

    @Override
    public Writer write(Writer writer) {
        return this.delegate.write(writer);
    }

    /**
     * Orders by size first, so [1,2] sorts before [0,0,0]. Arrays of equal size that are equal
     * give 0. Arrays of equal size that differ are ordered by their text form, and a null other
     * gives -1.
     */
    @Override
    public int compareTo(JSONArray other) {
        if (other != null) {
            int size1 = size();
            int size2 = other.size();
            if (size1 < size2) {
                return -1;
            }
            if (size1 > size2) {
                return 1;
            }
            if (equals(other)) {
                return 0;
            }
            return toString().compareTo(other.toString());
        }
        return -1;
    }

    /**
     * hashCode and equals both come from the delegate, so they stay consistent with each other.
     */
    @Override
    public int hashCode() {
        return this.delegate.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Only another JSONArray can be equal; a plain List with the same elements is not.
        return (obj instanceof JSONArray) && this.delegate.equals(((JSONArray) obj).delegate);
    }

    @Override
    public String toString(int indentFactor) {
        return this.delegate.toString(indentFactor);
    }

    @Override
    public String toString(int indentFactor, int indent) {
        return this.delegate.toString(indentFactor, indent);
    }

    @Override
    public String toString() {
        return this.delegate.toString();
    }

    /**
     * The delegate makes the copy; the result is wrapped as a new JSONArray.
     */
    public JSONArray shallowCopy() {
        IJSONArray ret = this.delegate.shallowCopy();
        return convertReturnJSONArray(ret);
    }

    /**
     * The delegate makes the deep copy; this array is left unchanged.
     */
    public JSONArray deepCopy() {
        IJSONArray ret = this.delegate.deepCopy();
        return convertReturnJSONArray(ret);
    }

    /**
     * Returns a new wrapper around the delegate's configured result, using that result's provider;
     * this instance keeps its own config.
     */
    public JSONArray configure(JSONConfig config) {
        IJSONArray configured = this.delegate.configure(config);
        return new JSONArray(configured.getJSONProvider(), configured);
    }

    /**
     * Package-level access to the delegate for other wrappers in this package.
     */
    IJSONArray getDelegate() {
        return this.delegate;
    }

    /**
     * Applies the processor once, then dispatches on the result's runtime type so JSONObject and
     * JSONArray results are stored as their delegates.
     */
    private void putAfterProcess(JSONValueProcessor processor, Object value) {
        value = processor.apply(value);
        if (value instanceof JSONObject) {
            put((JSONObject) value);
            return;
        } else if (value instanceof JSONArray) {
            put((JSONArray) value);
            return;
        } else {
            // Other results go to putValueAfterProcess, not back to put(Object), so the processor
            // is not looked up again for its own output.
            putValueAfterProcess(value);
        }
    }

    /**
     * The order of checks matters: the boxed types are tested before Number because each of them
     * is a Number. Strings go through putRaw regardless of keepRawString, and a null result
     * matches no instanceof and falls to the last branch.
     */
    private void putValueAfterProcess(Object value) {
        if (value instanceof String) {
            putRaw((String) value);
        } else if (value instanceof java.lang.Boolean) {
            put((java.lang.Boolean) value);
        } else if (value instanceof java.lang.Byte) {
            put((java.lang.Byte) value);
        } else if (value instanceof java.lang.Short) {
            put((java.lang.Short) value);
        } else if (value instanceof java.lang.Integer) {
            put((java.lang.Integer) value);
        } else if (value instanceof java.lang.Long) {
            put((java.lang.Long) value);
        } else if (value instanceof java.lang.Float) {
            put((java.lang.Float) value);
        } else if (value instanceof java.lang.Double) {
            put((java.lang.Double) value);
        } else if (value instanceof java.lang.Number) {
            // BigInteger, BigDecimal and any other Number subclass not listed above end up here.
            put((java.lang.Number) value);
        } else if (value instanceof java.lang.Class<?>) {
            put((java.lang.Class<?>) value);
        } else if (value instanceof java.lang.Enum) {
            put((java.lang.Enum<?>) value);
        } else {
            // Anything else gets only convertInputValue, with no second processor lookup.
            this.delegate.put(convertInputValue(value));
        }
    }

    /**
     * Indexed version of the dispatch above, writing each result at index.
     */
    private void putAfterProcess(JSONValueProcessor processor, int index, Object value) {
        value = processor.apply(value);
        if (value instanceof JSONObject) {
            put(index, (JSONObject) value);
            return;
        } else if (value instanceof JSONArray) {
            put(index, (JSONArray) value);
            return;
        } else {
            putValueAfterProcess(index, value);
        }
    }

    private void putValueAfterProcess(int index, Object value) {
        if (value instanceof String) {
            putRaw(index, (String) value);
        } else if (value instanceof java.lang.Boolean) {
            put(index, (java.lang.Boolean) value);
        } else if (value instanceof java.lang.Byte) {
            put(index, (java.lang.Byte) value);
        } else if (value instanceof java.lang.Short) {
            put(index, (java.lang.Short) value);
        } else if (value instanceof java.lang.Integer) {
            put(index, (java.lang.Integer) value);
        } else if (value instanceof java.lang.Long) {
            put(index, (java.lang.Long) value);
        } else if (value instanceof java.lang.Float) {
            put(index, (java.lang.Float) value);
        } else if (value instanceof java.lang.Double) {
            put(index, (java.lang.Double) value);
        } else if (value instanceof java.lang.Number) {
            put(index, (java.lang.Number) value);
        } else if (value instanceof java.lang.Class<?>) {
            put(index, (java.lang.Class<?>) value);
        } else if (value instanceof java.lang.Enum) {
            put(index, (java.lang.Enum<?>) value);
        } else {
            this.delegate.put(index, convertInputValue(value));
        }
    }

    /**
     * Same dispatch as putAfterProcess, but returns the delegate's boolean from the indexed add.
     */
    private boolean addAfterProcess(JSONValueProcessor processor, int index, Object value) {
        value = processor.apply(value);
        if (value instanceof JSONObject) {
            return add(index, (JSONObject) value);
        } else if (value instanceof JSONArray) {
            return add(index, (JSONArray) value);
        } else {
            return addValueAfterProcess(index, value);
        }
    }

    /**
     * Uses the same check order as putValueAfterProcess; strings go through addRaw, which bypasses
     * keepRawString.
     */
    private boolean addValueAfterProcess(int index, Object value) {
        if (value instanceof String) {
            return addRaw(index, (String) value);
        } else if (value instanceof java.lang.Boolean) {
            return add(index, (java.lang.Boolean) value);
        } else if (value instanceof java.lang.Byte) {
            return add(index, (java.lang.Byte) value);
        } else if (value instanceof java.lang.Short) {
            return add(index, (java.lang.Short) value);
        } else if (value instanceof java.lang.Integer) {
            return add(index, (java.lang.Integer) value);
        } else if (value instanceof java.lang.Long) {
            return add(index, (java.lang.Long) value);
        } else if (value instanceof java.lang.Float) {
            return add(index, (java.lang.Float) value);
        } else if (value instanceof java.lang.Double) {
            return add(index, (java.lang.Double) value);
        } else if (value instanceof java.lang.Number) {
            return add(index, (java.lang.Number) value);
        } else if (value instanceof java.lang.Class<?>) {
            return add(index, (java.lang.Class<?>) value);
        } else if (value instanceof java.lang.Enum) {
            return add(index, (java.lang.Enum<?>) value);
        } else {
            return this.delegate.add(index, convertInputValue(value));
        }
    }

    /**
     * Ranks numbers first, then strings, then everything else. Numbers compare by double value,
     * strings lexically, and two non-number non-string values compare as 0.
     */
    private int compare(Object o1, Object o2) {
        if (o1 instanceof Number) {
            if (o2 instanceof Number) {
                // The double comparison loses precision for large longs: 9007199254740993 and
                // 9007199254740992 both become 9007199254740992.0 and compare as 0.
                return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
            } else if (o2 instanceof String) {
                return -1;
            } else {
                return -1;
            }
        } else if (o1 instanceof String) {
            if (o2 instanceof Number) {
                return 1;
            } else if (o2 instanceof String) {
                return ((String) o1).compareTo((String) o2);
            } else {
                return -1;
            }
        } else {
            // At this point o1 is neither Number nor String, so the inner Number and String
            // branches cannot match and the result is 1.
            if (o2 instanceof Number) {
                if (o1 instanceof Number) {
                    return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
                } else if (o1 instanceof String) {
                    return 1;
                } else {
                    return 1;
                }
            }
            if (o2 instanceof String) {
                if (o1 instanceof Number) {
                    return -1;
                } else if (o1 instanceof String) {
                    return ((String) o1).compareTo((String) o2);
                } else {
                    return 1;
                }
            }
        }
        // Reached only when both values are neither Number nor String; returning 0 lets the stable
        // sort keep their order.
        return 0;
    }

    /**
     * 重写序列化方法
     *
     * @param output 序列化输出流
     */
    private void writeObject(ObjectOutputStream output) throws IOException {
        // Only the delegate's bytes are written: no defaultWriteObject, no length prefix, and
        // neither config nor provider. A null byte array writes nothing.
        byte[] data = this.delegate.toByteArray();
        if (data != null) {
            output.write(data);
        }
    }

    /**
     * 重写反序列化方法
     *
     * @param input 序列化输入流
     */
    private void readObject(ObjectInputStream input) throws IOException, ClassNotFoundException {
        // The config and provider from serialization time are not restored; readObject uses a new
        // default JSONConfig and the provider active when it runs.
        try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte buffer[] = new byte[1024];
            int n;
            // read returns -1 when this object's block of written data ends, so the loop collects
            // exactly what writeObject wrote, 1024 bytes at a time.
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
            }
            output.flush();
            byte[] data = output.toByteArray();
            // The bytes are parsed through fromByteArray, which also uses the active provider and
            // a fresh default config.
            JSONArray jsonArray = JSONArray.fromByteArray(data);
            // Fields are set by name with forced access; FieldUtils searches superclasses, so
            // renaming config or provider in the superclass would only fail here, at run time.
            FieldUtils.writeField(this, "config", new JSONConfig(), true);
            FieldUtils.writeField(this, "provider", JSONProviderManager.getActiveProvider(), true);
            // The delegate is taken from the temporary array, so this object holds the parsed data
            // itself.
            FieldUtils.writeField(this, "delegate", jsonArray.delegate, true);
        } catch (IOException ioe) {
            throw ioe;
        } catch (Exception exp) {
            throw new IOException(exp);
        }
    }
}
