package com.huawei.mateinfo.sdk.crypto.encrypt.key;

import com.huawei.mateinfo.sdk.crypto.digest.impl.Sha256;
import com.huawei.mateinfo.sdk.crypto.encrypt.impl.AES;
import com.huawei.mateinfo.sdk.crypto.exception.DecryptException;
import com.huawei.mateinfo.sdk.crypto.exception.KeyException;
import com.huawei.mateinfo.sdk.crypto.kdf.impl.PBKDF2withHmacSha256;
import com.huawei.mateinfo.sdk.crypto.mac.impl.HmacSha256;
import com.huawei.mateinfo.sdk.crypto.utils.AlgorithmUtils;
import com.huawei.mateinfo.sdk.crypto.utils.EncoderUtils;
import com.huawei.mateinfo.sdk.crypto.utils.EnvironmentVarManager;
import com.huawei.mateinfo.sdk.crypto.utils.KeyConstant;
import com.huawei.mateinfo.sdk.crypto.utils.KeyUtils;
import com.huawei.mateinfo.sdk.crypto.utils.bean.Algorithm;
import com.huawei.us.common.file.UsFileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the local key hierarchy under a top directory (file names from {@link KeyConstant}, each
 * followed by "_" and the key index):
 * <ul>
 * <li>three root key parts and a salt, each the hex text of 16 random bytes;</li>
 * <li>the root key hash: hex SHA-256 of the joined part texts followed by the salt text;</li>
 * <li>the root key time (creation time in milliseconds, one file for all indexes);</li>
 * <li>the work key: hex of AES-256-CBC (IV + cipher) of the work key's hex text under the root
 * encryption key, and its HMAC-SHA256 under the root authentication key.</li>
 * </ul>
 * Both root keys come from PBKDF2-HMAC-SHA256 (5000 iterations, 512 bits) of the joined part texts
 * with the salt bytes: the first 32 bytes encrypt, the last 32 bytes authenticate.
 */
public final class KeyManagerV4 {

    /**
     * Algorithm number (AES_256_CBC_PKCS5PADDING) used to protect work keys with the root key.
     */
    private static final int ROOT_ALGORITHM_NUMBER = 4;

    /**
     * 512 bits is 64 bytes: bytes 0 to 31 become the encryption key and bytes 32 to 63 the
     * authentication key.
     */
    private static final int ROOT_KEY_DERIVE_BITS = 512;

    private static final int ROOT_KEY_SIZE = 32;

    private KeyManagerV4() {
    }

    /**
     * Top directory of the key hierarchy.
     *
     * @param keyPath directory given by the caller; null or empty means the configured
     *                MATEINFO_SEC_CONF_PATH
     * @return the directory path without a trailing separator
     * @throws KeyException when no directory is given or configured
     */
    public static String getTopDir(String keyPath) throws KeyException {
        String dir = keyPath;
        // Only null or "" fall back to the configured path; a blank keyPath such as "  " is kept,
        // trims to empty and fails below.
        if (null == dir || dir.isEmpty()) {
            dir = EnvironmentVarManager.getInstance().getEnvironmentValueByName(KeyConstant.MATEINFO_SEC_CONF_PATH);
        }
        if (null == dir || dir.trim().isEmpty()) {
            throw new KeyException("Key top directory is not configured!");
        }
        dir = dir.trim();
        // Strips every trailing separator but keeps a lone root: "/keys//" becomes "/keys" and "/"
        // stays "/".
        while (dir.length() > 1 && (dir.endsWith("/") || dir.endsWith(File.separator))) {
            dir = dir.substring(0, dir.length() - 1);
        }
        return dir;
    }

    /**
     * File name of a key material file at an index.
     *
     * @param filename key material file name, e.g. top + KeyConstant.WORK_KEY_FILE
     * @param index key index
     * @return filename + "_" + index
     */
    public static String mergeFilename(String filename, int index) {
        // For example ("/keys/wk", 2) gives "/keys/wk_2".
        return filename + "_" + index;
    }

    /**
     * Reads, authenticates and decrypts the work key at an index.
     *
     * @param dir top directory (see {@link #getTopDir(String)})
     * @param index work key index
     * @param algNo number of the algorithm the work key is meant for; its key length must match
     * @return the plain work key bytes
     * @throws KeyException when the hierarchy is incomplete, altered, or the key does not fit
     */
    public static byte[] getWorkKey(String dir, int index, int algNo) throws KeyException {
        // Parsed before any key file is read, so its key length is known for the check further
        // down.
        Algorithm alg = AlgorithmUtils.parseAes(algNo);
        // The root parts are checked against their stored hash before any key is derived from
        // them.
        if (!validateRootKey(dir, index)) {
            throw new KeyException("Root key authentication failed, index:[" + index + "]");
        }
        byte[] cipher = EncoderUtils.decodeHex(readLine(dir + KeyConstant.WORK_KEY_FILE, index).toCharArray());
        byte[] hash = EncoderUtils.decodeHex(readLine(dir + KeyConstant.WORK_KEY_HASH, index).toCharArray());
        // Each of these calls reads the files and runs PBKDF2 again, so a work key read derives
        // the root key twice.
        byte[] authKey = getRootAuthKey(dir, index);
        byte[] encKey = getRootEncryptedKey(dir, index);
        byte[] plainHex = null;
        try {
            // The HMAC covers the stored cipher and is checked first, so altered cipher bytes
            // never reach AES.
            if (!new HmacSha256().validate(cipher, authKey, hash)) {
                throw new KeyException("Work key authentication failed, index:[" + index + "]");
            }
            // The decrypted plaintext is the work key's hex text, not the key itself, so it is
            // hex-decoded again: a 32-byte key is stored as 64 hex characters.
            plainHex = new AES().decrypt(cipher, encKey, AlgorithmUtils.parseAes(ROOT_ALGORITHM_NUMBER).toAesString());
            byte[] workKey = EncoderUtils.decodeHex(new String(plainHex, StandardCharsets.UTF_8).toCharArray());
            // A 32-byte key gives 32 * 8 = 256 and fits only an algorithm with a 256-bit key; a
            // key that does not fit is cleared before the exception.
            if (workKey.length * 8 != alg.getKeyLength()) {
                KeyUtils.clearKeyMemory(workKey);
                throw new KeyException("Work key length does not fit algorithm [" + alg.toCheckString() + "]");
            }
            return workKey;
        } catch (DecryptException e) {
            throw new KeyException("Decrypt work key failed, index:[" + index + "]", e);
        } finally {
            KeyUtils.clearKeyMemory(authKey);
            KeyUtils.clearKeyMemory(encKey);
            KeyUtils.clearKeyMemory(plainHex);
        }
    }

