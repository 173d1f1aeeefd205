/*
 * Maps check-type strings to a fixed set of categories, each carrying a string value from
 * CheckEngineConstant, with OTHERTYPE returned for null or unrecognised input so lookups never
 * yield null.
 */
package com.huawei.security.checkengine.util;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * check-engine校验器枚举
 *
 */
public enum CheckTypeEnum {

    /**
     * 命令注入类别
     */
    COMMAND_INJECTION(CheckEngineConstant.COMMAND_INJECTION),

    /**
     * 目录穿越类别
     */
    DIRECTORY_TRAVERSAL(CheckEngineConstant.DIRECTORY_TRAVERSAL),

    /**
     * LDAP注入类别
     */
    LDAP_INJECTION(CheckEngineConstant.LDAP_INJECTION),

    /**
     * SQL注入类别
     */
    SQL_INJECTION(CheckEngineConstant.SQL_INJECTION),

    /**
     * XSS类别
     */
    XSS(CheckEngineConstant.XSS),

    /**
     * XML类别
     */
    XML(CheckEngineConstant.XML_XXE),

    /**
     * RAR类别
     */
    RAR(CheckEngineConstant.RAR),

    /**
     * TAR类别
     */
    TAR(CheckEngineConstant.TAR),

    /**
     * TARGZ类别
     */
    TARGZ(CheckEngineConstant.TARGZ),

    /**
     * ZIP类别
     */
    ZIP(CheckEngineConstant.ZIP),

    /**
     * 其他类型
     */
    OTHERTYPE("");
    private static final Logger LOG = LoggerFactory.getLogger(CheckTypeEnum.class);
    /**
     * Set once per constant when the enum is initialised; OTHERTYPE is constructed with an empty
     * value.
     */
    private String value;

    CheckTypeEnum(String value) {
        this.value = value;
    }

    /**
     * 根据字符串匹配枚举
     *
     * @param checkTypeString
     *            校验规则字符串
     * @return 规则的枚举
     */
    public static CheckTypeEnum getEnumFromString(String checkTypeString) {
        if (checkTypeString == null) {
            return OTHERTYPE;
        } else {
            try {
                // Matches enum constant names after upper-casing, not the stored values, so
                // "targz" or "Sql_Injection" resolve while "XML_XXE" gives OTHERTYPE because the
                // constant is named XML; Locale.ENGLISH keeps the case mapping independent of the
                // default locale.
                return valueOf(checkTypeString.toUpperCase(Locale.ENGLISH));
            } catch (IllegalArgumentException e) {
                // valueOf throws IllegalArgumentException when no constant has that name; it is
                // absorbed here and logged only at debug level.
                LOG.debug("[WSF-CheckEngine] Failing recognition for validator's class type.");
                return OTHERTYPE;
            }
        }
    }

    /**
     * 获取规则类别对应的字符串
     *
     * @return 规则类别对应的字符串
     */
    public String getCheckTypeName() {
        return value;
    }

}
