/*
 * Checked exception thrown when the validation config can't be parsed; it can also carry a
 * string-keyed map of ValidatorResult.
 */
package com.huawei.security.validator.exception;

import com.huawei.security.validator.bean.ValidatorResult;

import java.util.Map;

public class ParseValidateConfigException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so it is not serialized; stays null unless set.
     */
    private transient Map<String, ValidatorResult> resultMap;

    public ParseValidateConfigException()
    {
    }

    public ParseValidateConfigException(String message)
    {
        super(message);
    }

    public ParseValidateConfigException(String message, Throwable cause)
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
