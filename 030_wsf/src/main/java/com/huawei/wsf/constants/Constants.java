/*
 * Names of ESAPI configuration properties and of one session attribute, grouped in two nested
 * interfaces so callers refer to them through the interface name.
 */
package com.huawei.wsf.constants;

/**
 * 常量定义
 * 
 */
public class Constants
{
    public interface PropertiesKey
    {
        String USER_OPERATOR = "ESAPI.UserOperator";
        
        String MAX_PERIOD_FOR_PASS_MODIFICATION = "ESAPI.MaxPeriodForPasswordModification";
        
        String MAX_ACCOUNT_NAME_LENGTH = "ESAPI.maxAccountNameLength";
        
        String PASSWORD_MAX_LENGTH = "ESAPI.passwordMaxLength";
        
        String PASSWORD_MIN_LENGTH = "ESAPI.passwordMinLength";
        
        /**
         * HWValidator reads this value as a comma-separated list of prefixes, each matched against
         * the uppercase hex of a file's first 20 bytes.
         */
        String FILE_UPLOAD_ALLOWED_TYPE_CODE = "ESAPI.FileUpLoadAllowedTypeCode";
        
        String FILE_UPLOAD_ALLOWED_EXTENSION = "ESAPI.FileUpLoadAllowedExtension";
    }
    
    /**
     * 常量值
     * 
     */
    public interface ConstantKeys
    {
        /**
         * esapi session中用户认证信息的key
         */
        String USER_SESSION_KEY = "ESAPIUserSessionKey";
    }
}
