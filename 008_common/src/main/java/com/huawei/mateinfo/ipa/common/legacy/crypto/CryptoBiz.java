/*
 * Encrypts and decrypts byte arrays with AES under numbered work keys fetched from KeyManagerV3.
 * encrypt picks algorithm 4 with a 32-byte key when the SYMMETRIC_ENCRYPTION_ALGORITHM environment
 * value is AES256 in any case, and otherwise algorithm 1 with a 16-byte key. It encrypts with the
 * current work key and prefixes three ASCII digits for the algorithm and three for the key index.
 * decrypt reads those six bytes back to find the algorithm and key, and returns its input
 * unchanged whenever a step fails. Both routes pass the fetched key to KeyUtils.clearKeyMemory
 * before returning.
 */
package com.huawei.mateinfo.ipa.common.legacy.crypto;

import com.huawei.mateinfo.ipa.common.legacy.crypto.impl.AES;
import com.huawei.mateinfo.ipa.common.legacy.key.KeyManagerV3;
import com.huawei.mateinfo.ipa.common.legacy.utils.KeyUtils;
import com.huawei.mateinfo.sdk.crypto.utils.EnvironmentVarManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * CryptoBiz class
 */
public final class CryptoBiz {
    private static final Logger LOGGER = Logger.getLogger(CryptoBiz.class.getName());

    private CryptoBiz() {
    }

    /**
     * Use the current key to encrypt
     *
     * @param plainArray the plain data to be encrypted, byte[]
     * @param keyPath    the path of key
     * @return byte[]
     */
    public static byte[] encrypt(byte[] plainArray, String keyPath) {
        String encryptAlgorithm = EnvironmentVarManager.getInstance().
                getEnvironmentValueByName("SYMMETRIC_ENCRYPTION_ALGORITHM");
        if (!encryptAlgorithm.equalsIgnoreCase("AES256")) {
            return selectEncrypt(plainArray, keyPath, 1);
        } else {
            return selectEncrypt(plainArray, keyPath, 4);
        }
    }

    /**
     * Returns null on failure: a wrong key length, an empty cipher, or an IOException, which also
     * covers merge's UnsupportedEncodingException because that extends IOException.
     */
    private static byte[] selectEncrypt(byte[] plainArray, String keyPath, int algorithm) {
        byte[] workKey = null;
        try {
            int wkIndex = KeyManagerV3.getCurrentWorkKeyIndex(keyPath);
            workKey = KeyManagerV3.getWorkKey(keyPath, wkIndex, algorithm);
            // Algorithm 1 needs a 16-byte key and algorithm 4 a 32-byte key; a key of another size
            // is never passed to AES.
            if (!checkWorkkey(workKey, algorithm)) {
                LOGGER.log(Level.SEVERE, "Encrypt: WorkKey's length is error! Encrypt algorithm is "
                        + algorithm + ", WorkKey's length is " + (null == workKey ? 0 : workKey.length));
                return null;
            }
            Crypto instance = new AES();
            byte[] cipher = instance.encrypt(plainArray, workKey);
            // A result the same length as the plaintext is treated as a failed encryption rather
            // than returned.
            if (null == cipher || cipher.length == 0 || cipher.length == plainArray.length) {
                return null;
            }
            return merge(algorithm, wkIndex, cipher);
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Encrypt: Get current key index error!");
            return null;
        } finally {
            // The finally block runs on every exit, including the early null returns, so the key
            // is always handed over for clearing.
            workKey = KeyUtils.clearKeyMemory(workKey);
        }
    }

    private static boolean checkWorkkey(byte[] workKey, int algorithm) {
        if (null == workKey) {
            return false;
        }
        if ((1 == algorithm && 16 == workKey.length)
                || (4 == algorithm && 32 == workKey.length)) {
            return true;
        }
        return false;
    }


