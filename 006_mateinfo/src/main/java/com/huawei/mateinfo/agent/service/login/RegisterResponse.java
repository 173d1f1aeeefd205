package com.huawei.mateinfo.agent.service.login;

/**
 * 注册响应: the client id and secret of the registered device, and the user it belongs to.
 */
public class RegisterResponse {
    private String clientId;

    private String clientSecret;

    /**
     * Only the user's tenant id is read from it. The tests give the user a different tenant from
     * the machine account.
     */
    private UserInfo userInfo;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
