/*
 * JSONObject is a JSON object that exposes Map-style and fluent builder operations, and every call
 * is forwarded to an IJSONObject delegate that the active JSONProvider creates from a JSONConfig.
 * Incoming values are resolved first: a JSONValueProcessor registered for the value's runtime
 * class takes priority, and otherwise convertInputValue is used. Wrapped JSONObject and JSONArray
 * arguments are unwrapped to their delegates. Outgoing values pass through the convertReturn*
 * helpers. The write families differ on null: accumulate stores an explicit null, set and element
 * remove the key, elementOpt ignores the call, and put removes the key and returns the old value.
 * Java serialization writes only the delegate's byte form, and readObject rebuilds the delegate
 * from those bytes through the active provider.
 */
package com.huawei.mateinfo.sdk.jsonf;

import com.google.common.base.Function;
import com.google.common.collect.Maps;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.reflect.FieldUtils;

/**
 * A Map<String, Object> view backed entirely by the delegate field, with provider and config
 * inherited from AbstractJSON.
 */
@CommonAPI(
        legacy = true
)
public class JSONObject extends AbstractJSON implements Comparable<JSONObject>, Map<String, Object>, Serializable {
    /**
     * The stream content is defined by the custom writeObject and readObject below rather than by
     * default field serialization.
     */
    private static final long serialVersionUID = 1327286049952709535L;
    /**
     * Holds every entry of this object. It is final, yet readObject replaces it reflectively
     * because deserialization runs no constructor of this class. Other JSONObject instances read
     * it directly when one object is nested inside another.
     */
    final IJSONObject delegate;

    /**
     * Relies on the implicit super() call having set this.provider and this.config before they are
     * read here.
     */
    public JSONObject() {
        this.delegate = this.provider.createJSONObject(this.config);
    }

    /**
     * super(config) must run first so that this.provider is available. The delegate is then built
     * with the same config that the parent stored.
     */
    public JSONObject(JSONConfig config) {
        super(config);
        this.delegate = this.provider.createJSONObject(config);
    }

    /**
     * The provider parses jsonStr, so any parse failure comes from the provider and is not wrapped
     * here.
     */
    public JSONObject(String jsonStr) {
        this.delegate = this.provider.createJSONObject(this.config, jsonStr);
    }

    public JSONObject(JSONConfig config, String jsonStr) {
        super(config);
        this.delegate = this.provider.createJSONObject(config, jsonStr);
    }

    /**
     * Reached when the argument's static type is Object. A String still goes to the parsing path
     * instead of being treated as a bean. Any other value, including maps and beans, is first
     * turned into the provider's input form by convertInputValue.
     */
    public JSONObject(Object bean) {
        if (bean instanceof String) {
            this.delegate = this.provider.createJSONObject(this.config, (String)bean);
        } else {
            this.delegate = this.provider.createJSONObject(this.config, this.convertInputValue(bean));
        }

    }

    /**
     * Same dispatch as the single-argument Object constructor, but uses the caller's config for
     * both the parent state and the delegate.
     */
    public JSONObject(JSONConfig config, Object bean) {
        super(config);
        if (bean instanceof String) {
            this.delegate = this.provider.createJSONObject(config, (String)bean);
        } else {
            this.delegate = this.provider.createJSONObject(config, this.convertInputValue(bean));
        }

    }

    /**
     * Passing true asks the provider for a JSON null object. getJSONObject uses this form to
     * answer for a missing key.
     */
    public JSONObject(boolean isNull) {
        this.delegate = this.provider.createJSONObject(this.config, isNull);
    }

    public JSONObject(JSONConfig config, boolean isNull) {
        super(config);
        this.delegate = this.provider.createJSONObject(config, isNull);
    }

    /**
     * Wraps an existing delegate without creating a new one. The config is taken from the delegate
     * itself, so the wrapper and the delegate never disagree about configuration.
     */
    JSONObject(JSONProvider provider, IJSONObject delegate) {
        super(delegate.getJSONConfig(), provider);
        this.delegate = delegate;
    }

    /**
     * Unlike fromObject, exceptions from parsing propagate unchanged.
     */
    public static JSONObject fromString(String jsonStr) {
        return new JSONObject(jsonStr);
    }

    public static JSONObject fromString(JSONConfig config, String jsonStr) {
        return new JSONObject(config, jsonStr);
    }

    /**
     * Catches Throwable, Errors included, and rethrows it as MateInfoRuntimeException with the
     * original as the cause. Callers therefore see a single exception type for any parse failure.
     */
    public static JSONObject fromObject(String jsonStr) {
        try {
            return new JSONObject(jsonStr);
        } catch (Throwable e) {
            throw new MateInfoRuntimeException("Create a JSONObject from jsonStr failed", e);
        }
    }
    /**
     * Config-aware form of fromObject(String), with the same catch-all wrapping.
     */
    public static JSONObject fromObject(JSONConfig config, String jsonStr) {
        try {
            return new JSONObject(config, jsonStr);
        } catch (Throwable e) {
            throw new MateInfoRuntimeException("Create a JSONObject from JSONConfig failed", e);
        }
    }

    /**
     * Overload resolution picks fromObject(String) when the argument's static type is String. This
     * one only sees a String when it is typed as Object, and the constructor then still parses it.
     */
    public static JSONObject fromObject(Object bean) {
        try {
            return new JSONObject(bean);
        } catch (Throwable e) {
            throw new MateInfoRuntimeException("Create a JSONObject from an Object failed", e);
        }
    }

    /**
     * Wraps any construction failure, including one raised by convertInputValue, in
     * MateInfoRuntimeException.
     */
    public static JSONObject fromObject(JSONConfig config, Object bean) {
        try {
            return new JSONObject(config, bean);
        } catch (Throwable e) {
            throw new MateInfoRuntimeException("Create a JSONObject from JSONConfig and Object failed", e);
        }
    }

    /**
     * Always uses the currently active provider and a freshly constructed JSONConfig, so no config
     * from an earlier instance carries over. readObject depends on this method to rebuild state.
     */
    public static JSONObject fromByteArray(byte[] data) {
        JSONProvider provider = JSONProviderManager.getActiveProvider();
        return new JSONObject(provider, provider.createJSONObject(new JSONConfig(), data));
    }

    /**
     * Same construction as fromByteArray, but the provider reads the stream. Whether the stream is
     * closed is left to the provider.
     */
    public static JSONObject fromInputStream(InputStream input) {
        JSONProvider provider = JSONProviderManager.getActiveProvider();
        return new JSONObject(provider, provider.createJSONObject(new JSONConfig(), input));
    }

    /**
     * Returns the delegate's own serialized form, the same bytes writeObject emits. A null
     * argument raises NullPointerException.
     */
    public static byte[] toByteArray(JSONObject jsonObject) {
        return jsonObject.delegate.toByteArray();
    }

    /**
     * Static convenience form; the conversion is done by the delegate's toBean.
     */
    public static <T> T toBean(JSONObject json, Class<T> beanClass) {
        return json.toBean(beanClass);
    }

    public static Map<String, Object> toMap(JSONObject json) {
        return json.toMap();
    }

    public static JSONObject configure(JSONConfig config, JSONObject jsonObject) {
        return jsonObject.configure(config);
    }

    /**
     * The delegate maps its content onto beanClass, so the property matching rules are the
     * provider's.
     */
    public <T> T toBean(Class<T> beanClass) {
        return this.delegate.toBean(beanClass);
    }

