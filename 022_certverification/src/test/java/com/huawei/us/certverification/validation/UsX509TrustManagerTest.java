package com.huawei.us.certverification.validation;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.us.certverification.util.CrlUtils;

import java.io.IOException;
import java.io.Writer;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Chain validation with CRL checking: a chain from the trusted CA passes, a revoked or expired
 * server certificate is refused.
 */
class UsX509TrustManagerTest {

    private static final long DAY = 86_400_000L;

    private static KeyPair caKeys;

    private static X509Certificate ca;

    private static TrustManager[] trustManagers;

    @BeforeAll
    static void makeCa() throws Exception {
        caKeys = keys();
        ca = cert("CN=Test CA", caKeys, 1, DAY, true);
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("ca", ca);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(trustStore);
        trustManagers = tmf.getTrustManagers();
    }

    private static KeyPair keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        return generator.generateKeyPair();
    }

    private static X509Certificate cert(String subject, KeyPair keys, long serial, long validFor, boolean isCa)
        throws Exception {
        return cert(subject, keys, serial, validFor, isCa, isCa ? KeyUsage.keyCertSign | KeyUsage.cRLSign
            : KeyUsage.digitalSignature | KeyUsage.keyAgreement);
    }

    private static X509Certificate cert(String subject, KeyPair keys, long serial, long validFor, boolean isCa,
        int keyUsage) throws Exception {
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name("CN=Test CA"),
            BigInteger.valueOf(serial), new Date(now - 2 * DAY), new Date(now + validFor), new X500Name(subject),
            keys.getPublic());
        JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
        builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(keys.getPublic()));
        builder.addExtension(Extension.authorityKeyIdentifier, false,
            utils.createAuthorityKeyIdentifier(caKeys.getPublic()));
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(isCa));
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
        return new JcaX509CertificateConverter().getCertificate(builder.build(signer()));
    }

    private static ContentSigner signer() throws Exception {
        return new JcaContentSignerBuilder("SHA256withECDSA").build(caKeys.getPrivate());
    }

    @Test
    void acceptsChainSignedByTrustedCaWithoutCrl() throws Exception {
        X509Certificate server = cert("CN=127.0.0.1", keys(), 2, DAY, false);
        UsX509TrustManager manager = new UsX509TrustManager(trustManagers, CrlUtils.readCrlFile(null));
        assertDoesNotThrow(() -> manager.checkServerTrusted(new X509Certificate[] {server, ca}, "ECDHE_ECDSA"));
    }

    @Test
    void refusesChainWhoseFirstCertificateFailsTheKeyUsageCheck() throws Exception {
        // an EC server certificate must also agree keys; a genuine one follows the one the handshake uses
        X509Certificate signOnly = cert("CN=127.0.0.1", keys(), 6, DAY, false, KeyUsage.digitalSignature);
        X509Certificate genuine = cert("CN=127.0.0.1", keys(), 7, DAY, false);
        UsX509TrustManager manager = new UsX509TrustManager(trustManagers, CrlUtils.readCrlFile(null));
        assertThrows(CertificateException.class,
            () -> manager.checkServerTrusted(new X509Certificate[] {signOnly, genuine, ca}, "ECDHE_ECDSA"));
    }

    @Test
    void refusesRevokedCertificate(@TempDir Path dir) throws Exception {
        X509Certificate server = cert("CN=127.0.0.1", keys(), 3, DAY, false);
        X509v2CRLBuilder crl = new X509v2CRLBuilder(new X500Name("CN=Test CA"), new Date());
        crl.addCRLEntry(server.getSerialNumber(), new Date(), CRLReason.keyCompromise);
        Path crlFile = dir.resolve("ca.crl");
        try (Writer out = Files.newBufferedWriter(crlFile, StandardCharsets.UTF_8);
            JcaPEMWriter pem = new JcaPEMWriter(out)) {
            pem.writeObject(crl.build(signer()));
        }
        UsX509TrustManager manager = new UsX509TrustManager(trustManagers, CrlUtils.readCrlFile(crlFile.toString()));
        assertThrows(CertificateException.class,
            () -> manager.checkServerTrusted(new X509Certificate[] {server, ca}, "ECDHE_ECDSA"));
    }

    @Test
    void refusesExpiredCertificate() throws Exception {
        X509Certificate server = cert("CN=127.0.0.1", keys(), 4, -DAY, false);
        UsX509TrustManager manager = new UsX509TrustManager(trustManagers, CrlUtils.readCrlFile(null));
        assertThrows(CertificateException.class,
            () -> manager.checkServerTrusted(new X509Certificate[] {server, ca}, "ECDHE_ECDSA"));
    }

    @Test
    void extendedManagerRefusesCertificateOfAnotherHost() throws Exception {
        KeyPair serverKeys = keys();
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("server", serverKeys.getPrivate(), password,
            new X509Certificate[] {cert("CN=other.example", serverKeys, 5, DAY, false), ca});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext serverContext = SSLContext.getInstance("TLSv1.2");
        serverContext.init(kmf.getKeyManagers(), null, null);
        SSLContext clientContext = SSLContext.getInstance("TLSv1.2");
        clientContext.init(null, new TrustManager[] {new UsX509ExtendedTrustManager(trustManagers)}, null);
        try (SSLServerSocket server = (SSLServerSocket) serverContext.getServerSocketFactory()
            .createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(10_000);
            Thread peer = new Thread(() -> {
                try (SSLSocket accepted = (SSLSocket) server.accept()) {
                    accepted.startHandshake();
                } catch (IOException e) {
                    // the client ends the handshake
                }
            });
            peer.start();
            Socket plain = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
            try (SSLSocket client = (SSLSocket) clientContext.getSocketFactory()
                .createSocket(plain, "localhost", server.getLocalPort(), true)) {
                SSLParameters parameters = client.getSSLParameters();
                parameters.setEndpointIdentificationAlgorithm("HTTPS");
                client.setSSLParameters(parameters);
                assertThrows(SSLHandshakeException.class, client::startHandshake);
            }
            peer.join();
        }
    }
}
