package com.huawei.mateinfo.ipa.common.legacy.facade;

import com.huawei.mateinfo.ipa.common.legacy.crypto.CryptoBiz;
import com.huawei.mateinfo.ipa.common.legacy.key.KeyLifecycle;
import com.huawei.mateinfo.ipa.common.legacy.utils.KeyUtils;
import com.huawei.mateinfo.sdk.crypto.pwd.impl.RandomPwd;

import java.io.IOException;

/**
 * description Secure facade
 **/
public final class SecureFacade {
    private SecureFacade() {
    }

    /**
     * encrypt
     *
     * @param plain plain text
     * @param keyPath key path
     * @return cipher text
     */
    public static byte[] encrypt(byte[] plain, String keyPath) {
        return CryptoBiz.encrypt(plain, keyPath);
    }

    /**
     * decrypt
     *
     * @param cipher cipher text
     * @param keyPath key path
     * @return plain text
     */
    public static byte[] decrypt(byte[] cipher, String keyPath) {
        return CryptoBiz.decrypt(cipher, keyPath);
    }

    /**
     * string to byte (char array)
     *
     * @param data data
     * @return byte output
     */
    public static byte[] decodeHex(final char[] data) {
        return KeyUtils.decodeHex(data);
    }

    /**
     * byte to string (char array)
     *
     * @param data data
     * @return char array output
     */
    public static char[] encodeHex(final byte[] data) {
        return KeyUtils.encodeHex(data);
    }

    /**
     * random password generated for man machine interface
     *
     * @param pwdLength password length
     * @return password chars
     */
    public static char[] generateRandomPasswordForManMachineInterface(int pwdLength) {
        // Requests shorter than 8 are raised to 8, so a request of 0 or a negative value still
        // yields 8 characters.
        int minLength = 8;
        if (minLength > pwdLength) {
            pwdLength = minLength;
        }
        // Length is at least 8 when this call is reached.
        return RandomPwd.generateRandomPassword(pwdLength);
    }

    /**
     * initial or rotate
     *
     * @param topDir top directory
     * @throws IOException IOException
     */
    public static void initialOrRotate(String topDir) throws IOException {
        // Throws IOException if material for the next index already exists or any file cannot be
        // created.
        KeyLifecycle.initialOrRotate(topDir);
    }
}
