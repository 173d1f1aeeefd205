/*
 * Unchecked counterpart of the checked exception type, with the same ErrorCode field, visibility
 * flag and translated toString and getMessage. ExceptionUtils builds these through the
 * ErrorCode-only constructor to rebuild exception chains, and it also wraps arbitrary throwables
 * in them when propagating.
 */
package com.huawei.mateinfo.sdk.common.exception;

import com.huawei.mateinfo.sdk.common.docs.annotation.APIPublishLevel;
import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;
import com.huawei.mateinfo.sdk.common.errorcode.ErrorCode;
import com.huawei.mateinfo.sdk.common.errorcode.ErrorCoded;
import com.huawei.mateinfo.sdk.common.errorcode.translate.ErrorCodeTranslator;

@CommonAPI(publishLevel = APIPublishLevel.PUBLIC)
public class MateInfoRuntimeException extends RuntimeException implements ErrorCoded, MsgVisible
{

    private static final long serialVersionUID = -5100780042146473601L;

    /**
     * May be null; toString and getMessage then behave like a plain RuntimeException.
     */
    protected ErrorCode errorCode;

    /**
     * Only the constructors taking msgVisible change it. A true value makes ExceptionUtils use the
     * visible generic code when no usable ErrorCode is present.
     */
    protected boolean msgVisible = false;

    public MateInfoRuntimeException()
    {
    }

    public MateInfoRuntimeException(String msg)
    {
        super(msg);
    }

    public MateInfoRuntimeException(String msg, boolean msgVisible)
    {
        super(msg);
        this.msgVisible = msgVisible;
    }

    public MateInfoRuntimeException(Throwable cause)
    {
        super(cause);
    }

    public MateInfoRuntimeException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public MateInfoRuntimeException(String msg, boolean msgVisible, Throwable cause)
    {
        super(msg, cause);
        this.msgVisible = msgVisible;
    }

    public MateInfoRuntimeException(String msg, ErrorCode errorCode)
    {
        super(msg);
        this.errorCode = errorCode;
    }

    public MateInfoRuntimeException(ErrorCode errorCode, Throwable cause)
    {
        super(cause);
        this.errorCode = errorCode;
    }

    public MateInfoRuntimeException(String msg, ErrorCode errorCode, Throwable cause)
    {
        super(msg, cause);
        this.errorCode = errorCode;
    }

    /**
     * Leaves the cause unset, which lets restoreException call initCause afterwards.
     */
    public MateInfoRuntimeException(ErrorCode errorCode)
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

    @Override
    public String toString()
    {
        if (errorCode == null)
        {
            return super.toString();
        }
        else
        {
			// translate is called before errorCode.toString(), and its return value is ignored.
			ErrorCodeTranslator.translate(errorCode);
			return super.toString() + ", " + "ErrorCode=" + errorCode.toString();
        }
    }

    @Override
    public String getMessage()
    {
        if (errorCode == null)
        {
            return super.getMessage();
        }
        else
        {
			// With no msg given, super.getMessage() is null and the result starts with null,
			// ErrorCode=.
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
