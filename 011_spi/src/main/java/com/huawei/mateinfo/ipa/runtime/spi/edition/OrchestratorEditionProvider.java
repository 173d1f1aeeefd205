package com.huawei.mateinfo.ipa.runtime.spi.edition;

import java.io.IOException;

/**
 * 各版本路径设置
 */
public interface OrchestratorEditionProvider {
    /**
     * 获取版本类型
     *
     * @return 版本
     */
    String getEdition();

    /**
     * 获取组件根目录
     *
     * @return 组件根目录
     * @throws IOException IO异常
     */
    String getAppHome() throws IOException;
}
