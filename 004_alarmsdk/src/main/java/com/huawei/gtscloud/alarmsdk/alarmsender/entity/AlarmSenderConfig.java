/*
 * Gathers the settings an alarm sender needs. The constructors resolve three directories from
 * their arguments or from environment variables. init then reads the access key, host, project
 * name and project id from files in the config directory, and reads the secret key from the secret
 * directory and decrypts it with key files in the cipher directory. Until init runs, those
 * credential getters return null. refreshAkSk rereads the access key and secret key with the same
 * file helpers.
 */
package com.huawei.gtscloud.alarmsdk.alarmsender.entity;

import com.huawei.gtscloud.alarmsdk.alarmsender.exception.ConfigErrorException;
import com.huawei.gtscloud.alarmsdk.util.BusinessTools;
import com.huawei.us.common.file.UsFileUtils;
import com.huawei.us.psm.PsmKeyDecryptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Alarm Sender 配置信息
 */
public class AlarmSenderConfig {
    private static final Logger logger = LoggerFactory.getLogger(AlarmSenderConfig.class);

    /**
     * Root key file, joined onto cipherPath in decryptSK.
     */
    private static final String ROOT_KEY = "root.key";

    private static final String COMMON_SHARED_KEY = "common_shared.key";

    /**
     * Names of files whose first line holds each setting; readLine looks them up in apmConfigPath,
     * except the secret key file, which it looks up in apmSecretPath.
     */
    public static final String FILE_NAME_AK = "oprAccessKey";
    public static final String FILE_NAME_SK = "oprSecretKey";
    public static final String FILE_NAME_PROJECT_NAME = "oprProjectName";
    public static final String FILE_NAME_PROJECT_ID = "oprProjectID";
    public static final String FILE_NAME_HOST = "iamDomainName";
    /**
     * 证书吊销文件地址常量
     */
    public static final String XMS_CRL_PATH = "XMS_CRL_PATH";

    /**
     * Directory that holds the root and shared key files used to decrypt the secret key.
     */
    private String cipherPath;

    private String apmConfigPath;
    private String crlFilePath;

    private String apmSecretPath;

    private String ak;

    private String sk;

    private String host;

    private String projectName;

    private String projectId;

    /**
     * Set to a fixed in-cluster receiver in the constructor; setAlarmCenter is the only way to
     * change it.
     */
    private String alarmCenter;

    /**
     * With every argument null, all three directories come from environment variables and no
     * revocation list path is set.
     */
    public AlarmSenderConfig() {
        this(null, null, null, null);
    }

    public AlarmSenderConfig(String crlFilePath) {
        this(null, null, null, crlFilePath);
    }

    public AlarmSenderConfig(String cipherPath, String apmConfigPath, String apmSecretPath) {
        this(cipherPath, apmConfigPath, apmSecretPath, null);
    }

    /**
     * 构造方法，空路径时从环境变量读取
     *
     * @param cipherPath 根密钥目录
     * @param apmConfigPath 配置目录
     * @param apmSecretPath 密钥目录
     * @param crlFilePath 证书吊销文件地址
     */
    public AlarmSenderConfig(String cipherPath, String apmConfigPath, String apmSecretPath, String crlFilePath) {

        // StringUtils.isEmpty treats both null and "" as missing, so an empty string also falls
        // back to the environment variable, which may itself be unset and leave the field null.
        this.cipherPath = StringUtils.isEmpty(cipherPath) ? System.getenv("CIPHER_KEY_SECRET") : cipherPath;
        this.apmConfigPath = StringUtils.isEmpty(apmConfigPath) ? System.getenv("APM_CONFIG_PATH") : apmConfigPath;

        this.apmSecretPath = StringUtils.isEmpty(apmSecretPath) ? System.getenv("APM_OPR_KEY_SECRET_PATH")
                : apmSecretPath;
        this.alarmCenter = "alm-almreceiver.kube-system.svc.cluster.local:8065";
        // Stored as given, with no environment fallback, unlike the three directories above.
        this.crlFilePath = crlFilePath;
    }

