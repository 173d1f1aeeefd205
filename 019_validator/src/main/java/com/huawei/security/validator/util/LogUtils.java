package com.huawei.security.validator.util;

/**
 * 日志工具类 特殊字符过滤 以及自定义漏洞的支持
 *
 */
public final class LogUtils {

    /**
     * 子串下标
     */
    private static final int SUB_STRING_INDEX = 3;

    private LogUtils() {
    }

    /**
     * 日志清洗
     *
     * @param message 日志输入
     * @return 清洗后的日志
     */
    public static String cleanLog(String message) {
        // Replacing CR and LF keeps one message on one log line, so input cannot forge extra log
        // entries.
        if (message != null) {
            return message.replace('\n', '_').replace('\r', '_');
        }

        return "";
    }

    /**
     * 是否包含xml实体
     *
     * @param xml 输入的xml串
     * @return 是否包含
     */
    public static boolean isContainXmlEntity(String xml) {
        // Null or empty input counts as having no entity declarations.
        if (EmptyUtils.isEmpty(xml)) {
            return false;
        }
        String cleanXml = removeXmlStr(xml, "<![CDATA["); // 去掉CDATA中的值，该部分值无需扫描
        return cleanXml.contains("<!DOCTYPE") || cleanXml.contains("<!ENTITY");
    }

    /**
     * Removes each CDATA block through its closing "]]>"; an unterminated opener alone is removed.
     */
    private static String removeXmlStr(String xml, String doctypeContent) {
        String xmlStr = xml;
        while (xmlStr.contains(doctypeContent)) {
            String firstPart = xmlStr.substring(0, xmlStr.indexOf(doctypeContent));
            String secondPart = xmlStr.substring(xmlStr.indexOf(doctypeContent) + doctypeContent.length());
            // SUB_STRING_INDEX is the length of "]]>".
            int endIndex = secondPart.indexOf("]]>");
            if (endIndex >= 0) {
                secondPart = secondPart.substring(endIndex + SUB_STRING_INDEX);
            }
            xmlStr = firstPart + secondPart;
        }
        return xmlStr;
    }
}
