package com.huawei.mateinfo.sdk.crypto.token;

import com.huawei.mateinfo.sdk.crypto.exception.TokenException;
import com.huawei.mateinfo.sdk.crypto.token.impl.CsrfToken;
import com.huawei.mateinfo.sdk.crypto.token.impl.FileToken;
import com.huawei.mateinfo.sdk.crypto.token.impl.RFC4226MfaToken;

/**
 * <p>
 * token帮助类
 * </p>
 */
public enum TokenUtils {
    INSTANCE;

    /**
     * 生成RFC4226的mfa防重放token
     * @return MFA token
     * @throws TokenException token 异常
     */
    public String createRFC4226MfaToken() throws TokenException {
        // Each call builds a new token object, so no state carries between calls.
        Token token = new RFC4226MfaToken();
        return token.createToken();
    }

    /**
     * 生成CSRF token
     * @return CSRF token
     * @throws TokenException token 异常
     */
    public String createCsrfToken() throws TokenException {
        Token token = new CsrfToken();
        return token.createToken();
    }

    /**
     * 生成文件上传/下载token
     * @return 文件上传/下载token
     * @throws TokenException token 异常
     */
    public String createFileToken() throws TokenException {
        Token token = new FileToken();
        return token.createToken();
    }

}