    /**
     * Maps.transformValues only gives a lazy view, so copying it into a HashMap runs
     * convertReturnValue once per entry right away. The returned map is detached from this object,
     * and later edits on either side do not show in the other.
     */
    public Map<String, Object> toMap() {
        return new HashMap(Maps.transformValues(this.delegate.toMap(), new Function<Object, Object>() {
            public Object apply(Object input) {
                return JSONObject.this.convertReturnValue(input);
            }
        }));
    }

    /**
     * Only values that convert to a JSONObject are mapped to beans; all others become null. For
     * example {"a":{"x":1},"b":5} yields a mapped to a valueClass instance and b mapped to null.
     */
    public <T> Map<String, T> toMap(final Class<T> valueClass) {
        return new HashMap(Maps.transformValues(this.delegate.toMap(), new Function<Object, T>() {
            public T apply(Object input) {
                Object obj = JSONObject.this.convertReturnValue(input);
                return obj instanceof JSONObject ? ((JSONObject)obj).toBean(valueClass) : null;
            }
        }));
    }

    /**
     * Primitive overloads forward straight to the delegate; there is no null case to handle.
     */
    public JSONObject accumulate(String key, boolean value) {
        this.delegate.accumulate(key, value);
        return this;
    }

    /**
     * A null wrapper is stored as an explicit null. The cast to Object selects the delegate's
     * Object overload, since a bare null would be ambiguous. This differs from set, which deletes
     * the key for null.
     */
    public JSONObject accumulate(String key, Boolean value) {
        if (null == value) {
            this.delegate.accumulate(key, (Object)null);
        } else {
            this.delegate.accumulate(key, value.booleanValue());
        }

        return this;
    }

    public JSONObject accumulate(String key, byte value) {
        this.delegate.accumulate(key, value);
        return this;
    }

    public JSONObject accumulate(String key, Byte value) {
        if (null == value) {
            this.delegate.accumulate(key, (Object)null);
        } else {
            this.delegate.accumulate(key, value.byteValue());
        }

        return this;
    }

    public JSONObject accumulate(String key, short value) {
        this.delegate.accumulate(key, value);
        return this;
    }

    public JSONObject accumulate(String key, Short value) {
        if (null == value) {
            this.delegate.accumulate(key, (Object)null);
        } else {
            this.delegate.accumulate(key, value.shortValue());
        }

        return this;
    }

    public JSONObject accumulate(String key, int value) {
        this.delegate.accumulate(key, value);
        return this;
    }

    public JSONObject accumulate(String key, Integer value) {
        if (null == value) {
            this.delegate.accumulate(key, (Object)null);
        } else {
            this.delegate.accumulate(key, value.intValue());
        }

        return this;
    }

    public JSONObject accumulate(String key, long value) {
        this.delegate.accumulate(key, value);
        return this;
    }

    public JSONObject accumulate(String key, Long value) {
        if (null == value) {
            this.delegate.accumulate(key, (Object)null);
        } else {
            this.delegate.accumulate(key, value.longValue());
        }

        return this;
    }

    public JSONObject accumulate(String key, float value) {
        this.delegate.accumulate(key, value);
        return this;
    }

    public JSONObject accumulate(String key, Float value) {
        if (null == value) {
            this.delegate.accumulate(key, (Object)null);
        } else {
            this.delegate.accumulate(key, value.floatValue());
        }

        return this;
    }

    public JSONObject accumulate(String key, double value) {
        this.delegate.accumulate(key, value);
        return this;
    }

    public JSONObject accumulate(String key, Double value) {
        if (null == value) {
            this.delegate.accumulate(key, (Object)null);
        } else {
            this.delegate.accumulate(key, value.doubleValue());
        }

        return this;
    }

    /**
     * Passes the Number through unchanged, so unlike set(Float) or set(Double) no narrowing to
     * Integer happens on this path.
     */
    public JSONObject accumulate(String key, Number value) {
        if (null == value) {
            this.delegate.accumulate(key, (Object)null);
        } else {
            this.delegate.accumulate(key, value);
        }

        return this;
    }

    public JSONObject accumulate(String key, BigInteger value) {
        if (null == value) {
            this.delegate.accumulate(key, (Object)null);
        } else {
            this.delegate.accumulate(key, value);
        }

        return this;
    }

    public JSONObject accumulate(String key, BigDecimal value) {
        if (null == value) {
            this.delegate.accumulate(key, (Object)null);
        } else {
            this.delegate.accumulate(key, value);
        }

        return this;
    }

    /**
     * With keepRawString enabled, the string goes through accumulateRaw so the delegate stores it
     * as given instead of applying its normal string handling.
     */
    public JSONObject accumulate(String key, String value) {
        if (null == value) {
            this.delegate.accumulate(key, (Object)null);
        } else if (this.config.isKeepRawString()) {
            this.delegate.accumulateRaw(key, value);
        } else {
            this.delegate.accumulate(key, value);
        }

        return this;
    }

    public JSONObject accumulate(String key, Class<?> value) {
        if (null == value) {
            this.delegate.accumulate(key, (Object)null);
        } else {
            this.delegate.accumulate(key, value);
        }

        return this;
    }

    public JSONObject accumulate(String key, Enum<?> value) {
        if (null == value) {
            this.delegate.accumulate(key, (Object)null);
        } else {
            this.delegate.accumulate(key, value);
        }

        return this;
    }

    public JSONObject accumulate(String key, Collection<?> value) {
        if (null == value) {
            this.delegate.accumulate(key, (Object)null);
        } else {
            this.delegate.accumulate(key, value);
        }

        return this;
    }

    public JSONObject accumulate(String key, Map<?, ?> value) {
        if (null == value) {
            this.delegate.accumulate(key, (Object)null);
        } else {
            this.delegate.accumulate(key, value);
        }

        return this;
    }

    /**
     * The wrapper is unwrapped so that the delegate only ever holds its own IJSONObject type. The
     * nested delegate is passed as is, not copied, so later edits to value are seen through this
     * object.
     */
    public JSONObject accumulate(String key, JSONObject value) {
        if (null == value) {
            this.delegate.accumulate(key, (Object)null);
        } else {
            this.delegate.accumulate(key, value.delegate);
        }

        return this;
    }

    /**
     * Same unwrapping as the JSONObject overload, using the array's delegate.
     */
    public JSONObject accumulate(String key, JSONArray value) {
        if (null == value) {
            this.delegate.accumulate(key, (Object)null);
        } else {
            this.delegate.accumulate(key, value.delegate);
        }

        return this;
    }

    /**
     * Chosen only when the argument's static type matches none of the typed overloads, for example
     * from accumulateAll. The processor lookup uses the runtime class; with no processor,
     * convertInputValue prepares the value. With a processor, the processed result is routed back
     * through the typed overloads.
     */
    public <T, R> JSONObject accumulate(String key, Object value) {
        if (null == value) {
            this.delegate.accumulate(key, (Object)null);
            return this;
        } else {
            JSONValueProcessor processor = this.getJSONValueProcessor(value.getClass());
            if (null == processor) {
                this.delegate.accumulate(key, this.convertInputValue(value));
                return this;
            } else {
                this.accumulateAfterProcess(processor, key, value);
                return this;
            }
        }
    }

