package com.huawei.mateinfo.ipa.runtime.spi.init;

/**
 * 租户初始化
 */
public interface RpaTenantInitService {
    /**
     * 租户初始化
     *
     * @return true成功，false失败
     */
    Boolean initTenant();
}
