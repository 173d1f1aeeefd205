/*
 * Operation outcomes passed to audit logging; each carries a display label, e.g. Partial Success.
 */
package com.huawei.mateinfo.ipa.runtime.spi.log;

public enum OperationResult {

    SUCCESS("Success"),

    FAILED("Failed"),

    PARTIAL_SUCCESS("Partial Success");


    private String result;

    OperationResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
