package com.huawei.mateinfo.sdk.crypto.pwd;

import com.huawei.mateinfo.sdk.crypto.exception.PwdException;
import com.huawei.mateinfo.sdk.crypto.pwd.impl.RandomPwd;

/**
 * Common className for pwd
 *
 */
public enum PwdUtils {

    INSTANCE;

    /**
     * Generate random pwd.
     * @param length - Length of pwd
     * @return  new generated pwd
     * @throws PwdException - Check the validity of length.
     */
    public String getRandomPwd(int length) throws PwdException {

        Pwd pwd = new RandomPwd();
        char[] result = pwd.getPwd(length);

        return new String(result);
    }

    /**
     * Generate salt randomly
     * @return  new generated salt
     */
    public String generateSalt() {

        // Salt is a 16-character random password, so it holds at least one character from each
        // class and meets the 16-byte minimum of the KDF only when encoded as one byte per
        // character.
        return new String(new RandomPwd().getPwd(16));
    }

}
