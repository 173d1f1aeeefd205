package com.huawei.us.common.crypto;

import com.huawei.wsf.core.HWEncryptor;

import java.io.IOException;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.crypto.CipherText;
import org.owasp.esapi.errors.EncryptionException;

/**
 * Decrypts texts made by ESAPI's encryptor: the Base64 form of a serialized {@link CipherText}, encrypted
 * with the master key of the ESAPI configuration.
 */
public final class USEncryptor {
    private static final String DECRYPT_FAILED = "Decryption failed";

    private USEncryptor() {
    }

    /**
     * Decrypts a cipher text.
     *
     * @param cipherText Base64 serialized cipher text
     * @return the plain text
     * @throws EncryptionException if the text is not such a cipher text or does not decrypt
     */
    public static String decrypt(String cipherText) throws EncryptionException {
        // Every failure leaves as EncryptionException, with the original exception kept as cause.
        try {
            CipherText cipher = HWEncryptor.getCipherTextfromSerializedString(cipherText);
            // A null result is treated as text that is not Base64.
            if (cipher == null) {
                throw new EncryptionException(DECRYPT_FAILED, "Cipher text is not Base64");
            }
            // Decryption uses the master key from the ESAPI configuration.
            return ESAPI.encryptor().decrypt(cipher).toString();
        } catch (IOException | RuntimeException e) {
            // Garbage input fails in the deserializer with assorted runtime errors.
            throw new EncryptionException(DECRYPT_FAILED, "Cipher text cannot be read: " + e.getMessage(), e);
        }
    }
}
