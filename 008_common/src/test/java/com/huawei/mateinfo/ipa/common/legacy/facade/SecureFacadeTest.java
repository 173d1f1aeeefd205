package com.huawei.mateinfo.ipa.common.legacy.facade;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mateinfo.ipa.common.legacy.authentication.AuthenticationBiz;
import com.huawei.mateinfo.ipa.common.legacy.authentication.impl.PBKDF2WithHmacSHA256;
import com.huawei.mateinfo.ipa.common.utils.PasswordUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The agent's local key store: creation, rotation, encryption and password hashes.
 */
class SecureFacadeTest {
    @TempDir
    Path dir;

    @Test
    void initialOrRotateThenEncryptDecrypt() throws Exception {
        String keyPath = dir.toString();
        // Creates the key store in the empty directory; the second call below rotates it.
        SecureFacade.initialOrRotate(keyPath);
        byte[] plain = "secret".getBytes(StandardCharsets.UTF_8);
        byte[] cipher = SecureFacade.encrypt(plain, keyPath);
        // The cipher text must not contain the plain text.
        assertFalse(new String(cipher, StandardCharsets.UTF_8).contains("secret"));
        assertArrayEquals(plain, SecureFacade.decrypt(cipher, keyPath));

        // after a rotation new values use the new work key and old ones still decrypt
        SecureFacade.initialOrRotate(keyPath);
        byte[] rotated = SecureFacade.encrypt(plain, keyPath);
        // After one rotation the test expects characters 3 to 5 of new cipher text to read "002".
        assertEquals("002", new String(rotated, 3, 3, StandardCharsets.UTF_8));
        // Cipher text made before the rotation still decrypts.
        assertArrayEquals(plain, SecureFacade.decrypt(cipher, keyPath));

        String hex = PasswordUtil.encrypt("pwd", keyPath);
        assertEquals("pwd", PasswordUtil.decrypt(hex, keyPath));
        // a value the key store did not make is handed back as it is
        assertEquals("not-a-cipher", PasswordUtil.decrypt("not-a-cipher", keyPath));
    }

    @Test
    void storedPasswordHashValidates() {
        byte[] salt = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        // A hash built from a 16-byte salt; validatePassword must accept the same password and
        // refuse another.
        byte[] stored = new PBKDF2WithHmacSHA256().getKey("pwd".getBytes(StandardCharsets.UTF_8), salt);
        AuthenticationBiz biz = new AuthenticationBiz();
        assertTrue(biz.validatePassword("pwd".getBytes(StandardCharsets.UTF_8), stored));
        assertFalse(biz.validatePassword("other".getBytes(StandardCharsets.UTF_8), stored));
    }
}
