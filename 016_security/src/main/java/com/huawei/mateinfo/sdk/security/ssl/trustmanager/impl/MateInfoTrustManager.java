/*
 * Validates peer certificate chains for TLS connections by layering its own checks over standard
 * JSSE trust managers. Every check entry point funnels into checkTrusted. It first runs the host,
 * whitelist, per-certificate and CRL checks that the SslConfiguration turns on, then a chain
 * check. It then tries each trust manager from TrustManagerUtils, plus any caller-supplied extra
 * managers, until one accepts. Static fields also expose keystore-backed managers, built once at
 * class load from the directory named in MATEINFO_SEC_CONF_PATH, with a separate set from its ows
 * subdirectory.
 */
package com.huawei.mateinfo.sdk.security.ssl.trustmanager.impl;

import com.huawei.mateinfo.sdk.crypto.CubeCryptoUtils;
import com.huawei.mateinfo.sdk.crypto.utils.EnvironmentVarManager;
import com.huawei.mateinfo.sdk.security.crt.CrtUtils;
import com.huawei.mateinfo.sdk.security.file.CubeFileUtils;
import com.huawei.mateinfo.sdk.security.ssl.sslconfig.SslConfiguration;
import com.huawei.mateinfo.sdk.security.ssl.trustmanager.TrustManagerUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自定义的trustmanager，连接到mateinfo其他服务
 * 在连接建立时执行完整证书校验流程
 * 重写x509extendedtrustmanager可以校验host和CN白名单
 */
public final class MateInfoTrustManager extends X509ExtendedTrustManager {
    /**
     * Declared before the static trust manager fields because static initializers run in source
     * order, and keystore loading logs through this logger when it fails.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(MateInfoTrustManager.class);
    /**
     * Fragments of exception messages that mark a host name mismatch; checkTrusted may tolerate
     * these when CN host checking is turned off.
     */
    private static final String IGNORE_CN_SAN_CHECK_MSG = "No subject alternative names present";
    private static final String IGNORE_CN_NOT_MATCH_MSG = "No name matching";

    /**
     * Built once when the class loads; an unreadable keystore yields an empty array rather than an
     * exception.
     */
    private static final TrustManager[] TRUST_MANAGERS = getOWSTrustManagers();
    /**
     * Null, not empty, when the ows keystore file does not exist.
     */
    private static final TrustManager[] TRUST_MANAGERS_GDE = getOWSTrustManagersInGde();

    /**
     * Decides which custom checks run and whether the two-argument client check is skipped.
     */
    private SslConfiguration sslConfiguration;

    /**
     * Extra managers appended to the trust set on every check and in getAcceptedIssuers; each
     * element is cast to X509TrustManager.
     */
    private TrustManager[] outSideTrustManagers;

    public static TrustManager[] getTrustManagers() {
        return TRUST_MANAGERS;
    }

    public static TrustManager[] getOwsTrustManagersInGde() {
        return TRUST_MANAGERS_GDE;
    }

    /**
     * 简易版的默认构造函数
     *
     * @param sslConfiguration
     *            SslConfiguration
     */
    public MateInfoTrustManager(SslConfiguration sslConfiguration) {
        this.sslConfiguration = sslConfiguration;
    }

    /**
     * 简易版的默认构造函数,默认ssl配置
     */
    public MateInfoTrustManager() {
        this.sslConfiguration = SslConfiguration.defaultSSLConfiguration();
    }

    /**
     * 构造函数
     *
     * @param outSideTrustManagers
     *            需要附加信任的证书
     */
    public MateInfoTrustManager(TrustManager[] outSideTrustManagers) {
        this.sslConfiguration = SslConfiguration.defaultSSLConfiguration();
        this.outSideTrustManagers = outSideTrustManagers;
    }

