/*
 * Builds one-entry failure result maps for fixed error cases, and throws them wrapped in
 * ParamValueValidateFailException. Each builder makes an ErrorMessage from an error code and hands
 * it to ValidatorUtil.getValidateResultMap. That call marks a fresh ValidatorResult as failed,
 * replaces the message text with InternalMessage.getMessage of it, sets the code, and stores the
 * result under the message's error key in a new map. The throw methods attach such a map to a new
 * exception and always exit by throwing.
 */
package com.huawei.security.validator.util;

import static com.huawei.security.validator.util.ValidateFailErrorConstant.FILE_UPLOAD_VALIDATION_ERROR;
import static com.huawei.security.validator.util.ValidateFailErrorConstant.NOT_CONFIG_CHECK_URL;
import static com.huawei.security.validator.util.ValidateFailErrorConstant.OCCUR_UNKNOWN_EXCEPTION;
import static com.huawei.security.validator.util.ValidateFailErrorConstant.PARSE_REQUEST_DATA_EXCEPTION;
import static com.huawei.security.validator.util.ValidateFailErrorConstant.VALIDATE_PARAM_CONFIG_INCOMPLETE;

import com.huawei.security.validator.bean.ErrorMessage;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.exception.ParamValueValidateFailException;

import java.util.Map;

/**
 * 校验失败错误工具类。
 *
 */
public final class ValidateFailErrorUtil {
    /**
     * Only static builders exist, so instances are blocked.
     */
    private ValidateFailErrorUtil() {
        
    }
    
    /**
     * 构造文件上传校验错误信息。
     * @return 参数错误结果
     */
    public static Map<String, ValidatorResult> creatFileUploadValidationError() {
        // The same code fills both ErrorMessage arguments. The entry's key and its message text
        // therefore both start from FILE_UPLOAD_VALIDATION_ERROR.
        ErrorMessage error = new ErrorMessage(FILE_UPLOAD_VALIDATION_ERROR, FILE_UPLOAD_VALIDATION_ERROR);
        // Each call returns a new map, so callers may change it without touching other results.
        return ValidatorUtil.getValidateResultMap(error, FILE_UPLOAD_VALIDATION_ERROR);
    }
    
    /**
     * 构造分析请求数据异常错误信息。
     * @return 参数错误结果
     */
    public static Map<String, ValidatorResult> creatParseRequestDataException() {
        ErrorMessage error = new ErrorMessage(PARSE_REQUEST_DATA_EXCEPTION, PARSE_REQUEST_DATA_EXCEPTION);
        return ValidatorUtil.getValidateResultMap(error, PARSE_REQUEST_DATA_EXCEPTION);
    }
    
    /**
     * 构造未知异常。
     * @return 参数错误结果
     */
    public static Map<String, ValidatorResult> creatOccurUnknownException() {
        ErrorMessage error = new ErrorMessage(OCCUR_UNKNOWN_EXCEPTION, OCCUR_UNKNOWN_EXCEPTION);
        return ValidatorUtil.getValidateResultMap(error, OCCUR_UNKNOWN_EXCEPTION);
    }
    
    /**
     * 构造未配置校验的请求URL。
     * @return 参数错误结果
     */
    public static Map<String, ValidatorResult> creatNotConfigCheckUrlError() {
        ErrorMessage error = new ErrorMessage(NOT_CONFIG_CHECK_URL, NOT_CONFIG_CHECK_URL);
        return ValidatorUtil.getValidateResultMap(error, NOT_CONFIG_CHECK_URL);
    }
    
    /**
     * 构造参数未配置校验错误异常。
     * @param paramName 参数名
     * @return 参数错误结果
     */
    public static Map<String, ValidatorResult> creatValidateParamConfigError(String paramName) {
        // Unlike the other builders, this one passes the parameter name as the first ErrorMessage
        // argument. The error code stays VALIDATE_PARAM_CONFIG_INCOMPLETE.
        ErrorMessage error = new ErrorMessage(paramName,VALIDATE_PARAM_CONFIG_INCOMPLETE);
        return ValidatorUtil.getValidateResultMap(error, VALIDATE_PARAM_CONFIG_INCOMPLETE);
    }
    
    /**
     * 构造参数校验异常。
     * @param resultMap 校验异常
     * @throws ParamValueValidateFailException 异常
     */
    public static void throwParamValueValidateFailException(Map<String, ValidatorResult> resultMap)
            throws ParamValueValidateFailException {
        // The exception carries no message; callers read the failure details from its result map.
        ParamValueValidateFailException ex = new ParamValueValidateFailException();
        ex.setResultMap(resultMap);
        throw ex;
    }
    
    /**
     * 构造参数未配置校验异常。
     * @param paramName 参数名
     * @throws ParamValueValidateFailException 异常
     */
    public static void throwParamConfigValidateFailException(String paramName)
            throws ParamValueValidateFailException {
        ParamValueValidateFailException ex = new ParamValueValidateFailException();
        // Combines creatValidateParamConfigError and the throw, so the thrown map has the same
        // form as the one the builder returns.
        ex.setResultMap(creatValidateParamConfigError(paramName));
        throw ex;
    }
    
    /**
     * 构造上传文件校验异常。
     * @throws ParamValueValidateFailException 异常
     */
    public static void throwFileUploadValidateFailException() throws ParamValueValidateFailException {
        ParamValueValidateFailException ex = new ParamValueValidateFailException();
        ex.setResultMap(creatFileUploadValidationError());
        throw ex;
    }
}
