/*
 * Checked exception that can carry an ErrorCode and a flag saying whether its message may be
 * shown. When an ErrorCode is set, toString and getMessage run it through ErrorCodeTranslator and
 * append its text. ExceptionUtils reads the code through ErrorCoded and the flag through
 * MsgVisible.
 */
package com.huawei.mateinfo.sdk.common.exception;

import com.huawei.mateinfo.sdk.common.docs.annotation.APIPublishLevel;
import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;
import com.huawei.mateinfo.sdk.common.errorcode.ErrorCode;
import com.huawei.mateinfo.sdk.common.errorcode.ErrorCoded;
import com.huawei.mateinfo.sdk.common.errorcode.translate.ErrorCodeTranslator;

@CommonAPI(publishLevel = APIPublishLevel.PUBLIC)
public class MateInfoException
    extends Exception
    implements ErrorCoded, MsgVisible
{
    private static final long serialVersionUID = -1132461337071059554L;

    /**
     * May be null; toString and getMessage then fall back to plain Throwable behaviour.
     */
    protected ErrorCode errorCode;

    /**
     * Set only by the constructors that take it. ExceptionUtils consults it only when errorCode is
     * null or has a blank code.
     */
    protected boolean msgVisible = false;

    public MateInfoException()
    {
        super();
    }

    public MateInfoException(String msg)
    {
        super(msg);
    }

    public MateInfoException(String msg, boolean msgVisible)
    {
        super(msg);
        this.msgVisible = msgVisible;
    }

    public MateInfoException(Throwable cause)
    {
        super(cause);
    }

    public MateInfoException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public MateInfoException(String msg, boolean msgVisible, Throwable cause)
    {
        super(msg, cause);
        this.msgVisible = msgVisible;
    }

    public MateInfoException(String msg, ErrorCode errorCode)
    {
        super(msg);
        this.errorCode = errorCode;
    }

    public MateInfoException(ErrorCode errorCode, Throwable cause)
    {
        super(cause);
        this.errorCode = errorCode;
    }

    public MateInfoException(String msg, ErrorCode errorCode, Throwable cause)
    {
        super(msg, cause);
        this.errorCode = errorCode;
    }

    public MateInfoException(ErrorCode errorCode)
    {
        super();
        this.errorCode = errorCode;
    }

    @Override
    public ErrorCode getErrorCode()
    {
        return errorCode;
    }

    @Override
    public void setErrorCode(ErrorCode errorCode)
    {
        this.errorCode = errorCode;
    }

    /**
     * translate runs before errorCode.toString(), and its return value is not used.
     */
    @Override
    public String toString()
    {
        if (errorCode == null)
        {
            return super.toString();
        }
        else
        {
            ErrorCodeTranslator.translate(errorCode);
            return super.toString() + ", " + "ErrorCode=" + errorCode.toString();
        }
    }

    /**
     * For an exception built from a code alone, super.getMessage() is null, so this returns null,
     * ErrorCode= followed by the code's text.
     */
    @Override
    public String getMessage()
    {
        if (errorCode == null)
        {
            return super.getMessage();
        }
        else
        {
            ErrorCodeTranslator.translate(errorCode);
            return super.getMessage() + ", " + "ErrorCode=" + errorCode.toString();
        }
    }

    @Override
    public boolean isMsgVisible()
    {
        return msgVisible;
    }
}
