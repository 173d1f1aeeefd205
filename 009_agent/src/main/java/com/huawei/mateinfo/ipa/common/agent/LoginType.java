/*
 * Gives the two login modes boxed Integer codes: 0 for machine login and 1 for user login.
 */
package com.huawei.mateinfo.ipa.common.agent;

public enum LoginType {
    /**
     * machine login
     */
    MACHINE_LOGIN(0),
    /**
     * user login
     */
    USER_LOGIN(1);

    Integer type;

    LoginType(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }
}
