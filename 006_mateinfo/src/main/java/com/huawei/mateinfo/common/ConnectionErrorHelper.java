/*
 * Translates connection failures into AgentRuntimeException objects that carry a message i18n key.
 * The static table maps fragments of raw error text to message keys. Both lookups scan that table
 * and return the first fragment found anywhere in the message. Failing a match, they fall back to
 * a key the caller supplied or already attached, and then to the unknown-error key.
 */
package com.huawei.mateinfo.common;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ConnectionErrorHelper {
    /**
     * Keys are substrings searched for inside error text, not whole messages. HashMap iteration
     * order is unspecified, so a message containing two fragments may map to either key.
     */
    private static HashMap<String, String> errorMessageMap = new HashMap<>();
    static {
        // 实际连接时返回的错误信息
        // 账号密码错误
        errorMessageMap.put("Auth failed", "connection.message.accessInfo.isWrong");
        // 远程服务器端错误
        errorMessageMap.put("Remote server response error","connection.message.server.error");
        // SSL错误
        errorMessageMap.put("SSL exception", "connection.message.ssl.error");
        // executor is terminated
        errorMessageMap.put("executor has been terminated", "connection.message.executor.terminated");
        // agent不存在
        errorMessageMap.put("not exist on orchestrator", "connection.message.agent.notExist");
        // 连接器状态
        errorMessageMap.put("connector has been terminated", "connection.message.connector.terminated");
        // 网络异常
        errorMessageMap.put("Network exception", "connection.message.unknown.error");
        // 权限不足
        errorMessageMap.put("lack of url permission", "connection.message.lack.permission");
        errorMessageMap.put("need to accept the risk", "connection.message.accept.risk");
        // 连接器绑定的租户无权使用的报错
        errorMessageMap.put("The current user has no right to use", "error.private.workstation.connector.no.use.permission");
    }

    /**
     * A message such as "login: Auth failed (401)" contains "Auth failed", so the result carries
     * the wrong-credentials key with the configured tenant name as its argument.
     * StringUtils.contains returns false for a null message, so an exception without a message
     * skips the table.
     */
    public static AgentRuntimeException getErrorException(Exception exception) {
        String errorMessage = exception.getMessage();
        for (Map.Entry<String, String> entry : errorMessageMap.entrySet()) {
            if (StringUtils.contains(errorMessage, entry.getKey())) {
                return new AgentRuntimeException(entry.getValue(), RPAConfiguration.getString("tenantName"));
            }
        }
        // Reached only when no fragment matched; an existing AgentRuntimeException is returned
        // unchanged if it already has a key.
        if (exception instanceof AgentRuntimeException) {
            AgentRuntimeException are = (AgentRuntimeException) exception;
            String messageI18nKey = are.getMessageI18nKey();
            if (StringUtils.isNotEmpty(messageI18nKey)) {
                return are;
            }
        }
        return new AgentRuntimeException("connection.message.unknown.error");
    }


    /**
     * Passes a null key, so unmatched text always ends at the unknown-error key.
     */
    public static AgentRuntimeException getErrorException(String errorMessage) {
        return getErrorException(null, errorMessage);
    }

    public static AgentRuntimeException getErrorException(String i18nKey, String errorMessage, Object... params) {
        for (Map.Entry<String, String> entry : errorMessageMap.entrySet()) {
            if (StringUtils.contains(errorMessage, entry.getKey())) {
                // Only the first of the given params is forwarded with a table key; with no params
                // the argument is null.
                return new AgentRuntimeException(entry.getValue(), params.length > 0 ? params[0] : null);
            }
        }
        if (StringUtils.isNotEmpty(i18nKey)) {
            return new AgentRuntimeException(i18nKey, params);
        }
        return new AgentRuntimeException("connection.message.unknown.error");
    }
}
