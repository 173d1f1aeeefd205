/*
 * Holds the alarm sender configuration and the merged alarm definitions in static fields for the
 * whole SDK. Each init overload builds a new AlarmSenderConfig and calls its init, then checks
 * that its secret path exists, then initialises the HTTPS factory, and finally loads the
 * definitions directory. The config must be assigned before HttpsRequestFactory.INSTANCE.init
 * runs, because building the SSL context reads the secret path and CRL path back through this
 * class. Most getters dereference alarmSenderConfig directly and throw NullPointerException before
 * any init, while the definition lookups and host setters tolerate that state.
 */
package com.huawei.gtscloud.alarmsdk.alarmsender.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.gtscloud.alarmsdk.alarmsender.entity.AlarmDefinitions;
import com.huawei.gtscloud.alarmsdk.alarmsender.entity.AlarmSenderConfig;
import com.huawei.gtscloud.alarmsdk.alarmsender.exception.ConfigErrorException;
import com.huawei.gtscloud.alarmsdk.util.BusinessTools;
import com.huawei.us.common.file.UsFileUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AlarmSender获取配置数据类
 */
public class ConfigParser {

    private static final Logger logger = LoggerFactory.getLogger(ConfigParser.class);

    /**
     * Replaced by every loadDefinitions call and null until the first one, which the lookup
     * methods check for.
     */
    private static AlarmDefinitions alarmDefinitions;

    private static AlarmSenderConfig alarmSenderConfig;

    /**
     * Written only from the result of loadDefinitions, so an init call that returns false early
     * leaves whatever an earlier successful call set.
     */
    private static boolean init = false;

    /**
     * 初始化是否完成
     *
     * @return 是否初始化完成
     */
    public static boolean isInit() {
        return init;
    }

    /**
     * 获取对应的告警定义
     *
     * @param alarmId 告警id
     * @return 告警定义
     */
    public static AlarmDefinitions.AlarmDefinition getAlarmDefinition(int alarmId) {
        // Returns null instead of throwing when no definitions have been loaded yet.
        return alarmDefinitions == null ? null : alarmDefinitions.getAlarmDefinition(alarmId);
    }

    public static AlarmDefinitions.Enum getEnum(String enumId) {
        return alarmDefinitions == null ? null : alarmDefinitions.getEnum(enumId);
    }

    /**
     * 初始化参数
     *
     * @param definitionsPath String
     * @return boolean
     */
    public static boolean init(String definitionsPath) {
        // Assigned first because the SSL setup in HttpsRequestFactory reads the secret and CRL
        // paths from this field.
        alarmSenderConfig = new AlarmSenderConfig();
        alarmSenderConfig.init();
        // Returns false without touching the init flag or the loaded definitions.
        if (!alarmSenderConfig.isFileExist(alarmSenderConfig.getApmSecretPath())) {
            return false;
        }
        if (!HttpsRequestFactory.INSTANCE.init()) {
            return false;
        }
        // loadDefinitions either returns true or throws ConfigErrorException, so a failure
        // propagates to the caller and the flag keeps its previous value.
        init = loadDefinitions(definitionsPath);
        return init;
    }

    /**
     * 初始化参数
     *
     * @param definitionsPath String
     * @param crlFilePath String
     * @return boolean
     */
    public static boolean init(String definitionsPath, String crlFilePath) {
        // Same sequence as the one-argument overload, but with a configured CRL path, which
        // getCrlFilePath tries before the environment variable.
        alarmSenderConfig = new AlarmSenderConfig(crlFilePath);
        alarmSenderConfig.init();
        if (!alarmSenderConfig.isFileExist(alarmSenderConfig.getApmSecretPath())) {
            return false;
        }
        if (!HttpsRequestFactory.INSTANCE.init()) {
            return false;
        }
        init = loadDefinitions(definitionsPath);
        return init;
    }

    /**
     * 初始化参数
     *
     * @param cipherPath String
     * @param apmConfigPath String
     * @param apmSecretPath String
     * @param definitionsPath String
     * @return boolean
     */
    public static boolean init(String cipherPath, String apmConfigPath, String apmSecretPath, String definitionsPath) {
        // Same sequence, with the cipher, config and secret paths given explicitly.
        alarmSenderConfig = new AlarmSenderConfig(cipherPath, apmConfigPath, apmSecretPath);
        alarmSenderConfig.init();
        if (!alarmSenderConfig.isFileExist(alarmSenderConfig.getApmSecretPath())) {
            return false;
        }
        if (!HttpsRequestFactory.INSTANCE.init()) {
            return false;
        }
        init = loadDefinitions(definitionsPath);
        return init;
    }

    /**
     * 初始化参数
     *
     * @param cipherPath String
     * @param apmConfigPath String
     * @param apmSecretPath String
     * @param definitionsPath String
     * @param crlFilePath String
     * @return boolean
     */
    public static boolean init(String cipherPath, String apmConfigPath, String apmSecretPath, String definitionsPath,
            String crlFilePath) {
        // Same sequence, with all paths including the CRL file given explicitly.
        alarmSenderConfig = new AlarmSenderConfig(cipherPath, apmConfigPath, apmSecretPath, crlFilePath);
        alarmSenderConfig.init();
        if (!alarmSenderConfig.isFileExist(alarmSenderConfig.getApmSecretPath())) {
            return false;
        }
        if (!HttpsRequestFactory.INSTANCE.init()) {
            return false;
        }
        init = loadDefinitions(definitionsPath);
        return init;
    }

