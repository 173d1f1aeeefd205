package com.huawei.mateinfo.agent.service.certificate;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mateinfo.agent.TestAgent;
import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.ipa.ssl.cert.CertificateInfo;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/**
 * Certificates of the agent keystore.
 */
class CertificateManagerTest {
    @Test
    void certificateIsImportedListedAndDeleted() throws Exception {
        Path cer = Paths.get(UserPaths.RPA_SERVER_CERTS_DIR, "imported.cer");
        // start() has to run first so that a server exists to write the certificate.
        TestAgent.start().writeCertificate(cer);
        String keystore = UserPaths.AGENT_KEYSTORE_PUBLIC_KEY;

        CertificateManager.importCerts(keystore, cer.toString(), "imported");
        assertTrue(CertificateManager.getCerts(keystore).stream().map(CertificateInfo::getAlias)
            .anyMatch("imported"::equals));

        // Listing again after the delete proves the alias is gone, not only that the import
        // worked.
        CertificateManager.delete(keystore, "imported");
        assertFalse(CertificateManager.getCerts(keystore).stream().map(CertificateInfo::getAlias)
            .anyMatch("imported"::equals));
    }
}
