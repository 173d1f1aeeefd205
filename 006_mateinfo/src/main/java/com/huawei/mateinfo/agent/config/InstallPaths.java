/*
 * Absolute paths of the client installation, built once during class initialization from the
 * agent.home system property, together with a check that an install path uses only allowed
 * characters. Static fields are initialized in declaration order, so INSTALL_DIR is set first and
 * every derived path joins it with File.separator and a fixed or relative segment.
 * DEFAULT_INSTALL_PATH alone is built from the ProgramFiles environment variable instead. If that
 * variable is unset, string concatenation turns the missing value into the text "null".
 */
package com.huawei.mateinfo.agent.config;

import com.huawei.mateinfo.ipa.common.agent.AgentRelativePaths;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 安装相关路径
 * 
 */
public class InstallPaths {
    private static final Logger LOGGER = LoggerFactory.getLogger(InstallPaths.class);

    /** RPA客户端安装目录 */
    public static final String INSTALL_DIR = getRpaInstallDir();

    /** agent目录 */
    public static final String AGENT_DIR = INSTALL_DIR + File.separator + "agent";

    /** 配置文件目录 */
    public static final String AGENT_CONFIG_DIR = INSTALL_DIR + File.separator + AgentRelativePaths.AGENT_CONFIG_DIR;

    /** 隐私文件目录 */
    public static final String PRIVACY_DIR = INSTALL_DIR + File.separator + AgentRelativePaths.AGENT_PRIVACY_DIR;

    /** 终端文档目录 */
    public static final String DOC_DIR = INSTALL_DIR + File.separator + AgentRelativePaths.AGENT_DIR + File.separator
            + "doc";

    /**
     * 业务流目录
     */
    public static final String PROCEDURE_BOOT_DIR = INSTALL_DIR + File.separator + "workflow";

    /**
     * 机器人目录
     */
    public static final String ROBOT_BOOT_PATH = INSTALL_DIR + File.separator + ClientRelativePaths.ROBOT_WORK_DIR;

    /**
     * 机器人可执行文件
     */
    public static final String ROBOT_EXE_PATH = ROBOT_BOOT_PATH + File.separator + "Robot.exe";

    /**
     * 机器人启动bat
     */
    public static final String ROBOT_BAT_PATH = ROBOT_BOOT_PATH + File.separator + "start.bat";

    /**
     * 机器人的python执行文件
     */
    public static final String ROBOT_PYTHON_PATH = INSTALL_DIR + File.separator + ClientRelativePaths.PYTHON_EXE_PATH;

    /**
     * 机器人的pyc文件
     */
    public static final String ROBOT_PYC_PATH = ROBOT_BOOT_PATH + File.separator + "antrobot.pyc";

    /** 机器人配置目录 */
    public static final String ROBOT_CFG_PATH = ROBOT_BOOT_PATH + File.separator + "cfg";

    /** 机器人license存放的路径 */
    public static final String ROBOT_LICENSE_DIR = ROBOT_CFG_PATH + File.separator + "license";

    /** https根目录 */
    public static final String HTTPS_HOME = AGENT_CONFIG_DIR + File.separator + "https";

    /** https https.cer的路径 */
    public static final String HTTPS_CER = HTTPS_HOME + File.separator + "https.cer";

    /** https https.keystore的路径 */
    public static final String HTTPS_KEYSTORE_PATH = HTTPS_HOME + File.separator + "https.keystore";

    /** 本地密钥目录 */
    public static final String AGENT_ENCRYPT_ROOT_DIR = INSTALL_DIR + File.separator
            + AgentRelativePaths.ENCRYPT_ROOT_DIR;

    /** 临时密钥目录 */
    public static final String TEMP_ENCRYPT_ROOT_DIR = INSTALL_DIR + File.separator
            + AgentRelativePaths.TEMP_ENCRYPT_ROOT_DIR;

    /**
     * Install directory joined with the RDP directory taken from AgentRelativePaths.
     */
    public static final String AGENT_RDP_DIR_PATH = INSTALL_DIR + File.separator + AgentRelativePaths.AGENT_RDP_DIR;

