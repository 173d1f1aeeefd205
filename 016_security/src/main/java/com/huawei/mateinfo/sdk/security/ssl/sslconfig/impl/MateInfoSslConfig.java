package com.huawei.mateinfo.sdk.security.ssl.sslconfig.impl;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.huawei.mateinfo.sdk.common.exception.MateInfoRuntimeException;
import com.huawei.mateinfo.sdk.crypto.CubeCryptoUtils;
import com.huawei.mateinfo.sdk.crypto.utils.EnvironmentVarManager;
import com.huawei.mateinfo.sdk.security.file.CubeFileUtils;
import com.huawei.mateinfo.sdk.security.ssl.sslconfig.SslConfig;
import com.huawei.mateinfo.sdk.security.ssl.sslconfig.SslConfiguration;
import com.huawei.mateinfo.sdk.security.ssl.trustmanager.impl.MateInfoTrustManager;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang3.StringUtils;

public class MateInfoSslConfig implements SslConfig {

    /**
     * Read once when the class loads, so later changes to the environment are not picked up. The
     * password value is kept encrypted and decrypted on each use.
     */
    private static final String KEYSTORE_PATH = EnvironmentVarManager.getInstance()
            .getEnvironmentValueByName("SSL_MATEINFO_KEYSTORE_PATH");

    private static final String KEYSTORE_PWD = EnvironmentVarManager.getInstance()
            .getEnvironmentValueByName("HTTPS_KEYSTORE_PASSWORD_ENC");

    /**
     * Each supplier builds its value on the first get and shares it across all instances. If
     * building throws, nothing is cached and the next get tries again.
     */
    private static final Supplier<KeyManager[]> KEY_MANAGERS = Suppliers.memoize(() -> initKeyManagers());

    private static final Supplier<TrustManager[]> TRUST_MANAGERS = Suppliers.memoize(() -> initTrustManagers());

    /**
     * Getting this context forces the key and trust managers to be built, so key store problems
     * surface on the first call, not at class load.
     */
    private static final Supplier<SSLContext> MUTUAL_SSL_CONTEXT = Suppliers.memoize(() -> initMutualSSLContext());

    private static final Supplier<SSLContext> SINGLE_SSL_CONTEXT = Suppliers.memoize(() -> initSingleSSLContext());

    SslConfiguration sslConfiguration;

    public MateInfoSslConfig() {
        this.sslConfiguration = SslConfiguration.defaultSSLConfiguration();
    }

    public MateInfoSslConfig(SslConfiguration configuration) {
        this.sslConfiguration = configuration;
    }

    /**
     * Two-way TLS: offers the client certificate from the configured key store and checks the peer
     * with the shared trust manager. Any failure becomes a MateInfoRuntimeException.
     */
    private static SSLContext initMutualSSLContext() {
        try {
            SSLContext sslc = SSLContext.getInstance("TLSv1.2");
            sslc.init(KEY_MANAGERS.get(), TRUST_MANAGERS.get(), new SecureRandom());
            return sslc;
        } catch (Exception e) {
            throw new MateInfoRuntimeException("Failed to init cloudsop ssl context.", e);
        }
    }

    private static SSLContext initSingleSSLContext() {
        try {
            SSLContext sslc = SSLContext.getInstance("TLSv1.2");
            // No key managers, so no client certificate is offered.
            sslc.init(null, TRUST_MANAGERS.get(), new SecureRandom());
            return sslc;
        } catch (Exception e) {
            throw new MateInfoRuntimeException("Failed to init cloudsop ssl context.", e);
        }
    }

    private static KeyManager[] initKeyManagers() {
        return getKeyManager(KEYSTORE_PATH, KEYSTORE_PWD);
    }

    public static KeyManager[] getKeyManager(String keyStorePath, String keyStorePwd) {
        try (FileInputStream keyStoreInputStream = CubeFileUtils.INSTANCE.getFileInputStream(keyStorePath)) {
            KeyStore keyStore = KeyStore.getInstance("JKS");
            // The same decrypted password opens the store and recovers the keys, so every key
            // entry must use the store password.
            keyStore.load(keyStoreInputStream, CubeCryptoUtils.INSTANCE.DECRYPT.decrypt(keyStorePwd).toCharArray());
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, CubeCryptoUtils.INSTANCE.DECRYPT.decrypt(keyStorePwd).toCharArray());
            return keyManagerFactory.getKeyManagers();
        } catch (Exception e) {
            throw new MateInfoRuntimeException("Failed to init cloudsop ssl key manager.", e);
        }
    }

    private static TrustManager[] initTrustManagers() {
        return new TrustManager[] { new MateInfoTrustManager() };
    }

    /**
     * Returns null when path or password is empty, which SSLContext.init treats as the platform
     * default trust. Otherwise every trusted certificate in the JKS store becomes an anchor.
     */
    public static TrustManager[] getTrustManager(String keyStorePath, String keyStorePwd) {
        try {
            TrustManager[] tms = null;
            if (StringUtils.isNotEmpty(keyStorePath) && StringUtils.isNotEmpty(keyStorePwd)) {
                String alg = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(alg);
                try (FileInputStream fp = CubeFileUtils.INSTANCE.getFileInputStream(CubeFileUtils.INSTANCE.getFile(keyStorePath))) {
                    KeyStore ks = KeyStore.getInstance("JKS");
                    ks.load(fp, CubeCryptoUtils.INSTANCE.DECRYPT.decrypt(keyStorePwd).toCharArray());
                    tmf.init(ks);
                    tms = tmf.getTrustManagers();
                }
            }
            return tms;
        } catch (Exception e) {
            throw new MateInfoRuntimeException("Failed to init mateinfo ssl trust manager.", e);
        }
    }

    @Override
    public SSLContext getMutualSSLContext() {
        return MUTUAL_SSL_CONTEXT.get();
    }

    @Override
    public SSLContext getSingleSSLContext() {
        return SINGLE_SSL_CONTEXT.get();
    }

    @Override
    public KeyManager[] getKeyManagers() {
        return KEY_MANAGERS.get();
    }

    @Override
    public TrustManager[] getTrustManagers() {
        return TRUST_MANAGERS.get();
    }

}
