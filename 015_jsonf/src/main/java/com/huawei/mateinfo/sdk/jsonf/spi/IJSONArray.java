package com.huawei.mateinfo.sdk.jsonf.spi;

import com.huawei.mateinfo.sdk.jsonf.JSONConfig;

import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Map;

/**
 * A JSON array viewed as a Collection of elements. The put methods return this so calls can be
 * chained, while add returns the Collection-style boolean.
 */
public interface IJSONArray extends IJSON, Collection<Object> {

    <E> E toArray(Class<?> componentType);

    Collection<Object> toCollection();

    <E> Collection<E> toCollection(Class<? extends Collection> type, Class<E> elementType);

    /**
     * Append a boolean value.
     *
     * @param value A boolean value.
     * @return this.
     */
    // Append setters
    IJSONArray put(boolean value);

    /**
     * Append a byte value.
     *
     * @param value A byte value.
     * @return this.
     */
    IJSONArray put(byte value);

    /**
     * Append a short value.
     *
     * @param value A short value.
     * @return this.
     */
    IJSONArray put(short value);

    /**
     * Append an int value.
     *
     * @param value An int value.
     * @return this.
     */
    IJSONArray put(int value);

    /**
     * Append a long value.
     *
     * @param value A long value.
     * @return this.
     */
    IJSONArray put(long value);

    /**
     * Append a float value.
     *
     * @param value A float value.
     * @return this.
     */
    IJSONArray put(float value);

    /**
     * Append a double value.
     *
     * @param value A double value.
     * @return this.
     */
    IJSONArray put(double value);

    /**
     * Append a Number value.
     *
     * @param value A Number value.
     * @return this.
     */
    IJSONArray put(Number value);

    /**
     * Append a BigInteger value.
     *
     * @param value A BigInteger value.
     * @return this.
     */
    IJSONArray put(BigInteger value);

    /**
     * Append a BigDecimal value.
     *
     * @param value A BigDecimal value.
     * @return this.
     */
    IJSONArray put(BigDecimal value);

    /**
     * Append a String value.
     *
     * @param value A String value.
     * @return this.
     */
    IJSONArray put(String value);

    /**
     * Stores the class value as one array element.
     */
    IJSONArray put(Class<?> value);

    IJSONArray put(Enum<?> value);

    /**
     * Append a Collection value.
     *
     * @param value A Collection value.
     * @return this.
     */
    IJSONArray put(Collection<?> value);

    /**
     * Append a Map value.
     *
     * @param value A Map value.
     * @return this.
     */
    IJSONArray put(Map<?, ?> value);

    /**
     * Append a JSONObject value.
     *
     * @param value A JSONObject value.
     * @return this.
     */
    IJSONArray put(IJSONObject value);

    /**
     * Append a JSONArray value.
     *
     * @param value A JSONArray value.
     * @return this.
     */
    IJSONArray put(IJSONArray value);

    /**
     * Append an object value.
     *
     * @param value An object value.
     * @return this.
     */
    IJSONArray put(Object value);

    /**
     * Appends the string as raw, already-encoded JSON text rather than as a quoted string.
     */
    IJSONArray putRaw(String value);

    /**
     * Put a boolean value at the given index.
     *
     * @param index The index.
     * @param value A boolean value.
     * @return this.
     */
    // Insert setter
    IJSONArray put(int index, boolean value);

    /**
     * Put a byte value at the given index.
     *
     * @param index The index.
     * @param value A byte value.
     * @return this.
     */
    IJSONArray put(int index, byte value);

    /**
     * Put a short value at the given index.
     *
     * @param index The index.
     * @param value A short value.
     * @return this.
     */
    IJSONArray put(int index, short value);

    /**
     * Put an int value at the given index.
     *
     * @param index The index.
     * @param value An int value.
     * @return this.
     */
    IJSONArray put(int index, int value);

    /**
     * Put a long value at the given index.
     *
     * @param index The index.
     * @param value A long value.
     * @return this.
     */
    IJSONArray put(int index, long value);

    /**
     * Put a float value at the given index.
     *
     * @param index The index.
     * @param value A float value.
     * @return this.
     */
    IJSONArray put(int index, float value);

    /**
     * Put a double value at the given index.
     *
     * @param index The index.
     * @param value A double value.
     * @return this.
     */
    IJSONArray put(int index, double value);

    /**
     * Put a Number value at the given index.
     *
     * @param index The index.
     * @param value A Number value.
     * @return this.
     */
    IJSONArray put(int index, Number value);

    /**
     * Put a BigInteger value at the given index.
     *
     * @param index The index.
     * @param value A BigInteger value.
     * @return this.
     */
    IJSONArray put(int index, BigInteger value);

    /**
     * Put a BigDecimal value at the given index.
     *
     * @param index The index.
     * @param value A BigDecimal value.
     * @return this.
     */
    IJSONArray put(int index, BigDecimal value);

    /**
     * Put a String value at the given index.
     *
     * @param index The index.
     * @param value A String value.
     * @return this.
     */
    IJSONArray put(int index, String value);

    IJSONArray put(int index, Class<?> value);

    IJSONArray put(int index, Enum<?> value);

