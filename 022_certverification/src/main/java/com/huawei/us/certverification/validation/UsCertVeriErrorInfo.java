package com.huawei.us.certverification.validation;

/**
 * 证书校验错误信息
 */
public class UsCertVeriErrorInfo {

    /**
     * 错误描述
     */
    private final String errMsg;

    /**
     * The message is fixed at construction and never changes.
     */
    public UsCertVeriErrorInfo(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
