package com.huawei.mateinfo.agent.service.login;

/**
 * 用户信息: the tenant the user works in.
 */
public class UserInfo {
    /**
     * Null when the answer names no tenant for the user.
     */
    private String tenantId;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}
