package examples.ipa;

import com.huawei.mateinfo.ipa.runtime.spi.encrypt.EncryptService;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * The application's encryption: AES-GCM with keys held in memory, one per key alias ("default"
 * when none is named); the cipher text is Base64 of the IV followed by the encrypted data.
 */
public class InMemoryEncryptService implements EncryptService {
    /**
     * 12 bytes is the standard GCM IV length. The same constant sizes the prefix that decrypt
     * splits off.
     */
    private static final int IV_LENGTH = 12;

    private final Map<String, SecretKey> keys = new ConcurrentHashMap<>();

    private final SecureRandom random = new SecureRandom();

    @Override
    public String encrypt(String str) {
        return encrypt(str, "default");
    }

    @Override
    public String encrypt(String str, String encryptKeyAlias) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV for every call, because reusing an IV with the same GCM key breaks
            // its secrecy.
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(encryptKeyAlias), new GCMParameterSpec(128, iv));
            byte[] data = cipher.doFinal(str.getBytes(StandardCharsets.UTF_8));
            // Output is IV plus cipher text plus the 16-byte tag. "db-password" (11 bytes) gives
            // 12 + 11 + 16 = 39 bytes, which is 52 Base64 characters.
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + data.length).put(iv).put(data)
                .array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String decrypt(String str) {
        return decrypt(str, "default");
    }

    @Override
    public String decrypt(String str, String encryptKeyAlias) {
        try {
            byte[] all = Base64.getDecoder().decode(str);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are the IV. A wrong key or altered text fails the tag check and
            // surfaces as IllegalStateException.
            cipher.init(Cipher.DECRYPT_MODE, key(encryptKeyAlias), new GCMParameterSpec(128, all, 0, IV_LENGTH));
            return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Keys live only in this instance. Text encrypted before a restart, or by another instance,
     * cannot be decrypted.
     */
    private SecretKey key(String alias) {
        // computeIfAbsent creates at most one key per alias, even when threads race. If generation
        // fails, nothing is stored.
        return keys.computeIfAbsent(alias, name -> {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                return generator.generateKey();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
