package com.huawei.mateinfo.sdk.crypto.encrypt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.mateinfo.sdk.crypto.digest.impl.Sha256;
import com.huawei.mateinfo.sdk.crypto.encrypt.impl.AES;
import com.huawei.mateinfo.sdk.crypto.encrypt.key.KeyManagerV4;
import com.huawei.mateinfo.sdk.crypto.exception.KeyException;
import com.huawei.mateinfo.sdk.crypto.mac.impl.HmacSha256;
import com.huawei.mateinfo.sdk.crypto.utils.CipherUtils;
import com.huawei.mateinfo.sdk.crypto.utils.EncoderUtils;
import com.huawei.mateinfo.sdk.crypto.utils.EnvironmentVarManager;
import com.huawei.mateinfo.sdk.crypto.utils.KeyConstant;
import com.huawei.mateinfo.sdk.crypto.utils.KeyUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Secrets in the legacy local format: a key hierarchy (root key parts, salt, hash, time, encrypted
 * work key and its HMAC) is written here the way the key lifecycle writes it.
 */
class LegacyDecryptTest {
    /**
     * One index names every key file and also goes into the cipher header, so the two must agree.
     */
    private static final int INDEX = 1;

    @TempDir
    Path top;

    @Test
    void decryptsLegacySecretWithLocalWorkKey() throws IOException {
        byte[] workKey = writeHierarchy();
        assertEquals("legacy secret", DecryptUtils.INSTANCE.decrypt(legacyCipher(workKey, "legacy secret")));
    }

    @Test
    void alteredWorkKeyIsRefused() throws IOException {
        byte[] workKey = writeHierarchy();
        String cipher = legacyCipher(workKey, "legacy secret");
        // Overwriting the stored HMAC of the work-key cipher makes its integrity check fail before
        // any decryption.
        KeyUtils.writeStringToFile(file(KeyConstant.WORK_KEY_HASH), EncoderUtils.encodeHexString(new byte[32]));
        assertThrows(KeyException.class, () -> DecryptUtils.INSTANCE.decrypt(cipher));
    }

    private String legacyCipher(byte[] workKey, String plain) {
        byte[] cipher = new AES().encrypt(plain.getBytes(StandardCharsets.UTF_8), workKey, "AES/CBC/PKCS5PADDING");
        // The header carries algorithm number 4 and the index, followed by the cipher bytes; the
        // whole is hex-encoded behind the {AES} marker.
        return "{AES}" + EncoderUtils.encodeHexString(CipherUtils.mergeEncryptCipher(4, INDEX, cipher));
    }

    private byte[] writeHierarchy() throws IOException {
        String dir = top.toString();
        // Points key-file lookup at the temporary directory; this must happen before the root keys
        // are read.
        EnvironmentVarManager.getInstance().setEnvironmentValueByName("MATEINFO_SEC_CONF_PATH", dir);
        String[] parts = {hex(16), hex(16), hex(16)};
        String salt = hex(16);
        write(KeyConstant.ROOT_KEY_FILE_1, parts[0]);
        write(KeyConstant.ROOT_KEY_FILE_2, parts[1]);
        write(KeyConstant.ROOT_KEY_FILE_3, parts[2]);
        write(KeyConstant.ROOT_KEY_SALT_FILE, salt);
        // The root key hash is SHA-256 over the three hex parts joined in order, salted with the
        // salt's hex text as UTF-8 bytes.
        write(KeyConstant.ROOT_KEY_HASH, EncoderUtils.encodeHexString(new Sha256().digest(
            (parts[0] + parts[1] + parts[2]).getBytes(StandardCharsets.UTF_8), salt.getBytes(StandardCharsets.UTF_8))));
        // The time file keeps its plain name; it does not go through mergeFilename like the other
        // files.
        File time = new File(dir + KeyConstant.ROOT_KEY_TIME);
        time.getParentFile().mkdirs();
        KeyUtils.writeStringToFile(time, String.valueOf(System.currentTimeMillis()));

        byte[] workKey = KeyUtils.randomByte(32);
        // The work key is stored as its hex text, encrypted under the root encryption key derived
        // for this index.
        byte[] workKeyCipher = new AES().encrypt(EncoderUtils.encodeHexString(workKey).getBytes(StandardCharsets.UTF_8),
            KeyManagerV4.getRootEncryptedKey(dir, INDEX), "AES/CBC/PKCS5PADDING");
        write(KeyConstant.WORK_KEY_FILE, EncoderUtils.encodeHexString(workKeyCipher));
        // An HMAC over the work-key cipher, keyed with the root auth key; it is checked when the
        // work key is loaded.
        write(KeyConstant.WORK_KEY_HASH, EncoderUtils.encodeHexString(
            new HmacSha256().mac(workKeyCipher, KeyManagerV4.getRootAuthKey(dir, INDEX))));
        return workKey;
    }

    private void write(String name, String value) throws IOException {
        File file = file(name);
        file.getParentFile().mkdirs();
        KeyUtils.writeStringToFile(file, value);
    }

    private File file(String name) {
        return new File(KeyManagerV4.mergeFilename(top.toString() + name, INDEX));
    }

    private static String hex(int length) {
        return EncoderUtils.encodeHexString(KeyUtils.randomByte(length));
    }
}