    /**
     * 初始化IAM_HOST
     *
     * @param iamHost String
     */
    public static void setIamHost(String iamHost) {
        // Ignored before any init, and a later init builds a new config and drops a host set here.
        if (alarmSenderConfig != null) {
            alarmSenderConfig.setHost(iamHost);
        }
    }

    /**
     * 初始化ALARM_HOST
     *
     * @param alarmHost String
     */
    public static void setAlarmHost(String alarmHost) {
        if (alarmSenderConfig != null) {
            alarmSenderConfig.setAlarmCenter(alarmHost);
        }
    }

    /**
     * The field is replaced before the directory is validated, so a failed load leaves an empty or
     * partly filled AlarmDefinitions instead of the previous one.
     */
    private static boolean loadDefinitions(String definitionsPath) {
        alarmDefinitions = new AlarmDefinitions();
        File input = UsFileUtils.getFile(definitionsPath);
        // A path that does not exist is also not a directory, so it fails here.
        if (!input.isDirectory()) {
            throw new ConfigErrorException("alarm conf template load fail , wrong directoryPath " + definitionsPath);
        }
        ObjectMapper mapper = new ObjectMapper();
        String[] files = input.list();
        // File.list returns null on an I/O error; an empty directory is rejected as well.
        if (null == files || files.length <= 0) {
            throw new ConfigErrorException("alarm conf template load fail : null directory" + definitionsPath);
        }
        // Each entry is parsed whole as an AlarmDefinitions and appended in the order File.list
        // gives. An entry that cannot be parsed aborts the load, and files already appended stay
        // merged.
        for (int i = 0; i < files.length; i++) {
            File file = UsFileUtils.getFile(definitionsPath, files[i]);
            try {
                AlarmDefinitions otherDefinitions = mapper.readValue(file, AlarmDefinitions.class);
                alarmDefinitions.append(otherDefinitions);
            } catch (IOException e) {
                // Wraps the parse error's message in ConfigErrorException.
                throw new ConfigErrorException("alarm conf template load fail, " + e.getMessage());
            }
        }
        return true;
    }

    /**
     * 获取AlarmSenderConfig
     *
     * @return AlarmSenderConfig
     */
    public static AlarmSenderConfig getAlarmSenderConfig() {
        return alarmSenderConfig;
    }

    /**
     * 获取sk
     *
     * @return sk
     */
    public static String getSk() {
        // Throws NullPointerException if no init has run; the same holds for the other delegating
        // getters below.
        return alarmSenderConfig.getSk();
    }

    /**
     * 获取ak
     *
     * @return ak
     */
    public static String getAk() {
        return alarmSenderConfig.getAk();
    }

    /**
     * 获取Host
     *
     * @return Host
     */
    public static String getHost() {
        return alarmSenderConfig.getHost();
    }

    /**
     * 获取项目名字
     *
     * @return 项目名字
     */
    public static String getProjectName() {
        return alarmSenderConfig.getProjectName();
    }

    /**
     * 获取项目Id
     *
     * @return 项目Id
     */
    public static String getProjectId() {
        return alarmSenderConfig.getProjectId();
    }

    /**
     * 刷新ak、sk
     *
     */
    public static void refreshAkSk() {
        alarmSenderConfig.refreshAkSk();
    }

    /**
     * 获取证书路径
     *
     * @return String
     */
    public static String getApmSecretPath() {
        return alarmSenderConfig.getApmSecretPath();
    }

    /**
     * 获取certificate revocation list (证书吊销列表) crl 文件
     *
     * @return String
     */
    public static String getCrlFilePath() {
        // Tries the configured path first, then the XMS_CRL_PATH environment variable, and
        // otherwise returns null. For example, an invalid configured path with the variable unset
        // yields null, so the SSL context is built without a CRL.
        String crlFilePath = alarmSenderConfig.getCrlFilePath();
        if (!BusinessTools.isValidFile(crlFilePath)) {
            logger.warn("[alarm-sender:getCrlFilePath]read Crl File from param 'crlFilePath' failed, "
                    + "try to read from env: XMS_CRL_PATH...");
            crlFilePath = SystemUtils.getEnvironmentVariable("XMS_CRL_PATH", null);
            if (!BusinessTools.isValidFile(crlFilePath)) {
                logger.warn("[alarm-sender:getCrlFilePath]read Crl File from env "
                        + "'XMS_CRL_PATH' failed!, use SSL connect with out Crl...");
                // Null rather than the invalid path, so the caller's empty check chooses the
                // branch without a CRL.
                crlFilePath = null;
            } else {
                logger.warn("[alarm-sender:getCrlFilePath]read Crl File from env "
                        + "'XMS_CRL_PATH' success!");
            }
        }
        return crlFilePath;
    }
}
