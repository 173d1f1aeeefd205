/*
 * Defines the contract for a JSON object that is at once an `IJSON` and a `Map<String, Object>`.
 * Most value operations come as families with one overload per value type. The `accumulate` and
 * `set` families return the object so calls can chain. The `put` family keeps the `Map.put` shape
 * and returns `Object`. Typed `get` and `opt` getters read values back. The interface also
 * provides conversion to maps, beans, arrays, bytes and writers, and shallow or deep copies.
 */
package com.huawei.mateinfo.sdk.jsonf.spi;

import com.huawei.mateinfo.sdk.jsonf.JSONConfig;

import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Because it extends `Map<String, Object>`, callers also get `Map`'s own `get(Object)`,
 * `remove(Object)` and `size()` next to the `String`-keyed overloads declared here.
 */
public interface IJSONObject extends IJSON, Map<String, Object> {


    Map<String, Object> toMap();

    <T> T toBean(Class<T> beanClass);

    /**
     * Accumulate values under a key.
     *
     * @param key   A key string.
     * @param value An object to be accumulated under the key.
     * @return this.
     */

    //    accumulate ACCUMULATE
    IJSONObject accumulate(String key, boolean value);

    /**
     * One overload exists per value type so that a primitive argument binds to its exact overload
     * instead of boxing to the `Object` form.
     */
    IJSONObject accumulate(String key, byte value);

    IJSONObject accumulate(String key, short value);

    IJSONObject accumulate(String key, int value);

    IJSONObject accumulate(String key, long value);

    IJSONObject accumulate(String key, float value);

    IJSONObject accumulate(String key, double value);

    IJSONObject accumulate(String key, Number value);

    IJSONObject accumulate(String key, BigInteger value);

    IJSONObject accumulate(String key, BigDecimal value);

    IJSONObject accumulate(String key, String value);

    IJSONObject accumulate(String key, Class<?> value);

    IJSONObject accumulate(String key, Enum<?> value);

    IJSONObject accumulate(String key, Collection<?> value);

    IJSONObject accumulate(String key, Map<?, ?> value);

    IJSONObject accumulate(String key, IJSONObject value);

    IJSONObject accumulate(String key, IJSONArray value);


    /**
     * This is the fallback Java picks when no narrower overload fits, such as a boxed `Boolean` or
     * a bean. A bare `null` literal matches several reference overloads at once and does not
     * compile without a cast.
     */
    IJSONObject accumulate(String key, Object value);

    /**
     * This needs its own name because `accumulate(key, "text")` already binds to the `String`
     * overload.
     */
    IJSONObject accumulateRaw(String key, String value);

    // SET
    IJSONObject set(String key, boolean value);

    /**
     * The `set` family mirrors `put` but returns `IJSONObject`, so calls chain, e.g. `obj.set("a",
     * 1).set("b", true)`.
     */
    IJSONObject set(String key, byte value);

    IJSONObject set(String key, short value);

    IJSONObject set(String key, int value);

    IJSONObject set(String key, long value);

    IJSONObject set(String key, float value);

    IJSONObject set(String key, double value);

    IJSONObject set(String key, Number value);

    IJSONObject set(String key, BigInteger value);

    IJSONObject set(String key, BigDecimal value);

    IJSONObject set(String key, String value);

    IJSONObject set(String key, Class<?> value);

    IJSONObject set(String key, Enum<?> value);

    IJSONObject set(String key, Collection<?> value);

    IJSONObject set(String key, Map<?, ?> value);

    IJSONObject set(String key, IJSONObject value);

    IJSONObject set(String key, IJSONArray value);

    IJSONObject set(String key, Object value);

    /**
     * `setRaw` is the chaining counterpart of `putRaw`.
     */
    IJSONObject setRaw(String key, String value);

    // PUT
    Object put(String key, boolean value);

    /**
     * The `put` family returns `Object`, matching the shape of `Map.put` rather than returning the
     * object for chaining.
     */
    Object put(String key, byte value);

    Object put(String key, short value);

    Object put(String key, int value);

    Object put(String key, long value);

    Object put(String key, float value);

    Object put(String key, double value);

    Object put(String key, Number value);

    Object put(String key, BigInteger value);

