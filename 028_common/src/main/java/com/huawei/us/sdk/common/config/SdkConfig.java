package com.huawei.us.sdk.common.config;

import com.huawei.us.sdk.common.constant.SdkConst;
import com.huawei.us.sdk.common.utils.ResourceUtil;

import java.util.Map;

/**
 * cfg properties file util
 */
public class SdkConfig {
    /**
     * Filled once when the class initializes, from the bundled properties path and the directory
     * named by the XMS_SDK_SECRET_PATH environment variable.
     */
    private static Map<String, String> usConfigMap = ResourceUtil
        .getPropertiesAsMap(SdkConst.SDK_PROPERTIES_PATH, System.getenv(SdkConst.XMS_SDK_SECRET_PATH));

    /**
     * get string value from properties
     *
     * @param valueName config value name
     * @param defValue default value
     * @return string or default value
     */
    public static String getStringValueByName(String valueName, String defValue) {
        return usConfigMap.getOrDefault(valueName, defValue);
    }
}
