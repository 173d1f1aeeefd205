package com.huawei.mateinfo.agent.service.login;

/**
 * Asks for an access token with the registered client and the user's account. Empty account and
 * password renew the token of the client's current session; forceLogin ends a session the account
 * holds on another terminal.
 */
public class LoginRequest {
    private String clientId;

    /**
     * The client id and secret are the pair RegisterResponse returns for this device.
     */
    private String clientSecret;

    private String userAccount;

    private String password;

    /**
     * Boxed, so it may stay null. In the tests, a login from a second device without force ends in
     * LoginRepeatException.
     */
    private Boolean forceLogin;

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Boolean getForceLogin() {
        return forceLogin;
    }

    public void setForceLogin(Boolean forceLogin) {
        this.forceLogin = forceLogin;
    }
}
