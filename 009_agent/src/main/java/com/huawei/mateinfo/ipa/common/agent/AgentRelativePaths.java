/*
 * Builds the agent's relative directory and file paths by joining fixed names with the platform
 * File.separator. Every AGENT_* path hangs off AGENT_DIR, which comes from ClientTypeManager when
 * this interface is first initialised. ClientTypeManager.setType must therefore run before any of
 * these constants is first read. Otherwise the paths use the default type's directory and keep it
 * for the rest of the run.
 */
package com.huawei.mateinfo.ipa.common.agent;

import java.io.File;

public interface AgentRelativePaths {
    /**
     * agent相对路径
     */
    String AGENT_DIR = ClientTypeManager.getAgentConfigDir();

    String AGENT_RDP_DIR = AGENT_DIR + File.separator + "wfreerdp";

    String AGENT_PRIVACY_DIR = AGENT_DIR + File.separator + "privacyStatement";

    String AGENT_PROCESSES_DIR = AGENT_DIR + File.separator + "procedures";

    String AGENT_TASK_HIS_DIR = AGENT_DIR + File.separator + "task_his";

    String AGENT_CONFIG_DIR = AGENT_DIR + File.separator + "config";

    /*-------- keystore 路径 --------*/

    String AGENT_KEYSTORE_DIR = AGENT_CONFIG_DIR + File.separator + "certs";

    String AGENT_KEYSTORE_PROCESSES_PATH = AGENT_KEYSTORE_DIR + File.separator + "procedure.jks";

    String AGENT_KEYSTORE_PUBLIC_KEY_PATH = AGENT_KEYSTORE_DIR + File.separator + "publicKey.jks";

    String AGENT_KEYSTORE_FILE_PATH = AGENT_KEYSTORE_DIR + File.separator + "agent.jks";

    /*-------- 配置文件路径 --------*/

    String AGENT_CONFIG_FILE_NAME = "rpa.properties";
    /**
     * Worked example: under STUDIO this resolves to studio/config/rpa.properties, and
     * AGENT_IDENTITY_FILE_PATH to studio/config/agent.properties, using the platform separator.
     */
    String AGENT_CONFIG_FILE_PATH = AGENT_CONFIG_DIR + File.separator + "rpa.properties";
    String AGENT_IDENTITY_FILE_NAME = "agent.properties";
    String AGENT_IDENTITY_FILE_PATH = AGENT_CONFIG_DIR + File.separator + "agent.properties";
    String AGENT_CONFIG_PACKAGE_NAME = "agent-properties";
    /**
     * Unlike the paths above, this one does not start from AGENT_DIR; it is always
     * agent-properties/config, whatever the client type.
     */
    String AGENT_CONFIG_PACKAGE_PATH = AGENT_CONFIG_PACKAGE_NAME + File.separator + "config";

    /*-------- 加密目录 --------*/

    String ENCRYPT_DIR_NAME = "encrypt";
    /**
     * ENCRYPT_ROOT_DIR and TEMP_ENCRYPT_ROOT_DIR are sibling folders inside the config folder, for
     * example agent/config/encrypt and agent/config/temp_encrypt.
     */
    String ENCRYPT_ROOT_DIR = AGENT_CONFIG_DIR + File.separator + ENCRYPT_DIR_NAME;
    String TEMP_ENCRYPT_DIR_NAME = "temp_encrypt";
    String TEMP_ENCRYPT_ROOT_DIR = AGENT_CONFIG_DIR + File.separator + TEMP_ENCRYPT_DIR_NAME;
    String CERTS_DIR_NAME = "certs";
    String CRL_DIR_NAME = "crl";

    /**
     * user config dir, relative to the user home directory
     */
    String RPA_USER_CONFIG_DIR = "AppData"+ File.separator + "Local" + File.separator+"HuaweiRPA";
    /**
     * inner binary files dir
     */
    String BIN_DIR = "bin";

    /**
     * parameter file path prefix
     */
    String PARAMETER_FILE_PARENT = "Input" + File.separator + "parameters.json";

    /**
     * default job group
     */
    String DEFAULT_JOB_GROUP = "agent-job";
    /**
     * default license file name
     */
    String DEFAULT_LICENSE_NAME = "license.bin";
}
