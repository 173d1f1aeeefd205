package com.huawei.mateinfo.agent.service.login;

/**
 * Answer of the user login service: resultMessage is "success" on success, otherwise errorCode and
 * desc tell what failed.
 *
 * @param <T> type of the result
 */
public class GamResponseMessage<T> {
    /**
     * Success is the exact text "success"; any other value, null included, means the call failed.
     */
    private String resultMessage;

    private String errorCode;

    private String desc;

    /**
     * Only meaningful on success. On failure errorCode and desc are the two values
     * GamRuntimeException is built from.
     */
    private T result;

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
