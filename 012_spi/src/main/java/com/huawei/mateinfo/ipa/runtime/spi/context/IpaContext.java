/*
 * Context contract exposing the current tenant, user, roles and CallType, with setters for tenant,
 * username and call type, and checks for administrator, full-privilege and masking rights. The
 * three protection-parameter methods have default bodies that do nothing or return null, so
 * implementations may leave them out.
 */
package com.huawei.mateinfo.ipa.runtime.spi.context;

public interface IpaContext {

    /**
     * 获取租户ID
     */
    String getTenantId();

    /**
     * 设置租户ID
     */
    void setTenantId(String tenantId);

    /**
     * 获取当前租户名称
     *
     * @return
     */
    String getTenantName();

    /**
     * 获取用户名
     */
    String getUsername();

    void setUsername(String adminUsername);

    /**
     * 获取用户ID
     */
    String getUserId();

    /**
     * 获取用户角色名
     */
    String getCurrentUserRolesName();

    /**
     * 是否属于管理员
     */
    boolean isAdministrator();

    CallType getCallType();

    void setCallType(CallType callType);

    /**
     * 当前用户是否拥有特权
     *
     * @return
     */
    boolean hasAllPrivilege();

    /**
     * 是否有脱敏权限
     *
     * @return
     */
    boolean hasVerificationOfPrivatize();

    /**
     * 设置上下文在是否脱敏有效的标签
     */
    void setLabelOfPrivatizeValid(boolean label);

    /**
     * 设置脱敏参数
     *
     * @param protection
     */
    default void setCurrentProtectionParam(Integer protection){
        // With the defaults, the value is dropped and getCurrentProtectionParam still yields null.
        return;
    }


    /**
     * 获取当前脱敏参数
     *
     * @return
     */
    default Integer getCurrentProtectionParam(){
        // Null here means no masking parameter is held unless an implementation overrides this.
        return null;
    }


    /**
     * 清理脱敏参数
     */
    default void clearCurrentProtectionParam(){
        return;
    }
}
