/*
 * Masks sensitive text before it is shown or logged, using a stateless singleton. The generic
 * string mask keeps a short prefix, and for long input also a suffix, around a fixed six-star
 * block. IP masking falls back on it for input that fails the IP check, and map masking applies it
 * to every value. Email, phone, ID card and name masking are handed to AnonymizationUtils, with a
 * type key fixed in each method.
 */
package com.huawei.mateinfo.sdk.security.sensitive;

import com.huawei.mateinfo.sdk.security.string.CubeStringUtils;
import com.huawei.us.common.sensitive.AnonymizationUtils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 敏感数据处理工具
 *
 */
public enum CubeSensitiveUtils {
    /**
     * INSTANCE
     */
    INSTANCE;

    /**
     * 字符串掩码，中间部分用******代替
     *
     * @param inputStr 待掩码内容
     * @return 掩码后字符串
     */
    public String anonymizationString(final String inputStr) {
        if (inputStr == null || inputStr.isEmpty()) {
            return inputStr;
        }

        // 长度大于5保留前4个字符，否则只保留首字符；长度大于8时再保留后4个字符
        StringBuilder sb = new StringBuilder(20);
        // Examples: "abcdefghij" (length 10) gives "abcd******ghij", "abcdef" (length 6) gives
        // "abcd******", and "abc" gives "a******"; lengths 6 to 8 keep the four-character prefix
        // but get no suffix.
        if (inputStr.length() > 5) {
            sb.append(inputStr.substring(0, 4));
        } else {
            sb.append(inputStr.subSequence(0, 1));
        }
        sb.append("******");
        if (inputStr.length() > 8) {
            sb.append(inputStr.substring(inputStr.length() - 4));
        }
        return sb.toString();
    }

    /**
     * IP掩码处理，第二、三段用*代替
     *
     * @param ipStr 待掩码内容
     * @return 掩码后字符串
     */
    public String anonymizationIP(final String ipStr) {
        if (ipStr == null || ipStr.isEmpty()) {
            return ipStr;
        }

        if (!CubeStringUtils.INSTANCE.isValidIP(ipStr)) {
            return anonymizationString(ipStr);
        }

        String[] ipArr = new String[0];
        if (ipStr.contains(".")) {
            ipArr = StringUtils.split(ipStr, '.');
        } else if (ipStr.contains(":")) {
            ipArr = StringUtils.splitPreserveAllTokens(ipStr, ':');
        }

        ipArr[1] = "*";
        ipArr[2] = "*";
        return StringUtils.join(ipArr, '.');
    }

    /**
     * 处理Map的value
     *
     * @param inputMap 待处理map
     * @return 处理后字符串，格式为：{key1=掩码值1,key2=掩码值2}
     */
    public String anonymizationMapValue(final Map<String, String> inputMap) {
        // Null or empty input yields an empty string, not "{}".
        if (inputMap == null || inputMap.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append('{');
        for (Map.Entry<String, String> inputEntry : inputMap.entrySet()) {
            // Keys stay visible and only values are masked, so {a=abcdef} gives "{a=abcd******}";
            // a comma follows every pair, including the last.
            sb.append(inputEntry.getKey()).append('=').append(anonymizationString(inputEntry.getValue()));
            sb.append(',');
        }

        // 删除最后一个逗号
        sb.deleteCharAt(sb.length() - 1);
        sb.append('}');

        return sb.toString();
    }

    /**
     * 邮箱掩码
     *
     * @param origin 邮箱地址
     * @return 掩码后字符串
     */
    public String anonymizationEmail(String origin) {
        return AnonymizationUtils.anonymization("email", origin);
    }

    /**
     * 电话号码掩码
     *
     * @param origin 电话号码
     * @return 掩码后字符串
     */
    public String anonymizationPhone(String origin) {
        return AnonymizationUtils.anonymization("phone", origin);
    }

    /**
     * 身份证掩码
     *
     * @param origin 身份证号
     * @return 掩码后字符串
     */
    public String anonymizationIdCard(String origin) {
        return AnonymizationUtils.anonymization("idCard", origin);
    }

    /**
     * 姓名掩码
     *
     * @param origin 姓名
     * @return 掩码后字符串
     */
    public String anonymizationName(String origin) {
        return AnonymizationUtils.anonymization("name", origin);
    }
}
