/*
 * Holds the result part of a gam access-token response, which Jackson fills through the setters
 * when LoginLifeCycleManager parses GamResponseMessage<LoginResponse>. The login flow reads the
 * authorization, the user's tenant id and the tenant list; the other fields are carried as
 * received.
 */
package com.huawei.mateinfo.agent.service.login;

import com.fasterxml.jackson.annotation.JsonAlias;

import java.util.List;
import java.util.Map;

/**
 * 登录响应
 *
 */
public class LoginResponse {
    /**
     * accessToken
     */
    @JsonAlias("Authorization")
    private String authorization;

    /**
     * 用户过期时间的时间戳
     */
    private String userExpireTime;

    /**
     * 用户信息
     */
    private UserInfo userInfo;

    /**
     * 默认租户ID
     */
    private String defaultTenant;

    /**
     * 更新隐私信息
     */
    private Map<String, Object> updatePrivacyInfo;

    /**
     * 全量隐私信息
     */
    private Map<String, Object> fullPrivacyInfo;

    /**
     * 电话号码
     */
    private String phone;

    /**
     * 用户是否过期
     */
    private Boolean userExpireFlag;

    /**
     * 租户列表
     */
    private List<Tenant> tenantList;

    /**
     * 用户session id
     */
    private String sessionId;

    /**
     * 上次登陆信息
     */
    private Map<String, Object> lastLogInfo;

    /**
     * email
     */
    private String email;

    /**
     * Jackson's JsonAlias lets the token arrive under either the field name authorization or the
     * capitalised key Authorization. login and startRefresh store this value as the access token.
     */
    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    /**
     * Kept as the string the server sends; nothing here converts it to a time.
     */
    public String getUserExpireTime() {
        return userExpireTime;
    }

    public void setUserExpireTime(String userExpireTime) {
        this.userExpireTime = userExpireTime;
    }

    /**
     * saveTenantUserName takes the user's tenant id from here and looks it up in getTenantList.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getDefaultTenant() {
        return defaultTenant;
    }

    public void setDefaultTenant(String defaultTenant) {
        this.defaultTenant = defaultTenant;
    }

    public Map<String, Object> getUpdatePrivacyInfo() {
        return updatePrivacyInfo;
    }

    public void setUpdatePrivacyInfo(Map<String, Object> updatePrivacyInfo) {
        this.updatePrivacyInfo = updatePrivacyInfo;
    }

    public Map<String, Object> getFullPrivacyInfo() {
        return fullPrivacyInfo;
    }

    public void setFullPrivacyInfo(Map<String, Object> fullPrivacyInfo) {
        this.fullPrivacyInfo = fullPrivacyInfo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * A Boolean wrapper, so it stays null when the response omits the flag.
     */
    public Boolean getUserExpireFlag() {
        return userExpireFlag;
    }

    public void setUserExpireFlag(Boolean userExpireFlag) {
        this.userExpireFlag = userExpireFlag;
    }

    /**
     * Searched in order for the first entry whose id matches the user's tenant id; entries with a
     * null id are skipped.
     */
    public List<Tenant> getTenantList() {
        return tenantList;
    }

    public void setTenantList(List<Tenant> tenantList) {
        this.tenantList = tenantList;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Map<String, Object> getLastLogInfo() {
        return lastLogInfo;
    }

    public void setLastLogInfo(Map<String, Object> lastLogInfo) {
        this.lastLogInfo = lastLogInfo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
