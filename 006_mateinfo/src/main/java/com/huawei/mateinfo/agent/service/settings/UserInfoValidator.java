/*
 * Checks connection credentials in a fixed order and throws AgentRuntimeException with the key of
 * the first failing rule: account and then password must be non-empty, the account must be at most
 * 32 characters, and the password must be 8 to 20 characters. It never returns false; for example,
 * a 7-character password fails the minimum-length check.
 */
package com.huawei.mateinfo.agent.service.settings;

import com.huawei.mateinfo.agent.exception.AgentRuntimeException;

import org.apache.commons.lang3.StringUtils;

/**
 * 用户信息校验类型
 */
public class UserInfoValidator {
    public static boolean validateConnInfo(String userAccount, String userPass) {
        if (StringUtils.isEmpty(userAccount)) {
            throw new AgentRuntimeException("connection.message.userAccount.notEmpty");
        }
        if (StringUtils.isEmpty(userPass)) {
            throw new AgentRuntimeException("connection.message.userPass.notEmpty");
        }
        if (userAccount.length() > 32) {
            throw new AgentRuntimeException("connection.message.userAccount.exceedLength");
        }
        if (userPass.length() < 8) {
            throw new AgentRuntimeException("connection.message.userPass.insufficientLength");
        }
        if (userPass.length() > 20) {
            throw new AgentRuntimeException("connection.message.userPass.exceedLength");
        }
        return true;
    }
}