    /** 机器人压缩包路径 */
    public static final String ROBOT_ZIP_PATH = INSTALL_DIR + File.separator + "Robot.zip";

    /** RPA客户端本地db文件夹目录 */
    public static final String DB_DIR_PATH = INSTALL_DIR + File.separator + AgentRelativePaths.AGENT_DIR + File.separator
            + "db";

    /** 文件安装版本信息 */
    public static final String VERSION_FILE_PATH = AGENT_CONFIG_DIR + File.separator + "version.properties";

    /** 客户端本地身份标识文件路径 */
    public static final String IDENTITY_FILE_PATH = INSTALL_DIR + File.separator
            + AgentRelativePaths.AGENT_IDENTITY_FILE_PATH;

    /** 启动agent的shell脚本目录 */
    public static final String BIN_PATH = INSTALL_DIR + File.separator + "bin";

    /** chrome插件路径 */
    public static final String EXTENSION_PATH = INSTALL_DIR + File.separator + ClientRelativePaths.EXTENSION_PATH;

    /** chrome插件安装脚本路径 */
    public static final String CHROME_PLUGIN_INSTALL_BAT_PATH = INSTALL_DIR + File.separator
            + ClientRelativePaths.CHROME_PLUGIN_INSTALL_BAT_PATH;

    /** chrome插件卸载脚本路径 */
    public static final String CHROME_PLUGIN_UNINSTALL_BAT_PATH = INSTALL_DIR + File.separator
            + ClientRelativePaths.CHROME_PLUGIN_UNINSTALL_BAT_PATH;

    /** RPA日志路径 */
    public static final String LOGS_PATH = INSTALL_DIR + File.separator + "logs";

    /** get_pids.sh路径 */
    public static final String GET_PIDS_SH_PATH = BIN_PATH + File.separator + "get_pids.sh";

    /** 默认安装路径 */
    public static final String DEFAULT_INSTALL_PATH = System.getenv("ProgramFiles") + File.separator + "Huawei"
            + File.separator + "WeAutomate" + File.separator + "Assistant";

    /** 卸载程序路径 */
    public static final String UNINSTALL_EXE_PATH = INSTALL_DIR + File.separator + "uninst.exe";

    /** agent新版本包路径 */
    public static final String UPGRADE_AGENT_NEW = INSTALL_DIR + File.separator + "agent_new";

    /** exe文件解压路径 */
    public static final String UPGRADE_EXE_UNZIP = INSTALL_DIR + File.separator + "exe_unzip";

    /** 终止Robot所有进程 路径 */
    public static final String KILL_PSTREE_SH_PATH = BIN_PATH + File.separator + "kill_pstree.sh";

    /**
     * Runs once during class initialization, so changing agent.home afterwards has no effect on
     * any of these constants.
     */
    private static String getRpaInstallDir() {
        return CommonFileTool.getValidPath(System.getProperty("agent.home"));
    }

    /**
     * Plain concatenation with no normalisation; for example, "logs" gives the same string as
     * LOGS_PATH.
     */
    public static String getRelativePath(String relativePath) {
        return INSTALL_DIR + File.separator + relativePath;
    }

    public static boolean isInstallPathLegal(String installPath) {
        // The range space through tilde covers printable ASCII, so this matches tabs, newlines and
        // any non-ASCII character, such as accented or CJK letters.
        Pattern notKeyboardChar = Pattern.compile("[^ -~]");
        // Caret, ampersand, percent, exclamation mark and semicolon have special meaning in batch
        // scripts.
        Pattern notBatSupportChar = Pattern.compile("[\\^&%!;]");
        Matcher notKeyBoardMatcher = notKeyboardChar.matcher(installPath);
        Matcher notBatSupportMatcher = notBatSupportChar.matcher(installPath);
        // A path is legal only when neither pattern finds a match; "C:\Program Files\RPA" passes,
        // while "C:\R&D" fails on the ampersand.
        return notKeyBoardMatcher.find() || notBatSupportMatcher.find() ? false : true;
    }
}