    /**
     * Put a Collection value at the given index.
     *
     * @param index The index.
     * @param value A Collection value.
     * @return this.
     */
    IJSONArray put(int index, Collection<?> value);

    /**
     * Put a Map value at the given index.
     *
     * @param index The index.
     * @param value A Map value.
     * @return this.
     */
    IJSONArray put(int index, Map<?, ?> value);

    /**
     * Put a JSONObject value at the given index.
     *
     * @param index The index.
     * @param value A JSONObject value.
     * @return this.
     */
    IJSONArray put(int index, IJSONObject value);

    /**
     * Put a JSONArray value at the given index.
     *
     * @param index The index.
     * @param value A JSONArray value.
     * @return this.
     */
    IJSONArray put(int index, IJSONArray value);

    /**
     * Put an object value at the given index.
     *
     * @param index The index.
     * @param value An object value.
     * @return this.
     */
    IJSONArray put(int index, Object value);

    /**
     * Places raw JSON text at the index. It follows the same index rules as the other indexed put
     * methods.
     */
    IJSONArray putRaw(int index, String value);

    /**
     * Indexed add returns a boolean to match Collection, unlike indexed put, which returns this
     * for chaining.
     */
    boolean add(int index, boolean value);

    boolean add(int index, byte value);

    boolean add(int index, short value);

    boolean add(int index, int value);

    boolean add(int index, long value);

    boolean add(int index, float value);

    boolean add(int index, double value);

    boolean add(int index, Number value);

    boolean add(int index, BigInteger value);

    boolean add(int index, BigDecimal value);

    boolean add(int index, String value);

    boolean add(int index, Class<?> value);

    boolean add(int index, Enum<?> value);

    boolean add(int index, Collection<?> value);

    boolean add(int index, Map<?, ?> value);

    boolean add(int index, IJSONObject value);

    boolean add(int index, IJSONArray value);

    boolean add(int index, Object value);

    /**
     * Inserts raw JSON text at the index.
     */
    boolean addRaw(int index, String value);

    /// Add All
    <E> boolean addAll(int index, Collection<E> c);

    <E> boolean addAll(int index, Iterable<E> values);

    // Getters
    Object get(int i);

    /**
     * The get accessors are the strict counterparts of the opt accessors. For a missing or
     * mismatched element, use opt with a default instead.
     */
    boolean getBoolean(int i);

    byte getByte(int i);

    short getShort(int i);

    int getInt(int i);

    long getLong(int i);

    float getFloat(int i);

    double getDouble(int i);

    Number getNumber(int i);

    BigDecimal getBigDecimal(int i);

    BigInteger getBigInteger(int i);

    String getString(int i);

    Class<?> getClass(int i);

    <E extends Enum<E>> E getEnum(Class<E> c, int i);

    IJSONArray getJSONArray(int i);

    IJSONObject getJSONObject(int i);

    //// OPT Getters
    Object opt(int i);

    /**
     * The opt accessors without a default fall back to a type default. The overloads that take one
     * return the given value.
     */
    boolean optBoolean(int i);

    boolean optBoolean(int i, boolean defaultValue);

    byte optByte(int i);

    byte optByte(int i, byte defaultValue);

    short optShort(int i);

    short optShort(int i, short defaultValue);

    int optInt(int i);

    int optInt(int i, int defaultValue);

    long optLong(int i);

    long optLong(int i, long defaultValue);

    float optFloat(int i);

    float optFloat(int i, float defaultValue);

    double optDouble(int i);

    double optDouble(int i, double defaultValue);

    Number optNumber(int i);

    Number optNumber(int i, Number defaultValue);

    BigInteger optBigInteger(int i);

    BigInteger optBigInteger(int i, BigInteger defaultValue);

    BigDecimal optBigDecimal(int i);

    BigDecimal optBigDecimal(int i, BigDecimal defaultValue);

    String optString(int i);

    String optString(int i, String defaultValue);

    Class<?> optClass(int i);

    Class<?> optClass(int i, Class<?> defaultValue);

    <E extends Enum<E>> E optEnum(Class<E> c, int i);

    <E extends Enum<E>> E optEnum(Class<E> c, int i, E defaultValue);

    IJSONArray optJSONArray(int i);

    IJSONObject optJSONObject(int i);

    /**
     * Returns the removed element, while delete returns this for chaining.
     */
    Object remove(int i);

    IJSONArray delete(int i);

    String join(String separator);

    @Override
    boolean contains(Object target);

    /**
     * Get the number of elements in the IJSONArray.
     *
     * @return The length (or size).
     */
    int length();

    /**
     * Determine if the value at the index is null.
     *
     * @param index The index.
     * @return true if the value at the index is null.
     */
    boolean isNull(int index);

    /**
     * Pairs each name with the element at the same position to build an object.
     */
    IJSONObject toJSONObject(IJSONArray names);

    Writer write(Writer writer);

    byte[] toByteArray();

    /**
     * Applies a new JSONConfig and returns this array.
     */
    IJSONArray configure(JSONConfig jsonConfig);

    /**
     * A shallow copy shares nested arrays and objects with the original. deepCopy copies them too.
     */
    IJSONArray shallowCopy();

    IJSONArray deepCopy();

}