    /**
     * Use the cipher key to decrypt
     *
     * @param cipherArray the cipher data to be decrypted, byte[]
     * @param keyPath     the path of key
     * @return byte[]
     */
    public static byte[] decrypt(byte[] cipherArray, String keyPath) {
        // The value -999 stays in the log message when the failure comes before the key number is
        // parsed.
        int index = -999;
        byte[] workKey = null;
        try {
            List<byte[]> ss = split(cipherArray);
            if (null == ss || ss.size() != 3) {
                LOGGER.log(Level.WARNING, "DecryptV2: Split cipher array error!");
                // Inputs under 22 bytes are returned as they are; longer ones leave at least 16
                // bytes of cipher after the six-byte header.
                return cipherArray;
            }
            byte[] keyNo = ss.get(1);
            // The key is looked up under the top directory of keyPath, not under keyPath itself as
            // in encryption.
            String dir = KeyManagerV3.getTopDir(keyPath);
            byte[] cipher = ss.get(2);
            byte[] algorithmNo = ss.get(0);
            Crypto instance = null;
            // A non-numeric header throws NumberFormatException, which the RuntimeException catch
            // below handles; for example, header "004012" gives algorithm 4 and key 12.
            int algorithm = Integer.parseInt(new String(algorithmNo, StandardCharsets.UTF_8));
            index = Integer.parseInt(new String(keyNo, "UTF-8"));
            // The key is fetched before the algorithm is checked, so an unknown number still
            // queries KeyManagerV3 before falling to the default case.
            workKey = KeyManagerV3.getWorkKey(dir, index, algorithm);
            switch (algorithm) {
                case 1: // aes128
                case 4: { // aes256
                    if (!checkWorkkey(workKey, algorithm)) {
                        LOGGER.log(Level.SEVERE, "Encrypt: key is not available!");
                        return cipherArray;
                    }
                    instance = new AES();
                    byte[] plain = instance.decrypt(cipher, workKey);
                    // A plaintext as long as the cipher is treated as a failed decryption.
                    if (null == plain || plain.length == cipher.length) {
                        return cipherArray;
                    }
                    return plain;
                }
                default:
                    return cipherArray;
            }

        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "DecryptV2: Get key:[" + index + "] error!");
            return cipherArray;
        } catch (RuntimeException e) {
            return cipherArray;
        } finally {
            workKey = KeyUtils.clearKeyMemory(workKey);
        }
    }

    /**
     * merge returns byte[]
     *
     * @param algorithmNo the algorithm no in table
     * @param index       the index of work key used
     * @param cipher      the cipher data
     * @return byte[] ,the merged result
     * @throws UnsupportedEncodingException if UTF-8 is not supported
     */
    private static byte[] merge(int algorithmNo, int index, byte[] cipher) throws UnsupportedEncodingException {
        // Both numbers are right-aligned into three ASCII zeros: algorithm 4 and index 12 give
        // "004" and "012". Each must have at most three characters to fit.
        byte[] shortAlgorithmNo = String.valueOf(algorithmNo).getBytes("UTF-8");
        byte[] fullAlgorithmNo = new byte[]{0x30, 0x30, 0x30};
        System.arraycopy(shortAlgorithmNo, 0,
                fullAlgorithmNo, fullAlgorithmNo.length - shortAlgorithmNo.length, shortAlgorithmNo.length);
        byte[] shortIndex = String.valueOf(index).getBytes("UTF-8");
        byte[] fullIndex = new byte[]{0x30, 0x30, 0x30};
        System.arraycopy(shortIndex, 0,
                fullIndex, fullIndex.length - shortIndex.length, shortIndex.length);
        byte[] result = new byte[fullAlgorithmNo.length + fullIndex.length + cipher.length];
        System.arraycopy(fullAlgorithmNo, 0, result, 0, fullAlgorithmNo.length);
        System.arraycopy(fullIndex, 0, result, fullAlgorithmNo.length, fullIndex.length);
        System.arraycopy(cipher, 0, result, fullAlgorithmNo.length + fullIndex.length, cipher.length);
        return result;
    }

    /**
     * Cuts the header at fixed offsets, bytes 0-2 and 3-5; the rest is the AES cipher.
     */
    private static List<byte[]> split(byte[] fullCipher) {
        // fullCipher = 3B algorithm + 3B index + cipher
        if (null == fullCipher || fullCipher.length < 22) {
            return null;
        }
        byte[] algorithmNo = new byte[3];
        System.arraycopy(fullCipher, 0, algorithmNo, 0, algorithmNo.length);
        byte[] keyNo = new byte[3];
        System.arraycopy(fullCipher, algorithmNo.length, keyNo, 0, keyNo.length);
        byte[] cipher = new byte[fullCipher.length - algorithmNo.length - keyNo.length];
        System.arraycopy(fullCipher, algorithmNo.length + keyNo.length, cipher, 0,
                fullCipher.length - algorithmNo.length - keyNo.length);

        List<byte[]> result = new ArrayList<>();
        result.add(algorithmNo);
        result.add(keyNo);
        result.add(cipher);

        return result;
    }

}
