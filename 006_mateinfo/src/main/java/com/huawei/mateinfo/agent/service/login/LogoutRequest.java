package com.huawei.mateinfo.agent.service.login;

/**
 * Ends the session of the user on the registered client.
 */
public class LogoutRequest {
    private String clientId;

    private String clientSecret;

    /**
     * No password: the client id and secret identify the caller, and the account names the session
     * to end.
     */
    private String userAccount;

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

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }
}
