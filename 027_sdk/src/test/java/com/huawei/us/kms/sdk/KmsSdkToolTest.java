package com.huawei.us.kms.sdk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.us.kcms.common.base.util.CryptoUtil;
import com.huawei.us.kms.api.exception.KmsException;
import com.huawei.us.kms.api.model.ciphertext.ICipherText;
import com.huawei.us.kms.convertor.GeneralCipherTextConverter;
import com.huawei.us.kms.sdk.api.DataEncryptionKeyObj;
import com.huawei.us.kms.sdk.common.HmacAlgNameEnum;
import com.huawei.us.kms.sdk.common.SymAlgNameEnum;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SDK jobs served by the default working key kms_default from the workspace files, without a call
 * to the server.
 */
class KmsSdkToolTest {

    @BeforeAll
    static void workspace() throws Exception {
        // Only the workspace files are needed here, so the returned server is ignored.
        StandIn.server();
    }

    @Test
    void encryptDecryptWithDefaultKey() {
        // A null alias selects the default working key.
        String cipher = KmsSdkTool.encrypt(null, "secret text 密文");
        assertEquals("secret text 密文", KmsSdkTool.decrypt(cipher));
    }

    @Test
    void encryptUsesRequestedAlgorithm() {
        String cipher = KmsSdkTool.encrypt(null, "hello", SymAlgNameEnum.AES_CBC_PKCS5_PADDING);
        ICipherText parsed = GeneralCipherTextConverter.parseCipherText(cipher);
        // Index 1 is the CBC algorithm requested, not the default.
        assertEquals(1, parsed.getAlgIndex());
        // CBC pads 5 bytes to one block; GCM would give 5 bytes plus a 16-byte tag
        assertEquals(16, parsed.getCipherContent().length);
        assertEquals("hello", KmsSdkTool.decrypt(cipher));
    }

    @Test
    void encryptByDataKeyWithoutDataKey() {
        // No data key is given, so the SDK supplies one and the result must still decrypt.
        assertEquals("envelope", KmsSdkTool.decrypt(KmsSdkTool.encryptByDataKey(null, null, "envelope")));
    }

    @Test
    void encryptByDataKeyWithCallersDataKey() {
        // A 16-byte key, passed in Base64 as the SDK expects.
        String dataKey = Base64.getEncoder().encodeToString(KmsSdkTool.generateRandomBytes(16));
        assertEquals("envelope", KmsSdkTool.decrypt(KmsSdkTool.encryptByDataKey(null, dataKey, "envelope")));
    }

    @Test
    void dataKeyLongerThanWorkingKeyIsRefused() {
        // 64 bytes (512 bits) is longer than the working key, so encryption is refused.
        String dataKey = Base64.getEncoder().encodeToString(KmsSdkTool.generateRandomBytes(64));
        assertThrows(KmsException.class, () -> KmsSdkTool.encryptByDataKey(null, dataKey, "envelope"));
    }

    @Test
    void generatedDataKeyCipherDecryptsToPlainKey() {
        DataEncryptionKeyObj dataKey = KmsSdkTool.generateDataKey(null, 256);
        // 256 bits give 32 bytes once the Base64 is decoded.
        assertEquals(32, Base64.getDecoder().decode(dataKey.getPlainKey()).length);
        // The cipher key decrypts to the same Base64 text as the plain key.
        assertEquals(dataKey.getPlainKey(), KmsSdkTool.decrypt(dataKey.getCipherKey()));
    }

    @Test
    void keystorePasswordWrapperRoundTrip() throws Exception {
        // Encrypting and then decrypting must return the original password text.
        assertEquals("changeit", CryptoUtil.decrypt(CryptoUtil.encrypt("changeit")));
    }

    @Test
    void hmacByDataKey() throws Exception {
        byte[] key = KmsSdkTool.generateRandomBytes(32);
        byte[] data = "message".getBytes(StandardCharsets.UTF_8);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        // With 0 as the last argument, the result must equal one plain HmacSHA256 over the data,
        // in hex.
        assertEquals(Hex.encodeHexString(mac.doFinal(data)), KmsSdkTool.generateHmacByDataKey(
            Base64.getEncoder().encodeToString(key), data, HmacAlgNameEnum.HMAC_SHA_256, 0));
    }

    @Test
    void hashedPasswordIsPbkdf2() throws Exception {
        byte[] salt = KmsSdkTool.generateRandomBytes(32);
        // 10000 iterations and a 256-bit output: 32 bytes, compared after Base64 decoding.
        byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(new PBEKeySpec("myPassword".toCharArray(), salt, 10000, 256)).getEncoded();
        assertArrayEquals(expected, Base64.getDecoder().decode(KmsSdkTool.generateHashedPassword("myPassword", salt)));
    }
}
