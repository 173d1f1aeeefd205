package com.huawei.mateinfo.sdk.crypto.kdf;

import com.huawei.mateinfo.sdk.crypto.exception.KdfException;

/**
 * 密钥派生
 *
 */

public interface KDF {
    /**
     * 密钥派生
     * @param password      kdf原始数据字节数组
     * @param salt          加盐随机数字节数组
     * @param iterationCount 迭代次数
     * @param keyBits       生成密钥的长度
     * @return kdf值字节数组
     * @throws KdfException KDF处理异常
     */
    byte[] kdf(
            byte[] password, byte[] salt, int iterationCount, int keyBits
    ) throws KdfException;

    /**
     * 派生密钥校验
     * @param password 原始数据字节数组
     * @param salt 加盐随机数
     * @param iterationCount 迭代次数
     * @param keyLength 派生密钥长度
     * @param prk 待校验的派生密钥字节数组
     * @return 校验结果
     * @throws KdfException KDF处理异常
     */
    boolean validate(
            byte[] password, byte[] salt, int iterationCount, int keyLength, byte[] prk
    ) throws KdfException;

}
