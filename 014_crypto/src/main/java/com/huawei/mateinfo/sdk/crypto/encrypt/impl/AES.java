/*
 * Encrypts and decrypts byte arrays with AES through the BouncyCastle provider, using the cipher
 * transformation string the caller passes in. encrypt draws a fresh 16-byte random IV and returns
 * it followed by the cipher bytes. decrypt expects that same layout: it splits off the first 16
 * bytes as the IV and decrypts the rest with the same key and transformation. Both methods
 * register the provider before they look it up by the name "BC".
 */
package com.huawei.mateinfo.sdk.crypto.encrypt.impl;

import com.huawei.mateinfo.sdk.crypto.encrypt.Encrypt;
import com.huawei.mateinfo.sdk.crypto.exception.DecryptException;
import com.huawei.mateinfo.sdk.crypto.exception.EncryptException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class AES implements Encrypt {
    private static final String ALGORITHM = "AES";

    /**
     * IV_LENGTH is one AES block. CIPHER_LENGTH is the shortest input, in bytes, that decrypt
     * accepts: the IV plus one block.
     */
    private static final int IV_LENGTH = 16;
    private static final int CIPHER_LENGTH = 32;

    @Override
    public byte[] encrypt(byte[] plain, byte[] byteKey, String aesParameter) throws EncryptException {
        // The provider must be registered before getInstance(..., "BC") can find it by name;
        // Security.addProvider leaves the list unchanged if a provider of that name is already
        // installed.
        Security.addProvider(new BouncyCastleProvider());
        if (null == plain || plain.length == 0 || null == byteKey) {
            throw new EncryptException("Encrypt: plain is null or key is not available!");
        }
        try {
            byte[] ivp = new byte[IV_LENGTH];
            SecureRandom sr = new SecureRandom();
            // A new random IV on each call means that encrypting the same plain text twice gives
            // different output.
            sr.nextBytes(ivp);
            IvParameterSpec iv = new IvParameterSpec(ivp);
            SecretKeySpec keySpec = new SecretKeySpec(byteKey, ALGORITHM);
            Cipher cipher = Cipher.getInstance(aesParameter, "BC");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
            byte[] cipherBytes = cipher.doFinal(plain);
            // Example: 20 bytes of plain text under a block mode with PKCS padding give 32 cipher
            // bytes, so the result is 16 + 32 = 48 bytes.
            byte[] result = new byte[ivp.length + cipherBytes.length];
            System.arraycopy(ivp, 0, result, 0, IV_LENGTH);
            System.arraycopy(cipherBytes, 0, result, IV_LENGTH, cipherBytes.length);
            return result;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
                InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException |
                NoSuchProviderException e) {
            // The key length is reported in bits, so a 32-byte key shows as 256.
            throw new EncryptException("AES encrypt error, parameter:[" + aesParameter + "], byte length:["
                    + (byteKey.length * 8) + "], cause:[" + e.getMessage() + "]"
            );
        }
    }

    @Override
    public byte[] decrypt(byte[] cipherText, byte[] byteKey, String aesParameter) throws DecryptException {
        try {
            // The 32 bytes are the 16-byte IV plus at least one 16-byte block. This
            // DecryptException is not in the catch list, so it reaches the caller unchanged.
            if (null == cipherText || cipherText.length < CIPHER_LENGTH) {
                throw new DecryptException("Decrypt: cipher text length must be greater than 32bits!");
            }
            // The first 16 bytes of the ciphertext are the IV
            byte[] ivp = new byte[IV_LENGTH];
            System.arraycopy(cipherText, 0,
                    ivp, 0, IV_LENGTH);
            IvParameterSpec iv = new IvParameterSpec(ivp);
            // The remaining bytes are the ciphertext data
            byte[] cipherBytes = new byte[cipherText.length - IV_LENGTH];
            System.arraycopy(cipherText, IV_LENGTH,
                    cipherBytes, 0,
                    cipherText.length - IV_LENGTH
            );
            SecretKeySpec keySpec = new SecretKeySpec(byteKey, ALGORITHM);
            Security.addProvider(new BouncyCastleProvider());
            Cipher cipher = Cipher.getInstance(aesParameter, "BC");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
            // A wrong key or damaged data can surface here as BadPaddingException, which is
            // wrapped below with the cause attached.
            return cipher.doFinal(cipherBytes);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException |
                IllegalBlockSizeException | BadPaddingException | InvalidKeyException | NoSuchProviderException e) {
            throw new DecryptException("AES decrypt error, parameter:[" + aesParameter + "], byte length:["
                    + (byteKey.length * 8) + "], cause:[" + e.getMessage() + "]"
                    , e
            );
        }
    }

}
