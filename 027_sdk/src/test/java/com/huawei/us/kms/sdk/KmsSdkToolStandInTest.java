package com.huawei.us.kms.sdk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.us.kms.api.exception.KmsException;
import com.huawei.us.kms.sdk.api.WorkingKeyObject;
import com.huawei.us.kms.sdk.common.HmacAlgNameEnum;
import com.huawei.us.kms.sdk.scheduler.KmsWorkingKeyMetaInfoLoader;
import com.huawei.us.kms.standin.KmsStandInServer;
import com.huawei.us.sdk.common.config.ServerMetaConfig;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.binary.Hex;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SDK jobs against the stand-in KMS over mutual TLS: register a working key, then use it.
 */
class KmsSdkToolStandInTest {

    private static KmsStandInServer server;

    @BeforeAll
    static void registerKey() throws Exception {
        server = StandIn.server();
        assertTrue(KmsSdkTool.createKey(WorkingKeyObject.builder().alias("test_key").keyLength(256).build()));
        // createKey returning true is not enough; the registration flag must also be set.
        assertTrue(KmsSdkTool.isRegisterWorkingKeySuccess());
    }

    @Test
    void encryptDecryptWithRegisteredKey() {
        String cipher = KmsSdkTool.encrypt("test_key", "registered");
        assertEquals("registered", KmsSdkTool.decrypt(cipher));
    }

    @Test
    void serverVersionIsRead() {
        // The server version is read from the server metadata, not from local configuration.
        assertEquals("1.6.0", ServerMetaConfig.getStringValueByName("XMS_SERVICE_VERSION", null));
    }

    @Test
    void registeringAnExistingAliasCountsAsSuccess() {
        // The alias is already registered in @BeforeAll, so this checks that an existing key still
        // counts as success.
        assertTrue(KmsSdkTool.createKey(WorkingKeyObject.builder().alias("test_key").keyLength(256).build()));
    }

    @Test
    void hmacWithRegisteredKeyUsesItsContent() throws Exception {
        byte[] data = "message".getBytes(StandardCharsets.UTF_8);
        String key = KmsSdkTool.getWorkingKeyContentObj("test_key", null).getKeyContent();
        // The last argument is the same on both sides, so the two calls must yield the same MAC.
        String hmac = KmsSdkTool.generateHMAC("test_key", data, HmacAlgNameEnum.HMAC_SHA_512, 1);
        // generateHMAC returns Base64 and generateHmacByDataKey returns hex, so compare the
        // decoded bytes.
        assertArrayEquals(Base64.getDecoder().decode(hmac),
            Hex.decodeHex(KmsSdkTool.generateHmacByDataKey(key, data, HmacAlgNameEnum.HMAC_SHA_512, 1)));
    }

    @Test
    void encryptByDataKeyInAnotherNamespace() {
        // the default key of another namespace is not local: the SDK asks the server for it
        assertEquals("envelope", KmsSdkTool.decrypt(KmsSdkTool.encryptByDataKey("team-a", null, null, "envelope")));
    }

    @Test
    void tamperedCiphertextIsRefused() {
        byte[] cipher = Base64.getDecoder().decode(KmsSdkTool.encrypt("test_key", "registered"));
        // Flip the lowest bit of the last byte. Decryption must throw, not return altered text.
        cipher[cipher.length - 1] ^= 1;
        String tampered = Base64.getEncoder().encodeToString(cipher);
        assertThrows(KmsException.class, () -> KmsSdkTool.decrypt(tampered));
    }

    @Test
    void newKeyVersionTriggersCallback() throws Exception {
        // Capacity 1: offer does not block when full, so later callbacks are dropped instead of
        // stalling the callback.
        BlockingQueue<Map<?, ?>> updates = new ArrayBlockingQueue<>(1);
        KmsSdkTool.registerCallback(params -> updates.offer(params));
        KmsSdkTool.checkKeyUpdate(new String[] {"test_key"});
        // Wait up to 50 × 200 ms = 10 s until the loader has recorded version 1.
        for (int i = 0; i < 50 && KmsWorkingKeyMetaInfoLoader.getLatestVersionByAlias("test_key") != 1; i++) {
            Thread.sleep(200);
        }
        // let one more check record version 1 before the rotation
        Thread.sleep(1500);
        // Rotation creates a newer version, which the next update check should report to the
        // callback.
        assertTrue(server.rotate("test_key"));
        // Waits at most 10 s for the callback.
        Map<?, ?> params = updates.poll(10, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList("test_key"), params.get("KEY_ALIASES"));
    }
}
