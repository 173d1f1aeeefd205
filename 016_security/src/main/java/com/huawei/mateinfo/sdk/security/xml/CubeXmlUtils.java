package com.huawei.mateinfo.sdk.security.xml;

import com.huawei.us.common.xml.UsXmlUtils;

/**
 * 描述： Cube框架xml的综合类
*/

public enum CubeXmlUtils
{
    /**
     * enum的单一实例
     */
    INSTANCE;

    /**
     * 获取XmlTool<br>
     * 相关参数说明 具体的xml处理类型<br>
     * 
     * @param <T>
     * @param requiredType 获取安全类型的XML解析类
     * @return 获取的安全类XML解析类
     */
    public <T> T getSecurityXmlTool(Class<T> requiredType)
    {
        // Unchecked cast. A mismatched type only fails as a ClassCastException where the caller
        // assigns the result.
        return (T) UsXmlUtils.getSecurityXmlTool(requiredType);
    }
}
