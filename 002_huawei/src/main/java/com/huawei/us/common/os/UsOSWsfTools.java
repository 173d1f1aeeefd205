/*
 * Gives UsOSUtils two helpers built on the check engine and HWEncoder. UsOSUtils.checkBlackList
 * calls checkCommandByWsf with the command's arguments, meaning everything after the program name,
 * when the rule engine class is present. UsOSUtils.buildRealCommand calls encodeForOS on each
 * parameter before substituting it for a %s placeholder.
 */
package com.huawei.us.common.os;

import com.huawei.security.checkengine.RuleEngineManager;
import com.huawei.security.checkengine.bean.CheckInputDetail;
import com.huawei.security.checkengine.bean.CheckResult;
import com.huawei.security.checkengine.exception.RuleLoadingException;
import com.huawei.security.checkengine.util.CheckTypeEnum;
import com.huawei.wsf.core.HWEncoder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.owasp.esapi.codecs.UnixCodec;
import org.owasp.esapi.codecs.WindowsCodec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * command check & encode tool。
 */
public class UsOSWsfTools {
    private static final Logger logger = LoggerFactory.getLogger(UsOSWsfTools.class);

    public static boolean checkCommandByWsf(List<String> command) {
        // check command by wsf checkengine
        // 通过wsf客户端工具类进行命令注入检测
        final CheckInputDetail badData = new CheckInputDetail();
        // The arguments are passed to the engine as a single request parameter named "commands".
        Map<String, String[]> parameterData = new HashMap<>();
        String[] commands = new String[command.size()];
        command.toArray(commands);
        parameterData.put("commands", commands);
        badData.setParameterMap(parameterData);
        try {
            // Only the command-injection rule set is requested, so other kinds of malicious input
            // are not checked here.
            CheckTypeEnum[] checkTypeEnum = {CheckTypeEnum.COMMAND_INJECTION};
            CheckResult checkResult = RuleEngineManager.maliciousDataCheck(badData, checkTypeEnum);
            if (checkResult.isValidateResule()) {
                return true;
            } else {
                logger.error("wsf os command check failed: {}", checkResult.getErrorMessage());
                return false;
            }
        } catch (RuleLoadingException e) {
            // If the rules cannot be loaded, the command is rejected rather than allowed through
            // unchecked.
            logger.error("load wsf os rules failed!", e);
            return false;
        }
    }

    /**
     * encode command
     *
     * @param cmd command
     * @return diff system encode command
     */
    public static String encodeForOS(String cmd) {
        // The choice uses the os.name property. Any value starting with "win", ignoring case,
        // selects WindowsCodec; every other system uses UnixCodec.
        if (System.getProperty("os.name").toLowerCase().startsWith("win")) {
            return HWEncoder.encodeForOS(new WindowsCodec(), cmd);
        }
        return HWEncoder.encodeForOS(new UnixCodec(), cmd);
    }
}
