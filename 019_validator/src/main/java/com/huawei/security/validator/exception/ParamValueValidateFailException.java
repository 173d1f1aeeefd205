/*
 * Checked exception for a failed parameter value check; besides message and cause it can hold a
 * map of ValidatorResult keyed by string.
 */
package com.huawei.security.validator.exception;

import com.huawei.security.validator.bean.ValidatorResult;

import java.util.Map;

public class ParamValueValidateFailException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so it is not serialized; null unless setResultMap is called.
     */
    private transient Map<String, ValidatorResult> resultMap;

    /**
     * 无参数的构造函数。
     */
    public ParamValueValidateFailException()
    {
    }

    /**
     * @param message 异常解释。
     */
    public ParamValueValidateFailException(String message)
    {
        super(message);
    }

    public ParamValueValidateFailException(String message, Throwable cause)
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
