/*
 * Maps each supported HMAC variant to the JCA Mac algorithm name returned by getAlgorithmName.
 */
package com.huawei.us.kms.sdk.common;

public enum HmacAlgNameEnum {
    HMAC_SHA_256("HmacSHA256"), HMAC_SHA_384("HmacSHA384"), HMAC_SHA_512("HmacSHA512");

    private final String algorithmName;

    HmacAlgNameEnum(final String  algorithmName) {
        this.algorithmName = algorithmName;
    }

    public String getAlgorithmName() {
        return this.algorithmName;
    }
}
