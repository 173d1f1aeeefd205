/*
 * Part of the stand-in for the alarm platform servers (IAM, alarm centre, asset release centre,
 * AMS): it makes, for this machine only, the TLS material of the stand-in and writes the settings
 * files and key material that the alarm client reads from its environment.
 */
package stubs.alarm;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.us.kms.api.model.workingkey.secret.DefaultRootKey;
import com.huawei.us.kms.api.model.workingkey.secret.DefaultWorkingKey;
import com.huawei.us.kms.sdk.KmsSdkTool;
import com.huawei.us.kms.sdk.key.DefaultWorkingKeyUtil;
import com.huawei.us.kms.standin.KmsStandInServer;
import com.huawei.us.psm.PsmKeyDecryptor;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;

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
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Writes under a base directory:
 * <ul>
 * <li>{@code config/} (APM_CONFIG_PATH): oprAccessKey, oprProjectName, oprProjectID, iamDomainName;</li>
 * <li>{@code secret/} (APM_OPR_KEY_SECRET_PATH): oprSecretKey (PSM ciphertext), exporter-keystore.jks
 * with the client certificate, exporter-truststore.jks with the CA, and their passwords as KMS
 * ciphertexts (exporter-keystore.pwd, exporter-truststore.pwd);</li>
 * <li>{@code cipher/} (CIPHER_KEY_SECRET): root.key and common_shared.key for the PSM decryptor;</li>
 * <li>{@code workspace/} (XMS_WORKSPACE_DIR): the KMS workspace files, written by the KMS stand-in.</li>
 * </ul>
 * Keys and certificates are made once per directory and reused on later starts.
 */
final class StubMaterial {
    static final String PROJECT_NAME = "alarm-demo";

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Path config;

    private final Path secret;

    private final Path cipher;

    private final Path workspace;

    private final String accessKey;

    private final String secretKey;

    private final String projectId;

    private final SSLContext serverContext;

    StubMaterial(Path base) throws IOException, GeneralSecurityException {
        config = Files.createDirectories(base.resolve("config"));
        secret = Files.createDirectories(base.resolve("secret"));
        cipher = Files.createDirectories(base.resolve("cipher"));
        workspace = base.resolve("workspace");
        if (!Files.isRegularFile(secret.resolve("stub-server.p12"))) {
            create(base);
        }
        loadKmsDefaultKey();
        accessKey = read(config.resolve("oprAccessKey"));
        projectId = read(config.resolve("oprProjectID"));
        PsmKeyDecryptor.initDecryptor(cipher.resolve("root.key").toString(),
            cipher.resolve("common_shared.key").toString());
        secretKey = PsmKeyDecryptor.decrypt(read(secret.resolve("oprSecretKey")));
        char[] pass = read(secret.resolve("stub-server.pwd")).toCharArray();
        KeyStore serverStore = KeyStore.getInstance("PKCS12");
        try (var in = Files.newInputStream(secret.resolve("stub-server.p12"))) {
            serverStore.load(in, pass);
        }
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("ca", serverStore.getCertificate("ca"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(serverStore, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        serverContext = SSLContext.getInstance("TLSv1.2");
        serverContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), RANDOM);
    }

    private void create(Path base) throws IOException, GeneralSecurityException {
        // KMS workspace: the stand-in KMS writes it; it is stopped again at once.
        KmsStandInServer.start(0, workspace, base.resolve("kms-client")).stop();
        loadKmsDefaultKey();

        write(config.resolve("oprAccessKey"), "AK" + HexFormat.of().withUpperCase().formatHex(bytes(9)));
        write(config.resolve("oprProjectName"), PROJECT_NAME);
        write(config.resolve("oprProjectID"), HexFormat.of().formatHex(bytes(16)));

        write(cipher.resolve("root.key"), HexFormat.of().formatHex(bytes(32)));
        write(cipher.resolve("common_shared.key"), HexFormat.of().formatHex(bytes(32)));
        PsmKeyDecryptor.initDecryptor(cipher.resolve("root.key").toString(),
            cipher.resolve("common_shared.key").toString());
        write(secret.resolve("oprSecretKey"), PsmKeyDecryptor.encrypt(Base64.getEncoder().encodeToString(bytes(30))));

        KeyPair caKeys = newKeyPair();
        X509Certificate ca = sign("CN=Alarm Stand-in CA", caKeys, caKeys, null, null);
        KeyPair serverKeys = newKeyPair();
        X509Certificate server = sign("CN=127.0.0.1", serverKeys, caKeys, ca, KeyPurposeId.id_kp_serverAuth);
        KeyPair clientKeys = newKeyPair();
        X509Certificate client = sign("CN=alarm-client", clientKeys, caKeys, ca, KeyPurposeId.id_kp_clientAuth);

        String serverPass = Base64.getEncoder().encodeToString(bytes(18));
        KeyStore serverStore = KeyStore.getInstance("PKCS12");
        serverStore.load(null, null);
        serverStore.setKeyEntry("server", serverKeys.getPrivate(), serverPass.toCharArray(),
            new Certificate[] {server, ca});
        serverStore.setCertificateEntry("ca", ca);
        store(serverStore, secret.resolve("stub-server.p12"), serverPass);
        write(secret.resolve("stub-server.pwd"), serverPass);

        String keyPass = Base64.getEncoder().encodeToString(bytes(18));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("client", clientKeys.getPrivate(), keyPass.toCharArray(), new Certificate[] {client, ca});
        store(keyStore, secret.resolve("exporter-keystore.jks"), keyPass);
        write(secret.resolve("exporter-keystore.pwd"), KmsSdkTool.encrypt(null, keyPass));

        String trustPass = Base64.getEncoder().encodeToString(bytes(18));
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("ca", ca);
        store(trustStore, secret.resolve("exporter-truststore.jks"), trustPass);
        write(secret.resolve("exporter-truststore.pwd"), KmsSdkTool.encrypt(null, trustPass));
    }

    /**
     * Loads the workspace's default working key into the KMS SDK of this process, whatever
     * XMS_WORKSPACE_DIR says, so that the passwords can be encrypted here.
     */
    private void loadKmsDefaultKey() throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        DefaultWorkingKeyUtil.rebuildDefaultWorkingKey(
            mapper.readValue(workspace.resolve("xms-base.cfg").toFile(), DefaultRootKey.class),
            mapper.readValue(workspace.resolve("xms-default.cfg").toFile(), DefaultWorkingKey[].class));
    }

