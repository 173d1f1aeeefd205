package com.huawei.mateinfo.sdk.jsonf.common;

/**
 * Error codes thrown from JSONF.
 */
public abstract class JsonfErrorCode {

    /**
     * One shared code for all JSONF errors.
     */
    public static final String JSONF_COMMON_ERROR = "05010001";
}
