/*
 * Defines the unchecked exception of the key service. It carries a string error code plus either
 * optional format arguments or a map of extra details. Each constructor starts the message with
 * the code; constructors that take a text join the two with "::", so code "0007" and text "no key"
 * give the message "0007::no key".
 */
package com.huawei.us.kms.api.exception;

import java.util.HashMap;
import java.util.Map;

public class KmsException extends RuntimeException {

    private static final long serialVersionUID = -8064974264214677822L;

    private String errorCode;

    private Map<String, String> additionalInfo;

    private Object[] args;

    public KmsException(String errorCode) {
        super(errorCode);
        this.errorCode = errorCode;
    }

    public KmsException(String errorCode, Object[] args) {
        super(errorCode);
        this.errorCode = errorCode;
        this.args = args;
    }

    public KmsException(String errorCode, Map<String, String> additionalInfo) {
        super(errorCode);
        this.errorCode = errorCode;
        this.additionalInfo = additionalInfo;
    }

    public KmsException(String errorCode, String message) {
        super(errorCode + "::" + message);
        this.errorCode = errorCode;
    }

    public KmsException(String errorCode, String message, Throwable cause) {
        super(errorCode + "::" + message, cause);
        this.errorCode = errorCode;
    }

    public KmsException(String errorCode, Throwable cause) {
        super(errorCode, cause);
        this.errorCode = errorCode;
    }

    protected KmsException(String errorCode, String message, Throwable cause, boolean enableSuppression,
        boolean writableStackTrace) {
        super(errorCode + "::" + message, cause, enableSuppression, writableStackTrace);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public Object[] getArgs() {
        return args;
    }

    /**
     * On first call, creates and keeps an empty HashMap when none was given, so callers can add
     * entries directly and never get null back.
     */
    public Map<String, String> getAdditionalInfo() {
        if (additionalInfo == null) {
            additionalInfo = new HashMap<>();
        }
        return additionalInfo;
    }

    public void setAdditionalInfo(Map<String, String> additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    /**
     * Changes only the field; the message built at construction keeps the old code.
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

}
