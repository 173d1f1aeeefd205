package com.huawei.mateinfo.sdk.security.crt;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mateinfo.sdk.crypto.exception.CrtException;
import com.huawei.mateinfo.sdk.security.SecurityUtils;
import com.huawei.mateinfo.sdk.security.TestCerts;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class X509CertificateUtilsTest {

    @TempDir
    Path dir;

    @Test
    void weakSignatureAndShortKeyAreRefused() throws Exception {
        // Each keystore needs its own name, since the PEM file takes its name from it.
        File sha1 = TestCerts.pem(TestCerts.keystore(dir, "sha1", "SHA1withRSA", 2048));
        File rsa1024 = TestCerts.pem(TestCerts.keystore(dir, "rsa1024", "SHA256withRSA", 1024));
        File good = TestCerts.pem(TestCerts.keystore(dir, "good", "SHA256withRSA", 2048));

        // Each file holds one certificate, so the map has one entry; its value describes the
        // finding.
        Map<String, String> sha1Result = SecurityUtils.INSTANCE.CRT.checkAllCert(sha1);
        assertTrue(sha1Result.values().iterator().next().contains("SHA1"));
        // A 1024-bit key makes checkCert throw, while the SHA1 signature only shows in the
        // checkAllCert message.
        assertThrows(CrtException.class, () -> SecurityUtils.INSTANCE.CRT.checkCert(rsa1024));
        // An empty message means nothing was found.
        assertEquals("", SecurityUtils.INSTANCE.CRT.checkAllCert(good).values().iterator().next());
        assertDoesNotThrow(() -> SecurityUtils.INSTANCE.CRT.checkCert(good));
    }
}
