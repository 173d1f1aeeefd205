/*
 * Holds TLS settings: the protocol and cipher lists, peer and CN check flags, a renegotiation
 * flag, store paths and parsed CRLs. defaultSSLConfiguration fills every field from fixed values,
 * MateInfoEnv properties and environment values, and loads CRLs from a file.
 * buildFromCrlAndAuthPeer starts from that default and then overrides the CRLs, the host check and
 * the peer flag. The two createCRL methods parse X.509 CRLs and turn parse errors and missing-file
 * errors into IllegalArgumentException. Instances are plain mutable beans with no synchronisation.
 */
package com.huawei.mateinfo.sdk.security.ssl.sslconfig;

import com.huawei.mateinfo.sdk.common.env.MateInfoEnv;
import com.huawei.mateinfo.sdk.common.env.SystemEnv;
import com.huawei.mateinfo.sdk.crypto.utils.EnvironmentVarManager;
import com.huawei.mateinfo.sdk.security.file.CubeFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ssl 调用的配置项封装类
 * 默认只支持TLS 1.2协议，屏蔽其他版本
 *
 */
public class SslConfiguration {
    private static final Logger LOGGER = LoggerFactory.getLogger(SslConfiguration.class);
    /**
     * Holds the protocol names as one string; the default sets only TLSv1.2.
     */
    private String protocols;
    /**
     * Holds the cipher list as one string; the default takes it from the SSL_STRICT_MODE_CIPHERS
     * environment value.
     */
    private String ciphers;
    /**
     * Says whether the peer must be authenticated; it stays false unless the ssl.authPeer property
     * is set.
     */
    private boolean authPeer;
    private boolean checkCNHost;
    private boolean checkCNWhite;
    /**
     * Gives the path of the CN white list file; the default is white.list under the
     * MATEINFO_SEC_CONF_PATH directory.
     */
    private String checkCNWhiteFile;
    private boolean allowRenegotiate;  // 是否支持SSL重协商处理
    private String trustStorePath; // 信任仓库路径
    private String keyStorePath; // 密钥仓库路径
    /**
     * Holds the parsed revocation lists; both createCRL methods return an empty array rather than
     * null when there is nothing to load.
     */
    private CRL[] crlArr;
    private static final String DEFAULT_PROTOCOLS = "TLSv1.2"; // 默认协议

    /**
     * 默认的SSL配置，TLS 1.2 限制加密套件
     *
     * @return 默认SSL配置对象
     */
    public static SslConfiguration defaultSSLConfiguration() {
        SslConfiguration configuration = new SslConfiguration();
        configuration.setProtocols(DEFAULT_PROTOCOLS);
        configuration.setCiphers(EnvironmentVarManager.getInstance()
                .getEnvironmentValueByName("SSL_STRICT_MODE_CIPHERS"));
        configuration.setAuthPeer(MateInfoEnv.getInstance().getProperty("ssl.authPeer", Boolean.class,
                false));
        configuration.setCheckCNHost(MateInfoEnv.getInstance()
                .getProperty("ssl.checkCN.host", Boolean.class, false));
        configuration.setCheckCNWhite(MateInfoEnv.getInstance()
                .getProperty("ssl.checkCN.white", Boolean.class, false));
        configuration
                .setCheckCNWhiteFile(MateInfoEnv.getInstance().getProperty("ssl.checkCN.white.filePath",
                        String.class,
                        SystemEnv.getInstance().getProperty("MATEINFO_SEC_CONF_PATH") + File.separator + "white.list"));
        // Renegotiation is always switched off here and is not read from any property.
        configuration.setAllowRenegotiate(false);
        // The trust store and the key store both fall back to the same SSL_MATEINFO_KEYSTORE_PATH
        // environment value when their properties are absent.
        configuration.setTrustStorePath(MateInfoEnv.getInstance()
                .getProperty("ssl.trustStore.filePath", String.class,
                        EnvironmentVarManager.getInstance()
                                .getEnvironmentValueByName("SSL_MATEINFO_KEYSTORE_PATH")));
        configuration.setKeyStorePath(MateInfoEnv.getInstance()
                .getProperty("ssl.keyStore.filePath", String.class,
                        EnvironmentVarManager.getInstance()
                                .getEnvironmentValueByName("SSL_MATEINFO_KEYSTORE_PATH")));

        // 初始化CRL列表信息
        configuration.setCrlArr(createCRL(
                SystemEnv.getInstance().getProperty("MATEINFO_CRT_LIST_PATH") + File.separator + "xms-crl.crl"));

        return configuration;
    }

