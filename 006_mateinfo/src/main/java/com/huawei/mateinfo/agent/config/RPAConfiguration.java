/*
 * Holds the agent's settings from rpa.properties in the user config directory as one static
 * Properties object, loaded when the class initializes. Typed readers apply defaults for absent
 * keys, and every writer goes through updateConfigs. updateConfigs edits the shared object in
 * memory and then rewrites the whole object to the same file. A few readers instead load separate
 * properties files from the install or user directories on each call. The login-type checks build
 * on these readers, and the lite edition overrides the stored login type.
 */
package com.huawei.mateinfo.agent.config;

import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.common.EsnUtils;
import com.huawei.mateinfo.ipa.common.agent.AgentRelativePaths;
import com.huawei.mateinfo.ipa.common.agent.AgentType;
import com.huawei.mateinfo.ipa.common.agent.LoginType;
import com.huawei.mateinfo.ipa.common.agent.OrchestratorEdition;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.IPUtils;
import com.huawei.mateinfo.ipa.common.utils.OSUtils;
import com.huawei.mateinfo.ipa.common.utils.PasswordUtil;
import com.huawei.mateinfo.ipa.common.utils.PropertiesUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RPAConfiguration {
    private static final Logger LOGGER = LoggerFactory.getLogger(RPAConfiguration.class);

    /**
     * Shared by all readers and writers. It is not final because refreshProp swaps in a freshly
     * loaded object, which drops any in-memory values that a failed save left unwritten.
     */
    private static Properties PROP = getProp();

    private static Properties getProp() {
        return ConfigurationLoader.loadConfigFile(UserPaths.AGENT_CONFIG_FILE);
    }

    public static void refreshProp() {
        PROP = getProp();
    }

    /**
     * Resolves the same rpa.properties path the class loaded from, in canonical form. Any runtime
     * failure from the file helpers becomes an AgentRuntimeException.
     */
    private static String getConfigPath() {
        try {
            File file = CommonFileTool.newFile(UserPaths.AGENT_CONFIG_DIR + File.separator + "rpa.properties");
            return CommonFileTool.getCanonicalPath(file);
        } catch (RuntimeException e) {
            throw new AgentRuntimeException("Agent home path is invalid.");
        }
    }

    /**
     * Absent keys yield an empty string rather than null, so callers such as getAgentEdition test
     * for emptiness to apply their defaults.
     */
    public static String getString(String key) {
        Object value = PROP.get(key);
        if (value == null) {
            return "";
        }
        return (String)value;
    }

    /**
     * An absent key hands the empty string to decrypt.
     */
    public static String getDecryptString(String key) {
        String value = getString(key);
        return PasswordUtil.decrypt(value);
    }

    /**
     * Absent keys give 0. A present value that is not a number, such as "abc", makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static int getInt(String key) {
        Object value = PROP.get(key);
        if (value == null) {
            return 0;
        }
        return Integer.parseInt(String.valueOf(value));
    }

    /**
     * Absent keys give false. Boolean.parseBoolean accepts only "true" in any letter case, so a
     * value like "yes" also gives false.
     */
    public static boolean getBoolean(String key) {
        Object value = PROP.get(key);
        if (value == null) {
            return false;
        }
        return Boolean.parseBoolean(String.valueOf(value));
    }

    public static String getAgentId() {
        return String.valueOf(PROP.get("rpa.agentId"));
    }

    /**
     * An unset or empty rpa.agent.edition falls back to the CLOUD edition key.
     */
    public static String getAgentEdition() {
        String editionValue = getString("rpa.agent.edition");

        if (StringUtils.isEmpty(editionValue)) {
            return OrchestratorEdition.CLOUD.getKey();
        }

        return editionValue;
    }

    /**
     * Resolves the stored path against the install directory. An absent key gives an empty
     * relative path, which resolves to the install directory itself. An IOException from
     * canonicalisation is logged and rethrown as AgentRuntimeException.
     */
    public static String getCanonicalPath(String relativePathKey) {
        String relativePath = getString(relativePathKey);
        try {
            String bootPath = InstallPaths.INSTALL_DIR;
            return CommonFileTool.newFile(bootPath + File.separator + relativePath).getCanonicalPath();
        } catch (IOException e) {
            LOGGER.error("Get config absolute path occur error", e);
            throw new AgentRuntimeException("Get config absolute path occur error");
        }
    }

    /**
     * Read from disk on every call rather than from the shared object, so edits to
     * robot.properties show up without refreshProp.
     */
    public static String getRobotVersion() {
        Path robotConfigPath = Paths.get(InstallPaths.INSTALL_DIR, "Robot", "robot.properties");
        return PropertiesUtil.load(robotConfigPath.toFile()).getProperty("version");
    }

    public static String getAgentVersion() {
        Path agentVersionPropPath = Paths.get(UserPaths.AGENT_CONFIG_DIR, "version.properties");
        return PropertiesUtil.load(agentVersionPropPath.toFile()).getProperty("app.version");
    }

    /**
     * On first run, when rpa.properties holds no instance id, a new id is written to both files
     * and the check passes. Otherwise the id in the identity file under the install directory must
     * equal the stored one. StringUtils.equals is null-safe, so a missing id in that file gives
     * false.
     */
    public static boolean checkAgentUuidMatch() {
        Path agentIdentityPath = Paths.get(InstallPaths.INSTALL_DIR, AgentRelativePaths.AGENT_IDENTITY_FILE_PATH);
        String installedUuid = getString("rpa.agent.instance.id");
        if (StringUtils.isEmpty(installedUuid)) {
            // 尚未生成，则在此处生成
            saveAgentUuid();
            return true;
        }
        String currentUuid = PropertiesUtil.load(agentIdentityPath.toFile()).getProperty("rpa.agent.instance.id");
        return StringUtils.equals(currentUuid, installedUuid);
    }

    /**
     * The same random id goes first into rpa.properties through updateConfig, then into the
     * identity file. The identity file is overwritten with only this one property.
     */
    public static void saveAgentUuid() {
        String uuid = UUID.randomUUID().toString();
        RPAConfiguration.updateConfig("rpa.agent.instance.id", uuid);
        Properties properties = new Properties();
        properties.setProperty("rpa.agent.instance.id", uuid);

        File agentIdentityFile = CommonFileTool.newFile(InstallPaths.INSTALL_DIR,
                AgentRelativePaths.AGENT_IDENTITY_FILE_PATH);
        try {
            // 创建文件
            if (!agentIdentityFile.createNewFile()) {
                LOGGER.info("agent.properties file is already exist.");
            }
            // saveConfig logs write failures and does not throw, so this method can return
            // normally without the file having been written.
            RPAConfiguration.saveConfig(properties, agentIdentityFile);
        } catch (IOException e) {
            throw new AgentRuntimeException("Failed to create agent.properties for invalid file path", e);
        }
    }

    public static String getLicenseApplyAddress() {
        Path agentVersionPropPath = Paths.get(UserPaths.AGENT_CONFIG_DIR, "version.properties");
        return PropertiesUtil.load(agentVersionPropPath.toFile()).getProperty("rpa.license.apply.address");
    }

    public static void updateConfig(String key, Object value) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(key, value);
        updateConfigs(params);
    }

    public static void updateEncryptConfig(String key, String value) {
        updateEncryptConfig(key, value, InstallPaths.AGENT_ENCRYPT_ROOT_DIR);
    }

    /**
     * The value is encrypted with the key material under encryptRootPath before it is stored. The
     * two-argument overload uses the agent's default encrypt root.
     */
    public static void updateEncryptConfig(String key, String value, String encryptRootPath) {
        updateConfig(key, com.huawei.mateinfo.common.PasswordUtil.encrypt(value, encryptRootPath));
    }

    public static boolean isProxyEnabled() {
        return getBoolean("rpa.proxy.enabled");
    }

    /**
     * Puts every entry into the shared object first, then writes the whole object once, so a batch
     * costs a single file write.
     */
    public static void updateConfigs(Map<String, Object> params) {
        for (Map.Entry<String, Object> param : params.entrySet()) {
            Object value = param.getValue();
            // Null values are stored as an empty string because Properties cannot hold null;
            // getString later returns them as empty too.
            PROP.setProperty(param.getKey(), value == null ? "" : String.valueOf(value));
        }
        File configFile = CommonFileTool.newFile(getConfigPath());
        saveConfig(PROP, configFile);
    }

    /**
     * FileNotFoundException is caught before IOException because it is a subclass of it. Both are
     * only logged, so callers are not told the save failed.
     */
    private static void saveConfig(Properties configs, File configFile) {
        try (OutputStream outputStream = CommonFileTool.openFileOutputStream(configFile)) {
            configs.store(outputStream, null);
        } catch (FileNotFoundException e) {
            LOGGER.error("Failed to save configs for agent. the config file does not exists.");
        } catch (IOException e) {
            LOGGER.error("Failed to save configs for agent caused by io exception.", e);
        }
    }

    /**
     * Lower-cased with the English locale so the result does not vary with the default locale.
     * isConnector and isExecutor compare ignoring case anyway.
     */
    public static String getAgentType() {
        return getString("rpa.agent.type").toLowerCase(Locale.ENGLISH);
    }

    public static String getAgentName() {
        return getString("rpa.agentName");
    }

    public static boolean isConnector() {
        return StringUtils.equalsIgnoreCase(AgentType.CONNECTOR.getKey(), RPAConfiguration.getAgentType());
    }

    public static boolean isExecutor() {
        return StringUtils.equalsIgnoreCase(AgentType.EXECUTOR.getKey(), getAgentType());
    }

    public static String getProcedureScanPath() {
        String scanPath = getString("rpa.procedure.scan.path");
        return StringUtils.isEmpty(scanPath) ? UserPaths.DEFAULT_PROCEDURE_SCAN_DIR : scanPath;
    }

    public static String getRecordFileSavePath() {
        String savePath = getString("rpa.record.file.save.path");
        return StringUtils.isEmpty(savePath) ? UserPaths.DEFAULT_RECORD_FILE_SAVE_DIR : savePath;
    }

    public static String getEsn() {
        return OSUtils.isWindowsOS() ? EsnUtils.getEsn() : "";
    }

    /**
     * Returns null when the address cannot be resolved, and the error is logged rather than
     * thrown. getLocalIPV6 follows the same pattern.
     */
    public static String getLocalHost() {
        String ip = null;
        try {
            ip = IPUtils.getLocalhost();
        } catch (UnknownHostException e) {
            LOGGER.error("Failed to get local ip address.", e);
        }
        return ip;
    }

    public static String getLocalIPV6() {
        String ipv6 = null;
        try {
            ipv6 = IPUtils.getLocalIPV6();
        } catch (UnknownHostException e) {
            LOGGER.error("Failed to get local ipv6 address.", e);
        }
        return ipv6;
    }

    /**
     * Returns null when the key is unset or the saved path no longer exists. It does not check
     * that the path is a directory.
     */
    public static File getLastChosenFileDir() {
        String lastFileChoosePath = getString("rpa.last.file.choose.path");
        if (StringUtils.isNotEmpty(lastFileChoosePath) && CommonFileTool.newFile(lastFileChoosePath).exists()) {
            return CommonFileTool.newFile(lastFileChoosePath);
        } else {
            return null;
        }
    }

    /**
     * 判断agent启动模式是否为lite模式
     *
     * @return 是否为agent lite模式
     */
    public static boolean isLiteLogin() {
        return getAgentEdition().equals(OrchestratorEdition.LITE.getKey());
    }

    /**
     * 判断是否多用户登录
     *
     * @return 是否多用户登录
     */
    public static boolean isUserLogin() {
        return isUserLogin(getInt("rpa.login.type"));
    }

    /**
     * 判断 loginType 是否为多用户登录
     * @param loginType 登录类型id
     * @return loginType 是否为多用户登录
     */
    public static boolean isUserLogin(Integer loginType) {
        // In the lite edition both isUserLogin and isMachineLogin answer false for any login type.
        // Otherwise the id is compared with equals; for example, an absent rpa.login.type reaches
        // here as 0 through getInt.
        if (isLiteLogin()) {
            return false;
        } else {
            return LoginType.USER_LOGIN.getType().equals(loginType);
        }
    }

    /**
     * 判断是否为机器登录
     *
     * @return 是否为机器登录
     */
    public static boolean isMachineLogin() {
        return isMachineLogin(getInt("rpa.login.type"));
    }

    /**
     * 判断 loginType 是否为机器登录
     * @param loginType 登录类型id
     * @return loginType 是否为机器登录
     */
    public static boolean isMachineLogin(Integer loginType) {
        if (isLiteLogin()) {
            return false;
        } else {
            return LoginType.MACHINE_LOGIN.getType().equals(loginType);
        }
    }
}
