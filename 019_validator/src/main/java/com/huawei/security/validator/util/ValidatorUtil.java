package com.huawei.security.validator.util;

import com.huawei.security.validator.bean.ErrorMessage;
import com.huawei.security.validator.bean.ValidatorResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 参数校验工具类。
 *
 */
public final class ValidatorUtil {
    
    /**
     * 默认参数校验结果大小。
     */
    private static final int RESULT_MAP_SIZE = 4;
    
    private ValidatorUtil() {
        
    }
    
    /**
     * 设置参数校验有误性的错误信息。
     * @param validatorResult 校验有误性
     * @param errorMessage 错误信息
     * @param errorCode 错误码
     * @param params 错误信息参数值
     * @param <T> 任意类型
     */
    public static <T> void setErrorResult(ValidatorResult validatorResult, ErrorMessage errorMessage,
            String errorCode, T... params) {
        // Always marks the result as failed. Note that errorMessage is changed in place: its
        // message key is replaced by the resolved text and its code is overwritten. Passing the
        // same ErrorMessage twice would resolve an already-resolved text.
        validatorResult.setValidateResule(false);
        String errorMsgLable = InternalMessage.getMessage(errorMessage.getErrorMessage(), params);
        errorMessage.setErrorMessage(errorMsgLable);
        errorMessage.setErrorCode(errorCode);
        validatorResult.addErrorMessageParams(errorMessage);
    }
    
    /**
     * 自定义通用错误信息。
     * @param validatorResult 错误结果
     * @param key 错误key
     * @param msg 错误信息
     * @param errorCode 错误码
     * @param params 参数值
     * @param <T> 数据类型
     */
    public static <T> void setErrorResult(ValidatorResult validatorResult, String key, String msg, String errorCode,
            T... params) {
        // Unlike the overload above, this builds a fresh ErrorMessage, so no caller object is
        // mutated.
        validatorResult.setValidateResule(false);
        String errorMsgLable = InternalMessage.getMessage(msg, params);
        ErrorMessage errorMessageTemp = new ErrorMessage(key, errorMsgLable, errorCode);
        validatorResult.addErrorMessageParams(errorMessageTemp);
    }
    
    /**
     * 获取统一校验错误信息。
     * @param errorMessageTemp 错误信息
     * @param errorCode 错误码
     * @return 错误结果
     */
    public static Map<String, ValidatorResult> getValidateResultMap(ErrorMessage errorMessageTemp, String errorCode) {
        // The map has a single entry, keyed by the ErrorMessage's key; RESULT_MAP_SIZE 4 is just a
        // small initial capacity.
        Map<String, ValidatorResult> validateMap = new HashMap<String, ValidatorResult>(RESULT_MAP_SIZE);
        ValidatorResult validatorPhone = new ValidatorResult();
        setErrorResult(validatorPhone, errorMessageTemp, errorCode);
        validateMap.put(errorMessageTemp.getErrorKey(), validatorPhone);
        return validateMap;
    }
    
    /**
     * 获取统一校验错误结果。
     * @param errorMessageTemp 错误信息
     * @param errorCode 错误码
     * @return 校验错误结果
     */
    public static ValidatorResult getValidateResult(ErrorMessage errorMessageTemp, String errorCode) {
        ValidatorResult validatorMail = new ValidatorResult();
        setErrorResult(validatorMail, errorMessageTemp, errorCode);
        return validatorMail;
    }
    
    /**
     * 获取统一校验错误结果。
     * @param errorMessageTemp 错误信息
     * @return 校验错误结果
     */
    public static ValidatorResult getValidateResult(ErrorMessage errorMessageTemp) {
        // No error code is set here, and errorMessageTemp's message is replaced in place by its
        // resolved text.
        String errorMsgLable = InternalMessage.getMessage(errorMessageTemp.getErrorMessage());
        errorMessageTemp.setErrorMessage(errorMsgLable);
        return new ValidatorResult(false, errorMessageTemp);
    }
    
    /**
     * 获取校验错误结果。
     * @param errorKey 错误key
     * @param errorMessage 错误信息
     * @param errorCode 错误码
     * @param validateResule 校验是否通过
     * @param params 错误值
     * @param <T> 参数类型
     * @return 校验错误结果
     */
    public static <T> ValidatorResult getResult(String errorKey, String errorMessage, String errorCode,
            boolean validateResule, T... params) {
        String errorMsgLable = InternalMessage.getMessage(errorMessage, params);
        ErrorMessage errorMessageTemp = new ErrorMessage(errorKey, errorMsgLable, errorCode);
        // The result flag is taken from validateResule, so unlike the other helpers this can build
        // a passing result that still carries a message.
        return new ValidatorResult(validateResule, errorMessageTemp);
    }
}
