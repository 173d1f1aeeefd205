/*
 * A base for per-thread value holders: each instance owns one TransmittableThreadLocal and exposes
 * set, get and remove on it. Subclasses supply the name and category. They may also override three
 * protected hooks for the starting value, the value handed to a child and the copied value. By
 * default these return null, the parent value and the parent value.
 */
package com.huawei.mateinfo.sdk.common.context.holder;

import com.huawei.mateinfo.sdk.common.context.support.TransmittableThreadLocal;

import java.util.UUID;

public abstract class AbstractHolder<T> implements Holder<T> {
    /**
     * Each hook of the thread-local calls the holder's protected method, so a subclass override
     * changes its behaviour.
     */
    private final TransmittableThreadLocal<T> threadLocal = new TransmittableThreadLocal<T>() {
        protected T initialValue() {
            return AbstractHolder.this.initialHolderValue();
        }

        protected T childValue(T parentValue) {
            return AbstractHolder.this.childHolderValue(parentValue);
        }

        public T copy(T parentValue) {
            return AbstractHolder.this.copyHolder(parentValue);
        }
    };
    /**
     * Random for each instance, so two instances of the same holder class get different keys.
     */
    private String key = UUID.randomUUID().toString();

    @Override
    public String getKey() {
        // The key is the holder name followed by the UUID, for example "USER_HOLDER" then 36 UUID
        // characters.
        return this.getHolderName() + this.key;
    }

    @Override
    public abstract String getHolderName();

    @Override
    public void setValue(T value) {
        this.threadLocal.set(value);
    }

    @Override
    public T getValue() {
        return this.threadLocal.get();
    }

    @Override
    public void destroy() {
        this.threadLocal.remove();
    }

    protected T initialHolderValue() {
        return null;
    }

    protected T childHolderValue(T parentValue) {
        return parentValue;
    }

    protected T copyHolder(T parentValue) {
        return parentValue;
    }
}
