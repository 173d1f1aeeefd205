/*
 * Checked exception with an optional message only; it carries no cause.
 */
package com.huawei.security.validator.exception;

public class XMLConfigException extends Exception
{
    private static final long serialVersionUID = 1L;

    public XMLConfigException()
    {
    }

    public XMLConfigException(String message)
    {
        super(message);
    }
}
