/*
 * Decrypts ciphers in two formats: legacy ones, marked by a flag prefix and handled by EncryptBiz,
 * and others, handed to KmsEncryptBiz. The string entry point strips an optional {AES} prefix,
 * then takes the hex path when the first four characters match either flag constant. Otherwise it
 * tries KmsEncryptBiz, and on failure it logs and retries the text as hex through the byte-array
 * path.
 */
package com.huawei.mateinfo.sdk.crypto.encrypt;

import com.huawei.mateinfo.sdk.crypto.encrypt.kms.KmsEncryptBiz;
import com.huawei.mateinfo.sdk.crypto.exception.DecryptException;
import com.huawei.mateinfo.sdk.crypto.utils.EncoderUtils;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 解密工具类。
 */
public enum  DecryptUtils {

    INSTANCE;

    private static final String PWD_CHAR_FLAG = "3030";

    private static final String PWD_KMS_FLAG = "5530";

    private static final Byte PWD_BYTE_FLAG = (byte) 0x30;

    private static final String PWD_UPGRADE_UI_TYPE = "{AES}";

    private static final Logger LOGGER = LoggerFactory.getLogger(DecryptUtils.class);

    public String decrypt(String cipher) throws DecryptException {
        // strip the {AES} prefix before checking the cipher format
        if (cipher.startsWith(PWD_UPGRADE_UI_TYPE)) {
            // 5 is the length of the {AES} prefix.
            cipher = cipher.substring(5);
        }
        if (isLegacyCipherFormatWithHex(cipher)) {
            return decryptWithHex(cipher);
        }

        // The catch covers every Exception, including the unchecked DecryptException, so any KMS
        // failure leads to the hex retry, whose own exceptions then propagate.
        try {
            return KmsEncryptBiz.decrypt(cipher);
        } catch (Exception e) {
            // fall back to treating the cipher as a hex string
            LOGGER.error("Failed to use the kms to decrypt!", e);
            return decryptWithHex(cipher);
        }
    }

    private String decryptWithHex(String cipher) throws DecryptException {
        byte[] cipherByte = EncoderUtils.decodeHex(cipher.toCharArray());
        byte[] plainByte = decrypt(cipherByte);
        return new String(plainByte, StandardCharsets.UTF_8);
    }

    public byte[] decrypt(byte[] cipher) throws DecryptException {
        // A cipher whose first two bytes are 0x30 goes to EncryptBiz; any other cipher that passes
        // the length check goes to KmsEncryptBiz.
        if (isLegacyCipherFormat(cipher)) {
            return EncryptBiz.decrypt(cipher);
        } else {
            return KmsEncryptBiz.decrypt(cipher);
        }
    }

    private boolean isLegacyCipherFormat(byte[] cipher) {
        // DecryptException is thrown here without a throws clause, so it is unchecked.
        if (cipher == null || cipher.length <= 3){
            throw new DecryptException("Decrypt: cipher can not be null or length less than 3!");
        }

        return cipher[0] == PWD_BYTE_FLAG.byteValue() && cipher[1] == PWD_BYTE_FLAG.byteValue();
    }

    private boolean isLegacyCipherFormatWithHex(String cipher) {
        if (cipher == null || cipher.length() <= 3){
            throw new DecryptException("Decrypt: cipher can not be null or length less than 3!");
        }

        // The check above guarantees a length of at least 4, so substring(0, 4) stays in range; a
        // null string would already have failed at startsWith in decrypt.
        String cipherPrefix = cipher.substring(0, 4);
        return cipherPrefix.equals(PWD_CHAR_FLAG) || cipherPrefix.equals(PWD_KMS_FLAG);
    }
}
