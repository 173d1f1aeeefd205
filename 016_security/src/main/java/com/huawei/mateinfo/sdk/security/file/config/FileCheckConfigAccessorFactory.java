/*
 * Lazily builds one shared FileCheckConfigAccessor. The first getInstance call runs newInstance
 * through the memoized supplier; that loads implementations with MateInfoServiceLoader and picks
 * one with the selector from PriorityBasedSpiSelector.create().
 */
package com.huawei.mateinfo.sdk.security.file.config;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.huawei.mateinfo.sdk.common.spi.MateInfoServiceLoader;
import com.huawei.mateinfo.sdk.common.spi.selector.impl.PriorityBasedSpiSelector;

public class FileCheckConfigAccessorFactory {

    /**
     * Guava memoization runs the service lookup on first get and returns the cached object to
     * every later caller.
     */
    private static final Supplier<FileCheckConfigAccessor> HOLDER = Suppliers.memoize(FileCheckConfigAccessorFactory::newInstance);

    private FileCheckConfigAccessorFactory(){}

    public static FileCheckConfigAccessor getInstance(){
        return HOLDER.get();
    }

    private static FileCheckConfigAccessor newInstance(){
        return MateInfoServiceLoader.load(FileCheckConfigAccessor.class).get(PriorityBasedSpiSelector.create());
    }
}
