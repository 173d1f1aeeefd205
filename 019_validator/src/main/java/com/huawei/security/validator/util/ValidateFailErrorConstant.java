/*
 * Defines the error codes reported when validation or its configuration fails. Each constant's
 * value is its own name, so a code string maps back to its constant by spelling. The one exception
 * is NOT_CONFIG_CHECK_URL, whose value is "NOT_CONFIG_VALIDATE_URL".
 */
package com.huawei.security.validator.util;

/**
 * 校验失败错误值。
 *
 */
public class ValidateFailErrorConstant {
    /**
     * 参数校验配置不完整错误信息。
     */
    public static final String VALIDATE_PARAM_CONFIG_INCOMPLETE = "VALIDATE_PARAM_CONFIG_INCOMPLETE";
    
    /**
     * 分析请求数据异常错误信息。
     */
    public static final String PARSE_REQUEST_DATA_EXCEPTION = "PARSE_REQUEST_DATA_EXCEPTION";
    
    /**
     * 公共文件配置错误错误信息。
     */
    public static final String PUBLIC_VALIDATOR_CONFIG_FAIL = "PUBLIC_VALIDATOR_CONFIG_FAIL";
    
    /**
     * 引用公共文件失败。
     */
    public static final String REFER_COMMON_VALIDATOR_FAIL = "REFER_COMMON_VALIDATOR_FAIL";
    
    /**
     * 未配置参数校验URL。
     */
    public static final String NOT_CONFIG_CHECK_URL = "NOT_CONFIG_VALIDATE_URL";
    
    /**
     * 未配置校验器
     */
    public static final String NOT_CONFIG_PARAMETER_VALIDATOR = "NOT_CONFIG_PARAMETER_VALIDATOR";
    
    /**
     * XML节点配置错误。
     */
    public static final String XML_NODE_CONFIG_ERROR = "XML_NODE_CONFIG_ERROR";
    
    /**
     * 列表参数长度超过最大长度长度错误。
     */
    public static final String LIST_LARGER_THAN_MAX_SIZE = "LIST_LARGER_THAN_MAX_SIZE";
    
    /**
     * 参数集合校验错误。
     */
    public static final String PARAMETER_VALIDATOR_SET_ERROR = "PARAMETER_VALIDATOR_SET_ERROR";
    
    /**
     * 发生未知异常。
     */
    public static final String OCCUR_UNKNOWN_EXCEPTION = "OCCUR_UNKNOWN_EXCEPTION";
    
    /**
     * 参数值不能为空
     * 
     */
    public static final String PARAM_VALUE_CANNOT_NULL = "PARAM_VALUE_CANNOT_NULL";
    
    /**
     * 数组长度超过最大长度长度错误。
     */
    public static final String ARRAY_LARGER_THAN_MAX_SIZE = "ARRAY_LARGER_THAN_MAX_SIZE";
    
    
    /**
     * 请求内容与配置规则中类型定义不一致。
     */
    public static final String PARAM_PATTERN_TYPE_ERROR = "PARAM_PATTERN_TYPE_ERROR";
    
    /**
     * 找不到校验器名称。
     */
    public static final String CANNOT_FIND_VALIDATOR_NAME = "CANNOT_FIND_VALIDATOR_NAME";
    
    /**
     * 增强xml实体攻击校验错误。
     */
    public static final String DOCTYPE_ENTITY_VALIDATE_ERROR = "DOCTYPE_ENTITY_VALIDATE_ERROR";
    
    /**
     * 文件上传校验错误。
     */
    public static final String FILE_UPLOAD_VALIDATION_ERROR = "FILE_UPLOAD_VALIDATION_ERROR";
    
    /**
     * Private so that this holder of static codes is never instantiated.
     */
    private ValidateFailErrorConstant() {
        
    }
}
