/*
 * Lazily builds and caches the single UUIDGenerator. The first getInstance call runs service
 * loading and picks an implementation with a priority-based selector, and every later call returns
 * that same object.
 */
package com.huawei.mateinfo.sdk.common.uuid.impl;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.huawei.mateinfo.sdk.common.spi.MateInfoServiceLoader;
import com.huawei.mateinfo.sdk.common.spi.selector.impl.PriorityBasedSpiSelector;
import com.huawei.mateinfo.sdk.common.uuid.UUIDGenerator;

/**
 * 工厂类
 */
public abstract class UUIDGeneratorFactory {
    /**
     * 缓存的实例，首次使用时创建
     */
    private static final Supplier<UUIDGenerator> HOLDER = Suppliers.memoize(() -> newInstance());

    /**
     * get instance with cache
     */
    public static UUIDGenerator getInstance() {
        return HOLDER.get();
    }

    /**
     * Runs only inside the memoizer, so loading and selection happen at most once.
     */
    private static UUIDGenerator newInstance() {
        // get instance by spi
        return MateInfoServiceLoader.load(UUIDGenerator.class).get(PriorityBasedSpiSelector.create());
    }
}
