/*
 * Stand-in for the certificate authority of the key management server (KMS): it makes the CA, the
 * server certificate (127.0.0.1) and the client certificate that the SDK presents, for this
 * machine only.
 */
package com.huawei.us.kms.standin;

import java.io.IOException;
import java.io.Writer;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * TLS material of the stand-in: an EC P-256 CA, a server certificate for 127.0.0.1 and a client
 * certificate, all signed by the CA.
 */
final class CertMaker {

    private static final char[] STORE_PASS = "standin".toCharArray();

    private final KeyPair caKeys = newKeyPair();

    private final X509Certificate caCert;

    private final KeyPair serverKeys = newKeyPair();

    private final X509Certificate serverCert;

    private final KeyPair clientKeys = newKeyPair();

    private final X509Certificate clientCert;

    CertMaker() throws GeneralSecurityException, IOException {
        caCert = sign(new X500Name("CN=KMS Stand-in CA"), caKeys, null, true);
        serverCert = sign(new X500Name("CN=127.0.0.1"), serverKeys, KeyPurposeId.id_kp_serverAuth, false);
        clientCert = sign(new X500Name("CN=kms-sdk-client"), clientKeys, KeyPurposeId.id_kp_clientAuth, false);
    }

    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cannot make EC key pair", e);
        }
    }

    private X509Certificate sign(X500Name subject, KeyPair keys, KeyPurposeId purpose, boolean ca)
        throws GeneralSecurityException, IOException {
        X500Name issuer = ca ? subject : new X500Name(caCert.getSubjectX500Principal().getName());
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer,
            new BigInteger(64, new SecureRandom()), new Date(now - TimeUnit.HOURS.toMillis(1)),
            new Date(now + TimeUnit.DAYS.toMillis(365)), subject, keys.getPublic());
        JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
        builder.addExtension(Extension.subjectKeyIdentifier, false,
            utils.createSubjectKeyIdentifier(keys.getPublic()));
        builder.addExtension(Extension.authorityKeyIdentifier, false,
            utils.createAuthorityKeyIdentifier(ca ? keys.getPublic() : caKeys.getPublic()));
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        if (ca) {
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        } else {
            builder.addExtension(Extension.keyUsage, true,
                new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyAgreement));
            builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(purpose));
        }
        if (purpose == KeyPurposeId.id_kp_serverAuth) {
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(
                new GeneralName(GeneralName.iPAddress, InetAddress.getLoopbackAddress().getHostAddress())));
        }
        try {
            return new JcaX509CertificateConverter().getCertificate(builder.build(
                new JcaContentSignerBuilder("SHA256withECDSA").build(caKeys.getPrivate())));
        } catch (OperatorCreationException e) {
            throw new GeneralSecurityException("cannot sign certificate", e);
        }
    }

    /**
     * TLS context of the server: its own key and chain, and the CA as the only trusted issuer of
     * client certificates.
     */
    SSLContext serverContext() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, STORE_PASS);
        keyStore.setKeyEntry("server", serverKeys.getPrivate(), STORE_PASS,
            new X509Certificate[] {serverCert, caCert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, STORE_PASS);
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, STORE_PASS);
        trustStore.setCertificateEntry("ca", caCert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());
        return context;
    }

    /**
     * Writes the client's files: client.key (PKCS#8 PEM encrypted with password), client.crt
     * (client certificate and CA) and ca.crt (the CA the client trusts).
     */
    void writeClientFiles(Path dir, String password) throws IOException {
        try (Writer out = Files.newBufferedWriter(dir.resolve("client.key"), StandardCharsets.UTF_8);
            JcaPEMWriter pem = new JcaPEMWriter(out)) {
            pem.writeObject(new JcaPKCS8Generator(clientKeys.getPrivate(),
                new JceOpenSSLPKCS8EncryptorBuilder(JcaPKCS8Generator.AES_256_CBC)
                    .setProvider(new BouncyCastleProvider()).setPassword(password.toCharArray()).build()));
        } catch (OperatorCreationException e) {
            throw new IOException("cannot encrypt client key", e);
        }
        writePem(dir.resolve("client.crt"), clientCert, caCert);
        writePem(dir.resolve("ca.crt"), caCert);
    }

    private static void writePem(Path file, Object... objects) throws IOException {
        try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8);
            JcaPEMWriter pem = new JcaPEMWriter(out)) {
            for (Object object : objects) {
                pem.writeObject(object);
            }
        }
    }
}
