/*
 * Gathers what the SDK needs to call its services into a CommonConfig, and builds the JSON headers
 * for those calls. getCommonConfig reads credential and project files from directories named by
 * environment variables and decrypts the secret key. It then resolves the IAM host from the
 * argument, the environment or a file, fills retry and refresh defaults from AlarmConstants, and
 * finally builds a client SSLContext. All file access goes through getFullPath, isValidFile and
 * getFullPathFileContent, which turn a missing, unreadable or empty file into an AlmSdkException.
 */
package com.huawei.gtscloud.alarmsdk.util;

import static com.huawei.gtscloud.alarmsdk.util.AlarmConstants.DEFAULT_REFRESH_INTERVAL;
import static com.huawei.gtscloud.alarmsdk.util.AlarmConstants.DEFAULT_RETRY_INTERVAL;
import static com.huawei.gtscloud.alarmsdk.util.AlarmConstants.DEFAULT_RETRY_TIMES;
import static com.huawei.gtscloud.alarmsdk.util.AlarmConstants.ENV_APM_CONFIG_PATH;
import static com.huawei.gtscloud.alarmsdk.util.AlarmConstants.ENV_APM_OPR_KEY_SECRET_PATH;
import static com.huawei.gtscloud.alarmsdk.util.AlarmConstants.ENV_CIPHER_KEY_SECRET;
import static com.huawei.gtscloud.alarmsdk.util.AlarmConstants.ENV_IAM_ADDRESS;
import static com.huawei.gtscloud.alarmsdk.util.AlarmConstants.ENV_XMS_WORKSPACE_DIR;
import static com.huawei.gtscloud.alarmsdk.util.AlarmConstants.XMS_CRL_PATH;

import com.huawei.gtscloud.alarmsdk.entity.CommonConfig;
import com.huawei.us.certverification.CertKeyStoreUtils;
import com.huawei.us.certverification.client.UsCertValidationSSLContextWrapper;
import com.huawei.us.common.file.UsFileUtils;
import com.huawei.us.kms.sdk.KmsSdkTool;
import com.huawei.us.psm.PsmKeyDecryptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 业务工具
 * 
 */
public class BusinessTools {
    private static final Logger LOGGER = LoggerFactory.getLogger(BusinessTools.class);

    /**
     * 设置统一告警上报头
     *
     * @param token 认证token
     * @return 设置好的头信息
     */
    public static Map<String, String> getHeaderMap(String token) {

        // The token is stored unchanged, a null one included, since HashMap accepts null values.
        Map<String, String> headersMap = new HashMap<>();
        headersMap.put("Accept", "application/json");
        headersMap.put("Content-Type", "application/json;charset=UTF-8");
        headersMap.put("X-Auth-Token", token);

        return headersMap;
    }

    /**
     * removeEmptyChar
     * 
     * @param origin 需要处理的字符串
     * @return 处理后的字符串
     */
    public static String removeEmptyChar(String origin) {
        // Strips every CR, LF, tab and space anywhere in the string, not just at the ends, so "ab
        // c\n" becomes "abc". A null input gives null back from RegExUtils.
        return RegExUtils.replaceAll(origin, "[\r\n\t ]", "");
    }

    /**
     * Tries the argument first, then the XMS_CRL_PATH variable. Returns null when neither names a
     * readable regular file, which makes generateSSLContext initialise without a CRL.
     */
    private static String getCrlFilePath(String crlFilePath) {
        String tmpCrlFilePath = BusinessTools.removeEmptyChar(crlFilePath);
        if (!isValidFile(tmpCrlFilePath)) {
            LOGGER.warn("read Crl File from param 'crlFilePath' failed, try to read from env: " + XMS_CRL_PATH + "...");

            // An unset variable stays null through removeEmptyChar and then fails isValidFile, so
            // it ends in the no-CRL branch.
            tmpCrlFilePath = removeEmptyChar(System.getenv(XMS_CRL_PATH));
            if (!isValidFile(tmpCrlFilePath)) {
                LOGGER.warn("read Crl File from env '" + XMS_CRL_PATH + "' failed!, use SSL connect with out Crl...");
                tmpCrlFilePath = null;
            } else {
                LOGGER.warn("read Crl File from env '" + XMS_CRL_PATH + "' success!");
            }
        } else {
            LOGGER.warn("read Crl File from param 'crlFilePath' success!");
        }
        return tmpCrlFilePath;
    }

