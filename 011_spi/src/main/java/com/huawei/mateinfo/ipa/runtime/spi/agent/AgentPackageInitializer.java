package com.huawei.mateinfo.ipa.runtime.spi.agent;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * agent包解压后的业务扩展类  各版本包按需实现
 */
public interface AgentPackageInitializer {
    /**
     * agent初始化方法
     *
     * @param agentId agentId
     * @param installFile 安装根目录
     * @param extendProperties 扩展参数
     * @throws IOException IO异常
     */
    void initialize(String agentId, File installFile, Map<String, Object> extendProperties) throws IOException;

    /**
     * 安装前参数检查方法
     */
    void checkAgentParams();

    /**
     * 替换agent证书文件
     *
     * @param oldCertsFile 原证书文件
     * @param newCertsFile 新证书文件
     * @throws IOException IO异常
     */
    void replaceCertsFile(File oldCertsFile, File newCertsFile) throws IOException;

    /**
     * 导出agent配置
     *
     * @param agentConfFile agent配置文件对象
     * @param configMap 安装信息内容
     * @throws IOException IO异常
     */
    void exportConfig(File agentConfFile, Map<String, Object> configMap) throws IOException;
}
