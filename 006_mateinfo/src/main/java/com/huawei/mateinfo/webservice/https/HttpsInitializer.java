/*
 * Creates and supplies the agent's HTTPS keystore and certificate. initialize deletes the HTTPS
 * home directory and makes sure an encrypted password exists in the configuration. It then builds
 * a self-signed keystore and exports its certificate from it, so the keystore must be built before
 * the export. getHttpsPassword and getHttpsKeyStore call initialize lazily when the password or
 * the keystore is missing.
 */
package com.huawei.mateinfo.webservice.https;

import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.ipa.common.legacy.facade.SecureFacade;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.PasswordUtil;
import com.huawei.mateinfo.ipa.exception.IPACertificateInvalidException;
import com.huawei.mateinfo.ipa.ssl.cert.CertificateBuilder;
import com.huawei.mateinfo.ipa.ssl.cert.CertificateInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Https initializer(create https cert and keystore)
 *
 */
public class HttpsInitializer {
    private static final Logger LOGGER = LogManager.getLogger(HttpsInitializer.class);

    /**
     * The configuration stores the value under this key in encrypted form only, and
     * getHttpsPassword decrypts it on every read.
     */
    private static final String PASSWORD_KEY = "agent.https.password";

    /**
     * init https certificate
     */
    public static void initialize() {
        // delete previous cert and keystore
        CommonFileTool.deleteFile(InstallPaths.HTTPS_HOME);

        // An existing password is kept, so re-initializing rebuilds the keystore with the same
        // password. The password is stored before the keystore is generated because
        // generateHttpsKeyStore reads it back through getHttpsPassword, which would otherwise call
        // initialize again.
        if (StringUtils.isEmpty(RPAConfiguration.getString(PASSWORD_KEY))) {
            String encryptPwd = generateHttpsPassword();
            Map<String, Object> passwordAttr = new HashMap<>();
            passwordAttr.put(PASSWORD_KEY, encryptPwd);

            RPAConfiguration.updateConfigs(passwordAttr);
        }

        // generate key store file
        generateHttpsKeyStore();

        // generate cert
        generateHttpsCert();

        LOGGER.info("init https certificate success");
    }

    /**
     * generate https password
     *
     * @return encrypt password
     */
    private static String generateHttpsPassword() {
        // The random password is encrypted before it is returned, so the plain text never reaches
        // the configuration.
        String randomPwd = new String(SecureFacade.generateRandomPasswordForManMachineInterface(8));
        return PasswordUtil.encrypt(randomPwd);
    }

    /**
     * generate https key store
     */
    private static void generateHttpsKeyStore() {
        File file = CommonFileTool.newFile(InstallPaths.HTTPS_KEYSTORE_PATH);
        if (!file.getParentFile().exists()) {
            CommonFileTool.createDirectories(file.getParent());
        }

        String dirName = "CN=rpa-agent";

        // The alias "agent-cer" must match the alias generateHttpsCert uses for the export, or the
        // certificate cannot be found.
        CertificateInfo cert = new CertificateInfo("agent-cer", getHttpsPassword().toCharArray(), dirName);
        try {
            CertificateBuilder.createSelfSignedKeyStoreFile(cert, file, true);
        } catch (IPACertificateInvalidException e) {
            LOGGER.error("keystore init exception", e);
        }
    }

    /**
     * generate cert
     */
    private static void generateHttpsCert() {
        File cerFile = CommonFileTool.newFile(InstallPaths.HTTPS_CER);
        File keystoreFile = CommonFileTool.newFile(InstallPaths.HTTPS_KEYSTORE_PATH);
        String decryptPwd = getHttpsPassword();

        // The export runs only when no certificate file exists yet and a keystore is there to
        // export from.
        if (!cerFile.exists() && keystoreFile.exists()) {
            try {
                CertificateBuilder.exportCert(keystoreFile, decryptPwd.toCharArray(), "agent-cer", cerFile);
            } catch (IPACertificateInvalidException e) {
                LOGGER.error("Certificate init exception..", e);
            }
        }
    }

    /**
     * get https password from configuration
     *
     * @return decrypted password
     */
    public static String getHttpsPassword() {
        String encryptPwd = RPAConfiguration.getString(PASSWORD_KEY);
        if (StringUtils.isEmpty(encryptPwd)) {
            LOGGER.warn("https password not exist, try to initialize.");
            initialize();
            encryptPwd = RPAConfiguration.getString(PASSWORD_KEY);
        }

        // The configured value is decrypted, and its plain form is used as both the keystore and
        // key password.
        return PasswordUtil.decrypt(encryptPwd);
    }

    /**
     * get https key store
     */
    public static File getHttpsKeyStore() {
        File keyStoreFile = CommonFileTool.newFile(InstallPaths.HTTPS_KEYSTORE_PATH);
        // Even after initialize, the returned file can still be missing, because keystore creation
        // errors are logged rather than thrown.
        if (!keyStoreFile.exists()) {
            LOGGER.warn("https keystore not found, try to initialize.");
            initialize();
            keyStoreFile = CommonFileTool.newFile(InstallPaths.HTTPS_KEYSTORE_PATH);
        }

        return keyStoreFile;
    }
}
