/*
 * Installs, detects and removes a browser extension on Windows through batch scripts and registry
 * access, using only static methods and no shared state. Installation first checks that the script
 * exists. It then deletes older extension entries under HKEY_LOCAL_MACHINE whose path ends in
 * selector.crx, and only after that runs the script. Detection runs reg query on the per-user
 * extension key and looks for the packaged file name in the output.
 */
package com.huawei.mateinfo.agent.service.robot;

import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.gui.common.ExceptionHandler;
import com.huawei.mateinfo.common.ProcessUtils;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinReg;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginService {
    private static final Logger LOGGER = LoggerFactory.getLogger(PluginService.class);

    private static final String EXTENSION_REGISTRY_PATH =
        "HKEY_CURRENT_USER\\Software\\Google\\Chrome\\Extensions";
    private static final String OLD_EXTENSION_REGISTRY_PATH =
        "Software\\Wow6432Node\\Google\\Chrome\\Extensions";
    private static final String PLUGIN_ID = "gddnhfhhknlhcioniihljnfegmiadhpl";
    private static final String PLUGIN_FILE_NAME = "huawei_rpa_web_chrome.crx";

    /**
     * 安装插件
     * @param installBatPath 安装脚本路径
     */
    public static void installChromePlugin(String installBatPath) {
        // A missing script ends the install before any registry cleanup happens.
        if (!CommonFileTool.isFileExsit(installBatPath)) {
            LOGGER.error("Chrome plugin install.bat not exist.");
            return;
        }
        deleteOldChromeExtensions();

        List<String> cmd = Collections.singletonList(installBatPath + "%s");
        try {
            ProcessUtils.executeCmdWithReturn(cmd, Collections.singletonList(""));
        } catch (IOException | InterruptedException e) {
            // Failures go to the background handler and are not rethrown, so callers get no signal
            // that the install failed.
            ExceptionHandler.handleBackgroundException("Failed to install chrome plugin.", e);
        }
    }

    public static void installChromePlugin() {
       installChromePlugin(InstallPaths.CHROME_PLUGIN_INSTALL_BAT_PATH);
    }

    public static boolean isChromePluginInstalled() {
        List<String> extensionRegValues = queryChromeExtensionRegValues();
        // True if any output line mentions the .crx file name; a failed query yields an empty list
        // and so false.
        return extensionRegValues.stream().anyMatch(result -> result.contains(PLUGIN_FILE_NAME));
    }

    private static List<String> queryChromeExtensionRegValues() {
        // The %s in the key path is paired with PLUGIN_ID, so the query targets that extension's
        // own subkey.
        List<String> cmd = Arrays.asList("reg", "query",
            EXTENSION_REGISTRY_PATH + "\\%s");
        try {
            return ProcessUtils.executeCmdWithReturn(cmd, Collections.singletonList(PLUGIN_ID));
        } catch (IOException | InterruptedException e) {
            LOGGER.error("Failed to query chrome extension in registry.", e);
            return Collections.emptyList();
        }
    }

    public static void uninstallChromePlugin() {
        List<String> cmd = Collections.singletonList(InstallPaths.CHROME_PLUGIN_UNINSTALL_BAT_PATH + " %s");
        try {
            ProcessUtils.executeCmdWithReturn(cmd, Collections.singletonList(""));
        } catch (IOException | InterruptedException e) {
            // Uninstall failures are only logged, never passed to the caller.
            LOGGER.error("Failed to uninstall chrome plugin.", e);
        }
    }

    private static void deleteOldChromeExtensions() {
        String[] oldExtensions;
        try {
            // If the old extension key is absent there is nothing to clean up. A failure while
            // reading the key list abandons the cleanup without stopping the install.
            if (!Advapi32Util.registryKeyExists(WinReg.HKEY_LOCAL_MACHINE,
                OLD_EXTENSION_REGISTRY_PATH)) {
                return;
            }
            oldExtensions = Advapi32Util.registryGetKeys(WinReg.HKEY_LOCAL_MACHINE,
                OLD_EXTENSION_REGISTRY_PATH);
        } catch (Win32Exception e) {
            ExceptionHandler.handleBackgroundException("Failed to query old chrome extensions", e);
            return;
        }
        for (String item : oldExtensions) {
            // Each subkey has its own try block, so one unreadable subkey, such as one without a
            // path value, is logged and skipped while the rest are still checked.
            try {
                String path = Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE,
                    OLD_EXTENSION_REGISTRY_PATH + "\\" + item,
                    "path");
                // Only subkeys whose path value ends in selector.crx are removed; other extensions
                // under the same key are left alone.
                if (path.endsWith("selector.crx")) {
                    Advapi32Util.registryDeleteKey(WinReg.HKEY_LOCAL_MACHINE,
                        OLD_EXTENSION_REGISTRY_PATH + "\\" + item);
                }
            } catch (Win32Exception e) {
                LOGGER.error("delete {} error", item);
            }
        }
    }
}
