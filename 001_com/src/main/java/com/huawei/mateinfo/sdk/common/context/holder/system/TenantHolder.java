/*
 * A final System-category string holder named TENANT_HOLDER; it reads as an empty string until it
 * is set.
 */
package com.huawei.mateinfo.sdk.common.context.holder.system;

/**
 * 当前租户信息
 */
public final class TenantHolder extends AbstractSystemHolder {
    public TenantHolder() {
    }

    public String getHolderName() {
        return "TENANT_HOLDER";
    }
}
