/*
 * Builds and caches sets of X509 trust managers from two keystore files: the running JRE's cacerts
 * and a keystore whose path comes from EnvironmentVarManager. It can also add trust managers built
 * from single certificate files. Each keystore is keyed by a flag string in two shared maps, one
 * holding the file's last-modified time at the last load and the other holding the managers built
 * then. loadTrustManager serves the cached set while that time still matches and otherwise
 * rebuilds under LOCK. The public getTrustManager overloads merge the results into a fresh set.
 */
package com.huawei.mateinfo.sdk.security.ssl.trustmanager;

import com.huawei.mateinfo.sdk.crypto.utils.EnvironmentVarManager;
import com.huawei.mateinfo.sdk.security.file.CubeFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.Normalizer;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Trust manager utility.
 * <p>
 * <p>Create new TrustManager or return the TrustManager which has loaded.</p>
 *
 */
public class TrustManagerUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(TrustManagerUtils.class);
    private static final String JRE_CACERTS_FLAG = "jre_cacerts_flag";
    private static final String MATEINFO_KEYSTORE_FLAG = "mateinfo_keystore_flag";
    /**
     * Serializes reloads, so only one thread at a time rebuilds a keystore's managers and writes
     * both maps.
     */
    private static final Object LOCK = new Object();
    /**
     * Both flags start at 0, so the first lookup of an existing file, whose lastModified is
     * normally non-zero, triggers a load.
     */
    private static Map<String, Long> lastModifyTimeMap = initRefreshTimeMap();
    /**
     * Holds empty sets until the first load. Each reload puts a new set rather than filling the
     * old one.
     */
    private static Map<String, Set<X509TrustManager>> tmCacheMap = initTrustManagerCacheMap();

    private TrustManagerUtils() {
    }

    private static Map<String, Set<X509TrustManager>> initTrustManagerCacheMap() {
        Map<String, Set<X509TrustManager>> result = new ConcurrentHashMap<>(2);
        result.put(JRE_CACERTS_FLAG, new HashSet<>());
        result.put(MATEINFO_KEYSTORE_FLAG, new HashSet<>());
        return result;
    }

    private static Map<String, Long> initRefreshTimeMap() {
        Map<String, Long> result = new ConcurrentHashMap<>(2);
        result.put(JRE_CACERTS_FLAG, 0L);
        result.put(MATEINFO_KEYSTORE_FLAG, 0L);
        return result;
    }

    /**
     * Get the statement of all trust manager certificates.
     *
     * @return trust manager certificates stored in cacerts and mateinfo keystore file.
     */
    public static Set<X509TrustManager> getTrustManager() {
        // A new set is built on each call, so the overloads that add custom managers never alter
        // the cached sets.
        Set<X509TrustManager> result = new HashSet<>();

        // Add jre cacerts file X509 certificate list
        Set<X509TrustManager> jreTm = getJreTrustManager();
        // A null result from a missing, unreadable or illegal path simply contributes nothing.
        if (null != jreTm && jreTm.size() > 0) {
            result.addAll(jreTm);
        }
        // Add mateinfo sdk X509 certificate list
        Set<X509TrustManager> mateinfoTm = getMateinfoTrustManager();
        if (null != mateinfoTm && mateinfoTm.size() > 0) {
            result.addAll(mateinfoTm);
        }
        return result;
    }

    /**
     * Add the temporary trust manager instances in cacerts.
     *
     * @param tempCertPem temp cert pem file
     * @return trust manager certificates loaded in cacerts and mateinfo keystore file
     */
    public static Set<X509TrustManager> getTrustManager(File tempCertPem) {
        Set<X509TrustManager> result = getTrustManager();

        // Add temporary cert file X509 trust managers
        Set<X509TrustManager> customTM = getCustomTrustManager(tempCertPem);
        // A null result for a missing or unparsable file is skipped, and the fixed keystore
        // managers are still returned.
        if (null != customTM && customTM.size() > 0) {
            result.addAll(customTM);
        }
        return result;
    }

    /**
     * Add temporary certificate input file list which need to trust.
     *
     * @param tempCertPemList list of temp cert pem files
     * @return trust manager certificates loaded in cacerts and mateinfo keystore file
     */
    public static Set<X509TrustManager> getTrustManager(List<File> tempCertPemList) {
        Set<X509TrustManager> result = getTrustManager();

        if (null == tempCertPemList || tempCertPemList.isEmpty()) {
            return result;
        }

        // Each file is loaded separately, so one bad file is logged and skipped while the others
        // are still added.
        for (File tempCertPem : tempCertPemList) {
            Set<X509TrustManager> customTM = getCustomTrustManager(tempCertPem);
            if (null != customTM && customTM.size() > 0) {
                result.addAll(customTM);
            }
        }
        return result;
    }

    /**
     * Generate X509TrustManager from input file.
     *
     * @param tempCertPem temp cert pem file
     * @return trust manager generated based on temp cert pem file
     */
    public static Set<X509TrustManager> getCustomTrustManager(File tempCertPem) {
        // Returns null rather than throwing, which the getTrustManager overloads treat as nothing
        // to add.
        if (null == tempCertPem || !tempCertPem.exists()) {
            LOGGER.error("Cert file is null or not exist.");
            return null;
        }

        try (InputStream is = CubeFileUtils.INSTANCE.getFileInputStream(tempCertPem)) {
            CertificateFactory cf = CertificateFactory.getInstance("x.509");
            // generateCertificate reads only the first certificate in the stream, so any further
            // certificates in the file are ignored.
            X509Certificate cert = (X509Certificate) cf.generateCertificate(is);

            KeyStore ks = KeyStore.getInstance("JKS");
            // Loading with null initializes an empty in-memory keystore, which setCertificateEntry
            // requires before it will accept an entry.
            ks.load(null);
            ks.setCertificateEntry("temp_cert_entry", cert);

            javax.net.ssl.TrustManagerFactory trustManagerFactory = javax.net.ssl.TrustManagerFactory.getInstance(
                    javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(ks);
            javax.net.ssl.TrustManager[] tms = trustManagerFactory.getTrustManagers();
            Set<X509TrustManager> result = new HashSet<>();
            for (javax.net.ssl.TrustManager tm : tms) {
                result.add((X509TrustManager) tm);
            }
            return result;
        } catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException e) {
            LOGGER.error("Cert file read error or parse error! cause:[" + e.getMessage() + "]");
            return null;
        }
    }

    /**
     * Obtain the certificate statement list in mateinfo sdk keystore config path.
     *
     * @return the trust manager loaded from mateinfo sdk keystore file
     */
    public static Set<X509TrustManager> getMateinfoTrustManager() {
        return loadTrustManager(MATEINFO_KEYSTORE_FLAG,
                EnvironmentVarManager.getInstance().getEnvironmentValueByName("SSL_MATEINFO_KEYSTORE_PATH"));
    }

    /**
     * Get the trust manager list in current jdk java.home path.
     *
     * @return the trust manager loaded from sterotype java keystore file
     */
    public static Set<X509TrustManager> getJreTrustManager() {
        return loadTrustManager(JRE_CACERTS_FLAG, getJavaSystemHomePath());
    }

    private static Set<X509TrustManager> loadTrustManager(String flag, String filePath) {
        // checkFilePath returns true for a null or empty path, so true here means give up.
        if (checkFilePath(filePath)) {
            return null;
        }
        // Normalizing with NFKC before the traversal check folds compatibility forms, such as a
        // fullwidth solidus, into plain characters, so they cannot slip past the '../' test.
        filePath = Normalizer.normalize(filePath, Normalizer.Form.NFKC);
        if (filePath.contains("../") || filePath.contains("..\\")) {
            LOGGER.error("Illegal file path, can't contains cross directory chars '../\\'");
            return null;
        }

        File file = CubeFileUtils.INSTANCE.getFile(filePath);
        if (!file.exists()) {
            LOGGER.warn("[" + filePath + "] file is not exist.");
            return null;
        }

        // The cached Long is unboxed and compared with the file time, and a match serves the
        // cached set without taking LOCK. For example, cached 1700 with the file still at 1700
        // returns the cache, while a rewrite to 1800 leads to a reload.
        if (lastModifyTimeMap.get(flag) == file.lastModified()) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("[" + filePath + "] file is not modify.");
            }

            return tmCacheMap.get(flag);
        }

        synchronized (LOCK) {
            return loadTrustManagerFromFile(flag, filePath);
        }
    }

    private static Set<X509TrustManager> loadTrustManagerFromFile(String flag, String filePath) {
        if (checkFilePath(filePath)) {
            return null;
        }
        filePath = Normalizer.normalize(filePath, Normalizer.Form.NFKC);
        if (filePath.contains("../") || filePath.contains("..\\")) {
            LOGGER.error("Illegal file path, can't contains cross directory chars '../\\'");
            return null;
        }
        File file = CubeFileUtils.INSTANCE.getFile(filePath);
        // Checked again under LOCK because another thread may have reloaded the same file while
        // this one waited. In that case its freshly cached set is reused instead of being rebuilt.
        if (lastModifyTimeMap.get(flag) == file.lastModified()) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("[" + filePath + "] file is not modify.");
            }
            return tmCacheMap.get(flag);
        }

        Set<X509TrustManager> trustManagers = new HashSet<>();
        try {
            createTrustManager(flag, filePath, file, trustManagers);
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            LOGGER.warn("create trust manager failed: " + e.getClass().toString() + e.getMessage());
        }
        return trustManagers;
    }

    private static boolean checkFilePath(String filePath) {
        if (null == filePath || filePath.isEmpty()) {
            LOGGER.error("Trust manager file path is null.");
            return true;
        }
        return false;
    }

    private static void createTrustManager(String flag, String filePath, File file, Set<X509TrustManager> trustManagers)
            throws NoSuchAlgorithmException, KeyStoreException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("[" + filePath + "]need to reload.");
        }
        javax.net.ssl.TrustManagerFactory trustManagerFactory = javax.net.ssl.TrustManagerFactory.getInstance(
                javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
        // loadKeyStoreFrom returns null when the file cannot be opened or parsed, and that null is
        // what init receives.
        trustManagerFactory.init(loadKeyStoreFrom(filePath));
        javax.net.ssl.TrustManager[] tms = trustManagerFactory.getTrustManagers();
        if (tms != null) {
            for (javax.net.ssl.TrustManager tm : tms) {
                // Only X509 managers are kept, because the cache and callers work with
                // X509TrustManager.
                if (tm instanceof X509TrustManager) {
                    trustManagers.add((X509TrustManager) tm);
                }
            }
        }
        // The time and set are recorded only after the managers are built, so an exception above
        // never marks the file as loaded.
        lastModifyTimeMap.put(flag, file.lastModified());
        tmCacheMap.put(flag, trustManagers);
    }

    private static KeyStore loadKeyStoreFrom(String file) {
        // Load the keystore held in the given file.
        try {
            // The platform default keystore type is used, and the null password means the store is
            // loaded without an integrity check.
            KeyStore myTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream is = CubeFileUtils.INSTANCE.getFileInputStream(file)) {
                myTrustStore.load(is, null);
            }
            return myTrustStore;
        } catch (IOException | NoSuchAlgorithmException | CertificateException | KeyStoreException e) {
            LOGGER.error("load keystore file:[" + file + "] failed.", e);
            return null;
        }
    }

    private static String getJavaSystemHomePath() {
        // Default trust store of the running JRE: ${java.home}/lib/security/cacerts
        String javaHomePath = System.getProperty("java.home");
        // A missing java.home yields null, which loadTrustManager then rejects through
        // checkFilePath.
        if (null == javaHomePath || javaHomePath.isEmpty()) {
            return null;
        }
        return javaHomePath + "/lib/security/cacerts";
    }
}
