package com.huawei.mateinfo.sdk.crypto.pwd;

import com.huawei.mateinfo.sdk.crypto.exception.PwdException;

/**
 * Provide the definition of Pwd interface function.
 */
public interface Pwd {

    /**
     * Get a new password with length
     * @param length - Length of Pwd
     * @return new generated Pwd
     *
     * @throws PwdException check the length of Pwd, throw the exception.
     */
    public char[] getPwd(int length) throws PwdException;


}
