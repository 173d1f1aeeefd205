/*
 * Unchecked MateInfoRuntimeException subtype whose constructors each forward to the matching
 * parent constructor. Its error code, message and toString behaviour therefore all come from the
 * parent.
 */
package com.huawei.mateinfo.sdk.common.exception;

import com.huawei.mateinfo.sdk.common.docs.annotation.APIPublishLevel;
import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;
import com.huawei.mateinfo.sdk.common.errorcode.ErrorCode;
import com.huawei.mateinfo.sdk.common.errorcode.ErrorCoded;

@CommonAPI(publishLevel = APIPublishLevel.PUBLIC)
public class MateInfoAccessDeniedException
    extends MateInfoRuntimeException
    implements ErrorCoded
{

    private static final long serialVersionUID = -4344485910205148949L;

    /**
     * No constructor here takes msgVisible, so the flag stays false. ExceptionUtils then gives
     * these exceptions the hidden generic code when they carry no usable ErrorCode.
     */
    public MateInfoAccessDeniedException()
    {
    }

    public MateInfoAccessDeniedException(String msg)
    {
        super(msg);
    }

    public MateInfoAccessDeniedException(Throwable cause)
    {
        super(cause);
    }

    public MateInfoAccessDeniedException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public MateInfoAccessDeniedException(String msg, ErrorCode errorCode)
    {
        super(msg, errorCode);
    }

    public MateInfoAccessDeniedException(ErrorCode errorCode, Throwable cause)
    {
        super(errorCode, cause);
    }

    public MateInfoAccessDeniedException(String msg, ErrorCode errorCode, Throwable cause)
    {
        super(msg, errorCode, cause);
    }

    public MateInfoAccessDeniedException(ErrorCode errorCode)
    {
        super(errorCode);
    }
}
