package com.huawei.mateinfo.ipa.common.legacy.key;

import com.huawei.mateinfo.ipa.common.legacy.authentication.impl.HmacSha256Auth;
import com.huawei.mateinfo.ipa.common.legacy.crypto.Crypto;
import com.huawei.mateinfo.ipa.common.legacy.crypto.impl.AES;
import com.huawei.mateinfo.ipa.common.legacy.digest.Digest;
import com.huawei.mateinfo.ipa.common.legacy.digest.impl.SHA256;
import com.huawei.mateinfo.ipa.common.legacy.utils.KeyUtils;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.sdk.crypto.utils.EnvironmentVarManager;
import com.huawei.mateinfo.sdk.crypto.utils.KeyConstant;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * description key lifecycle management
 **/
public final class KeyLifecycle {
    private KeyLifecycle() {
    }

    /**
     * init or rotate
     *
     * @param topDir topDir
     * @throws IOException exception
     */
    public static void initialOrRotate(String topDir) throws IOException {
        // Order matters: both indexes are found and checked before anything is created, so an
        // existing index fails before any file is written.
        String top = KeyManagerV3.getTopDir(topDir);
        int rkIndex = getNextRootKeyIndex(top);
        int wkIndex = getNextWorkKeyIndex(top);
        // Empty files are created first; createNewFile fails if a file already exists, so a
        // concurrent or repeated run at the same index stops here.
        initRkHierarchy(top, rkIndex);
        initWkHierarchy(top, wkIndex);
        // Root material must be written before the work key, since saveWorkKey reads and validates
        // the root key at the same index.
        genRootKeyMaterial(top, rkIndex);
        genWorkKey(top, wkIndex);
    }

    /**
     * Get the next work key index
     *
     * @param topDir top directory
     * @return next work key index
     * @throws IOException exception
     */
    static int getNextWorkKeyIndex(String topDir) throws IOException {
        // The index returned is used as the next one and must not yet have files; checkWorkFile
        // rejects it otherwise.
        int index = KeyManagerV3.getMaxMaterialIndex(topDir + KeyConstant.WORK_KEY_FILE);
        checkWorkFile(topDir, index);
        return index;
    }

    /**
     * check Work File
     *
     * @param topDir top directory
     * @param index index
     * @throws IOException IOException
     */
    private static void checkWorkFile(String topDir, int index) throws IOException {
        File fileWorkKey = CommonFileTool.newFile(
                KeyManagerV3.mergeFilename(topDir + KeyConstant.WORK_KEY_FILE, index));
        File fileWorkKeyHash = CommonFileTool.newFile(
                KeyManagerV3.mergeFilename(topDir + KeyConstant.WORK_KEY_HASH, index));
        // Either file alone existing counts as a conflict, so a half-written earlier run blocks
        // reuse of the index.
        if (!fileWorkKey.exists() && !fileWorkKeyHash.exists()) {
            return;
        }
        throw new IOException("work key index:[" + index + "] material file already exist!");
    }

    /**
     * get next root key index
     *
     * @param topDir top directory
     * @return next root key index
     * @throws IOException exception
     */
    private static int getNextRootKeyIndex(String topDir) throws IOException {
        // The root key index is taken from the first root key part only; checkRootFile then
        // requires all five files for it to be absent.
        int rkMaxIndex = KeyManagerV3.getMaxMaterialIndex(topDir + KeyConstant.ROOT_KEY_FILE_1);
        checkRootFile(topDir, rkMaxIndex);
        return rkMaxIndex;
    }

    /**
     * check root file
     *
     * @param topDir top directory
     * @param rookIndex root key index
     * @throws IOException IOException
     */
    private static void checkRootFile(String topDir, int rookIndex) throws IOException {
        File file1 = CommonFileTool.newFile(
                KeyManagerV3.mergeFilename(topDir + KeyConstant.ROOT_KEY_FILE_1, rookIndex));
        File file2 = CommonFileTool.newFile(
                KeyManagerV3.mergeFilename(topDir + KeyConstant.ROOT_KEY_FILE_2, rookIndex));
        File file3 = CommonFileTool.newFile(
                KeyManagerV3.mergeFilename(topDir + KeyConstant.ROOT_KEY_FILE_3, rookIndex));
        File fileSalt = CommonFileTool.newFile(
                KeyManagerV3.mergeFilename(topDir + KeyConstant.ROOT_KEY_SALT_FILE, rookIndex));
        File fileRootKeyHash = CommonFileTool.newFile(
                KeyManagerV3.mergeFilename(topDir + KeyConstant.ROOT_KEY_HASH, rookIndex));
        // Any one of the five files existing makes the index unusable and throws.
        if (!file1.exists() && !file2.exists() && !file3.exists()
                && !fileSalt.exists() && !fileRootKeyHash.exists()) {
            return;
        }
        throw new IOException("root key index:[" + rookIndex + "] material file already exist!");
    }