    /**
     * Root key used to encrypt the work key at an index.
     *
     * @param dir top directory
     * @param index root key index
     * @return 32-byte AES key
     */
    public static byte[] getRootEncryptedKey(String dir, int index) throws KeyException {
        byte[] derived = deriveRootKey(dir, index);
        // Bytes 0 to 31 of the 64 derived bytes; the full derivation is cleared once the slice is
        // copied.
        byte[] key = Arrays.copyOfRange(derived, 0, ROOT_KEY_SIZE);
        KeyUtils.clearKeyMemory(derived);
        return key;
    }

    /**
     * Root key used to authenticate (HMAC) the work key cipher at an index.
     *
     * @param dir top directory
     * @param index root key index
     * @return 32-byte HMAC key
     */
    public static byte[] getRootAuthKey(String dir, int index) throws KeyException {
        byte[] derived = deriveRootKey(dir, index);
        // Bytes 32 to 63 of the same derivation that gives the encryption key.
        byte[] key = Arrays.copyOfRange(derived, ROOT_KEY_SIZE, ROOT_KEY_SIZE * 2);
        KeyUtils.clearKeyMemory(derived);
        return key;
    }

    /**
     * Checks the root key parts and salt against the stored root key hash, and that the root key
     * time is recorded.
     *
     * @param dir top directory
     * @param index root key index
     * @return true when the stored hash matches
     */
    public static boolean validateRootKey(String dir, int index) throws KeyException {
        String rootKey = readRootKeyText(dir, index);
        String salt = readLine(dir + KeyConstant.ROOT_KEY_SALT_FILE, index);
        String hash = readLine(dir + KeyConstant.ROOT_KEY_HASH, index);
        // Its value is unused: the call only makes a missing or non-numeric time file fail
        // validation.
        readRootKeyTime(dir);
        // The hash covers the hex texts of the parts and salt as stored, not their decoded bytes.
        byte[] expected = EncoderUtils.encodeHexString(new Sha256().digest(
                rootKey.getBytes(StandardCharsets.UTF_8), salt.getBytes(StandardCharsets.UTF_8)))
                .getBytes(StandardCharsets.UTF_8);
        // Compared as hex text byte for byte, in constant time, so the stored hash must use the
        // same letter case as encodeHexString.
        return MessageDigest.isEqual(expected, hash.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] deriveRootKey(String dir, int index) {
        String rootKey = readRootKeyText(dir, index);
        // Unlike validateRootKey, the salt enters PBKDF2 as decoded bytes, while the parts still
        // enter as their hex text.
        byte[] salt = EncoderUtils.decodeHex(readLine(dir + KeyConstant.ROOT_KEY_SALT_FILE, index).toCharArray());
        return new PBKDF2withHmacSha256().kdf(rootKey.getBytes(StandardCharsets.UTF_8), salt,
                KeyConstant.ROOT_KEY_ITERATION_COUNT, ROOT_KEY_DERIVE_BITS);
    }

    private static String readRootKeyText(String dir, int index) {
        // Joined in the order 1, 2, 3; three parts of 16 bytes each give 96 hex characters.
        return readLine(dir + KeyConstant.ROOT_KEY_FILE_1, index)
                + readLine(dir + KeyConstant.ROOT_KEY_FILE_2, index)
                + readLine(dir + KeyConstant.ROOT_KEY_FILE_3, index);
    }

    private static long readRootKeyTime(String dir) {
        // The time file carries no index suffix; one file serves every index.
        String time = readFirstLine(dir + KeyConstant.ROOT_KEY_TIME);
        try {
            return Long.parseLong(time);
        } catch (NumberFormatException e) {
            throw new KeyException("Root key time is invalid!");
        }
    }

    private static String readLine(String filename, int index) {
        return readFirstLine(mergeFilename(filename, index));
    }

    private static String readFirstLine(String filename) {
        File file = UsFileUtils.getFile(filename);
        try {
            List<String> lines = KeyUtils.readFileToString(file);
            // Only the first line is used, trimmed; a file with no lines or a blank first line
            // fails the same way as an absent one.
            if (lines.isEmpty() || lines.get(0).trim().isEmpty()) {
                throw new KeyException("Key material file is missing or empty: [" + file.getName() + "]");
            }
            return lines.get(0).trim();
        } catch (IOException e) {
            throw new KeyException("Read key material file error: [" + file.getName() + "]", e);
        }
    }
}
