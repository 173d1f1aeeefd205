/*
 * Unchecked MateInfoRuntimeException subtype whose constructors each forward to the matching
 * parent constructor. Its error code handling, message text and MsgVisible behaviour therefore all
 * come from the parent.
 */
package com.huawei.mateinfo.sdk.common.exception;

import com.huawei.mateinfo.sdk.common.docs.annotation.APIPublishLevel;
import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;
import com.huawei.mateinfo.sdk.common.errorcode.ErrorCode;
import com.huawei.mateinfo.sdk.common.errorcode.ErrorCoded;

@CommonAPI(publishLevel = APIPublishLevel.PUBLIC)
public class MateInfoValidationException
    extends MateInfoRuntimeException
    implements ErrorCoded
{

    private static final long serialVersionUID = 3719203393309281352L;

    /**
     * None of these constructors takes msgVisible, so the flag stays false unless code sets the
     * inherited field directly.
     */
    public MateInfoValidationException()
    {
    }

    public MateInfoValidationException(String msg)
    {
        super(msg);
    }

    public MateInfoValidationException(Throwable cause)
    {
        super(cause);
    }

    public MateInfoValidationException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public MateInfoValidationException(String msg, ErrorCode errorCode)
    {
        super(msg, errorCode);
    }

    public MateInfoValidationException(ErrorCode errorCode, Throwable cause)
    {
        super(errorCode, cause);
    }

    public MateInfoValidationException(String msg, ErrorCode errorCode, Throwable cause)
    {
        super(msg, errorCode, cause);
    }

    public MateInfoValidationException(ErrorCode errorCode)
    {
        super(errorCode);
    }
}
