/*
 * Names the two supported encryption modes and validates a mode string against their lower-case
 * names.
 */
package com.huawei.mateinfo.sdk.crypto.encrypt;

import com.huawei.mateinfo.sdk.crypto.exception.EncryptException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 加密方式。
 */
public enum EncryptType {

    /**
     * KMS加密。
     */
    KMS("kms"),

    /**
     * 旧版加密方式。
     */
    LEGACY("legacy");

    private String encryptType;

    EncryptType(String encryptType) {
        this.encryptType = encryptType;
    }

    public static void checkEncryptType(String encryptType) {
        if (encryptType == null) {
            throw new EncryptException("encryptType can not be null!");
        }

        // Matching is exact and case-sensitive: kms and legacy pass, while KMS throws
        // EncryptException.
        if (!SUPPORT_ENCRYPT_TYPE.contains(encryptType)) {
            throw new EncryptException("encryptType " + encryptType  + "is not support!");
        }
    }

    @Override
    public String toString() {
        return encryptType;
    }

    /**
     * Static fields of an enum are initialized after its constants, so KMS and LEGACY already
     * exist when this set is built.
     */
    private static final Set<String> SUPPORT_ENCRYPT_TYPE = new HashSet<>(Arrays.asList(KMS.toString(), LEGACY.toString()));

}
