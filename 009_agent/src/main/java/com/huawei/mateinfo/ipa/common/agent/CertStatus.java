/*
 * Maps the two certificate states to the one-character codes "1" and "0".
 */
package com.huawei.mateinfo.ipa.common.agent;

public enum CertStatus {

    UPDATE("1"),
    DEFAULT("0");

    private String status;

    CertStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
