package com.huawei.mateinfo.sdk.security.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mateinfo.sdk.crypto.CubeCryptoUtils;
import com.huawei.mateinfo.sdk.security.SecurityUtils;
import com.huawei.mateinfo.sdk.security.TestCerts;
import com.huawei.mateinfo.sdk.security.ssl.sslconfig.SslConfiguration;
import com.huawei.mateinfo.sdk.security.ssl.sslconfig.impl.MateInfoSslConfig;
import com.huawei.mateinfo.sdk.security.ssl.sslcontext.SslContextUtils;
import com.huawei.mateinfo.sdk.security.ssl.trustmanager.TrustManagerUtils;
import com.huawei.mateinfo.sdk.security.ssl.trustmanager.impl.MateInfoTrustManager;
import com.huawei.us.kms.standin.KmsStandInServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SslHandshakeTest {

    @TempDir
    Path dir;

    @Test
    void contextFromKeystoreCompletesLoopbackHandshake() throws Exception {
        // the keystore password is stored encrypted with the managed key of the stand-in KMS
        KmsStandInServer.start(0, Paths.get(System.getenv("XMS_WORKSPACE_DIR")),
            Paths.get(System.getenv("XMS_SDK_SECRET_PATH")));
        File keystore = TestCerts.keystore(dir, "server", "SHA256withRSA", 2048);
        String encryptedPwd = CubeCryptoUtils.INSTANCE.ENCRYPT.encrypt(TestCerts.PASSWORD);
        SSLContext server = SslContextUtils.getContext(
            MateInfoSslConfig.getKeyManager(keystore.getPath(), encryptedPwd), null);

        try (SSLServerSocket listener = (SSLServerSocket) server.getServerSocketFactory()
            .createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<Integer> served = CompletableFuture.supplyAsync(() -> {
                try (SSLSocket peer = (SSLSocket) listener.accept()) {
                    return peer.getInputStream().read();
                } catch (Exception e) {
                    return -2;
                }
            });
            try (SSLSocket client = (SSLSocket) SecurityUtils.INSTANCE.SSL
                .getInterruptSSLSocketFactoryForJDK(TestCerts.pem(keystore))
                .createSocket("127.0.0.1", listener.getLocalPort())) {
                client.startHandshake();
                assertEquals("TLSv1.2", client.getSession().getProtocol());
                client.getOutputStream().write(42);
                client.getOutputStream().flush();
            }
            assertEquals(42, served.get(10, TimeUnit.SECONDS));
        }
    }

    @Test
    void ownConfigurationDecidesTheTrust() throws Exception {
        SslConfiguration configuration = new SslConfiguration();
        configuration.setAuthPeer(true);
        X509TrustManager manager = (X509TrustManager) new MateInfoSslConfig(configuration).getTrustManagers()[0];
        X509Certificate stranger;
        try (InputStream in = new FileInputStream(TestCerts.pem(TestCerts.keystore(dir, "stranger", "SHA256withRSA",
            2048)))) {
            stranger = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        assertThrows(CertificateException.class,
            () -> manager.checkClientTrusted(new X509Certificate[] {stranger}, "RSA"));
    }

    @Test
    void acceptedIssuersComeFromTheValidatingManagers() throws Exception {
        File pem = TestCerts.pem(TestCerts.keystore(dir, "issuer", "SHA256withRSA", 2048));
        TrustManager[] extra = TrustManagerUtils.getCustomTrustManager(pem).toArray(new TrustManager[0]);
        X509Certificate[] issuers = new MateInfoTrustManager(new SslConfiguration(), extra).getAcceptedIssuers();
        assertTrue(Arrays.stream(issuers).anyMatch(c -> c.getSubjectX500Principal().getName().equals("CN=127.0.0.1")));
    }
}
