package com.huawei.mateinfo.webservice.dto;

/**
 * The JSON body a local web service operation answers with.
 *
 * @param <T> type of the result
 */
public class WebServiceResultDto<T> {
    /**
     * Written under the property name "result", taken from the getter.
     */
    private T result;

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
