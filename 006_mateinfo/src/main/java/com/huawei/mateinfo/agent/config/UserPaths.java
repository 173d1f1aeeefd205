/*
 * Derives every per-user agent path from the user.home system property, cleaned through
 * CommonFileTool.getValidPath, as static final strings built once at class initialization.
 * RPA_CONFIG_DIR sits under that home directory, and the config, key store, plugin, procedure and
 * record folders hang off it. The run, remote-procedure, upgrade temp and backup folders hang off
 * AGENT_DIR instead. Java initializes these fields in textual order, so each path may only use
 * paths declared above it; a field moved above its base would begin with the text "null".
 * RPAConfiguration reads AGENT_CONFIG_FILE while it initializes, which causes this class to
 * initialize first.
 */
package com.huawei.mateinfo.agent.config;

import com.huawei.mateinfo.ipa.common.agent.AgentRelativePaths;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;

import java.io.File;

/**
 * 用户路径，存放用户操作的目录，产出、日志、配置文件等
 *
 */
public class UserPaths {
    /**
     * 用户根目录
     */
    public static final String USER_DIR = getRpaUserDir();

    /**
     * RPA用户配置目录
     */
    public static final String RPA_CONFIG_DIR = USER_DIR + File.separator + AgentRelativePaths.RPA_USER_CONFIG_DIR;

    /**
     * RPA外部插件目录
     */
    public static final String RPA_EXT_PLUGIN_DIR = RPA_CONFIG_DIR + File.separator + "ext";

    /**
     * 服务器证书目录
     */
    public static final String RPA_SERVER_CERTS_DIR = RPA_CONFIG_DIR + File.separator + "certs";

    /**
     * 服务器证书撤销列表目录
     */
    public static final String CRL_DIR = RPA_CONFIG_DIR + File.separator + "crl";

    /**
     * agent用户配置文件目录
     */
    public static final String AGENT_CONFIG_DIR = RPA_CONFIG_DIR + File.separator
            + AgentRelativePaths.AGENT_CONFIG_DIR;

    /**
     * agent的运行路径
     */
    public static final String AGENT_DIR = RPA_CONFIG_DIR + File.separator + AgentRelativePaths.AGENT_DIR;

    /**
     * agent配置文件
     */
    public static final String AGENT_CONFIG_FILE = AGENT_CONFIG_DIR + File.separator
            + "rpa.properties";

    /**
     * 密钥信息目录
     */
    public static final String AGENT_KEYSTORE_DIR = RPA_CONFIG_DIR + File.separator
            + AgentRelativePaths.AGENT_KEYSTORE_DIR;

    /**
     * 密钥信息文件
     */
    public static final String AGENT_KEYSTORE_FILE = RPA_CONFIG_DIR + File.separator
            + AgentRelativePaths.AGENT_KEYSTORE_FILE_PATH;
    /**
     * 密钥公有密钥文件
     */
    public static final String AGENT_KEYSTORE_PUBLIC_KEY = RPA_CONFIG_DIR + File.separator
            + AgentRelativePaths.AGENT_KEYSTORE_PUBLIC_KEY_PATH;
    /**
     * 映射注册文件
     */
    public static final String AGENT_KEYSTORE_PROCESSES = RPA_CONFIG_DIR + File.separator
            + AgentRelativePaths.AGENT_KEYSTORE_PROCESSES_PATH;

    /**
     * 许可证目录
     */
    public static final String ROBOT_LICENSE_DIR = RPA_CONFIG_DIR + File.separator + "license";

    /**
     * 流程插件目录
     */
    public static final String ROBOT_PROCESSES_DIR = RPA_CONFIG_DIR + File.separator
            + AgentRelativePaths.AGENT_PROCESSES_DIR;

    /**
     * 流程定时器持久化目录
     */
    public static final String ROBOT_TASK_HIS_DIR = RPA_CONFIG_DIR + File.separator
            + AgentRelativePaths.AGENT_TASK_HIS_DIR;

    /**
     * 本地流程扫描包路径
     */
    public static final String DEFAULT_PROCEDURE_SCAN_DIR = RPA_CONFIG_DIR + File.separator + "procedure_packages";

    /**
     * 远程下载流程保存路径
     */
    public static final String REMOTE_PROCEDURE_ZIP_DIR = AGENT_DIR + File.separator + "remoteProcedures";

    /**
     * 录制产出文件保存路径
     */
    public static final String DEFAULT_RECORD_FILE_SAVE_DIR = RPA_CONFIG_DIR + File.separator + "record_file";

    /**
     * 插件注册持久化目录
     */
    public static final String PLUGIN_REGISTER_PATH = AGENT_DIR + File.separator + "plugin_register";

    /**
     * Agent版本配置文件目录
     */
    public static final String VERSION_FILE_PATH = AGENT_CONFIG_DIR + File.separator + "version.properties";

    /**
     * Agent 升级临时解压目录
     */
    public static final String NSIS_TEMP_UNZIP_PATH = AGENT_DIR + File.separator + "temp" +
            File.separator + "nsis" + File.separator + "install";

    /**
     * Agent 上级更新备份主文件目录
     */
    public static final String BACKUP_DIR_PATH = AGENT_DIR + File.separator + "temp" +
            File.separator + "backup";

    /**
     * Agent 上级更新备份 agent 路径
     */
    public static final String BACKUP_AGENT_PATH = BACKUP_DIR_PATH +
            File.separator + "agent";

    /**
     * Agent 上级更新备份 encrypt 路径
     */
    public static final String BACKUP_ENCRYPT_PATH = BACKUP_AGENT_PATH +
            File.separator + "config" + File.separator + "encrypt";

    /**
     * Agent 上级更新备份 SQLite 数据库目录
     */
    public static final String BACKUP_DB_PATH = BACKUP_AGENT_PATH + File.separator + "db";

    /**
     * Backup folder for config, placed directly under BACKUP_DIR_PATH as a sibling of
     * BACKUP_AGENT_PATH, for example AGENT_DIR/temp/backup/config. It is separate from the
     * agent/config/encrypt folder used by BACKUP_ENCRYPT_PATH.
     */
    public static final String BACKUP_CONFIG_PATH = BACKUP_DIR_PATH +
            File.separator + "config";

    /**
     * 获取rpa用户目录路径。
     *
     * @return 用户目录路径
     */
    private static String getRpaUserDir() {
        //用户路径取自系统属性 user.home
        return CommonFileTool.getValidPath(System.getProperty("user.home"));
    }

    /**
     * 获取相对用户目录的文件路径。
     *
     * @param relativePath 相对路径
     * @return 绝对路径
     */
    public static String getRelativePath(final String relativePath) {
        // Joins the parts by plain concatenation with no normalisation or existence check, so
        // "logs/a.txt" becomes USER_DIR/logs/a.txt. An absolute argument is still appended after
        // the separator unchanged.
        return USER_DIR + File.separator + relativePath;
    }
}
