package com.huawei.security.checkengine.rulefile;

import com.huawei.security.checkengine.exception.RuleLoadingException;

/**
 * 规则文件加载接口，用于根据自定义的方式加载check-engine规则文件
 *
 */
public interface RuleFileLoader {
    /**
     * 获取加载器配置的规则文件路径
     * @return 规则文件路径
     */
    String getPath();
    /**
     * 加载器设置规则文件路径
     * @param path 规则文件路径
     */
    void setPath(String path);

    /**
     * 加载方式，供用户的自定义实现
     *
     * @return 多个check-engine文件转换来的规则文件
     * @throws RuleLoadingException 规则加载异常
     */
    RuleFile[] loadRuleFiles() throws RuleLoadingException;
}
