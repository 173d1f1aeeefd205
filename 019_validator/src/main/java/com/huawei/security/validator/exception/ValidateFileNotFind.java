/*
 * Checked exception with an optional message only; it carries no cause.
 */
package com.huawei.security.validator.exception;

public class ValidateFileNotFind extends Exception
{
    private static final long serialVersionUID = 1L;

    public ValidateFileNotFind()
    {
    }

    public ValidateFileNotFind(String message)
    {
        super(message);
    }
}
