package com.huawei.mateinfo.sdk.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mateinfo.sdk.crypto.exception.PwdException;
import com.huawei.mateinfo.sdk.crypto.utils.EnvironmentVarManager;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The crypto jobs as callers reach them through CubeCryptoUtils.INSTANCE.
 */
class CubeCryptoUtilsTest {
    private static final CubeCryptoUtils CRYPTO = CubeCryptoUtils.INSTANCE;

    @BeforeAll
    static void kms() throws Exception {
        KmsStandIn.start();
    }

    @Test
    void encryptThenDecryptWithManagedKey() {
        String cipher = CRYPTO.ENCRYPT.encrypt("keystore-pass 密码");
        assertEquals("keystore-pass 密码", CRYPTO.DECRYPT.decrypt(cipher));
        // A leading {AES} marker is accepted as well as the bare cipher text.
        assertEquals("keystore-pass 密码", CRYPTO.DECRYPT.decrypt("{AES}" + cipher));
    }

    @Test
    void binaryDataSurvivesManagedKeyRoundTrip() {
        // The bytes include 0xC3 0x28, which is not valid UTF-8, plus a zero and 0xFF, so the
        // round trip must not pass through text decoding.
        byte[] plain = {(byte) 0xC3, (byte) 0x28, 0x00, (byte) 0xFF, (byte) 0x80, 0x41};
        assertArrayEquals(plain, CRYPTO.DECRYPT.decrypt(CRYPTO.ENCRYPT.encrypt(plain)));
    }

    @Test
    void digestIsHeaderAndSha256() {
        // "008" then SHA-256("abc") (FIPS 180-2 test vector)
        assertEquals("303038ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
            CRYPTO.DIGEST.digest("abc"));
    }

    @Test
    void macValidatesOnlyTheSameData() {
        String mac = CRYPTO.MAC.mac("message", "mac-key");
        assertTrue(CRYPTO.MAC.validate("message", "mac-key", mac));
        assertFalse(CRYPTO.MAC.validate("massage", "mac-key", mac));
    }

    @Test
    void kdfValidatesRightPasswordOnly() {
        String hash = CRYPTO.KDF.kdf("P@ssw0rd!");
        assertTrue(CRYPTO.KDF.validate("P@ssw0rd!", null, hash));
        assertFalse(CRYPTO.KDF.validate("P@ssw0rd?", null, hash));
    }

    @Test
    void kdfValidateUsesGivenIterationsAndLength() {
        byte[] data = "data".getBytes(StandardCharsets.UTF_8);
        byte[] salt = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        byte[] derived = CRYPTO.KDF.kdf(data, salt, 1000, 128);
        assertTrue(CRYPTO.KDF.validate(data, salt, 1000, 128, derived));
    }

    @Test
    void randomPasswordHoldsEveryCharacterClass() {
        String pwd = CRYPTO.PWD.getRandomPwd(8);
        assertEquals(8, pwd.length());
        assertTrue(pwd.matches(".*[a-z].*") && pwd.matches(".*[A-Z].*") && pwd.matches(".*[0-9].*")
            && pwd.matches(".*[^a-zA-Z0-9].*"));
        // Eight is the smallest accepted length; seven throws PwdException.
        assertThrows(PwdException.class, () -> CRYPTO.PWD.getRandomPwd(7));
    }

    @Test
    void csrfAndFileTokens() {
        assertTrue(CRYPTO.TOKEN.createCsrfToken().matches("[a-zA-Z0-9]{32}"));
        // 36 characters of hex digits and dashes is the UUID text form: 32 digits plus 4 dashes.
        assertTrue(CRYPTO.TOKEN.createFileToken().matches("[0-9a-f-]{36}"));
    }

    @Test
    void configurationComesFromClassPathWithHomeReplaced() {
        EnvironmentVarManager env = EnvironmentVarManager.getInstance();
        // The keystore path shows the MATEINFO_HOME value substituted into the configured path.
        assertEquals("TLSv1.2", env.getEnvironmentValueByName("SSL_STRICT_MODE_VERSION"));
        assertEquals(env.getEnvironmentValueByName("MATEINFO_HOME") + "/conf/security/mateinfo.keystore",
            env.getEnvironmentValueByName("SSL_MATEINFO_KEYSTORE_PATH"));
    }
}