    /**
     * 构造函数
     *
     * @param sslConfiguration
     *            SslConfiguration
     * @param outSideTrustManagers
     *            需要附加信任的证书
     */
    public MateInfoTrustManager(SslConfiguration sslConfiguration, TrustManager[] outSideTrustManagers) {
        this.sslConfiguration = sslConfiguration;
        this.outSideTrustManagers = outSideTrustManagers;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType, Socket socket)
            throws CertificateException {
        // The socket is passed on so the peer address can feed the CN host check, and so the
        // extended managers receive the socket too.
        checkTrusted(x509Certificates, authType, socket, null, true);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType, Socket socket)
            throws CertificateException {
        checkTrusted(x509Certificates, authType, socket, null, false);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType, SSLEngine sslEngine)
            throws CertificateException {
        // Engine variant: the peer host comes from the engine's handshake session instead of a
        // socket.
        checkTrusted(x509Certificates, authType, null, sslEngine, true);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType, SSLEngine sslEngine)
            throws CertificateException {
        checkTrusted(x509Certificates, authType, null, sslEngine, false);
    }

    /**
     * 根据证书获取TrustManagers
     *
     * @param esConfigName
     *            证书别名
     * @param serverCert
     *            证书
     * @return TrustManager[]
     */
    public static TrustManager[] getCertTrustManagers(String esConfigName, String serverCert) {
        // The text is turned into UTF-8 bytes, so serverCert must hold one certificate in a form
        // CertificateFactory accepts, such as PEM.
        try (ByteArrayInputStream bis = new ByteArrayInputStream(serverCert.getBytes("UTF-8"))) {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(bis);
            KeyStore ks = KeyStore.getInstance("JKS");
            // Loading with a null stream creates an empty keystore; without this step,
            // setCertificateEntry throws because the keystore is uninitialized.
            ks.load(null, null);
            ks.setCertificateEntry(esConfigName, cert);
            // Names the SunJSSE provider explicitly, so a runtime without it ends in the catch
            // block with an empty array.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
            trustManagerFactory.init(ks);
            return trustManagerFactory.getTrustManagers();
        }
        catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException
                | NoSuchProviderException e) {
            LOGGER.error("Cert file read error or parse error! cause:[" + e.getMessage() + "]");
            // Callers get an empty array on any parse or setup failure and must check its length.
            return new TrustManager[] {};
        }
    }

    private static TrustManager[] getOWSTrustManagers() {
        // Example: if the variable held /opt/sec, the path would be /opt/sec/mateinfo.keystore on
        // a system whose separator is a slash.
        String filePath = EnvironmentVarManager.getInstance().getEnvironmentValueByName("MATEINFO_SEC_CONF_PATH")
                + File.separator + "mateinfo.keystore";
        return getTrustManagers(filePath);
    }

    private static TrustManager[] getTrustManagers(String filePath) {
        try (InputStream fp = CubeFileUtils.INSTANCE.getFileInputStream(CubeFileUtils.INSTANCE.getFile(filePath))) {
            String alg = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory factory = TrustManagerFactory.getInstance(alg);
            KeyStore keyStore = KeyStore.getInstance("JKS");
            // The keystore password is read in encrypted form from HTTPS_KEYSTORE_PASSWORD_ENC and
            // decrypted before use.
            keyStore.load(fp, CubeCryptoUtils.INSTANCE.DECRYPT.decrypt(EnvironmentVarManager.getInstance()
                    .getEnvironmentValueByName("HTTPS_KEYSTORE_PASSWORD_ENC")).toCharArray());
            factory.init(keyStore);
            return factory.getTrustManagers();
        }
        catch (Exception e) {
            // Every exception is caught, including a missing file or a wrong password, so building
            // the static fields does not fail class loading.
            LOGGER.error("load key store failed", e);
            return new TrustManager[] {};
        }
    }

    private static TrustManager[] getOWSTrustManagersInGde() {
        TrustManager[] trustManagers = null;
        String filePath = EnvironmentVarManager.getInstance().getEnvironmentValueByName("MATEINFO_SEC_CONF_PATH")
                + File.separator + "mateinfo.keystore";
        // Inserts an ows directory before the file name, so /opt/sec/mateinfo.keystore becomes
        // /opt/sec/ows/mateinfo.keystore.
        filePath = filePath.substring(0, filePath.lastIndexOf(File.separator) + 1) + "ows" + File.separator
                + filePath.substring(filePath.lastIndexOf(File.separator) + 1);
        if (CubeFileUtils.INSTANCE.getFile(filePath).exists()) {
            trustManagers = getTrustManagers(filePath);
        }
        return trustManagers;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        // 当不鉴权客户端时直接返回
        if (!sslConfiguration.isAuthPeer()) {
            return;
        }
        checkTrusted(x509Certificates, authType, null, null, true);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        // Server checks always run, unlike the two-argument client check, which depends on
        // isAuthPeer.
        checkTrusted(x509Certificates, authType, null, null, false);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Issuers come from the managers this instance validates with (the shared MateInfo SSL
        // config holds MateInfoTrustManagers, whose issuers would lead back here).
        TrustManager[] tms = TrustManagerUtils.getTrustManager().toArray(new TrustManager[0]);
        if (tms != null && tms.length > 0) {
            // The set drops a manager instance that appears both among the utility's managers and
            // the extra managers.
            Set<X509TrustManager> trustManagers = new HashSet<>();
            for (TrustManager tm : tms) {
                if (tm instanceof X509TrustManager) {
                    trustManagers.add((X509TrustManager) tm);
                }
            }
            addTrustManager(trustManagers);
            if (trustManagers.size() > 0) {
                List<X509Certificate> cList = new ArrayList<>();
                for (X509TrustManager trustManager : trustManagers) {
                    // The issuers of all managers are concatenated, so a certificate trusted by
                    // two managers appears twice.
                    Collections.addAll(cList, trustManager.getAcceptedIssuers());
                }
                X509Certificate[] result = new X509Certificate[cList.size()];
                for (int i = 0; i < cList.size(); i++) {
                    result[i] = cList.get(i);
                }
                return result;
            }
        }
        // Returns an empty array, never null, when no X509 manager is available.
        return new X509Certificate[0];
    }

    private void checkCertTrusted(X509Certificate[] x509Certificates, String ip) throws CertificateException {
        // A CertificateException from any of these calls ends checkTrusted before any trust
        // manager is consulted.
        if (sslConfiguration.isCheckCNHost()) {
            CrtUtils.INSTANCE.checkCNHost(x509Certificates, ip);
        }
        if (sslConfiguration.isCheckCNWhite()) {
            CrtUtils.INSTANCE.checkCNWhite(x509Certificates, sslConfiguration.getCheckCNWhiteFile());
        }
        // Every certificate in the chain goes through checkCert, not only the leaf.
        for (X509Certificate x509Certificate : x509Certificates) {
            CrtUtils.INSTANCE.checkCert(x509Certificate);
        }
        // Revocation is checked against the configured CRL list after the per-certificate checks.
        CrtUtils.INSTANCE.checkCRL(x509Certificates, sslConfiguration.getCrlArr());

    }

    private String getIpFromSocketOrEngine(Socket socket, SSLEngine engine) {
        String ip = null;
        // A socket is used only when it is a connected SSLSocket; its numeric address is returned
        // even when the peer was reached by name.
        if (socket != null && socket.isConnected() && socket instanceof SSLSocket) {
            InetAddress inetAddress = socket.getInetAddress();
            if (inetAddress != null) {
                return inetAddress.getHostAddress();
            }
        }
        if (engine != null) {
            // The engine gives the peer host as the handshake session records it, which may be a
            // host name rather than an address.
            SSLSession session = engine.getHandshakeSession();
            ip = session.getPeerHost();
        }
        // Null when neither source yields a host; that null is then passed to the CN host check.
        return ip;
    }

    private void checkTrusted(X509Certificate[] x509Certificates, String authType, Socket socket, SSLEngine engine,
            boolean isClient) throws CertificateException {
        checkCertTrusted(x509Certificates, getIpFromSocketOrEngine(socket, engine));
        // The utility's set is extended with the extra managers, and the whole chain is checked
        // against all of them before the per-manager loop.
        Set<X509TrustManager> trustManagers = TrustManagerUtils.getTrustManager();
        addTrustManager(trustManagers);
        CrtUtils.INSTANCE.checkCertChain(x509Certificates, trustManagers.toArray(new X509TrustManager[0]), isClient);
        // 循环校验
        boolean failed = false;
        // The first manager that accepts the chain ends the check successfully; a failure only
        // moves the loop on to the next manager.
        for (X509TrustManager tm : trustManagers) {
            try {
                checkTrustManager(x509Certificates, authType, socket, engine, isClient, tm);
                return;
            }
            catch (CertificateExpiredException | CertificateNotYetValidException e) {
                // An expired or not-yet-valid chain is never tolerated, whatever the host
                // settings.
                failed = true;
            }
            catch (CertificateException e) {
                // With CN host checking off, a host name mismatch is tolerated only if the same
                // manager accepts the chain through the two-argument check, which gets no socket
                // or engine to take host-checking settings from.
                if (!sslConfiguration.isCheckCNHost()) {
                    if ((e.getMessage().contains(IGNORE_CN_SAN_CHECK_MSG)
                            || e.getMessage().contains(IGNORE_CN_NOT_MATCH_MSG))
                            && isChainTrustedWithoutHostCheck(x509Certificates, authType, isClient, tm)) {
                        LOGGER.warn(e.getMessage());
                        failed = false;
                        break;
                    }
                }
                // Reached for every other error, and for a mismatch whose retry also fails.
                failed = true;
            }
        }
        // After the loop, failed is true when the last manager tried rejected the chain and no
        // mismatch was tolerated.
        if (failed) {
            LOGGER.error("trust manager is invalid and abort connecting");
            throw new CertificateException("trust manager is invalid and abort connecting");
        }
    }

    private boolean isChainTrustedWithoutHostCheck(X509Certificate[] x509Certificates, String authType,
            boolean isClient, X509TrustManager tm) {
        try {
            // Passing null for both socket and engine makes checkTrustManager use the plain
            // two-argument check.
            checkTrustManager(x509Certificates, authType, null, null, isClient, tm);
            return true;
        }
        catch (CertificateException e) {
            return false;
        }
    }

    private void checkTrustManager(X509Certificate[] x509Certificates, String authType, Socket socket, SSLEngine engine,
            boolean isClient, X509TrustManager tm) throws CertificateException {
        // Picks the socket variant, the engine variant, or the plain variant when neither is
        // given; each public entry point passes at most one of socket and engine.
        if (isClient) {
            if (socket != null) {
                ((X509ExtendedTrustManager) tm).checkClientTrusted(x509Certificates, authType, socket);
            }
            if (engine != null) {
                ((X509ExtendedTrustManager) tm).checkClientTrusted(x509Certificates, authType, engine);
            }
            if (socket == null && engine == null) {
                tm.checkClientTrusted(x509Certificates, authType);
            }

        }
        else {
            if (socket != null) {
                ((X509ExtendedTrustManager) tm).checkServerTrusted(x509Certificates, authType, socket);
            }
            if (engine != null) {
                ((X509ExtendedTrustManager) tm).checkServerTrusted(x509Certificates, authType, engine);
            }
            if (socket == null && engine == null) {
                tm.checkServerTrusted(x509Certificates, authType);
            }
        }
    }

    private void addTrustManager(Set<X509TrustManager> trustManagers) {
        // A null extras array leaves the set unchanged.
        if (outSideTrustManagers != null) {
            for (TrustManager tm : outSideTrustManagers) {
                trustManagers.add((X509TrustManager) tm);
            }
        }
    }
}
