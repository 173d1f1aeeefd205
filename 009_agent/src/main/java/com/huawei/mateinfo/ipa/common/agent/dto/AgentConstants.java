package com.huawei.mateinfo.ipa.common.agent.dto;

/**
 * agent接口的校验常量
 *
*/
public interface AgentConstants {
    /**
     * 校验名称类型
     */
    String DEFAULT_SEARCH_NAME_PATTERN = "^[\\u4E00-\\u9FA5_a-zA-Z0-9-]*$";

    /**
     * uuid 校验格式
     */
    String UUID_PATTERN = "[0-9a-zA-Z-]{32,36}";

    /**
     * 流程版本校验格式
     */
    String DEFAULT_VERSION_PATTERN = "^[0-9]{1,2}(\\.[0-9]{1,2}){2}$";

    /**
     * 客户端类型
     */
    String CLIENT_TYPE_PATTERN = "Executor|Connector|Studio|executor|connector|studio";
}