    /**
     * Reads the settings one at a time, so when one fails with ConfigErrorException, the fields
     * set before it keep their new values and the later ones keep their old ones.
     */
    public void init() {
        sk = decryptSK(readLine(apmSecretPath, FILE_NAME_SK));
        ak = readLine(apmConfigPath, FILE_NAME_AK);
        host = readLine(apmConfigPath, FILE_NAME_HOST);
        projectName = readLine(apmConfigPath, FILE_NAME_PROJECT_NAME);
        projectId = readLine(apmConfigPath, FILE_NAME_PROJECT_ID);
    }

    /**
     * 解密秘钥信息
     */
    public String decryptSK(String cipherText) {
        // The decryptor is set up again from the two key files on every call, including each
        // refreshAkSk.
        try {
            PsmKeyDecryptor.initDecryptor(cipherPath + File.separator + ROOT_KEY,
                    cipherPath + File.separator + COMMON_SHARED_KEY);
            return PsmKeyDecryptor.decrypt(cipherText);
        } catch (Exception e) {
            // Any failure, in setup or in decryption, ends here with a fixed message that carries
            // no detail from the caught exception.
            throw new ConfigErrorException("decrypt sk failed.");
        }
    }

    /**
     * 读取文件的第一行
     *
     * @param dirPath 文件目录
     * @param fileName 文件
     * @return 第一行内容
     */
    private String readLine(String dirPath, String fileName) {
        // A missing path or a directory in place of a file fails here, and the message names the
        // file.
        final File file = UsFileUtils.getFile(dirPath, fileName);
        if (!file.isFile()) {
            throw new ConfigErrorException("alarm conf load fail : " + fileName + " not found");
        }
        // Try-with-resources closes the reader on both the normal path and the exception path.
        try (BufferedReader reader = new BufferedReader(UsFileUtils.getFileReader(file));) {
            final String line = reader.readLine();
            // A null from readLine means the file is empty. Only the first line is returned,
            // untrimmed, and any later lines are ignored.
            if (line == null) {
                throw new ConfigErrorException("alarm conf load fail : " + fileName + " is not valid");
            }
            return line;
        } catch (IOException e) {
            throw new ConfigErrorException(
                    "alarm conf load fail : read from " + fileName + " error, " + e.getMessage());
        }
    }

    /**
     * 刷新Ak,Sk值
     */
    public void refreshAkSk() {
        // Unlike init, this reads the access key before the secret key and leaves host and project
        // settings as they are.
        ak = readLine(apmConfigPath, FILE_NAME_AK);
        sk = decryptSK(readLine(apmSecretPath, FILE_NAME_SK));
    }

    /**
     * Checks the directory passed in, not the apmSecretPath field. It returns false at the first
     * of the four keystore and truststore files for which getFullPath gives an empty result, and
     * it logs that file name.
     */
    public boolean isFileExist(String apmSecretPath) {
        final List<String> fileList = Arrays.asList("exporter-keystore.pwd", "exporter-truststore.pwd",
                "exporter-keystore.jks", "exporter-truststore.jks");
        for (final String str : fileList) {
            final String fullPathFile = BusinessTools.getFullPath(apmSecretPath, str);
            if (StringUtils.isEmpty(fullPathFile)) {
                logger.error("[alarm-sender:apm-opr-key-secret not found] fileName={}", str);
                return false;
            }
        }
        return true;
    }

    public String getCipherPath() {
        return cipherPath;
    }

    public void setCipherPath(String cipherPath) {
        this.cipherPath = cipherPath;
    }

    public String getApmConfigPath() {
        return apmConfigPath;
    }

    public void setApmConfigPath(String apmConfigPath) {
        this.apmConfigPath = apmConfigPath;
    }

    public String getAk() {
        return ak;
    }

    public void setAk(String ak) {
        this.ak = ak;
    }

    public String getSk() {
        return sk;
    }

    public void setSk(String sk) {
        this.sk = sk;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getAlarmCenter() {
        return alarmCenter;
    }

    public void setAlarmCenter(String alarmCenter) {
        this.alarmCenter = alarmCenter;
    }

    public String getApmSecretPath() {
        return apmSecretPath;
    }

    public String getCrlFilePath() {
        return crlFilePath;
    }

    public void setCrlFilePath(String crlFilePath) {
        this.crlFilePath = crlFilePath;
    }

}
