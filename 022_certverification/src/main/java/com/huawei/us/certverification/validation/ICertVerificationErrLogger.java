package com.huawei.us.certverification.validation;

/**
 * 证书校验错误信息流水表
 *
 */
public interface ICertVerificationErrLogger {
    /**
     * write error
     *
     * @param usCertVeriErrorInfo error info
     */
    void writeError(UsCertVeriErrorInfo usCertVeriErrorInfo);
}
