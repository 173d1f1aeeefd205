/*
 * Holds process-wide SDK flags in one eagerly created instance; the escape-mode flag is read from
 * SdkConfig once, when that instance is built at class load.
 */
package com.huawei.us.kms.sdk.config;

import static com.huawei.us.kms.sdk.common.KmsSdkConst.ESCAPE_MODE_DEFAULT;
import static com.huawei.us.kms.sdk.common.KmsSdkConst.ESCAPE_MODE_KEY;

import com.huawei.us.sdk.common.config.SdkConfig;

import lombok.Data;

/**
 * @Classname KmsGlobalConfig
 */
@Data
public class KmsGlobalConfig {
    private static final KmsGlobalConfig INSTANCE = new KmsGlobalConfig();

    public static KmsGlobalConfig getInstance(){
        return INSTANCE;
    }

    /**
     * Boolean.parseBoolean returns true only for "true" ignoring case, so any other setting turns
     * escape mode off; the default is "true".
     */
    private boolean isEscapeMode = Boolean.parseBoolean(SdkConfig.getStringValueByName(ESCAPE_MODE_KEY, ESCAPE_MODE_DEFAULT));

}
