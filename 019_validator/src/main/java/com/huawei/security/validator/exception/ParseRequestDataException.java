/*
 * Checked exception for request data that could not be parsed, optionally holding a map of
 * ValidatorResult entries keyed by string.
 */
package com.huawei.security.validator.exception;

import com.huawei.security.validator.bean.ValidatorResult;

import java.util.Map;

public class ParseRequestDataException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so lost on serialization; null until setResultMap is called.
     */
    private transient Map<String, ValidatorResult> resultMap;

    public ParseRequestDataException()
    {
    }

    public ParseRequestDataException(String message)
    {
        super(message);
    }

    public ParseRequestDataException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public Map<String, ValidatorResult> getResultMap()
    {
        return resultMap;
    }

    public void setResultMap(Map<String, ValidatorResult> resultMap)
    {
        this.resultMap = resultMap;
    }
}
