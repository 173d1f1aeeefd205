package com.huawei.mateinfo.agent.service.login;

/**
 * Registers this device as an application of the user, which yields its client id and secret.
 */
public class RegisterRequest {
    /**
     * Device id, generated once and kept in the configuration.
     */
    private String imei;

    private String appName;

    /**
     * Registering needs the user's account and password. Logout later needs only the client id and
     * secret this yields.
     */
    private String userAccount;

    private String password;

    /**
     * Another imei counts as another device; the login test changes it to provoke a repeated
     * login.
     */
    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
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
}
