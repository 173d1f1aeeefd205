package com.huawei.mateinfo.ipa.common.legacy.key;

import com.huawei.mateinfo.ipa.common.legacy.utils.KeyUtils;
import com.huawei.mateinfo.sdk.crypto.encrypt.key.KeyManagerV4;
import com.huawei.mateinfo.sdk.crypto.utils.KeyConstant;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the local key store written by {@link KeyLifecycle}: the material layout and the root/work
 * key reading are those of {@link KeyManagerV4}; this class adds the index look-ups and a cache of
 * the current work key. Every failure is an IOException.
 */
public final class KeyManagerV3 {
    /**
     * Current work key per top directory, set by {@link #refWorkKey}.
     */
    private static final Map<String, CachedKey> CURRENT_WORK_KEYS = new ConcurrentHashMap<>();

    private KeyManagerV3() {
    }

    /**
     * @param keyPath key store directory; null or empty means the configured MATEINFO_SEC_CONF_PATH
     * @return the directory without a trailing separator
     * @throws IOException when no directory is given or configured
     */
    public static String getTopDir(String keyPath) throws IOException {
        // KeyManagerV4 failures arrive as RuntimeException. Wrapping them keeps the checked
        // IOException this class promises.
        try {
            return KeyManagerV4.getTopDir(keyPath);
        } catch (RuntimeException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * @return filename + "_" + index
     */
    public static String mergeFilename(String filename, int index) {
        return KeyManagerV4.mergeFilename(filename, index);
    }

    /**
     * Next free index of a key material file: one above the highest index present, 1 when there is
     * none.
     *
     * @param filename material file name without index, e.g. top + KeyConstant.WORK_KEY_FILE
     * @return the next index
     */
    public static int getMaxMaterialIndex(String filename) {
        // Empty files count here, unlike in getCurrentWorkKeyIndex. Example: with work_1 written
        // and work_2 empty, the next index is 3 while the current one is 1.
        int max = highestIndex(filename, false);
        return max < 0 ? 1 : max + 1;
    }

    /**
     * @param keyPath key store directory
     * @return index of the newest work key
     * @throws IOException when the key store holds no work key
     */
    public static int getCurrentWorkKeyIndex(String keyPath) throws IOException {
        // Only non-empty files count, so a work key file that was created but not yet written is
        // never taken as current.
        int index = highestIndex(getTopDir(keyPath) + KeyConstant.WORK_KEY_FILE, true);
        if (index < 0) {
            throw new IOException("No work key found, the key store is not initialised.");
        }
        return index;
    }

    /**
     * Authenticated, decrypted work key; the caller clears the returned copy.
     *
     * @param keyPath   key store directory
     * @param index     work key index
     * @param algorithm algorithm number (1: AES-128, 4: AES-256)
     * @return work key bytes
     * @throws IOException when the material is missing, altered or does not fit the algorithm
     */
    public static byte[] getWorkKey(String keyPath, int index, int algorithm) throws IOException {
        String dir = getTopDir(keyPath);
        // The cache only answers for the index it holds; any other index is read and checked from
        // disk.
        CachedKey cached = CURRENT_WORK_KEYS.get(dir);
        if (cached != null && cached.index == index) {
            // A clone is returned, so a caller clearing it does not wipe the cached key.
            return cached.key.clone();
        }
        try {
            return KeyManagerV4.getWorkKey(dir, index, algorithm);
        } catch (RuntimeException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Makes a newly generated work key the current one of its key store.
     *
     * @param topDir     key store directory
     * @param hexWorkKey hex text of the work key (UTF-8 bytes)
     * @throws IOException when the key store holds no work key file
     */
    public static void refWorkKey(String topDir, byte[] hexWorkKey) throws IOException {
        String dir = getTopDir(topDir);
        // The index is read from disk, so this must run after the new work key file is written.
        // Otherwise the key is cached under the previous index.
        int index = getCurrentWorkKeyIndex(dir);
        char[] hex = new String(hexWorkKey, StandardCharsets.UTF_8).toCharArray();
        CURRENT_WORK_KEYS.put(dir, new CachedKey(index, KeyUtils.decodeHex(hex)));
        // The char copy of the hex text is zeroed once it is decoded.
        Arrays.fill(hex, '0');
    }

    public static byte[] getRootAuthKey(String topDir, int index) throws IOException {
        try {
            return KeyManagerV4.getRootAuthKey(topDir, index);
        } catch (RuntimeException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public static byte[] getRootEncryptedKey(String topDir, int index) throws IOException {
        try {
            return KeyManagerV4.getRootEncryptedKey(topDir, index);
        } catch (RuntimeException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * @return true when the root key parts and salt match the stored root key hash
     * @throws IOException when the material is missing
     */
    public static boolean validateRootKey(String topDir, int index) throws IOException {
        try {
            return KeyManagerV4.validateRootKey(topDir, index);
        } catch (RuntimeException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * @return the highest index N of the files "name_N" beside filename (only non-empty ones when
     * written is set), -1 when none
     */
    private static int highestIndex(String filename, boolean written) {
        File file = new File(filename);
        File[] files = file.getParentFile() == null ? null : file.getParentFile().listFiles();
        int max = -1;
        if (files == null) {
            return max;
        }
        // Only indexes of one to three digits match. Example: "work_12" counts as 12, "work_1000"
        // is ignored.
        Pattern pattern = Pattern.compile(Pattern.quote(file.getName()) + "_(\\d{1,3})");
        for (File candidate : files) {
            Matcher matcher = pattern.matcher(candidate.getName());
            // A directory with a matching name is skipped, and so is an empty file when written is
            // set.
            if (matcher.matches() && candidate.isFile() && (!written || candidate.length() > 0)) {
                max = Math.max(max, Integer.parseInt(matcher.group(1)));
            }
        }
        return max;
    }

    private static final class CachedKey {
        private final int index;

        private final byte[] key;

        private CachedKey(int index, byte[] key) {
            this.index = index;
            this.key = key;
        }
    }
}
