package com.huawei.us.kcms.common.base.validation.utils;

import java.text.Normalizer;

/**
 * 字符串规范化工具
 */
public class UsStringUtils {

    private UsStringUtils() {
    }

    /**
     * 按 NFKC 规范化字符串并去掉首尾空白, 以便校验时不被全角或组合字符绕过
     *
     * @param value 原字符串
     * @return 规范化后的字符串, null 返回 null
     */
    public static String normalizeString(String value) {
        return value == null ? null : Normalizer.normalize(value, Normalizer.Form.NFKC).trim();
    }
}
