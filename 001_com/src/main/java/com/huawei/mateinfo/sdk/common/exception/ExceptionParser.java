package com.huawei.mateinfo.sdk.common.exception;

import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;
import com.huawei.mateinfo.sdk.common.errorcode.ErrorCode;

/**
 * Pluggable mapper from a throwable to an ErrorCode; implementations are found through
 * MateInfoServiceLoader and the first whose isMatch is true wins.
 */
@CommonAPI
public interface ExceptionParser
{
    /**
     * 匹配异常
     * 
     * @param throwable
     *            异常
     * @return true,匹配； false，不匹配
     */
    boolean isMatch(Throwable throwable);

    /**
     * 获取errorCode
     * 
     * @param throwable
     *            异常
     * @return 异常解析后的errorCode
     */
    ErrorCode parse(Throwable throwable);

}