    /**
     * Forces the Object overload even when the caller holds a typed reference, so a registered
     * JSONValueProcessor is always consulted.
     */
    public JSONObject accumulateObject(String key, Object value) {
        return this.accumulate(key, value);
    }

    /**
     * Bypasses the keepRawString check and always stores the string raw. A null value is still
     * stored as an explicit null rather than skipped.
     */
    public JSONObject accumulateRaw(String key, String value) {
        if (null == value) {
            this.delegate.accumulate(key, (Object)null);
        } else {
            this.delegate.accumulateRaw(key, value);
        }

        return this;
    }

    /**
     * A null map is a no-op. Each value reaches the generic Object overload because
     * entry.getValue() is typed Object, so processors and convertInputValue apply and null values
     * become explicit nulls.
     */
    public <E> JSONObject accumulateAll(Map<String, E> values) {
        if (null == values) {
            return this;
        } else {
            Iterator iterator = values.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<String, E> entry = (Map.Entry)iterator.next();
                String key = (String)entry.getKey();
                Object value = entry.getValue();
                this.accumulate(key, value);
            }

            return this;
        }
    }

    /**
     * Values are read with opt so nested content comes back already converted. Strings are
     * re-added with accumulateRaw, so text copied from another JSONObject is not processed a
     * second time.
     */
    public JSONObject accumulateAll(JSONObject values) {
        if (null == values) {
            return this;
        } else {
            Iterator iterator = values.keySet().iterator();

            while(iterator.hasNext()) {
                String key = (String)iterator.next();
                Object val = values.opt(key);
                if (val instanceof String) {
                    this.accumulateRaw(key, (String)val);
                } else {
                    this.accumulate(key, val);
                }
            }

            return this;
        }
    }

    /**
     * Primitive set overloads overwrite the key and never remove it.
     */
    public JSONObject set(String key, boolean value) {
        this.delegate.set(key, value);
        return this;
    }

    /**
     * For every boxed or reference overload of set, a null value deletes the key instead of
     * storing a JSON null.
     */
    public JSONObject set(String key, Boolean value) {
        if (null == value) {
            this.delegate.delete(key);
        } else {
            this.delegate.set(key, value.booleanValue());
        }

        return this;
    }

    public JSONObject set(String key, byte value) {
        this.delegate.set(key, value);
        return this;
    }

    public JSONObject set(String key, Byte value) {
        if (null == value) {
            this.delegate.delete(key);
        } else {
            this.delegate.set(key, value.byteValue());
        }

        return this;
    }

    public JSONObject set(String key, short value) {
        this.delegate.set(key, value);
        return this;
    }

    public JSONObject set(String key, Short value) {
        if (null == value) {
            this.delegate.delete(key);
        } else {
            this.delegate.set(key, value.shortValue());
        }

        return this;
    }

    public JSONObject set(String key, int value) {
        this.delegate.set(key, value);
        return this;
    }

    public JSONObject set(String key, Integer value) {
        if (null == value) {
            this.delegate.delete(key);
        } else {
            this.delegate.set(key, value.intValue());
        }

        return this;
    }

    public JSONObject set(String key, long value) {
        this.delegate.set(key, value);
        return this;
    }

    public JSONObject set(String key, Long value) {
        if (null == value) {
            this.delegate.delete(key);
        } else {
            this.delegate.set(key, value.longValue());
        }

        return this;
    }

    /**
     * This primitive form does no whole-number check, so set(key, 3.0f) keeps a float while
     * set(key, Float.valueOf(3.0f)) stores Integer 3.
     */
    public JSONObject set(String key, float value) {
        this.delegate.set(key, value);
        return this;
    }

    // Whole-numbered values within the int range are stored as Integer.
    public JSONObject set(String key, Float value) {
        if (null == value) {
            this.delegate.delete(key);
        } else if ((double)value % 1.0D == 0.0D && (double)value >= Integer.MIN_VALUE
                && (double)value <= Integer.MAX_VALUE) {
            // For example, 3.0f passes all three tests and becomes Integer 3, while 3.5f leaves a
            // remainder of 0.5 and stays a float. 3.0e10f is above Integer.MAX_VALUE and also
            // stays a float. NaN and the infinities give NaN for % 1.0 and stay floats, but -0.0f
            // counts as whole and becomes Integer 0, losing its sign.
            this.delegate.set(key, Integer.valueOf((int)value.floatValue()));
        } else {
            this.delegate.set(key, value.floatValue());
        }

        return this;
    }

    /**
     * Like the primitive float form, no whole-number narrowing happens here.
     */
    public JSONObject set(String key, double value) {
        this.delegate.set(key, value);
        return this;
    }

    // Whole-numbered values within the int range are stored as Integer.
    public JSONObject set(String key, Double value) {
        if (null == value) {
            this.delegate.delete(key);
        } else if (value % 1.0D == 0.0D && value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
            // For example, 2.0 becomes Integer 2, and 2147483648.0 stays a double because it is
            // one above Integer.MAX_VALUE. The cast is safe once the range test has passed.
            this.delegate.set(key, Integer.valueOf((int)value.doubleValue()));
        } else {
            this.delegate.set(key, value.doubleValue());
        }

        return this;
    }

    /**
     * Stores the Number as given, so a Float or Double held in a Number-typed variable is not
     * narrowed; only the Float and Double overloads narrow.
     */
    public JSONObject set(String key, Number value) {
        if (null == value) {
            this.delegate.delete(key);
        } else {
            this.delegate.set(key, value);
        }

        return this;
    }

    public JSONObject set(String key, BigInteger value) {
        if (null == value) {
            this.delegate.delete(key);
        } else {
            this.delegate.set(key, value);
        }

        return this;
    }

    public JSONObject set(String key, BigDecimal value) {
        if (null == value) {
            this.delegate.delete(key);
        } else {
            this.delegate.set(key, value);
        }

        return this;
    }

    /**
     * A null deletes the key. Otherwise keepRawString decides between setRaw and a normal set, and
     * the early return prevents both from running.
     */
    public JSONObject set(String key, String value) {
        if (null == value) {
            this.delegate.delete(key);
        } else {
            if (this.config.isKeepRawString()) {
                this.delegate.setRaw(key, value);
                return this;
            }

            this.delegate.set(key, value);
        }

        return this;
    }

    public JSONObject set(String key, Class<?> value) {
        if (null == value) {
            this.delegate.delete(key);
        } else {
            this.delegate.set(key, value);
        }

        return this;
    }

    public JSONObject set(String key, Enum<?> value) {
        if (null == value) {
            this.delegate.delete(key);
        } else {
            this.delegate.set(key, value);
        }

        return this;
    }

    public JSONObject set(String key, Collection<?> value) {
        if (null == value) {
            this.delegate.delete(key);
        } else {
            this.delegate.set(key, value);
        }

        return this;
    }

    public JSONObject set(String key, Map<?, ?> value) {
        if (null == value) {
            this.delegate.delete(key);
        } else {
            this.delegate.set(key, value);
        }

        return this;
    }

    /**
     * Links the nested delegate, not a copy, so mutations of value remain visible through this
     * key.
     */
    public JSONObject set(String key, JSONObject value) {
        if (null == value) {
            this.delegate.delete(key);
        } else {
            this.delegate.set(key, value.delegate);
        }

        return this;
    }

    public JSONObject set(String key, JSONArray value) {
        if (null == value) {
            this.delegate.delete(key);
        } else {
            this.delegate.set(key, value.delegate);
        }

        return this;
    }

    /**
     * Mirrors accumulate(String, Object): null deletes, a processor for the runtime class takes
     * over when present, and otherwise convertInputValue prepares the value.
     */
    public JSONObject set(String key, Object value) {
        if (null == value) {
            this.delegate.delete(key);
            return this;
        } else {
            JSONValueProcessor processor = this.getJSONValueProcessor(value.getClass());
            if (null == processor) {
                this.delegate.set(key, this.convertInputValue(value));
                return this;
            } else {
                this.setAfterProcess(processor, key, value);
                return this;
            }
        }
    }

    /**
     * Forces dispatch to the Object overload so processors are looked up even for values with a
     * more specific static type.
     */
    public JSONObject setObject(String key, Object value) {
        return this.set(key, value);
    }

    /**
     * Stores the string raw whatever keepRawString says; null still deletes the key.
     */
    public JSONObject setRaw(String key, String value) {
        if (null == value) {
            this.delegate.delete(key);
        } else {
            this.delegate.setRaw(key, value);
        }

        return this;
    }

    /**
     * Every value goes through set(String, Object), so null values delete their keys and
     * processors apply. A null map is ignored.
     */
    public <E> JSONObject setAll(Map<String, E> values) {
        if (null == values) {
            return this;
        } else {
            Iterator iterator = values.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<String, E> entry = (Map.Entry)iterator.next();
                String key = (String)entry.getKey();
                this.set(key, entry.getValue());
            }

            return this;
        }
    }

    /**
     * Copies from another JSONObject: strings are set raw so they are not reinterpreted, and other
     * values go through set(Object). Reading with opt returns already converted values, so nested
     * objects and arrays arrive as wrappers.
     */
    public JSONObject setAll(JSONObject values) {
        if (null == values) {
            return this;
        } else {
            Iterator iterator = values.keySet().iterator();

            while(iterator.hasNext()) {
                String key = (String)iterator.next();
                Object val = values.opt(key);
                if (val instanceof String) {
                    this.setRaw(key, (String)val);
                } else {
                    this.set(key, val);
                }
            }

            return this;
        }
    }

    /**
     * The element overloads are fluent aliases that forward to set with the same static type. They
     * therefore share set's null-deletes rule and the whole-number narrowing of the boxed Float
     * and Double forms.
     */
    public JSONObject element(String key, boolean value) {
        this.set(key, value);
        return this;
    }

    public JSONObject element(String key, Boolean value) {
        this.set(key, value);
        return this;
    }

    public JSONObject element(String key, byte value) {
        this.set(key, value);
        return this;
    }

    public JSONObject element(String key, Byte value) {
        this.set(key, value);
        return this;
    }

    public JSONObject element(String key, short value) {
        this.set(key, value);
        return this;
    }

    public JSONObject element(String key, Short value) {
        this.set(key, value);
        return this;
    }

    public JSONObject element(String key, int value) {
        this.set(key, value);
        return this;
    }

    public JSONObject element(String key, Integer value) {
        this.set(key, value);
        return this;
    }

    public JSONObject element(String key, long value) {
        this.set(key, value);
        return this;
    }

    public JSONObject element(String key, Long value) {
        this.set(key, value);
        return this;
    }

    public JSONObject element(String key, float value) {
        this.set(key, value);
        return this;
    }

    public JSONObject element(String key, Float value) {
        this.set(key, value);
        return this;
    }

    public JSONObject element(String key, double value) {
        this.set(key, value);
        return this;
    }

    public JSONObject element(String key, Double value) {
        this.set(key, value);
        return this;
    }

    public JSONObject element(String key, Number value) {
        this.set(key, value);
        return this;
    }

    public JSONObject element(String key, BigInteger value) {
        this.set(key, value);
        return this;
    }

    public JSONObject element(String key, BigDecimal value) {
        this.set(key, value);
        return this;
    }

    public JSONObject element(String key, String value) {
        this.set(key, value);
        return this;
    }

    public JSONObject element(String key, Class<?> value) {
        this.set(key, value);
        return this;
    }

    public JSONObject element(String key, Enum<?> value) {
        this.set(key, value);
        return this;
    }

    public JSONObject element(String key, Collection<?> value) {
        this.set(key, value);
        return this;
    }

    public JSONObject element(String key, Map<?, ?> value) {
        this.set(key, value);
        return this;
    }

    public JSONObject element(String key, JSONObject value) {
        this.set(key, value);
        return this;
    }

    public JSONObject element(String key, JSONArray value) {
        this.set(key, value);
        return this;
    }

    /**
     * Because value is typed Object, this forwards to set(String, Object), where the processor
     * lookup happens.
     */
    public JSONObject element(String key, Object value) {
        this.set(key, value);
        return this;
    }

    /**
     * Exists so callers can force the Object path for element, as elementObject does with a typed
     * value.
     */
    public JSONObject elementObject(String key, Object value) {
        return this.element(key, value);
    }

    /**
     * Always raw, regardless of the keepRawString setting.
     */
    public JSONObject elementRaw(String key, String value) {
        this.setRaw(key, value);
        return this;
    }

    /**
     * Same behaviour as setAll, including null values deleting keys.
     */
    public <E> JSONObject elementAll(Map<String, E> values) {
        this.setAll(values);
        return this;
    }

    public JSONObject elementAll(JSONObject values) {
        this.setAll(values);
        return this;
    }

    /**
     * Primitive elementOpt forms only skip a null key, since a primitive value cannot be null.
     */
    public JSONObject elementOpt(String key, boolean value) {
        if (null != key) {
            this.set(key, value);
        }

        return this;
    }

    /**
     * In the boxed and reference elementOpt forms, a null key or a null value makes the call a
     * no-op. An existing entry is left untouched, whereas set with null would delete it.
     */
    public JSONObject elementOpt(String key, Boolean value) {
        if (null != key && null != value) {
            this.set(key, value);
        }

        return this;
    }

    public JSONObject elementOpt(String key, byte value) {
        if (null != key) {
            this.set(key, value);
        }

        return this;
    }

    public JSONObject elementOpt(String key, Byte value) {
        if (null != key && null != value) {
            this.set(key, value);
        }

        return this;
    }

    public JSONObject elementOpt(String key, short value) {
        if (null != key) {
            this.set(key, value);
        }

        return this;
    }

    public JSONObject elementOpt(String key, Short value) {
        if (null != key && null != value) {
            this.set(key, value);
        }

        return this;
    }

    public JSONObject elementOpt(String key, int value) {
        if (null != key) {
            this.set(key, value);
        }

        return this;
    }

    public JSONObject elementOpt(String key, Integer value) {
        if (null != key && null != value) {
            this.set(key, value);
        }

        return this;
    }

    public JSONObject elementOpt(String key, long value) {
        if (null != key) {
            this.set(key, value);
        }

        return this;
    }

    public JSONObject elementOpt(String key, Long value) {
        if (null != key && null != value) {
            this.set(key, value);
        }

        return this;
    }

    public JSONObject elementOpt(String key, float value) {
        if (null != key) {
            this.set(key, value);
        }

        return this;
    }

    public JSONObject elementOpt(String key, Float value) {
        if (null != key && null != value) {
            this.set(key, value);
        }

        return this;
    }

    public JSONObject elementOpt(String key, double value) {
        if (null != key) {
            this.set(key, value);
        }

        return this;
    }

    public JSONObject elementOpt(String key, Double value) {
        if (null != key && null != value) {
            this.set(key, value);
        }

        return this;
    }

    public JSONObject elementOpt(String key, Number value) {
        if (null != key && null != value) {
            this.set(key, value);
        }

        return this;
    }

    public JSONObject elementOpt(String key, BigInteger value) {
        if (null != key && null != value) {
            this.set(key, value);
        }

        return this;
    }

    public JSONObject elementOpt(String key, BigDecimal value) {
        if (null != key && null != value) {
            this.set(key, value);
        }

        return this;
    }

    public JSONObject elementOpt(String key, String value) {
        if (null != key && null != value) {
            this.set(key, value);
        }

        return this;
    }

    public JSONObject elementOpt(String key, Class<?> value) {
        if (null != key && null != value) {
            this.set(key, value);
        }

        return this;
    }

    public JSONObject elementOpt(String key, Enum<?> value) {
        if (null != key && null != value) {
            this.set(key, value);
        }

        return this;
    }

    public JSONObject elementOpt(String key, Collection<?> value) {
        if (null != key && null != value) {
            this.set(key, value);
        }

        return this;
    }

    public JSONObject elementOpt(String key, Map<?, ?> value) {
        if (null != key && null != value) {
            this.set(key, value);
        }

        return this;
    }

    public JSONObject elementOpt(String key, JSONObject value) {
        if (null != key && null != value) {
            this.set(key, value);
        }

        return this;
    }

    public JSONObject elementOpt(String key, JSONArray value) {
        if (null != key && null != value) {
            this.set(key, value);
        }

        return this;
    }

    /**
     * The Object form also skips on null; otherwise set(String, Object) applies any registered
     * processor.
     */
    public JSONObject elementOpt(String key, Object value) {
        if (null != key && null != value) {
            this.set(key, value);
        }

        return this;
    }

    /**
     * Forwards with the Object static type so the Object overload of elementOpt is the one chosen.
     */
    public JSONObject elementObjectOpt(String key, Object value) {
        return this.elementOpt(key, value);
    }

    /**
     * Raw counterpart of elementOpt(String, String), with the same null checks.
     */
    public JSONObject elementRawOpt(String key, String value) {
        if (null != key && null != value) {
            this.setRaw(key, value);
        }

        return this;
    }

    /**
     * put returns the value previously held under key, converted for callers. The delegate's put
     * provides that previous value.
     */
    public Object put(String key, boolean value) {
        Object ret = this.delegate.put(key, value);
        return this.convertReturnValueIfNotNull(ret);
    }

    /**
     * A null wrapper removes the key and returns whatever was removed, as Map.put with null is
     * commonly expected to behave here; there is no explicit-null entry.
     */
    public Object put(String key, Boolean value) {
        Object ret = null;
        if (null == value) {
            ret = this.delegate.remove(key);
        } else {
            ret = this.delegate.put(key, value.booleanValue());
        }

        return this.convertReturnValueIfNotNull(ret);
    }

    public Object put(String key, byte value) {
        Object ret = this.delegate.put(key, value);
        return this.convertReturnValueIfNotNull(ret);
    }

    public Object put(String key, Byte value) {
        Object ret = null;
        if (null == value) {
            ret = this.delegate.remove(key);
        } else {
            ret = this.delegate.put(key, value.byteValue());
        }

        return this.convertReturnValueIfNotNull(ret);
    }

    public Object put(String key, short value) {
        Object ret = this.delegate.put(key, value);
        return this.convertReturnValueIfNotNull(ret);
    }

    public Object put(String key, Short value) {
        Object ret = null;
        if (null == value) {
            ret = this.delegate.remove(key);
        } else {
            ret = this.delegate.put(key, value.shortValue());
        }

        return this.convertReturnValueIfNotNull(ret);
    }

    public Object put(String key, int value) {
        Object ret = this.delegate.put(key, value);
        return this.convertReturnValueIfNotNull(ret);
    }

    public Object put(String key, Integer value) {
        Object ret = null;
        if (null == value) {
            ret = this.delegate.remove(key);
        } else {
            ret = this.delegate.put(key, value.intValue());
        }

        return this.convertReturnValueIfNotNull(ret);
    }

    public Object put(String key, long value) {
        Object ret = this.delegate.put(key, value);
        return this.convertReturnValueIfNotNull(ret);
    }

    public Object put(String key, Long value) {
        Object ret = null;
        if (null == value) {
            ret = this.delegate.remove(key);
        } else {
            ret = this.delegate.put(key, value.longValue());
        }

        return this.convertReturnValueIfNotNull(ret);
    }

    public Object put(String key, float value) {
        Object ret = this.delegate.put(key, value);
        return this.convertReturnValueIfNotNull(ret);
    }

    public Object put(String key, Float value) {
        Object ret = null;
        if (null == value) {
            ret = this.delegate.remove(key);
        } else {
            ret = this.delegate.put(key, value.floatValue());
        }

        return this.convertReturnValueIfNotNull(ret);
    }

    public Object put(String key, double value) {
        Object ret = this.delegate.put(key, value);
        return this.convertReturnValueIfNotNull(ret);
    }

    public Object put(String key, Double value) {
        Object ret = null;
        if (null == value) {
            ret = this.delegate.remove(key);
        } else {
            ret = this.delegate.put(key, value.doubleValue());
        }

        return this.convertReturnValueIfNotNull(ret);
    }

    public Object put(String key, Number value) {
        Object ret = null;
        if (null == value) {
            ret = this.delegate.remove(key);
        } else {
            ret = this.delegate.put(key, value);
        }

        return this.convertReturnValueIfNotNull(ret);
    }

    public Object put(String key, BigInteger value) {
        Object ret = null;
        if (null == value) {
            ret = this.delegate.remove(key);
        } else {
            ret = this.delegate.put(key, value);
        }

        return this.convertReturnValueIfNotNull(ret);
    }

    public Object put(String key, BigDecimal value) {
        Object ret = null;
        if (null == value) {
            ret = this.delegate.remove(key);
        } else {
            ret = this.delegate.put(key, value);
        }

        return this.convertReturnValueIfNotNull(ret);
    }

    /**
     * With keepRawString enabled the string is stored through putRaw; in both branches the
     * previous value is returned.
     */
    public Object put(String key, String value) {
        Object ret = null;
        if (null == value) {
            ret = this.delegate.remove(key);
        } else if (this.config.isKeepRawString()) {
            ret = this.delegate.putRaw(key, value);
        } else {
            ret = this.delegate.put(key, value);
        }

        return this.convertReturnValueIfNotNull(ret);
    }

    public Object put(String key, Class<?> value) {
        Object ret = null;
        if (null == value) {
            ret = this.delegate.remove(key);
        } else {
            ret = this.delegate.put(key, value);
        }

        return this.convertReturnValueIfNotNull(ret);
    }

    public Object put(String key, Enum<?> value) {
        Object ret = null;
        if (null == value) {
            ret = this.delegate.remove(key);
        } else {
            ret = this.delegate.put(key, value);
        }

        return this.convertReturnValueIfNotNull(ret);
    }

    public Object put(String key, Collection<?> value) {
        Object ret = null;
        if (null == value) {
            ret = this.delegate.remove(key);
        } else {
            ret = this.delegate.put(key, value);
        }

        return this.convertReturnValueIfNotNull(ret);
    }

    public Object put(String key, Map<?, ?> value) {
        Object ret = null;
        if (null == value) {
            ret = this.delegate.remove(key);
        } else {
            ret = this.delegate.put(key, value);
        }

        return this.convertReturnValueIfNotNull(ret);
    }

    /**
     * Unwraps to the nested delegate so the delegate never holds a wrapper.
     */
    public Object put(String key, JSONObject value) {
        Object ret = null;
        if (null == value) {
            ret = this.delegate.remove(key);
        } else {
            ret = this.delegate.put(key, value.delegate);
        }

        return this.convertReturnValueIfNotNull(ret);
    }

    public Object put(String key, JSONArray value) {
        Object ret = null;
        if (null == value) {
            ret = this.delegate.remove(key);
        } else {
            ret = this.delegate.put(key, value.delegate);
        }

        return this.convertReturnValueIfNotNull(ret);
    }

    /**
     * The processor path returns through putAfterProcess, which dispatches the processed value to
     * a typed put and returns its previous value.
     */
    public Object put(String key, Object value) {
        Object ret;
        if (null == value) {
            ret = this.delegate.remove(key);
            return this.convertReturnValueIfNotNull(ret);
        } else {
            JSONValueProcessor processor = this.getJSONValueProcessor(value.getClass());
            if (null == processor) {
                ret = this.delegate.put(key, this.convertInputValue(value));
                return this.convertReturnValueIfNotNull(ret);
            } else {
                return this.putAfterProcess(processor, key, value);
            }
        }
    }

    /**
     * Forces the Object overload so processors are consulted for typed values as well.
     */
    public Object putObject(String key, Object value) {
        return this.put(key, value);
    }

    /**
     * Raw form of put; previous value returned, and a null removes the key.
     */
    public Object putRaw(String key, String value) {
        Object ret = null;
        if (null == value) {
            ret = this.delegate.remove(key);
        } else {
            ret = this.delegate.putRaw(key, value);
        }

        return this.convertReturnValueIfNotNull(ret);
    }

    /**
     * Implements Map.putAll through set rather than put, so previous values are discarded and null
     * values delete keys. A null map is ignored instead of throwing.
     */
    public void putAll(Map<? extends String, ? extends Object> values) {
        if (null != values) {
            Iterator iterator = values.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<? extends String, ? extends Object> entry = (Map.Entry)iterator.next();
                String key = (String)entry.getKey();
                Object value = entry.getValue();
                this.set(key, value);
            }

        }
    }

    /**
     * Same copy rule as setAll(JSONObject): strings are stored raw and other values go through
     * set.
     */
    public void putAll(JSONObject values) {
        if (null != values) {
            Iterator iterator = values.keySet().iterator();

            while(iterator.hasNext()) {
                String key = (String)iterator.next();
                Object val = values.opt(key);
                if (val instanceof String) {
                    this.setRaw(key, (String)val);
                } else {
                    this.set(key, val);
                }
            }

        }
    }

    /**
     * Unlike opt, the delegate's result goes through convertReturnValue without a null check, so a
     * missing key's outcome depends on the delegate's get and that helper.
     */
    public Object get(String key) {
        Object ret = this.delegate.get(key);
        return this.convertReturnValue(ret);
    }

    /**
     * The typed getters return the delegate's results without conversion, so missing keys and type
     * mismatches follow the provider's rules.
     */
    public boolean getBoolean(String key) {
        return this.delegate.getBoolean(key);
    }

    public byte getByte(String key) {
        return this.delegate.getByte(key);
    }

    public short getShort(String key) {
        return this.delegate.getShort(key);
    }

    public int getInt(String key) {
        return this.delegate.getInt(key);
    }

    public long getLong(String key) {
        return this.delegate.getLong(key);
    }

    public float getFloat(String key) {
        return this.delegate.getFloat(key);
    }

    public double getDouble(String key) {
        return this.delegate.getDouble(key);
    }

    public Number getNumber(String key) {
        return this.delegate.getNumber(key);
    }

    public BigInteger getBigInteger(String key) {
        return this.delegate.getBigInteger(key);
    }

    public BigDecimal getBigDecimal(String key) {
        return this.delegate.getBigDecimal(key);
    }

    public String getString(String key) {
        return this.delegate.getString(key);
    }

    public Class<?> getClass(String key) {
        return this.delegate.getClass(key);
    }

    public <E extends Enum<E>> E getEnum(Class<E> clazz, String key) {
        return this.delegate.getEnum(clazz, key);
    }

    /**
     * The delegate's array is wrapped by convertReturnJSONArray, with no null check.
     */
    public JSONArray getJSONArray(String key) {
        IJSONArray array = this.delegate.getJSONArray(key);
        return this.convertReturnJSONArray(array);
    }

    /**
     * A missing key returns a new JSON null object instead of calling the delegate. That object is
     * created with the default config, not this object's config. containsKey(String) decides
     * through the delegate's has.
     */
    public JSONObject getJSONObject(String key) {
        if (!this.containsKey(key)) {
            return new JSONObject(true);
        } else {
            IJSONObject obj = this.delegate.getJSONObject(key);
            return this.convertReturnJSONObject(obj);
        }
    }

    /**
     * Converts the result only when it is non-null, so a missing key yields null rather than an
     * error.
     */
    public Object opt(String key) {
        Object ret = this.delegate.opt(key);
        return this.convertReturnValueIfNotNull(ret);
    }

    /**
     * The opt variants forward to the delegate, which supplies the fallback when the key is
     * missing or unconvertible; the default-value forms pass the caller's fallback along.
     */
    public boolean optBoolean(String key) {
        return this.delegate.optBoolean(key);
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        return this.delegate.optBoolean(key, defaultValue);
    }

    public byte optByte(String key) {
        return this.delegate.optByte(key);
    }

    public byte optByte(String key, byte defaultValue) {
        return this.delegate.optByte(key, defaultValue);
    }

    public short optShort(String key) {
        return this.delegate.optShort(key);
    }

    public short optShort(String key, short defaultValue) {
        return this.delegate.optShort(key, defaultValue);
    }

    public int optInt(String key) {
        return this.delegate.optInt(key);
    }

    public int optInt(String key, int defaultValue) {
        return this.delegate.optInt(key, defaultValue);
    }

    public long optLong(String key) {
        return this.delegate.optLong(key);
    }

    public long optLong(String key, long defaultValue) {
        return this.delegate.optLong(key, defaultValue);
    }

    public float optFloat(String key) {
        return this.delegate.optFloat(key);
    }

    public float optFloat(String key, float defaultValue) {
        return this.delegate.optFloat(key, defaultValue);
    }

    public double optDouble(String key) {
        return this.delegate.optDouble(key);
    }

    public double optDouble(String key, double defaultValue) {
        return this.delegate.optDouble(key, defaultValue);
    }

    public Number optNumber(String key) {
        return this.delegate.optNumber(key);
    }

    public Number optNumber(String key, Number defaultValue) {
        return this.delegate.optNumber(key, defaultValue);
    }

    public BigInteger optBigInteger(String key) {
        return this.delegate.optBigInteger(key);
    }

    public BigInteger optBigInteger(String key, BigInteger defaultValue) {
        return this.delegate.optBigInteger(key, defaultValue);
    }

    public BigDecimal optBigDecimal(String key) {
        return this.delegate.optBigDecimal(key);
    }

    public BigDecimal optBigDecimal(String key, BigDecimal defaultValue) {
        return this.delegate.optBigDecimal(key, defaultValue);
    }

    public String optString(String key) {
        return this.delegate.optString(key);
    }

    public String optString(String key, String defaultValue) {
        return this.delegate.optString(key, defaultValue);
    }

    public Class<?> optClass(String key) {
        return this.delegate.optClass(key);
    }

    public Class<?> optClass(String key, Class<?> defaultValue) {
        return this.delegate.optClass(key, defaultValue);
    }

    public <E extends Enum<E>> E optEnum(Class<E> clazz, String key) {
        return this.delegate.optEnum(clazz, key);
    }

    public <E extends Enum<E>> E optEnum(Class<E> clazz, String key, E defaultValue) {
        return this.delegate.optEnum(clazz, key, defaultValue);
    }

    /**
     * Null from the delegate stays null; otherwise the array is wrapped.
     */
    public JSONArray optJSONArray(String key) {
        IJSONArray array = this.delegate.optJSONArray(key);
        return this.convertReturnJSONArrayIfNotNull(array);
    }

    /**
     * Returns null for a missing key, whereas getJSONObject returns a JSON null object in that
     * case.
     */
    public JSONObject optJSONObject(String key) {
        IJSONObject obj = this.delegate.optJSONObject(key);
        return this.convertReturnJSONObjectIfNotNull(obj);
    }

    /**
     * Returns the removed value after convertReturnValueIfNotNull.
     */
    public Object remove(String key) {
        Object ret = this.delegate.remove(key);
        return this.convertReturnValueIfNotNull(ret);
    }

    /**
     * The Map-interface remove returns the delegate's value as is, without the return conversion
     * applied by remove(String). Which overload runs depends on the key's static type.
     */
    public Object remove(Object key) {
        return this.delegate.remove(key);
    }

    /**
     * discard and delete both call the delegate's delete and return this for chaining.
     */
    public JSONObject discard(String key) {
        this.delegate.delete(key);
        return this;
    }

    public JSONObject delete(String key) {
        this.delegate.delete(key);
        return this;
    }

    public boolean has(String key) {
        return this.delegate.has(key);
    }

    /**
     * Map-interface get; same conversion as get(String), with the delegate handling a non-String
     * key.
     */
    public Object get(Object key) {
        Object ret = this.delegate.get(key);
        return this.convertReturnValue(ret);
    }

    /**
     * Both containsKey overloads forward to the delegate: the String form calls has and the Object
     * form calls containsKey, selected by the argument's static type.
     */
    public boolean containsKey(String key) {
        return this.delegate.has(key);
    }

    public boolean containsKey(Object key) {
        return this.delegate.containsKey(key);
    }

    /**
     * The probe is converted with convertInputValue first, so it is compared in the same form the
     * delegate stores values in.
     */
    public boolean containsValue(Object value) {
        return this.delegate.containsValue(this.convertInputValue(value));
    }

    public boolean isArray() {
        return false;
    }

    public boolean isEmpty() {
        return this.delegate.isEmpty();
    }

    /**
     * isNull and isNullObject give the same answer, true for objects created as JSON null.
     */
    public boolean isNull() {
        return this.delegate.isNull();
    }

    public boolean isNullObject() {
        return this.delegate.isNull();
    }

    public Iterator<String> keys() {
        return this.delegate.keys();
    }

    /**
     * The key set comes straight from the delegate.
     */
    public Set<String> keySet() {
        return this.delegate.keySet();
    }

    /**
     * The delegate's key list is wrapped as a JSONArray, or null is returned if the delegate gives
     * null.
     */
    public JSONArray names() {
        IJSONArray ret = this.delegate.names();
        return this.convertReturnJSONArrayIfNotNull(ret);
    }

    /**
     * The values are returned exactly as the delegate holds them, without the return conversion
     * that entrySet applies.
     */
    public Collection<Object> values() {
        return this.delegate.values();
    }

    public Set<java.util.Map.Entry<String, Object>> entrySet() {
        // transformValues builds a view, so convertReturnValue runs each time an entry's value is
        // read, not once up front.
        return Maps.transformValues(this.delegate.toMap(), new Function<Object, Object>() {
            public Object apply(Object input) {
                return JSONObject.this.convertReturnValue(input);
            }
        }).entrySet();
    }

    /**
     * length and size both report the delegate's count.
     */
    public int length() {
        return this.delegate.length();
    }

    public int size() {
        return this.delegate.size();
    }

    public void clear() {
        this.delegate.clear();
    }

    /**
     * names must not be null because its delegate is dereferenced. The delegate builds the array
     * of values for the given names.
     */
    public JSONArray toJSONArray(JSONArray names) {
        IJSONArray array = this.delegate.toJSONArray(names.delegate);
        return this.convertReturnJSONArrayIfNotNull(array);
    }

    /**
     * The delegate writes the JSON text and returns the writer it used.
     */
    public Writer write(Writer writer) {
        return this.delegate.write(writer);
    }

    /**
     * Orders by size first: the object with fewer entries sorts first. Objects of equal size
     * return 0 when equals holds and are otherwise ordered by their string form. A null other
     * returns -1.
     */
    public int compareTo(JSONObject other) {
        // For example, {"a":1} against {"a":1,"b":2} returns -1 because the sizes are 1 and 2. Two
        // different one-entry objects fall back to comparing their string forms, so the result
        // depends on the delegate's text output.
        if (other != null) {
            int size1 = this.size();
            int size2 = other.size();
            if (size1 < size2) {
                return -1;
            }

            if (size1 > size2) {
                return 1;
            }

            if (this.equals(other)) {
                return 0;
            }

            return this.toString().compareTo(other.toString());
        }

        return -1;
    }

    /**
     * hashCode and equals both rely on the delegate, keeping them consistent with each other.
     * equals only accepts another JSONObject, so a plain Map with the same entries is never equal.
     */
    public int hashCode() {
        return this.delegate.hashCode();
    }

    public boolean equals(Object obj) {
        return obj instanceof JSONObject && this.delegate.equals(((JSONObject)obj).delegate);
    }

    /**
     * Falls back to "{}" when there is no delegate; otherwise the delegate formats the text with
     * the given indentation.
     */
    public String toString(int indentFactor) {
        return null != this.delegate ? this.delegate.toString(indentFactor) : "{}";
    }

    public String toString(int indentFactor, int indent) {
        return null != this.delegate ? this.delegate.toString(indentFactor, indent) : "{}";
    }

    public String toString() {
        return null != this.delegate ? this.delegate.toString() : "{}";
    }

    /**
     * Both copies come from the delegate and are wrapped in a new JSONObject; how deep each copy
     * goes is the delegate's choice.
     */
    public JSONObject shallowCopy() {
        IJSONObject ret = this.delegate.shallowCopy();
        return this.convertReturnJSONObject(ret);
    }

    public JSONObject deepCopy() {
        IJSONObject ret = this.delegate.deepCopy();
        return this.convertReturnJSONObject(ret);
    }

    public JSONObject configure(JSONConfig config) {
        // The provider is read from the configured delegate itself, so the new wrapper's provider
        // and config both match that delegate.
        IJSONObject configured = this.delegate.configure(config);
        return new JSONObject(configured.getJSONProvider(), configured);
    }

    /**
     * Package-level access for code that needs the underlying IJSONObject.
     */
    IJSONObject getDelegate() {
        return this.delegate;
    }

    private void accumulateAfterProcess(JSONValueProcessor processor, String key, Object value) {
        // The processor's output may be of a completely different type from its input. Wrapped
        // objects and arrays are checked first so they are unwrapped before any scalar handling.
        value = processor.apply(value);
        if (value instanceof JSONObject) {
            this.accumulate(key, (JSONObject)value);
        } else if (value instanceof JSONArray) {
            this.accumulate(key, (JSONArray)value);
        } else {
            this.accumulateValueAfterProcess(key, value);
        }

    }

    private void accumulateValueAfterProcess(String key, Object value) {
        // Strings from a processor are stored raw, skipping the keepRawString check. Boolean,
        // Byte, Short, Integer, Long, Float and Double are tested before Number, so each reaches
        // its own overload and Number only catches the rest, such as BigInteger or BigDecimal.
        if (value instanceof String) {
            this.accumulateRaw(key, (String)value);
        } else if (value instanceof Boolean) {
            this.accumulate(key, (Boolean)value);
        } else if (value instanceof Byte) {
            this.accumulate(key, (Byte)value);
        } else if (value instanceof Short) {
            this.accumulate(key, (Short)value);
        } else if (value instanceof Integer) {
            this.accumulate(key, (Integer)value);
        } else if (value instanceof Long) {
            this.accumulate(key, (Long)value);
        } else if (value instanceof Float) {
            this.accumulate(key, (Float)value);
        } else if (value instanceof Double) {
            this.accumulate(key, (Double)value);
        } else if (value instanceof Number) {
            this.accumulate(key, (Number)value);
        } else if (value instanceof Class) {
            this.accumulate(key, (Class)value);
        } else if (value instanceof Enum) {
            this.accumulate(key, (Enum)value);
        } else {
            // Goes to the delegate directly instead of back to accumulate(String, Object). That
            // overload would look up a processor for the result's class again, and a processor
            // returning its own input type would recurse without end.
            this.delegate.accumulate(key, this.convertInputValue(value));
        }

    }

    private void setAfterProcess(JSONValueProcessor processor, String key, Object value) {
        // Mirrors accumulateAfterProcess but with set semantics, so a processed null deletes
        // nothing on its own and wrappers are unwrapped by the typed set overloads.
        value = processor.apply(value);
        if (value instanceof JSONObject) {
            this.set(key, (JSONObject)value);
        } else if (value instanceof JSONArray) {
            this.set(key, (JSONArray)value);
        } else {
            this.setValueAfterProcess(key, value);
        }

    }

    /**
     * Processed Float and Double values go through set(Float) and set(Double), so whole numbers in
     * the int range are narrowed to Integer here too.
     */
    private void setValueAfterProcess(String key, Object value) {
        if (value instanceof String) {
            this.setRaw(key, (String)value);
        } else if (value instanceof Boolean) {
            this.set(key, (Boolean)value);
        } else if (value instanceof Byte) {
            this.set(key, (Byte)value);
        } else if (value instanceof Short) {
            this.set(key, (Short)value);
        } else if (value instanceof Integer) {
            this.set(key, (Integer)value);
        } else if (value instanceof Long) {
            this.set(key, (Long)value);
        } else if (value instanceof Float) {
            this.set(key, (Float)value);
        } else if (value instanceof Double) {
            this.set(key, (Double)value);
        } else if (value instanceof Number) {
            this.set(key, (Number)value);
        } else if (value instanceof Class) {
            this.set(key, (Class)value);
        } else if (value instanceof Enum) {
            this.set(key, (Enum)value);
        } else {
            // Written to the delegate directly, which avoids a second processor lookup through
            // set(String, Object).
            this.delegate.set(key, this.convertInputValue(value));
        }

    }

    private Object putAfterProcess(JSONValueProcessor processor, String key, Object value) {
        // Returns the previous value from whichever typed put handles the processed value.
        value = processor.apply(value);
        if (value instanceof JSONObject) {
            return this.put(key, (JSONObject)value);
        } else {
            return value instanceof JSONArray ? this.put(key, (JSONArray)value) : this.putValueAfterProcess(key, value);
        }
    }

    /**
     * Same type order as the accumulate and set helpers, with strings stored through putRaw. The
     * fallback converts the result itself because it calls the delegate directly.
     */
    private Object putValueAfterProcess(String key, Object value) {
        if (value instanceof String) {
            return this.putRaw(key, (String)value);
        } else if (value instanceof Boolean) {
            return this.put(key, (Boolean)value);
        } else if (value instanceof Byte) {
            return this.put(key, (Byte)value);
        } else if (value instanceof Short) {
            return this.put(key, (Short)value);
        } else if (value instanceof Integer) {
            return this.put(key, (Integer)value);
        } else if (value instanceof Long) {
            return this.put(key, (Long)value);
        } else if (value instanceof Float) {
            return this.put(key, (Float)value);
        } else if (value instanceof Double) {
            return this.put(key, (Double)value);
        } else if (value instanceof Number) {
            return this.put(key, (Number)value);
        } else if (value instanceof Class) {
            return this.put(key, (Class)value);
        } else {
            return value instanceof Enum ? this.put(key, (Enum)value) : this.convertReturnValueIfNotNull(this.delegate.put(key, this.convertInputValue(value)));
        }
    }

    private void writeObject(ObjectOutputStream output) throws IOException {
        // Only the delegate's byte form is written, with no defaultWriteObject, so config and
        // provider never enter the stream. readObject sets them to fresh values.
        byte[] data = this.delegate.toByteArray();
        if (data != null) {
            output.write(data);
        }

    }

    // Reads the serialized JSON bytes and restores the final fields reflectively.
    private void readObject(ObjectInputStream input) throws IOException, ClassNotFoundException {
        // The whole body is wrapped so that only IOException leaves the method; other checked and
        // runtime exceptions are converted below.
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            Throwable e = null;

            try {
                byte[] buffer = new byte[1024];

                int n;
                // Reads until read returns -1, gathering every byte writeObject produced for this
                // object into output in chunks of up to 1024 bytes.
                while(-1 != (n = input.read(buffer))) {
                    output.write(buffer, 0, n);
                }

                output.flush();
                byte[] data = output.toByteArray();
                // Parsing with fromByteArray means the restored object always gets the active
                // provider and a default JSONConfig, whatever config it was serialized with.
                JSONObject jsonObject = fromByteArray(data);
                // forceAccess is true because these fields are final and not public. config and
                // provider are not declared in this class, so the lookup relies on FieldUtils
                // searching the superclasses.
                FieldUtils.writeField(this, "config", new JSONConfig(), true);
                FieldUtils.writeField(this, "provider", JSONProviderManager.getActiveProvider(), true);
                FieldUtils.writeField(this, "delegate", jsonObject.delegate, true);
            } catch (Throwable e1) {
                // The primary failure is kept so that a failure in close is attached as a
                // suppressed exception instead of replacing it.
                e = e1;
                throw e1;
            } finally {
                if (output != null) {
                    if (e != null) {
                        try {
                            output.close();
                        } catch (Throwable e1) {
                            e.addSuppressed(e1);
                        }
                    } else {
                        output.close();
                    }
                }

            }

        } catch (IOException e) {
            // IOExceptions pass through unchanged, while any other Exception is wrapped to fit
            // readObject's declared exceptions. Errors are not caught here and propagate as they
            // are.
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
