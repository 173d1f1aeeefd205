/*
 * Defines the configuration key strings for service name, log level and class name.
 */
package com.huawei.mateinfo.sdk.common.log.common;

public interface LogConstant {

    String LOG_CONFIG_SERVICE_NAME = "service_name";

    String LOG_CONFIG_LOG_LEVEL = "log_level";

    String LOG_CONFIG_CLASS_NAME = "class_name";

}
