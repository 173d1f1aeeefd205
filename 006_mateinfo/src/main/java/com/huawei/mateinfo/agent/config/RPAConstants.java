/*
 * Shared agent constants, fixed once when the interface initializes: version thresholds,
 * connection state codes from 0 to 6, executable and script names, certificate and response codes,
 * and the local web service address. Several values depend on the OS or on
 * WebServer.getWebServicePort() at that moment and do not change afterwards.
 */
package com.huawei.mateinfo.agent.config;

import com.huawei.mateinfo.ipa.common.utils.OSUtils;
import com.huawei.mateinfo.webservice.WebServer;

public interface RPAConstants {
    String ROBOT_VERSION_INVOKE_PYTHON = "2.12.0";
    String ROBOT_VERSION_SUPPORT_UID = "2.14.0";

    int CONNECTION_INIT = 0;
    int CONNECTION_CONNECTING = 1;
    int CONNECTION_OPENED = 2;
    int CONNECTION_OPENFAILED = 3;
    int CONNECTION_CLOSING = 4;
    int CONNECTION_CLOSED = 5;
    int CONNECTION_EXCEPTION = 6;

    String PRODUCT_BAND = "WeAutomate";
    String PRODUCT_NAME = PRODUCT_BAND + " Assistant";

    String ANT_ROBOT_NAME = "Robot.exe";
    String ANT_ROBOT_NAME_BAT = "start.bat";
    String ANT_ROBOT_NAME_PYTHON = OSUtils.isWindowsOS() ? "python.exe" : "python3";
    String LINUX_ROBOT_SH_NAME = "weAutomate";
    String ANT_ROBOT_PYC_FILE = "antrobot.pyc";

    String HTTPS_CN = "rpa-agent";
    String KEYSTORE_ALIAS = "agent-cer";
    String APP_NAME_PREFIX = "rpa-agent-";
    String GAM_RESPONSE_SUCCESS = "success";
    String TOKEN_AUTH_FAILED = "07170091";
    String MACHINE_ACCOUNT_NO_BIND = "03230007";

    String ADC2_FILE_TOKEN = "mateinfo-file-token";

    String WEB_SERVICE_URL_PREFIX = "https://127.0.0.1:" + WebServer.getWebServicePort();
    /**
     * Matches two or more slash-led segments of letters, digits, underscore or hyphen, such as
     * "/agent/status"; a single "/agent" does not match.
     */
    String SERVICE_URL_REGEX = "(\\/[A-Za-z0-9_-]+)(\\/[A-Za-z0-9_-]+)+";

    String SCRIPT_SUFFIX = OSUtils.isWindowsOS() ? ".bat" : ".sh";
    String START_SCRIPT_NAME = "agent" + SCRIPT_SUFFIX;
    String INSTALL_SCRIPT_NAME = "install" + SCRIPT_SUFFIX;
    String UNINSTALL_SCRIPT_NAME = "uninstall" + SCRIPT_SUFFIX;
}
