/*
 * Exposes security settings chosen by SPI. The first getInstance call loads the SecurityConfig
 * implementations and picks one by priority, and Suppliers.memoize returns that same instance on
 * every later call.
 */
package com.huawei.mateinfo.sdk.common.security;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.huawei.mateinfo.sdk.common.spi.MateInfoServiceLoader;
import com.huawei.mateinfo.sdk.common.spi.selector.impl.PriorityBasedSpiSelector;

/**
 * 安全配置
 */
public interface SecurityConfig {

    Supplier<SecurityConfig> HOLDER = Suppliers.memoize(
        () -> MateInfoServiceLoader.load(SecurityConfig.class).get(PriorityBasedSpiSelector.create()));

    boolean isAllowSensitiveLog();

    static SecurityConfig getInstance() {
        return HOLDER.get();
    }
}
