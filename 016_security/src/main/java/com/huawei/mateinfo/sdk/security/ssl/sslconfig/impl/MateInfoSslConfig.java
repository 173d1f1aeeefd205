/*
 * Builds TLS 1.2 SSL contexts and the key and trust managers behind them, each created lazily and
 * cached per instance through memoizing suppliers. The mutual context pairs key managers loaded
 * from a JKS key store with a trust manager built from the instance's configuration, while the
 * single context supplies only that trust manager. The key store password comes from an
 * environment value that is decrypted just before each use. Static helpers load key or trust
 * managers from any JKS path and encrypted password, and every failure is rethrown as a
 * MateInfoRuntimeException.
 */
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
     * Read once when the class loads and shared by all instances; the value is passed through
     * decrypt in getKeyManager, never used as is.
     */
    private static final String KEYSTORE_PWD = EnvironmentVarManager.getInstance()
            .getEnvironmentValueByName("HTTPS_KEYSTORE_PASSWORD_ENC");

    // Built from this instance's configuration (key store, CRLs, peer and CN checks) on first use.
    private final Supplier<KeyManager[]> keyManagers = Suppliers.memoize(() -> initKeyManagers());

    /**
     * Both contexts share this one MateInfoTrustManager, so they apply the same peer checks.
     */
    private final Supplier<TrustManager[]> trustManagers = Suppliers.memoize(() -> initTrustManagers());

    /**
     * The first get also builds the key and trust managers if nothing has built them yet.
     */
    private final Supplier<SSLContext> mutualSslContext = Suppliers.memoize(() -> initMutualSSLContext());

    private final Supplier<SSLContext> singleSslContext = Suppliers.memoize(() -> initSingleSSLContext());

    /**
     * Not final, but the suppliers read it only on their first get, so replacing it afterwards has
     * no effect on values already built.
     */
    SslConfiguration sslConfiguration;

    public MateInfoSslConfig() {
        this.sslConfiguration = SslConfiguration.defaultSSLConfiguration();
    }

    public MateInfoSslConfig(SslConfiguration configuration) {
        this.sslConfiguration = configuration;
    }

    private SSLContext initMutualSSLContext() {
        try {
            SSLContext sslc = SSLContext.getInstance("TLSv1.2");
            // Key managers let this side present its own certificate, which the peer can verify.
            sslc.init(keyManagers.get(), trustManagers.get(), new SecureRandom());
            return sslc;
        } catch (Exception e) {
            throw new MateInfoRuntimeException("Failed to init cloudsop ssl context.", e);
        }
    }

    private SSLContext initSingleSSLContext() {
        try {
            SSLContext sslc = SSLContext.getInstance("TLSv1.2");
            // A null key manager array means this side presents no certificate; only the peer is
            // checked.
            sslc.init(null, trustManagers.get(), new SecureRandom());
            return sslc;
        } catch (Exception e) {
            throw new MateInfoRuntimeException("Failed to init cloudsop ssl context.", e);
        }
    }

    private KeyManager[] initKeyManagers() {
        return getKeyManager(sslConfiguration.getKeyStorePath(), KEYSTORE_PWD);
    }

    public static KeyManager[] getKeyManager(String keyStorePath, String keyStorePwd) {
        // Try-with-resources closes the stream even when loading or decryption throws.
        try (FileInputStream keyStoreInputStream = CubeFileUtils.INSTANCE.getFileInputStream(keyStorePath)) {
            KeyStore keyStore = KeyStore.getInstance("JKS");
            // The same decrypted password unlocks the store and, in the next steps, recovers the
            // private keys, so the keys must share the store's password.
            keyStore.load(keyStoreInputStream, CubeCryptoUtils.INSTANCE.DECRYPT.decrypt(keyStorePwd).toCharArray());
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, CubeCryptoUtils.INSTANCE.DECRYPT.decrypt(keyStorePwd).toCharArray());
            return keyManagerFactory.getKeyManagers();
        } catch (Exception e) {
            throw new MateInfoRuntimeException("Failed to init cloudsop ssl key manager.", e);
        }
    }

    private TrustManager[] initTrustManagers() {
        return new TrustManager[] { new MateInfoTrustManager(sslConfiguration) };
    }

    public static TrustManager[] getTrustManager(String keyStorePath, String keyStorePwd) {
        try {
            // Stays null when the path or password is empty, so callers get null rather than an
            // exception; for example, an empty keyStorePath skips loading entirely.
            TrustManager[] tms = null;
            if (StringUtils.isNotEmpty(keyStorePath) && StringUtils.isNotEmpty(keyStorePwd)) {
                String alg = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(alg);
                try (FileInputStream fp = CubeFileUtils.INSTANCE.getFileInputStream(CubeFileUtils.INSTANCE.getFile(keyStorePath))) {
                    KeyStore ks = KeyStore.getInstance("JKS");
                    ks.load(fp, CubeCryptoUtils.INSTANCE.DECRYPT.decrypt(keyStorePwd).toCharArray());
                    // Certificates in the loaded store become the trust anchors for peer
                    // validation.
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
        // Every call after the first returns the same cached context.
        return mutualSslContext.get();
    }

    @Override
    public SSLContext getSingleSSLContext() {
        return singleSslContext.get();
    }

    @Override
    public KeyManager[] getKeyManagers() {
        // Returns the cached array itself, so changing its entries also changes what later callers
        // receive.
        return keyManagers.get();
    }

    @Override
    public TrustManager[] getTrustManagers() {
        return trustManagers.get();
    }

}
