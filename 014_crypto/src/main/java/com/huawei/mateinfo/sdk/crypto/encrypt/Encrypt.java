/*
 * Symmetric cipher contract: a message, a raw key and an algorithm parameter string go in, and
 * result bytes come out.
 */
package com.huawei.mateinfo.sdk.crypto.encrypt;

import com.huawei.mateinfo.sdk.crypto.exception.DecryptException;
import com.huawei.mateinfo.sdk.crypto.exception.EncryptException;

public interface Encrypt {

    byte[] encrypt(byte[] message, byte[] key, String algParam) throws EncryptException;

    byte[] decrypt(byte[] message, byte[] key, String algParam) throws DecryptException;
}
