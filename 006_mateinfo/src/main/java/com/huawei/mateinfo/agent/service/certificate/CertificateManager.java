/*
 * Static helpers that manage keystore files on disk: create an empty keystore when none exists,
 * import certificates from a file or an X509Certificate, list entries, delete by alias, drop
 * revoked entries and wipe a keystore. Each change loads the keystore through KeyStoreManager,
 * modifies it and writes it back to the same path. The password comes from the decrypted
 * rpa.jks.password setting, except where a caller passes it in. Certificate and keystore errors
 * from the library are rethrown as AgentRuntimeException with a message key.
 */
package com.huawei.mateinfo.agent.service.certificate;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.exception.IPACertificateInvalidException;
import com.huawei.mateinfo.ipa.exception.IPARuntimeException;
import com.huawei.mateinfo.ipa.ssl.cert.CRLUtils;
import com.huawei.mateinfo.ipa.ssl.cert.CertificateBuilder;
import com.huawei.mateinfo.ipa.ssl.cert.CertificateHelper;
import com.huawei.mateinfo.ipa.ssl.cert.CertificateInfo;
import com.huawei.mateinfo.ipa.ssl.cert.KeyStoreManager;

import java.io.File;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(CertificateManager.class);

    /**
     * Makes sure AGENT_KEYSTORE_DIR exists, then writes a new empty keystore only when
     * keystorePath is absent; an existing file is left untouched, so repeated calls do nothing.
     */
    public static synchronized void createKeystore(String keystorePath, String password) {
        if (!CommonFileTool.isFileExsit(UserPaths.AGENT_KEYSTORE_DIR)) {
            CommonFileTool.mkdirs(UserPaths.AGENT_KEYSTORE_DIR);
        }
        if (!CommonFileTool.isFileExsit(keystorePath)) {
            File keystoreFile = CommonFileTool.newFile(keystorePath);
            KeyStore keystore = KeyStoreManager.createEmptyKeystore(password.toCharArray());
            KeyStoreManager.storeKeystore2File(keystore, password.toCharArray(), keystoreFile, true);
            LOGGER.info("Succeed to Create Keystore");
        }
    }

    /**
     * The keystore is created on demand before importing; calling the synchronized createKeystore
     * from here works because Java monitors are reentrant. A missing certificate file or an
     * invalid certificate becomes an AgentRuntimeException, and the original cause is not
     * attached.
     */
    public static synchronized void importCerts(String keystorePath, String certPath, String alias,
                                                String password) {
        if (!CommonFileTool.isFileExsit(keystorePath)) {
            createKeystore(keystorePath, password);
        }
        if (!CommonFileTool.isFileExsit(certPath)) {
            throw new AgentRuntimeException("certificate.message.certFile.notFound");
        }
        try {
            CertificateBuilder.importCerts(certPath, alias, keystorePath, password.toCharArray());
            LOGGER.info("Succeed to import certs");
        } catch (IPACertificateInvalidException e) {
            throw new AgentRuntimeException("certificate.message.importCert.failed");
        }
    }

    /**
     * Same as the four-argument form, with the password read from configuration.
     */
    public static synchronized void importCerts(String keystorePath, String certPath, String alias) {
        String password = RPAConfiguration.getDecryptString("rpa.jks.password");
        importCerts(keystorePath, certPath, alias, password);
    }

    /**
     * Imports an in-memory certificate, so unlike the file variant there is no check that a source
     * file exists.
     */
    public static synchronized void importCerts(String keystorePath, X509Certificate x509Certificate, String alias) {
        String password = RPAConfiguration.getDecryptString("rpa.jks.password");
        if (!CommonFileTool.isFileExsit(keystorePath)) {
            createKeystore(keystorePath, password);
        }
        try {
            CertificateBuilder.importCerts(x509Certificate, alias, keystorePath, password.toCharArray());
            LOGGER.info("Succeed to import certs");
        } catch (IPACertificateInvalidException e) {
            throw new AgentRuntimeException("certificate.message.importCert.failed");
        }
    }

    /**
     * Imports every file in certsDir whose name ends with .cer (case-sensitive) into the agent
     * keystore under a fresh alias of "orchestrator" plus a random UUID. It then deletes the file
     * so the next run does not import it again. Because aliases are random, the same certificate
     * imported twice gets two entries. If an import throws, the loop stops, and that file and the
     * remaining ones stay on disk. A missing or empty directory returns at once.
     */
    public static void importPresetCerts(String certsDir, String password) {
        File presetCertsDir = CommonFileTool.newFile(certsDir);
        File[] files = presetCertsDir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        for (File file : files) {
            if (file.getName().endsWith(".cer")) {
                importCerts(UserPaths.AGENT_KEYSTORE_FILE, CommonFileTool.getCanonicalPath(file),
                        "orchestrator" + UUID.randomUUID().toString(), password);
                CommonFileTool.deleteFile(file);
                LOGGER.info("Succeed to Import Preset Certificate {}", file.getName());
            }
        }
    }

    /**
     * Removes one alias and writes the changed keystore back to keystorePath.
     */
    public static void delete(String keystorePath, String alias) {
        String password = RPAConfiguration.getDecryptString("rpa.jks.password");
        KeyStore keyStore = KeyStoreManager.getKeyStore(keystorePath, password.toCharArray());
        try {
            keyStore.deleteEntry(alias);
        } catch (KeyStoreException e) {
            throw new AgentRuntimeException("certificate.message.removeCerts.failed");
        }
        KeyStoreManager.storeKeystore2File(keyStore, password.toCharArray(), CommonFileTool.newFile(keystorePath),
                false);
    }

    /**
     * A missing keystore is created and an empty list is returned. Otherwise every alias is turned
     * into a CertificateInfo carrying that alias, in the keystore's enumeration order.
     */
    public static List<CertificateInfo> getCerts(String keystorePath) {
        String password = RPAConfiguration.getDecryptString("rpa.jks.password");
        if (!CommonFileTool.isFileExsit(keystorePath)) {
            createKeystore(keystorePath, password);
            return new ArrayList<>();
        }
        try {
            KeyStore keyStore = KeyStoreManager.getKeyStore(keystorePath, password.toCharArray());
            List<CertificateInfo> list = new ArrayList<>();
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                X509Certificate x509Certificate = KeyStoreManager.getCert(keyStore, alias);
                CertificateInfo certificate = CertificateHelper.getCertifateInfo(x509Certificate);
                certificate.setAlias(alias);
                list.add(certificate);
            }
            return list;
        } catch (IPACertificateInvalidException | KeyStoreException e) {
            throw new AgentRuntimeException("certificate.message.getCerts.failed");
        }
    }

    /**
     * Checks each entry against the revocation lists in CRL_DIR; each revoked entry is deleted and
     * the file is rewritten immediately. Returns true if at least one entry was removed, false
     * otherwise.
     */
    public static boolean removeRevokedCert(String keystorePath) {
        boolean isRevoked = false;
        try {
            KeyStore keyStore = KeyStoreManager.getKeyStore(keystorePath,
                    RPAConfiguration.getDecryptString("rpa.jks.password").toCharArray());
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                X509Certificate x509Certificate = KeyStoreManager.getCert(keyStore, alias);
                if (CRLUtils.isRevoked(x509Certificate, UserPaths.CRL_DIR)) {
                    keyStore.deleteEntry(alias);
                    KeyStoreManager.storeKeystore2File(keyStore,
                            RPAConfiguration.getDecryptString("rpa.jks.password").toCharArray(),
                            CommonFileTool.newFile(keystorePath), false);
                    isRevoked = true;
                }
            }
            return isRevoked;
        } catch (KeyStoreException e) {
            throw new AgentRuntimeException("certificate.message.removeCerts.failed");
        }
    }

    /**
     * Always checks the agent keystore file, not a caller-chosen path; a KeyStoreException reaches
     * the caller unchanged.
     */
    public static boolean isCertAliasExist(String alias) throws KeyStoreException {
        String password = RPAConfiguration.getDecryptString("rpa.jks.password");
        KeyStore keyStore = KeyStoreManager.getKeyStore(UserPaths.AGENT_KEYSTORE_FILE, password.toCharArray());
        return keyStore.containsAlias(alias);
    }

    /**
     * Overwrites the keystore file with a new empty keystore under the configured password, so
     * every existing entry is lost.
     */
    public static synchronized void clearKeystore(String keystorePath) {
        String password = RPAConfiguration.getDecryptString("rpa.jks.password");
        try {
            File keystoreFile = CommonFileTool.newFile(keystorePath);
            KeyStore keystore = KeyStoreManager.createEmptyKeystore(password.toCharArray());
            KeyStoreManager.storeKeystore2File(keystore, password.toCharArray(), keystoreFile, false);
            LOGGER.info("Succeed to clear keystore");
        } catch (IPARuntimeException e) {
            throw new AgentRuntimeException("certificate.message.removeCerts.failed");
        }
    }

    /**
     * A certificate counts as imported when serial, issuer CN and owner CN all match one entry;
     * the alias is not compared. A missing keystore is created through getCerts, and the answer is
     * then false.
     */
    public static boolean isCertImported(String keystorePath, CertificateInfo target) {
        List<CertificateInfo> certs = getCerts(keystorePath);
        for (CertificateInfo cert : certs) {
            if (cert.getSerial().equals(target.getSerial()) &&
                    cert.getIssuerCN().equals(target.getIssuerCN()) &&
                    cert.getOwnerCN().equals(target.getOwnerCN())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ensures the agent, public key and processes keystores exist, all under the same configured
     * password; existing files are kept.
     */
    public static void initAgentKeyStore() {
        String password = RPAConfiguration.getDecryptString("rpa.jks.password");
        createKeystore(UserPaths.AGENT_KEYSTORE_FILE, password);
        createKeystore(UserPaths.AGENT_KEYSTORE_PUBLIC_KEY, password);
        createKeystore(UserPaths.AGENT_KEYSTORE_PROCESSES, password);
    }
}
