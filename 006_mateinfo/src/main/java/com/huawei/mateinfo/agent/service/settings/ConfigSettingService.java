/*
 * Applies a client configuration package that has been unpacked into a temporary directory.
 * readConfigs unzips config.zip and loads its rpa.properties. saveConfigs then takes those
 * properties and rejects them if they are for another agent type. Otherwise it replaces the agent
 * keystore with the certificates shipped in the same unpacked folder and writes the properties
 * into the running configuration. Both calls must use the same tempPath, with readConfigs first,
 * because saveConfigs reads certificates from the directory that readConfigs created.
 */
package com.huawei.mateinfo.agent.service.settings;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.config.UserPaths;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.service.certificate.CertificateManager;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.PropertiesUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clients config modification
 */
public class ConfigSettingService {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigSettingService.class);
    private static final ConfigSettingService INSTANCE = new ConfigSettingService();
    private static final String CONFIG_DIR = "config";

    private ConfigSettingService() {

    }

    public static ConfigSettingService getInstance() {
        return INSTANCE;
    }

    /**
     * 修改配置
     *
     * @param config
     * @param tempPath
     */
    public void saveConfigs(Properties config, File tempPath) {
        File configDir = CommonFileTool.newFile(tempPath + File.separator + CONFIG_DIR);
        Map<String, Object> oldProps = new HashMap<>();
        for (String name : config.stringPropertyNames()) {
            oldProps.put(name, config.getProperty(name));
        }
        // The type check runs first, so a mismatched package throws before the keystore is cleared
        // or any setting changes.
        verifyParam(oldProps);
        importCert(configDir);
        RPAConfiguration.updateConfigs(oldProps);
    }

    /**
     * 读取配置
     *
     * @param tempPath
     * @return
     * @throws IOException
     */
    public Properties readConfigs(File tempPath) throws IOException {
        File config = CommonFileTool.newFile(tempPath + File.separator + ClientConfigPackage.CONFIG_PACKAGE_NAME);
        File configDir = CommonFileTool.newFile(tempPath + File.separator + CONFIG_DIR);
        CommonFileTool.unzip(config, configDir);
        // The archive must hold a top-level config folder: for tempPath /tmp/pkg the file read is
        // /tmp/pkg/config/config/rpa.properties.
        File configFile = CommonFileTool.newFile(configDir + File.separator + CONFIG_DIR + File.separator + "rpa.properties");
        return PropertiesUtil.load(configFile);
    }

    private void importCert(File configDir) {
        // The keystore is emptied before the import, so certificates that are not in the package
        // are gone afterwards.
        CertificateManager.clearKeystore(UserPaths.AGENT_KEYSTORE_FILE);
        String jksPwd = RPAConfiguration.getDecryptString("rpa.jks.password");
        CertificateManager.importPresetCerts(configDir + File.separator + CONFIG_DIR, jksPwd);
    }

    private void verifyParam(Map<String, Object> oldProps) {
        String oldType = RPAConfiguration.getAgentType();
        // A missing key becomes the text "null" through String.valueOf. The comparison ignores
        // case, so "ABC" matches "abc".
        String newType = String.valueOf(oldProps.get("rpa.agent.type"));
        if (!StringUtils.equalsIgnoreCase(oldType, newType)) {
            throw new AgentRuntimeException("config.type.verify.fail");
        }
    }
}
