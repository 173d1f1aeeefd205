package com.huawei.mateinfo.agent.service.login;

/**
 * 租户: one entry of the tenant list of a login answer.
 */
public class Tenant {
    /**
     * Both values are kept as sent, and nothing here ties the name to the id.
     */
    private String tenantId;

    private String tenantName;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }
}