    /**
     * Writes the IAM address the client reads (iamDomainName).
     *
     * @param hostAndPort e.g. 127.0.0.1:8443
     * @throws IOException when the file cannot be written
     */
    void writeIamAddress(String hostAndPort) throws IOException {
        write(config.resolve("iamDomainName"), hostAndPort);
    }

    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, RANDOM);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cannot make RSA key pair", e);
        }
    }

    private static X509Certificate sign(String subject, KeyPair subjectKeys, KeyPair issuerKeys,
        X509Certificate issuer, KeyPurposeId purpose) throws GeneralSecurityException, IOException {
        long now = System.currentTimeMillis();
        X500Name subjectName = new X500Name(subject);
        X500Name issuerName = issuer == null ? subjectName : X500Name.getInstance(issuer.getSubjectX500Principal()
            .getEncoded());
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuerName,
            new BigInteger(64, RANDOM), new Date(now - 86400000L), new Date(now + 3650L * 86400000L), subjectName,
            subjectKeys.getPublic());
        JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
        builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(
            subjectKeys.getPublic()));
        builder.addExtension(Extension.authorityKeyIdentifier, false, utils.createAuthorityKeyIdentifier(
            issuerKeys.getPublic()));
        if (purpose == null) {
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        } else {
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
            builder.addExtension(Extension.keyUsage, true,
                new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
            builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(purpose));
            if (purpose == KeyPurposeId.id_kp_serverAuth) {
                builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                    new GeneralName(GeneralName.iPAddress, "127.0.0.1"),
                    new GeneralName(GeneralName.dNSName, "localhost")}));
            }
        }
        try {
            return new JcaX509CertificateConverter().getCertificate(builder.build(
                new JcaContentSignerBuilder("SHA256withRSA").build(issuerKeys.getPrivate())));
        } catch (OperatorCreationException e) {
            throw new GeneralSecurityException("cannot sign certificate", e);
        }
    }

    private static void store(KeyStore keyStore, Path file, String password)
        throws IOException, GeneralSecurityException {
        try (OutputStream out = Files.newOutputStream(file)) {
            keyStore.store(out, password.toCharArray());
        }
    }

    private static byte[] bytes(int count) {
        byte[] data = new byte[count];
        RANDOM.nextBytes(data);
        return data;
    }

    private static void write(Path file, String text) throws IOException {
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
    }

    Path configDir() {
        return config;
    }

    Path secretDir() {
        return secret;
    }

    Path cipherDir() {
        return cipher;
    }

    Path workspaceDir() {
        return workspace;
    }

    String accessKey() {
        return accessKey;
    }

    String secretKey() {
        return secretKey;
    }

    String projectId() {
        return projectId;
    }

    SSLContext serverContext() {
        return serverContext;
    }
}
