/*
 * Marks itself as the lowest-priority "default" provider and always answers false when asked
 * whether sensitive logging is allowed.
 */
package com.huawei.mateinfo.sdk.common.security.impl;

import com.huawei.mateinfo.sdk.common.security.SecurityConfig;
import com.huawei.mateinfo.sdk.common.spi.api.MateInfoSpi;

/**
 * 默认处理类，不允许打印敏感日志
 */
@MateInfoSpi(name = "default", priority = -1)
public class DefaultSecurityConfig implements SecurityConfig {
    @Override
    public boolean isAllowSensitiveLog() {
        return false;
    }
}
