/*
 * String encryption and decryption, each with a default key or a named key alias.
 */
package com.huawei.mateinfo.ipa.runtime.spi.encrypt;

public interface EncryptService {
    String encrypt(String str);
    String encrypt(String str,String encryptKeyAlias);

    String decrypt(String str);
    String decrypt(String str,String encryptKeyAlias);
}
