package com.huawei.mateinfo.ipa.runtime.spi.systemsetting;

import java.util.Map;

/**
 * afterSave receives the saved settings as a map from setting key to value.
 */
public interface SystemSettingService {

    /**
     * 取表中的Value值
     *
     * @param type
     * @return
     */
    String getInitValue(String type);

    // 是否开启非对称密钥验签
    boolean getAscVerifySwitch();

    /**
     * 保存之后处理
     *
     * @param settings 设置项
     */
    void afterSave(Map<String, String> settings);

}
