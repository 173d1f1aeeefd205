/*
 * Carries counts for checking the number of values in an XML request against the configured
 * parameters. It holds the request-side values and their count, plus a configured count that grows
 * with each call and a map of xpath pattern entries. The reported configured total combines the
 * explicit count with the map's size.
 */
package com.huawei.security.validator.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 节点xml格式校验使用的实体
 * 
 *
 */
public class XMLParamNumberCheckBean {

    /** xpath对应的rquestparam参数值 **/
    private List<String> valueList;

    /** 请求参考数量 **/
    private int requestValueNumbers;

    /** 配置的参数数量 **/
    private int configParamValueNumbers;

    /** xpath对应的配置对象 **/
    private Map<Object, String> configPatternXpathObjectMap = new HashMap<Object, String>(16);

    /**
     * @return 返回 valueList
     */
    public List<String> getValueList() {
        return valueList;
    }

    /**
     * @param valueList 对valueList进行赋值
     */
    public void setValueList(List<String> valueList) {
        this.valueList = valueList;
    }

    /**
     * @return 返回 requestValueNumbers
     */
    public int getRequestValueNumbers() {
        return requestValueNumbers;
    }

    /**
     * @param requestValueNumbers 对requestValueNumbers进行赋值
     */
    public void setRequestValueNumbers(int requestValueNumbers) {
        this.requestValueNumbers = requestValueNumbers;
    }

    /**
     * @return 返回 configParamValueNumbers 与 configPatternXpathObjectMap 大小之和
     */
    public int getConfigParamValueNumbers() {
        // Example: after setConfigParamValueNumbers(2) and three map entries, this returns 5.
        return configParamValueNumbers + configPatternXpathObjectMap.size();
    }

    /**
     * @param configParamValueNumbers 累加到configParamValueNumbers
     */
    public void setConfigParamValueNumbers(int configParamValueNumbers) {
        // Adds rather than assigns: calling it with 2 and then 3 leaves the field at 5, not 3.
        this.configParamValueNumbers += configParamValueNumbers;
    }

    /**
     * @return 返回 configPatternXpathObjectMap
     */
    public Map<Object, String> getConfigPatternXpathObjectMap() {
        return configPatternXpathObjectMap;
    }

}
