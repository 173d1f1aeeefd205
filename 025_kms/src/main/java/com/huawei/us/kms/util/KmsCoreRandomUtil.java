package com.huawei.us.kms.util;

import com.huawei.us.kcms.common.base.util.RandomUtil;

/**
 * KMS Core 安全随机数工具, 由 {@link RandomUtil} 生成随机字节
 */
public class KmsCoreRandomUtil {

    private KmsCoreRandomUtil() {
    }

    /**
     * 生成指定字节数的安全随机数
     *
     * @param byteLen 字节数
     * @return 随机字节
     */
    public static byte[] generateBytes(int byteLen) {
        return RandomUtil.getRandomBytes(byteLen);
    }

    /**
     * 生成指定位数的安全随机数, 长度为 bits / 8 字节
     *
     * @param bits 位数, 如 256
     * @return 随机字节
     */
    public static byte[] generateBitsInByte(int bits) {
        // Whole bytes only, since the remainder is dropped: 256 bits give 32 bytes and 130 bits
        // give 16.
        return generateBytes(bits >> 3);
    }
}