    /**
     * Builds a TLS context from the exporter key store and trust store in the
     * APM_OPR_KEY_SECRET_PATH directory. Their passwords sit encrypted in sibling .pwd files and
     * are decrypted with KmsSdkTool before loading.
     */
    private static SSLContext generateSSLContext(String crlFilePath) throws NoSuchAlgorithmException, AlmSdkException,
            UnrecoverableKeyException, CertificateException, KeyStoreException, IOException, KeyManagementException,
            CRLException {
        UsCertValidationSSLContextWrapper sslContextWrapper = UsCertValidationSSLContextWrapper.getInstance("TLS");

        // 校验XMS配置文件可访问且内容非空
        getFullPathFileContent(System.getenv(ENV_XMS_WORKSPACE_DIR), "xms-base.cfg");
        // The file contents are discarded; only the exception for a missing or empty file matters,
        // and getCommonConfig rewraps it as a generic SSLContext failure.
        getFullPathFileContent(System.getenv(ENV_XMS_WORKSPACE_DIR), "xms-default.cfg");
        getFullPathFileContent(System.getenv(ENV_XMS_WORKSPACE_DIR), "xms-updateinfo.json");

        String keyManagerPwd = getFullPathFileContent(System.getenv(ENV_APM_OPR_KEY_SECRET_PATH), "exporter-keystore.pwd");
        keyManagerPwd = KmsSdkTool.decrypt(keyManagerPwd);

        String trustManagerPwd = getFullPathFileContent(System.getenv(ENV_APM_OPR_KEY_SECRET_PATH), "exporter-truststore.pwd");
        trustManagerPwd = KmsSdkTool.decrypt(trustManagerPwd);

        String keyStoreJksPath = getFullPath(System.getenv(ENV_APM_OPR_KEY_SECRET_PATH), "exporter-keystore.jks");
        String trustStoreJkePath = getFullPath(System.getenv(ENV_APM_OPR_KEY_SECRET_PATH), "exporter-truststore.jks");

        KeyManagerFactory keyManagerFactory = CertKeyStoreUtils.loadKeystore(keyStoreJksPath, keyManagerPwd);
        TrustManagerFactory trustManagerFactory = CertKeyStoreUtils.loadTrustStore(trustStoreJkePath, trustManagerPwd);

        // An empty or null crlFilePath selects the three-argument init without revocation data;
        // otherwise the CRL path goes in as the fourth argument.
        if (StringUtils.isEmpty(crlFilePath)) {
            sslContextWrapper.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
        } else {
            sslContextWrapper.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null, crlFilePath);
        }
        return sslContextWrapper.getSslContext();
    }

    /**
     * Whitespace is stripped at each source, so an argument made only of spaces counts as absent.
     * Unlike the argument and IAM_ADDRESS, the iamDomainName file source throws AlmSdkException
     * when the file is missing or empty.
     */
    private static String getIamHost(String iamHost) throws AlmSdkException {
        String tmpIamHost = removeEmptyChar(StringUtils.trimToEmpty(iamHost));
        //if the IAM host is empty, will get the IAM host from env.
        if (!StringUtils.isEmpty(tmpIamHost)) {
            return tmpIamHost;
        }

        tmpIamHost = removeEmptyChar(StringUtils.trimToEmpty(System.getenv(ENV_IAM_ADDRESS)));
        if (!StringUtils.isEmpty(tmpIamHost)) {
            return tmpIamHost;
        }

        //if failed to get the IAM host from env, will read it from the config file.
        LOGGER.info("try to get iam host from env failed...");
        return BusinessTools.removeEmptyChar(BusinessTools.getFullPathFileContent(System.getenv(ENV_APM_CONFIG_PATH), "iamDomainName"));
    }

    /**
     * Returns the file's text, or null when reading fails. readFis signals failure by returning
     * true, which is why true leads to null here.
     */
    private static String file2String(String filePath) {
        File file = UsFileUtils.getFile(filePath);
        try (StringWriter out = new StringWriter()) {
            if(readFis(file, out)) {
                return null;
            }
            return out.toString();
        } catch (IOException e) {
            LOGGER.error("file2 read file:filePath error!");
        }
        return null;
    }

    /**
     * Decodes the file as UTF-8 in chunks of up to 1024 chars and appends each to out until read
     * returns -1. An IOException is logged and turned into true; normal completion returns false.
     */
    private static boolean readFis(File file, StringWriter out) {
        try(InputStreamReader br = new InputStreamReader(new FileInputStream(file),  StandardCharsets.UTF_8)) {
            char[] b = new char[1024];
            int n;
            while ((-1) != (n = br.read(b))) {
                out.write(b, 0, n);
            }
        } catch (IOException e) {
            LOGGER.error("readFis file: filePath error!");
            return true;
        }
        return false;
    }

    /**
     * getFullPathFileContent
     * 
     * @param directoryPath directoryPath
     * @param fileName fileName
     * @return 完整的内容
     * @throws AlmSdkException 告警相关异常
     */
    public static String getFullPathFileContent(String directoryPath, String fileName) throws AlmSdkException {
        // Content comes back untrimmed, so callers strip whitespace themselves. A read failure
        // makes file2String return null, which is reported as empty content.
        String tmpFullPath = getFullPath(directoryPath, fileName);

        if (!isValidFile(tmpFullPath)) {
            //如果文件无法进行访问时，抛出异常
            throw new AlmSdkException("Can not access file :" + fileName);
        }

        String tmpContent = file2String(tmpFullPath);
        if (StringUtils.isEmpty(tmpContent)) {
            //如果获取到的文件内容为空，也将抛出异常
            throw new AlmSdkException("File content is empty :" + fileName);
        }

        return tmpContent;
    }

    /**
     * getFullPath
     * 
     * @param directoryPath directoryPath
     * @param fileName fileName
     * @return 完整路径
     */
    public static String getFullPath(String directoryPath, String fileName) {
        // On a slash-separated system, "/cfg" and "/cfg/" joined with "oprAccessKey" both give
        // "/cfg/oprAccessKey". A null, empty or blank directory gives "", which isValidFile later
        // rejects.
        if (StringUtils.isEmpty(directoryPath)) {
            return "";
        }

        String tmpFullPath = StringUtils.trimToEmpty(directoryPath);
        if ("".equals(tmpFullPath)) {
            return "";
        }

        String tmpFileName = StringUtils.trimToEmpty(fileName);
        if (tmpFullPath.endsWith(File.separator)) {
            return tmpFullPath + tmpFileName;
        }

        return tmpFullPath + File.separator + tmpFileName;
    }

    /**
     * 检测文件是否有正确的访问权限
     * 
     * @param filePath filePath
     * @return 是否可访问
     */
    public static boolean isValidFile(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return false;
        }

        File file = UsFileUtils.getFile(filePath);

        // Directories and unreadable files both count as invalid.
        return file.isFile() && file.canRead();
    }

    /**
     * getCommonConfig
     * 
     * @param iamHost iamHost
     * @param crlFilePath crlFilePath
     * @return 通用配置
     * @throws AlmSdkException AlmSdkException
     */
    public static CommonConfig getCommonConfig(String iamHost, String crlFilePath) throws AlmSdkException {
        // Fills the config in a fixed order: access key, secret key, project name and ID, IAM
        // host, defaults, then the SSLContext. A missing credential file therefore fails before
        // any key store is opened.
        CommonConfig commonConfig = new CommonConfig();

        // access key
        commonConfig.setAccessKey(getFullPathFileContent(System.getenv(ENV_APM_CONFIG_PATH), "oprAccessKey"));
        commonConfig.setAccessKey(removeEmptyChar(commonConfig.getAccessKey()));

        // secret key
        String rawSecretKey = getFullPathFileContent(System.getenv(ENV_APM_OPR_KEY_SECRET_PATH), "oprSecretKey");
        rawSecretKey = removeEmptyChar(rawSecretKey);

        // 初始化PSM解密器
        String rootKeyPath = getFullPath(System.getenv(ENV_CIPHER_KEY_SECRET), "root.key");
        // Both PSM key files must be readable regular files before initDecryptor is called, and
        // each missing one gets its own message.
        if (!isValidFile(rootKeyPath)) {
            throw new AlmSdkException("Can not access file : rootKeyPath");
        }
        String commonSharedKeyPath = getFullPath(System.getenv(ENV_CIPHER_KEY_SECRET), "common_shared.key");
        if (!isValidFile(commonSharedKeyPath)) {
            throw new AlmSdkException("Can not access file : commonSharedKeyPath");
        }
        try {
            PsmKeyDecryptor.initDecryptor(rootKeyPath, commonSharedKeyPath);
        } catch (IOException e) {
            throw new AlmSdkException("init PsmKeyDecryptor failed");
        }
        commonConfig.setSecretKey(PsmKeyDecryptor.decrypt(rawSecretKey));
        // Only a mask or null is logged, never the decrypted value.
        LOGGER.info("origin secret key is:{}", (commonConfig.getSecretKey() != null) ? "*****" : null);

        // An empty decryption result stops the build here, before the project files or the
        // SSLContext are touched.
        if (StringUtils.isEmpty(commonConfig.getSecretKey())) {
            throw new AlmSdkException("Can not decrypt secret key! please check root.key and common_shared.key");
        }


        commonConfig.setProjectName(getFullPathFileContent(System.getenv(ENV_APM_CONFIG_PATH), "oprProjectName"));
        commonConfig.setProjectName(removeEmptyChar(commonConfig.getProjectName()));

        commonConfig.setProjectId(getFullPathFileContent(System.getenv(ENV_APM_CONFIG_PATH), "oprProjectID"));
        commonConfig.setProjectId(removeEmptyChar(commonConfig.getProjectId()));

        // Can throw when neither the argument nor IAM_ADDRESS is set and the iamDomainName file is
        // unusable.
        commonConfig.setIamHost(getIamHost(iamHost));

        // The retry interval, retry count and refresh interval always take the AlarmConstants
        // defaults; nothing here reads them from files or arguments.
        commonConfig.setFailRetryInterval(DEFAULT_RETRY_INTERVAL);

        commonConfig.setFailRetryTimes(DEFAULT_RETRY_TIMES);

        commonConfig.setRefreshInterval(DEFAULT_REFRESH_INTERVAL);

        try {
            // Any security, I/O or SDK exception from the XMS files, passwords or key stores
            // collapses into one AlmSdkException with a fixed message.
            commonConfig.setSslContext(generateSSLContext(getCrlFilePath(crlFilePath)));
        } catch (GeneralSecurityException | AlmSdkException | IOException e) {
            throw new AlmSdkException("Create SSLContext failed");
        }

        // generateSSLContext returns the wrapper's context as is, so a null context is caught
        // here.
        if (null == commonConfig.getSslContext()) {
            throw new AlmSdkException("Create SSLContext failed, SSLContext is empty!");
        }

        return commonConfig;
    }

}