    Object put(String key, BigDecimal value);

    Object put(String key, String value);

    Object put(String key, Class<?> value);

    Object put(String key, Enum<?> value);

    Object put(String key, Collection<?> value);

    Object put(String key, Map<?, ?> value);

    Object put(String key, IJSONObject value);

    Object put(String key, IJSONArray value);

    /**
     * This overrides `Map.put`, so any code that treats the object as a plain `Map<String,
     * Object>` lands here. Under the `Map` contract the result is the previous value for the key,
     * or null.
     */
    @Override
    Object put(String key, Object value);

    /**
     * Raw text needs a separate name because `put(key, "text")` already binds to the `String`
     * overload.
     */
    Object putRaw(String key, String value);

    /**
     * This overloads `Map.get(Object)`. An argument whose static type is `String` binds here,
     * while an `Object`-typed key binds to `Map.get`.
     */
    Object get(String key);

    boolean getBoolean(String key);

    byte getByte(String key);

    short getShort(String key);

    int getInt(String key);

    long getLong(String key);

    float getFloat(String key);

    double getDouble(String key);

    Number getNumber(String key);

    BigDecimal getBigDecimal(String key);

    BigInteger getBigInteger(String key);

    String getString(String key);

    Class<?> getClass(String key);

    <E extends Enum<E>> E getEnum(Class<E> c, String key);

    IJSONArray getJSONArray(String key);

    IJSONObject getJSONObject(String key);


    /**
     * Each typed `opt` getter has a second overload taking a `defaultValue` argument, e.g.
     * `optInt(key)` and `optInt(key, 0)`.
     */
    Object opt(String key);

    boolean optBoolean(String key);

    boolean optBoolean(String key, boolean defaultValue);

    byte optByte(String key);

    byte optByte(String key, byte defaultValue);

    short optShort(String key);

    short optShort(String key, short defaultValue);

    int optInt(String key);

    int optInt(String key, int defaultValue);

    long optLong(String key);

    long optLong(String key, long defaultValue);

    float optFloat(String key);

    float optFloat(String key, float defaultValue);

    double optDouble(String key);

    double optDouble(String key, double defaultValue);

    Number optNumber(String key);

    Number optNumber(String key, Number defaultValue);

    BigDecimal optBigDecimal(String key);

    BigDecimal optBigDecimal(String key, BigDecimal defaultValue);

    BigInteger optBigInteger(String key);

    BigInteger optBigInteger(String key, BigInteger defaultValue);

    String optString(String key);

    String optString(String key, String defaultValue);

    Class<?> optClass(String key);

    Class<?> optClass(String key, Class<?> defaultValue);

    <E extends Enum<E>> E optEnum(Class<E> c, String key);

    <E extends Enum<E>> E optEnum(Class<E> c, String key, E defaultValue);

    IJSONArray optJSONArray(String key);

    IJSONObject optJSONObject(String key);

    /**
     * Returns the removed value as `Object`, whereas `delete` returns the object itself for
     * chaining.
     */
    Object remove(String key);

    IJSONObject delete(String key);

    boolean has(String key);

    /**
     * Takes no key, so this is a check on the object as a whole rather than on a single entry.
     */
    boolean isNull();

    /**
     * Exposes keys as an `Iterator<String>` alongside `Map.keySet()`.
     */
    Iterator<String> keys();

    /**
     * Returns the keys as an `IJSONArray`, the same type `toJSONArray` accepts as its `names`
     * argument.
     */
    IJSONArray names();

    /**
     * `length` sits next to the inherited `Map.size()`.
     */
    int length();

    /**
     * Takes a list of names, such as the result of `names()`, and returns an `IJSONArray`.
     */
    IJSONArray toJSONArray(IJSONArray names);


    /**
     * Returns a `Writer`, so the caller can keep writing to it or flush it.
     */
    Writer write(Writer writer);


    byte[] toByteArray();

    /**
     * This is the write side of the `JSONConfig` that `getJSONConfig()` from `IJSON` reads.
     */
    IJSONObject configure(JSONConfig jsonConfig);

    /**
     * `shallowCopy` and `deepCopy` share a return type. Callers choose between them by name.
     */
    IJSONObject shallowCopy();

    IJSONObject deepCopy();

}
