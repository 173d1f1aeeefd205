/*
 * Removes tab, carriage-return and newline characters from a string; a null argument throws.
 */
package com.huawei.gtscloud.alarmsdk.util;

public class ParamUtils {

    public static String replaceBlank(String str) {
        return str.replaceAll("\t|\r|\n", "");
    }
}
