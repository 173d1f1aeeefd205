package com.huawei.mateinfo.ipa.common.agent.dto;

/**
 * Answer of an application service: whether it succeeded, its message on failure, its result.
 */
public class AppResponseMsg {
    private boolean success;

    /**
     * Meaningful when success is false.
     */
    private String message;

    /**
     * Untyped, so Jackson fills it with maps, lists or plain values.
     */
    private Object result;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
