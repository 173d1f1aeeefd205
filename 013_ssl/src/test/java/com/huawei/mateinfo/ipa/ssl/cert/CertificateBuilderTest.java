package com.huawei.mateinfo.ipa.ssl.cert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.us.sign.exception.VerifyException;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Self-signed and CA-signed keystores, export and read-back, CRLs and file signatures.
 */
class CertificateBuilderTest {
    private static final char[] PASSWORD = "changeit".toCharArray();

    @TempDir
    Path dir;

    private File caStore;

    private File store;

    private CertificateInfo caInfo;

    @BeforeEach
    void buildKeystores() throws Exception {
        caInfo = new CertificateInfo("ca", PASSWORD, "CN=Test CA,O=Test");
        caStore = dir.resolve("ca.jks").toFile();
        // The CA keystore is built first, because the agent certificate below is signed with the
        // key it holds.
        CertificateBuilder.createSelfSignedKeyStoreFile(caInfo, caStore, true);
        store = dir.resolve("agent.jks").toFile();
        CertificateBuilder.createSignedKeyStoreFile(caInfo, caStore,
            new CertificateInfo("agent", PASSWORD, "CN=agent-1,OU=RPA,O=Test"), store, false);
    }

    @Test
    void selfSignedAndCaSignedCertificatesReadBack() throws Exception {
        X509Certificate ca = KeyStoreManager.getCert(KeyStoreManager.getKeyStore(caStore, PASSWORD), "ca");
        assertEquals("Test CA", CertificateHelper.getSubjectCN(ca));
        // verify throws unless the certificate was signed by its own key.
        ca.verify(ca.getPublicKey());

        X509Certificate agent = KeyStoreManager.getCert(KeyStoreManager.getKeyStore(store, PASSWORD), "agent");
        assertEquals("agent-1", CertificateHelper.getSubjectCN(agent));
        assertEquals("Test CA", CertificateHelper.getIssuerCN(agent));
        // Throws unless the agent certificate was signed by the CA key.
        agent.verify(ca.getPublicKey());

        File cer = dir.resolve("agent.cer").toFile();
        CertificateBuilder.exportCert(store, PASSWORD, "agent", cer);
        CertificateInfo info = CertificateHelper.getCertifateInfo(cer);
        assertEquals("agent-1", info.getOwnerCN());
        assertEquals("RPA", info.getOwnerOU());
        assertEquals("Test CA", info.getIssuerCN());
        // getSerial is compared with the lower-case hex form that BigInteger.toString(16) gives,
        // without leading zeros.
        assertEquals(agent.getSerialNumber().toString(16), info.getSerial());
    }

    @Test
    void caCertificateIsMarkedAsCa() throws Exception {
        X509Certificate ca = KeyStoreManager.getCert(KeyStoreManager.getKeyStore(caStore, PASSWORD), "ca");
        X509Certificate agent = KeyStoreManager.getCert(KeyStoreManager.getKeyStore(store, PASSWORD), "agent");
        // getBasicConstraints is -1 for a non-CA certificate and a path length of zero or more for
        // a CA.
        assertTrue(ca.getBasicConstraints() >= 0);
        assertEquals(-1, agent.getBasicConstraints());
    }

    @Test
    void crlMarksCertificateRevoked() throws Exception {
        KeyStore caKeyStore = KeyStoreManager.getKeyStore(caStore, PASSWORD);
        X509Certificate ca = KeyStoreManager.getCert(caKeyStore, "ca");
        X509Certificate agent = KeyStoreManager.getCert(KeyStoreManager.getKeyStore(store, PASSWORD), "agent");
        // The CRL issuer is the CA subject, the same name as the agent certificate's issuer, so
        // its entries apply to that certificate.
        X509v2CRLBuilder crl = new X509v2CRLBuilder(X500Name.getInstance(ca.getSubjectX500Principal().getEncoded()),
            new Date());
        // Reason code 0, unspecified.
        crl.addCRLEntry(agent.getSerialNumber(), new Date(), 0);
        PrivateKey caKey = (PrivateKey) caKeyStore.getKey("ca", PASSWORD);
        File crlDir = dir.resolve("crl").toFile();
        assertTrue(crlDir.mkdirs());
        // CRLUtils takes a directory, so the CRL is written as a file inside one.
        try (OutputStream out = Files.newOutputStream(crlDir.toPath().resolve("ca.crl"))) {
            out.write(crl.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey)).getEncoded());
        }

        assertTrue(CRLUtils.isRevoked(agent, crlDir.getPath()));
        // The serial given as text is in decimal, from BigInteger.toString().
        assertTrue(CRLUtils.isRevoked(agent.getSerialNumber().toString(), crlDir.getPath()));
        assertFalse(CRLUtils.isRevoked(ca, crlDir.getPath()));
        // Serial 1 is not listed, so it must read as not revoked.
        assertFalse(CRLUtils.isRevoked(BigInteger.ONE.toString(), crlDir.getPath()));
    }

    @Test
    void signedFileVerifiesAndChangedFileFails() throws Exception {
        File cer = dir.resolve("agent.cer").toFile();
        CertificateBuilder.exportCert(store, PASSWORD, "agent", cer);
        File data = dir.resolve("package.zip").toFile();
        Files.write(data.toPath(), "content".getBytes(StandardCharsets.UTF_8));
        File asc = dir.resolve("abstract.asc").toFile();
        // The signature comes back as text and is stored as a detached abstract.asc beside the
        // data.
        String signature = IntegrityUtils.sign(data.getPath(), store.getPath(), new String(PASSWORD), "agent",
            cer.getPath());
        Files.write(asc.toPath(), signature.getBytes(StandardCharsets.UTF_8));

        assertTrue(IntegrityUtils.verifyFile(data, asc, cer));
        // Changing the data after signing must make verification return false, not throw.
        Files.write(data.toPath(), "changed".getBytes(StandardCharsets.UTF_8));
        assertFalse(IntegrityUtils.verifyFile(data, asc, cer));
    }

    @Test
    void cmsSignedZipVerifiesAgainstPublicCerts() throws Exception {
        File certs = dir.resolve("publicCerts").toFile();
        assertTrue(certs.mkdirs());
        File signCert = new File(certs, IntegrityUtils.SIGN_CERT_NAME);
        CertificateBuilder.exportCert(store, PASSWORD, "agent", signCert);
        // The verifier finds the signer and root certificates in the directory by these fixed
        // names.
        CertificateBuilder.exportCert(caStore, PASSWORD, "ca", new File(certs, IntegrityUtils.ROOT_CERT_NAME));
        File zip = dir.resolve("package.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            out.putNextEntry(new ZipEntry("config.properties"));
            out.write("a=1".getBytes(StandardCharsets.UTF_8));
        }
        IntegrityUtils.signWithCmc(zip.getPath(), store.getPath(), new String(PASSWORD), "agent", signCert.getPath());

        assertTrue(IntegrityUtils.verifyFile(zip, certs));
        // a root of another CA does not vouch for the signer
        File otherCa = dir.resolve("other.jks").toFile();
        CertificateBuilder.createSelfSignedKeyStoreFile(new CertificateInfo("ca", PASSWORD, "CN=Other CA"), otherCa,
            true);
        File root = new File(certs, IntegrityUtils.ROOT_CERT_NAME);
        // Replacing the root with another CA's certificate must make verification throw
        // VerifyException, unlike the false returned for changed data.
        CertificateBuilder.exportCert(otherCa, PASSWORD, "ca", root);
        assertThrows(VerifyException.class, () -> IntegrityUtils.verifyFile(zip, certs));
    }
}
