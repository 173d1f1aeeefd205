/*
 * Shared string constants for the check engine, grouped into lower-case archive and markup type
 * keywords, rule-file names ending in ".ce", mixed-case attack category names, and lower-case
 * image format names. CheckTypeEnum takes its stored values from the category and type constants
 * here, so editing one of those changes what its getCheckTypeName returns.
 */
package com.huawei.security.checkengine.util;

/**
 * check-engine  接口使用的常量类，用于控制不同关键字对规则的提取
 */
public class CheckEngineConstant {
    /**
     * XML_XXE, RAR, TAR, TARGZ and ZIP are the stored values of the CheckTypeEnum constants XML,
     * RAR, TAR, TARGZ and ZIP; note that XML_XXE holds only "xml", not the longer constant name.
     */
    public static final String XML_XXE = "xml";
    public static final String RAR = "rar";
    public static final String TAR = "tar";
    public static final String TARGZ = "targz";
    public static final String ZIP = "zip";
    /**
     * Rule-file keys are full file names including the ".ce" extension, so any lookup by these
     * keys must use exactly this spelling and case.
     */
    public static final String KEY_ZIP_OVERSIZED_UPLOADS = "1B_ZIP_Oversized_Uploads.ce";

    public static final String KEY_1A0_SQL_INJECTION_URL = "1A0_SQL-Injection-URL.ce";
    public static final String KEY_1A1_SQL_INJECTION_URL = "1A1_SQL-Injection-URL.ce";
    public static final String KEY_1B0_SQL_INJECTION_PARAM = "1B0_SQL-Injection-Param.ce";
    public static final String KEY_1B1_SQL_INJECTION_PARAM = "1B1_SQL-Injection-Param.ce";

    public static final String XSS = "xss";
    public static final String KEY_2A0_XSS_URL = "2A0_XSS-URL.ce";
    public static final String KEY_2A1_XSS_URL = "2A1_XSS-URL.ce";

    public static final String KEY_2B0_XSS_PARAM = "2B0_XSS-Param.ce";
    public static final String KEY_2B1_XSS_PARAM = "2B1_XSS-Param.ce";
    public static final String KEY_2C0_XSS_HEADER = "2C0_XSS-Header.ce";
    public static final String KEY_2C1_XSS_HEADER = "2C1_XSS-Header.ce";
    public static final String KEY_2D0_XSS_COOKIE = "2D0_XSS-Cookie.ce";
    public static final String KEY_2D1_XSS_COOKIE = "2D1_XSS-Cookie.ce";
    public static final String KEY_COMMAND_DIRECT = "3A_Command-Direct.ce";
    public static final String KEY_COMMAND_URL = "3B_Command-URL.ce";
    public static final String KEY_COMMAND_PARAM = "3C_Command-Param.ce";
    public static final String KEY_COMMAND_HEADER = "3D_Command-Header.ce";
    public static final String KEY_COMMAND_COOKIE = "3E_Command-Cookie.ce";
    public static final String KEY_XML_XXE = "2B_XML_XXE.ce";
    public static final String KEY_5A_DIRECTORYTRAVERSAL_DIRECT = "5A_DirectoryTraversal-Direct.ce";
    public static final String KEY_5B_DIRECTORYTRAVERSAL_URL = "5B_DirectoryTraversal-URL.ce";
    public static final String KEY_5C_DIRECTORYTRAVERSAL_PARAM = "5C_DirectoryTraversal-Param.ce";
    public static final String KEY_4A_LDAP_INJECTION_URL = "4A_LDAP-Injection-URL.ce";
    public static final String KEY_4B_LDAP_INJECTION_PARAM = "4B_LDAP-Injection-Param.ce";

    /**
     * These mixed-case names become CheckTypeEnum values; each of them upper-cases to its own enum
     * constant name, for example "SQL_Injection" to SQL_INJECTION, which is what lets
     * CheckTypeEnum.getEnumFromString find them.
     */
    public static final String SQL_INJECTION = "SQL_Injection";
    public static final String COMMAND_INJECTION = "Command_Injection";
    public static final String DIRECTORY_TRAVERSAL = "Directory_Traversal";
    public static final String LDAP_INJECTION = "LDAP_Injection";

    /**
     * Lower-case image format names, with "jpeg" and "jpg" kept as two separate entries.
     */
    public static final String BMP = "bmp";
    public static final String ICNS = "icns";
    public static final String ICO = "ico";
    public static final String TIFF = "tiff";
    public static final String GIF = "gif";
    public static final String JPEG = "jpeg";
    public static final String JPG = "jpg";
    public static final String PNG = "png";
}
