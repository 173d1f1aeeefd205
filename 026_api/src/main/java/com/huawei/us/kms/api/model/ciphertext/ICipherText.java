package com.huawei.us.kms.api.model.ciphertext;

/**
 * 密文base接口
 */
public interface ICipherText {

    /**
     * @return 版本号
     *
     */
    byte getVersion();

    /**
     * @return 密钥ID
     *
     */
    String getKeyId();

    /**
     * @return 密钥版本
     *
     */
    int getKeyVersion();

    /**
     * @return 算法Index
     *
     */
    int getAlgIndex();

    /**
     * @return 密文数据长度
     *
     */
    int getCipherLength();

    /**
     * @return 初始向量
     *
     */
    byte[] getCipherIv();

    /**
     * @return 密文
     *
     */
    byte[] getCipherContent();
}
