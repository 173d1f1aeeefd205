/*
 * Gathers the crypto helpers behind one enum singleton, so callers reach them as
 * CubeCryptoUtils.INSTANCE.DIGEST, .ENCRYPT and so on. Each field holds the INSTANCE of another
 * enum, so no helper state is created here.
 */
package com.huawei.mateinfo.sdk.crypto;

import com.huawei.mateinfo.sdk.crypto.digest.DigestUtils;
import com.huawei.mateinfo.sdk.crypto.encrypt.DecryptUtils;
import com.huawei.mateinfo.sdk.crypto.encrypt.EncryptUtils;
import com.huawei.mateinfo.sdk.crypto.kdf.KDFUtils;
import com.huawei.mateinfo.sdk.crypto.mac.MacUtils;
import com.huawei.mateinfo.sdk.crypto.pwd.PwdUtils;
import com.huawei.mateinfo.sdk.crypto.sign.SignUtils;
import com.huawei.mateinfo.sdk.crypto.token.TokenUtils;

public enum  CubeCryptoUtils {

    INSTANCE;

    /**
     * These are instance fields despite their upper-case names; they are final and set once when
     * INSTANCE is built.
     */
    public final EncryptUtils ENCRYPT = EncryptUtils.INSTANCE;

    public final DecryptUtils DECRYPT = DecryptUtils.INSTANCE;

    public final DigestUtils DIGEST = DigestUtils.INSTANCE;

    public final MacUtils MAC = MacUtils.INSTANCE;

    public final KDFUtils KDF = KDFUtils.INSTANCE;

    public final TokenUtils TOKEN = TokenUtils.INSTANCE;

    public final PwdUtils PWD = PwdUtils.INSTANCE;

    public final SignUtils SIGN = SignUtils.INSTANCE;

}
