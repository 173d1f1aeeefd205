package com.huawei.security.validator.util;

import com.huawei.security.validator.bean.CommonConfigsBean;
import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.exception.ParseRequestDataException;

import java.util.List;
import java.util.Map;

/**
 * JSON 解析接口类
 *
 */
public interface JsonParseInterface {
    /**
     * Interface fields are static and final, so this is read once, when the interface is
     * initialised, and later config changes are not seen here.
     */
    CommonConfigsBean COMMON_CONFIG_BEAN = FileCache.getInstance().getCommonConfigsBean();

    /**
     *  此方法将输入字符串解析为相应的 JSON 结构
     * @param jsonData json 输入数据
     * @return 相应 JSON 数据
     * @throws ParseRequestDataException 解析异常
     */
    Object getJsonObject(String jsonData) throws ParseRequestDataException;


    /**
     * 遍历json数据
     * @param jsonData json 类型数据
     * @param jsonInfoMap 返回了要遍历的 json 数据（封装在 map 中）
     * @param completeKey 完整的 key
     * @throws ParseRequestDataException 解析异常
     */
    void traverseJsonData(Object jsonData, Map<String, List<String>> jsonInfoMap, String completeKey)
        throws ParseRequestDataException;

    /**
     * 判断json数据是否为空
     *
     * @param object 输入json数据
     * @return 判断结果
     * @throws ParseRequestDataException 解析异常
     */
    boolean isEmptyJson(Object object) throws ParseRequestDataException;
}
