/*
 * Paths relative to the client install directory for the Python executable, the robot work folder
 * with its tools and cfg, and the browser-extension and VC runtime scripts. They are joined with
 * File.separator, so they match the host OS, and InstallPaths prefixes several of them with the
 * install directory.
 */
package com.huawei.mateinfo.agent.config;

import com.huawei.mateinfo.ipa.common.agent.AgentRelativePaths;

import java.io.File;

/**
 * Later constants build on earlier ones; for example, PLUGIN_INSTALL_PYC_PATH is Robot, tools,
 * plugin_install.pyc joined with the platform separator.
 */
public interface ClientRelativePaths extends AgentRelativePaths {
    /** python的执行路径 */
    String PYTHON_EXE_PATH = "python" + File.separator + RPAConstants.ANT_ROBOT_NAME_PYTHON;

    /** 机器人workdir目录 */
    String ROBOT_WORK_DIR = "Robot";

    /** plugin_install.pyc脚本路径 */
    String PLUGIN_INSTALL_PYC_PATH = ROBOT_WORK_DIR + File.separator + "tools" + File.separator
            + "plugin_install.pyc";

    /** chrome插件目录 */
    String EXTENSION_PATH = "public" + File.separator + "extension";

    /** chrome插件安装脚本路径 */
    String CHROME_PLUGIN_INSTALL_BAT_PATH = EXTENSION_PATH + File.separator + "install.bat";

    /** chrome插件卸载脚本路径 */
    String CHROME_PLUGIN_UNINSTALL_BAT_PATH = EXTENSION_PATH + File.separator + "uninstall.bat";

    /** 机器人工作目录下的cfg路径 */
    String ROBOT_CFG_PATH = "Robot" + File.separator + "cfg";

    /** 检查vc是否安装的脚本位置 */
    String VC_CHECK_BAT_PATH = ROBOT_CFG_PATH + File.separator + "vc" + File.separator + "check_vc.bat";

    /** 安装vc的脚本位置 */
    String VC_INSTALL_BAT_PATH = ROBOT_CFG_PATH + File.separator + "vc" + File.separator + "install_vc.bat";

}