    /**
     * init root key hierarchy directory
     *
     * @param topDir top directory
     * @param rkIndex root key index
     * @throws IOException exception
     */
    private static void initRkHierarchy(String topDir, int rkIndex) throws IOException {
        File file = CommonFileTool.newFile(topDir);
        // exists() is checked first because mkdirs returns false for a directory that already
        // exists.
        if (!file.exists() && !file.mkdirs()) {
            throw new IOException("Create top directory error!");
        }

        createFile(KeyManagerV3.mergeFilename(topDir + KeyConstant.ROOT_KEY_FILE_1, rkIndex));
        createFile(KeyManagerV3.mergeFilename(topDir + KeyConstant.ROOT_KEY_FILE_2, rkIndex));
        createFile(KeyManagerV3.mergeFilename(topDir + KeyConstant.ROOT_KEY_FILE_3, rkIndex));
        createFile(KeyManagerV3.mergeFilename(topDir + KeyConstant.ROOT_KEY_SALT_FILE, rkIndex));
        createFile(KeyManagerV3.mergeFilename(topDir + KeyConstant.ROOT_KEY_HASH, rkIndex));

        // The time file is shared across indexes, so it is created only once and later
        // overwritten.
        File rtime = CommonFileTool.newFile(topDir + KeyConstant.ROOT_KEY_TIME);
        if (!rtime.exists()) {
            createFile(topDir + KeyConstant.ROOT_KEY_TIME);
        }
    }

    /**
     * init work key hierarchy directory
     *
     * @param topDir top directory
     * @param wkIndex work key index
     * @throws IOException IOException
     */
    private static void initWkHierarchy(String topDir, int wkIndex) throws IOException {
        File file = CommonFileTool.newFile(topDir);
        if (!file.exists() && !file.mkdirs()) {
            throw new IOException("Create top directory error!");
        }

        createFile(KeyManagerV3.mergeFilename(topDir + KeyConstant.WORK_KEY_FILE, wkIndex));
        createFile(KeyManagerV3.mergeFilename(topDir + KeyConstant.WORK_KEY_HASH, wkIndex));
    }

    /**
     * create file
     *
     * @param filename file name
     * @throws IOException exception
     */
    private static void createFile(String filename) throws IOException {
        File rkf1 = CommonFileTool.newFile(filename);
        // Parent directories are created on demand for nested key file names.
        if (!rkf1.getParentFile().exists() && !rkf1.getParentFile().mkdirs()) {
            throw new IOException("Create file:[" + filename + "] parent directory error.");
        }
        // createNewFile returns false if the file exists, which turns a duplicate into an error.
        if (!rkf1.createNewFile()) {
            throw new IOException("Create file:[" + filename + "] error.");
        }
    }

    /**
     * generation root key material
     *
     * @param topDir top directory
     * @param index root key index
     * @throws IOException exception
     */
    private static void genRootKeyMaterial(String topDir, int index) throws IOException {
        // Generate root key parts stored in file1 file2 file3 respectively (hex encoded)
        char[] rkf1 = KeyUtils.encodeHex(KeyUtils.randomByte(16));
        // Each of the three parts is 16 random bytes, giving 32 hex characters, so the joined root
        // key string is 96 characters.
        char[] rkf2 = KeyUtils.encodeHex(KeyUtils.randomByte(16));
        char[] rkf3 = KeyUtils.encodeHex(KeyUtils.randomByte(16));
        // Generate salt (hex encoded)
        char[] salt = KeyUtils.encodeHex(KeyUtils.randomByte(16));
        // Generate root key.
        String rkf = String.valueOf(rkf1) + String.valueOf(rkf2) + String.valueOf(rkf3);
        // Generate Root Key Hash
        char[] rkHash = sHA256HashByte(rkf, String.valueOf(salt));
        // Write root key material files.
        KeyUtils.writeStringToFile(CommonFileTool.newFile(
                KeyManagerV3.mergeFilename(topDir + KeyConstant.ROOT_KEY_FILE_1, index)), new String(rkf1));
        // The hash is computed before any part is written, so the stored hash always matches the
        // stored parts and salt.
        KeyUtils.writeStringToFile(CommonFileTool.newFile(
                KeyManagerV3.mergeFilename(topDir + KeyConstant.ROOT_KEY_FILE_2, index)), new String(rkf2));
        KeyUtils.writeStringToFile(CommonFileTool.newFile(
                KeyManagerV3.mergeFilename(topDir + KeyConstant.ROOT_KEY_FILE_3, index)), new String(rkf3));
        KeyUtils.writeStringToFile(CommonFileTool.newFile(
                KeyManagerV3.mergeFilename(topDir + KeyConstant.ROOT_KEY_SALT_FILE, index)), new String(salt));
        KeyUtils.writeStringToFile(CommonFileTool.newFile(
                KeyManagerV3.mergeFilename(topDir + KeyConstant.ROOT_KEY_HASH, index)), new String(rkHash));
        // set root key timer value to current time;
        KeyUtils.writeStringToFile(CommonFileTool.newFile(
                topDir + KeyConstant.ROOT_KEY_TIME), String.valueOf(System.currentTimeMillis()));
    }

