package com.huawei.mateinfo.sdk.crypto.token;

import com.huawei.mateinfo.sdk.crypto.exception.TokenException;

/**
 * <p>
 * token接口
 * </p>
 */

public interface Token {

    /**
     * 生成token
     * @return token
     * @throws TokenException token异常
     */
    String createToken() throws TokenException;
}
