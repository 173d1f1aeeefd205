package com.huawei.us.kms.constant;

/**
 * KmsCore 内部常量
 */
public class KmsCoreConst {

    /**
     * 加密块尺寸大小 16 字节
     */
    public static final int AES_BLOCK_SIZE_IN_BYTES = 16;

}