    /**
     * root key hash
     *
     * @param rootKey root key
     * @param salt salt
     * @return root key hash
     */
    private static char[] sHA256HashByte(String rootKey, String salt) {
        // The hex root key string is hashed with the hex salt string as seed; the result is stored
        // as text.
        Digest digest = new SHA256();
        return digest.digest(rootKey, salt).toCharArray();
    }

    /**
     * generation work key
     *
     * @param topDir top directory
     * @param index work key file index
     * @throws IOException exception
     */
    private static void genWorkKey(String topDir, int index) throws IOException {
        // Any value other than AES256, ignoring case, selects a 16-byte key; a null value would
        // throw here.
        String encryptAlgorithm = EnvironmentVarManager.getInstance().getEnvironmentValueByName(
                "SYMMETRIC_ENCRYPTION_ALGORITHM");
        // Compared ignoring case, so aes256 also selects the 32-byte key.
        if (!encryptAlgorithm.equalsIgnoreCase("AES256")) {
            genWorkKeySixteen(topDir, index);
        } else {
            genWorkKeyThirtyTwo(topDir, index);
        }
    }

    /**
     * generate work key with 16 byte
     *
     * @param topDir top directory
     * @param index work key file index
     * @throws IOException exception
     */
    private static void genWorkKeySixteen(String topDir, int index) throws IOException {
        // 随机生成work key
        byte[] workKey = KeyUtils.randomByte(16);
        // The key is persisted before refWorkKey, so a failure while saving leaves no reference to
        // an unsaved key.
        saveWorkKey(topDir, index, workKey);
        // The hex text of the key, not the raw bytes, is passed on: 16 bytes become 32 hex
        // characters.
        KeyManagerV3.refWorkKey(topDir, new String(KeyUtils.encodeHex(workKey)).getBytes(StandardCharsets.UTF_8));
        // Clear the work key after use
        KeyUtils.clearKeyMemory(workKey);
    }

    /**
     * generate work key with 32 byte
     *
     * @param topDir top directory
     * @param index work key file index
     * @throws IOException exception
     */
    private static void genWorkKeyThirtyTwo(String topDir, int index) throws IOException {
        // 随机生成work key
        byte[] workKey = KeyUtils.randomByte(32);
        // A 32-byte key becomes 64 hex characters when passed to refWorkKey.
        saveWorkKey(topDir, index, workKey);
        // Same order as the 16-byte case: save first, then pass the hex text on, then clear the
        // raw bytes.
        KeyManagerV3.refWorkKey(topDir, new String(KeyUtils.encodeHex(workKey)).getBytes(StandardCharsets.UTF_8));
        // Clear the work key after use
        KeyUtils.clearKeyMemory(workKey);
    }

    /**
     * generate work key file and work key hash file
     *
     * @param topDir top directory
     * @param index work key file index
     * @param workKey work key
     * @throws IOException exception
     */
    private static void saveWorkKey(String topDir, int index, byte[] workKey) throws IOException {
        // Work key file and work key hash file
        File wfile = CommonFileTool.newFile(KeyManagerV3.mergeFilename(topDir + KeyConstant.WORK_KEY_FILE, index));
        // Both files must already exist from initWkHierarchy at this index.
        File wfileHash = CommonFileTool.newFile(
                KeyManagerV3.mergeFilename(topDir + KeyConstant.WORK_KEY_HASH, index));
        // Get Root Key
        byte[] rootkeyAuth = KeyManagerV3.getRootAuthKey(topDir, index);
        // Separate root-derived keys are used: one for encryption, one for the HMAC over the
        // ciphertext.
        byte[] rootkeyEncry = KeyManagerV3.getRootEncryptedKey(topDir, index);
        // Check if the root key is authenticated
        boolean authRK = KeyManagerV3.validateRootKey(topDir, index);
        // A root key that fails validation aborts before anything is encrypted or written.
        if (!authRK) {
            throw new IOException("root key authentication failed, Cann't get work key!");
        }
        // Encrypt work key stored in files
        Crypto crypto = new AES();
        // The hex text of the work key is what gets encrypted, and the ciphertext is stored hex
        // encoded.
        String workKeyCipher = new String(
                KeyUtils.encodeHex(crypto.encrypt(new String(KeyUtils.encodeHex(workKey)).getBytes(StandardCharsets.UTF_8), rootkeyEncry)));
        // Generate Hash Value of Work key
        HmacSha256Auth hmacSha256 = new HmacSha256Auth();
        // The HMAC is taken over the raw ciphertext bytes, decoded back from hex, keyed with the
        // root auth key.
        byte[] workHashBytes = hmacSha256.getKey(KeyUtils.decodeHex(workKeyCipher.toCharArray()), rootkeyAuth);
        String workKeyHash = String.valueOf(KeyUtils.encodeHex(workHashBytes));
        // Write work key file and work key hash file.
        KeyUtils.writeStringToFile(wfile, workKeyCipher);
        KeyUtils.writeStringToFile(wfileHash, workKeyHash);
    }
}
