/*
 * JSON envelope for agent responses: a success flag, a message, an optional result, and error
 * details such as an i18n key, format parameters, context and error code. The static helpers fill
 * in a failure or success envelope and serialise it with JsonUtils. Null fields are left out of
 * the JSON, and unknown fields are ignored when reading it.
 */
package com.huawei.mateinfo.agent.service;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.huawei.mateinfo.agent.i18n.I18nMessageHelper;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;
import com.huawei.mateinfo.sdk.common.errorcode.ErrorCode;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseMessage<T> {

    private boolean success;

    private String message;

    private T result;

    String i18nKey;

    private Object[] params;

    private ExceptionContext context;

    private ErrorCode error;

    /**
     * Treats errorId as a message key, resolves it through I18nMessageHelper and returns only
     * success=false plus that text; the key itself is not stored in i18nKey.
     */
    public static String getErrorResponse(String errorId) {
        String i18nMessage = I18nMessageHelper.getInstance().getString(errorId);
        ResponseMessage<?> responseMessage = new ResponseMessage<>();
        responseMessage.setSuccess(false);
        responseMessage.setMessage(i18nMessage);
        return JsonUtils.toString(responseMessage);
    }

    public static String getSuccessResponse(Object result) {
        ResponseMessage<Object> responseMessage = new ResponseMessage<>();
        responseMessage.setSuccess(true);
        responseMessage.setResult(result);
        return JsonUtils.toString(responseMessage);
    }

    public static String getSuccessResponse(String msg, Object result) {
        ResponseMessage<Object> responseMessage = new ResponseMessage<>();
        responseMessage.setSuccess(true);
        responseMessage.setMessage(msg);
        responseMessage.setResult(result);
        return JsonUtils.toString(responseMessage);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public String getI18nKey() {
        return i18nKey;
    }

    public void setI18nKey(String i18nKey) {
        this.i18nKey = i18nKey;
    }

    /**
     * Returns a copy, or an empty array when nothing is set, so callers never get null or share
     * the stored array.
     */
    public Object[] getParams() {
        return params == null ? new Object[0] : params.clone();
    }

    /**
     * A null argument is stored as an empty array, and a copy is kept so later changes to the
     * caller's array do not leak in.
     */
    public void setParams(Object[] params) {
        this.params = params == null ? new Object[0] : params.clone();
    }

    public ExceptionContext getContext() {
        return context;
    }

    public void setContext(ExceptionContext context) {
        this.context = context;
    }

    public ErrorCode getError() {
        return error;
    }

    public void setError(ErrorCode error) {
        this.error = error;
    }

}
