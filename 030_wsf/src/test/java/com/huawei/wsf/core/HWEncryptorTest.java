package com.huawei.wsf.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.crypto.CipherText;
import org.owasp.esapi.crypto.PlainText;
import org.owasp.esapi.errors.EncryptionException;

/**
 * 加密工具测试
 *
 */
class HWEncryptorTest
{
    private static SecretKey newKey() throws Exception
    {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        // A 128-bit AES key, made fresh on each call, so two calls give different keys.
        generator.init(128);
        return generator.generateKey();
    }

    @Test
    void hashesWithNamedAlgorithm() throws Exception
    {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(ESAPI.securityConfiguration().getMasterSalt());
        digest.update("salt".getBytes(StandardCharsets.UTF_8));
        // With 1 as the iteration count, hash runs two digests. The first covers master salt, then
        // "salt", then "secret"; the second digests that result again.
        byte[] expected = digest.digest(digest.digest("secret".getBytes(StandardCharsets.UTF_8)));
        assertEquals(Base64.getEncoder().encodeToString(expected), HWEncryptor.hash("secret", "salt", "SHA-256", 1));
    }

    @Test
    void encryptsAndDecryptsWithGivenKeyAndTransformation() throws Exception
    {
        SecretKey key = newKey();
        // The text is exactly 16 bytes, one AES block, as NoPadding requires.
        CipherText cipherText = HWEncryptor.encrypt(key, new PlainText("sixteen byte txt"), "AES/CBC/NoPadding");
        assertEquals("AES/CBC/NoPadding", cipherText.getCipherTransformation());
        assertEquals("sixteen byte txt", HWEncryptor.decrypt(key, cipherText).toString());
        // A different key must raise EncryptionException, not return other text.
        assertThrows(EncryptionException.class, () -> HWEncryptor.decrypt(newKey(), cipherText));
    }

    @Test
    void sealsAndUnsealsWithGivenKeys() throws Exception
    {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        SecretKey key = newKey();
        // The seal expires 60 s from now, so unsealing right away succeeds.
        String seal = HWEncryptor.seal("a:b", System.currentTimeMillis() + 60000, pair.getPrivate(), key);
        assertEquals("a:b", HWEncryptor.unseal(seal, pair.getPublic(), key));
        // Checking against another key pair's public key returns false instead of throwing.
        assertFalse(HWEncryptor.verifySeal(seal, KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic(), key));
    }
}
