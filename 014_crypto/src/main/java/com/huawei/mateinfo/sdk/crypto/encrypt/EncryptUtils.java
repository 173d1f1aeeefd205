/*
 * Encrypts strings or bytes through KmsEncryptBiz; both overloads pass null as its first argument
 * and return its result unchanged.
 */
package com.huawei.mateinfo.sdk.crypto.encrypt;

import com.huawei.mateinfo.sdk.crypto.encrypt.kms.KmsEncryptBiz;
import com.huawei.mateinfo.sdk.crypto.exception.EncryptException;

/**
 * 加密工具类，统一使用KMS加密。
 */
public enum  EncryptUtils {

    INSTANCE;

    public String encrypt(String plain) throws EncryptException {
        return KmsEncryptBiz.encrypt(null, plain);
    }

    public byte[] encrypt(byte[] plain) throws EncryptException {
        return KmsEncryptBiz.encrypt(null, plain);
    }

}
