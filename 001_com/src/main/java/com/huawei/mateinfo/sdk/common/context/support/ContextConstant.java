/*
 * Keys and values for context entries. Every key constant begins with CONTEXT_KEY_PREFIX, so a
 * context entry can be recognised by that prefix alone.
 */
package com.huawei.mateinfo.sdk.common.context.support;

public interface ContextConstant {
    /**
     * 所有自定义的 mateinfo 格式的头都以 mateinfo 的上下文头标识
     */
    String CONTEXT_KEY_PREFIX = "x-mateinfo-ctx-";

    /**
     * Key names are all lower case with hyphens, so they can be matched against header names that
     * have been normalised to lower case.
     */
    String CONTEXT_KEY_TENANT_ID = "x-mateinfo-ctx-tenant";
    String CONTEXT_KEY_TRACKER_ID = "x-mateinfo-ctx-tracker";

    String CONTEXT_KEY_USER_NAME = "x-mateinfo-ctx-user";
    String CONTEXT_KEY_REMOTE_USER = "x-mateinfo-ctx-remote-user";
    String CONTEXT_KEY_REMOTE_ADDRESS = "x-mateinfo-ctx-remote-address";
    String CONTEXT_KEY_REMOTE_HOST = "x-mateinfo-ctx-remote-host";
    String CONTEXT_KEY_REMOTE_PORT = "x-mateinfo-ctx-remote-port";
    String CONTEXT_KEY_USER_AGENT = "x-mateinfo-ctx-user-agent";
    String CONTEXT_KEY_CUSTOM_CONTEXT = "x-mateinfo-ctx-custom-context";

    String CONTEXT_KEY_APP_NAME = "x-mateinfo-ctx-app";
    String CONTEXT_KEY_APP_MODULE = "x-mateinfo-ctx-module";
    String CONTEXT_KEY_APP_INVOKE = "x-mateinfo-ctx-app-invoke";

    /**
     * The invoke values are the strings "true" and "false", not booleans, because context maps
     * hold only strings; compare them with equals.
     */
    String CONTEXT_VALUE_INVOKE_FROM_APP = "true";
    String CONTEXT_VALUE_INVOKE_FROM_SERVICE = "false";

}
