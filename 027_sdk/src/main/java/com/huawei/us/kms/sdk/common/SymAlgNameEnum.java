/*
 * Maps each supported symmetric cipher mode to the JCA Cipher transformation string returned by
 * getAlgorithmName.
 */
package com.huawei.us.kms.sdk.common;

public enum SymAlgNameEnum {
    AES_CBC_PKCS5_PADDING("AES/CBC/PKCS5Padding"), AES_GCM_PKCS5_PADDING("AES/GCM/PKCS5Padding"), AES_GCM_NO_PADDING("AES/GCM/NoPadding");

    private final String algorithmName;

    SymAlgNameEnum(final String  algorithmName) {
        this.algorithmName = algorithmName;
    }

    public String getAlgorithmName() {
        return this.algorithmName;
    }
}