    public void setProtocols(String protocols) {
        this.protocols = protocols;
    }

    public void setCiphers(String ciphers) {
        this.ciphers = ciphers;
    }

    public void setAuthPeer(boolean authPeer) {
        this.authPeer = authPeer;
    }

    public void setCheckCNHost(boolean checkCNHost) {
        this.checkCNHost = checkCNHost;
    }

    public void setCheckCNWhite(boolean checkCNWhite) {
        this.checkCNWhite = checkCNWhite;
    }

    public void setCheckCNWhiteFile(String checkCNWhiteFile) {
        this.checkCNWhiteFile = checkCNWhiteFile;
    }

    public void setAllowRenegotiate(boolean allowRenegotiate) {
        this.allowRenegotiate = allowRenegotiate;
    }


    public String getProtocols() {
        return protocols;
    }

    public String getCiphers() {
        return ciphers;
    }

    public boolean isAuthPeer() {
        return authPeer;
    }

    public boolean isCheckCNHost() {
        return checkCNHost;
    }

    public boolean isCheckCNWhite() {
        return checkCNWhite;
    }

    public String getCheckCNWhiteFile() {
        return checkCNWhiteFile;
    }

    public boolean isAllowRenegotiate() {
        return allowRenegotiate;
    }

    public String getTrustStorePath() {
        return trustStorePath;
    }

    public void setTrustStorePath(String trustStorePath) {
        this.trustStorePath = trustStorePath;
    }

    public String getKeyStorePath() {
        return keyStorePath;
    }

    public void setKeyStorePath(String keyStorePath) {
        this.keyStorePath = keyStorePath;
    }

    public CRL[] getCrlArr() {
        return crlArr;
    }

    public void setCrlArr(CRL[] crlArr) {
        this.crlArr = crlArr;
    }

    /**
     * Starts from the default, so the CRL file named there is still read, and a bad one throws,
     * before the given stream replaces those CRLs. Host CN checking is then forced off whatever
     * the property said, and authPeer comes from the caller.
     */
    public static SslConfiguration buildFromCrlAndAuthPeer(InputStream crlInputStream, boolean authPeer) {
        SslConfiguration configuration = defaultSSLConfiguration();
        configuration.setCrlArr(createCRL(crlInputStream));
        configuration.setCheckCNHost(false);
        configuration.setAuthPeer(authPeer);
        return configuration;
    }

    /**
     * A missing file yields an empty array instead of an error. Otherwise the stream is opened and
     * handed to the stream overload, which closes it; a FileNotFoundException at the open becomes
     * IllegalArgumentException.
     */
    public static CRL[] createCRL(String crlFile) {
        CRL[] crls = new CRL[]{};
        File file = CubeFileUtils.INSTANCE.getFile(crlFile);
        if (!file.exists()) {
            return crls;
        }

        try {
            InputStream is = CubeFileUtils.INSTANCE.getFileInputStream(crlFile);
            crls = createCRL(is);
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException("crl file not found.");
        }
        return crls;
    }

    /**
     * Parses every X.509 CRL in the stream. The stream is closed in every case, including when
     * parsing throws; a failed close is only logged, so it cannot hide the parse result.
     */
    public static CRL[] createCRL(InputStream is) {
        CRL[] crls = new CRL[]{};

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Collection<? extends CRL> collection = cf.generateCRLs(is);
            // Parse errors are logged and raised as IllegalArgumentException, so an empty array
            // only comes from a valid file with no CRLs.
            crls = collection.toArray(new CRL[collection.size()]);
        } catch (CertificateException e) {
            LOGGER.error("bad cert file.");
            throw new IllegalArgumentException("bad cert file.", e);
        } catch (CRLException e) {
            LOGGER.error("bad crl file.");
            throw new IllegalArgumentException("bad crl file.", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LOGGER.error("close is failed");
                }
            }
        }
        return crls;
    }
}
