/*
 * Holds shared constants for the crypto utilities: relative paths and inner names for key-material
 * files, names of configuration items, fixed lengths and iteration counts, algorithm and tenant
 * identifiers, character pools, and TLS and certificate names. The private constructor stops
 * instantiation, and every member is public static final, so other code reads these values
 * directly. Changing a path or name changes which file or item that code looks for.
 */
package com.huawei.mateinfo.sdk.crypto.utils;

import java.io.File;

public final class KeyConstant
{
    private KeyConstant()
    {
    }

    /**
     * These names begin with File.separator, so where the separator is "/" this one is
     * "/mateinfo-sign.keystore". It forms a full path when appended to a directory string that has
     * no trailing separator.
     */
    public static final String SIGN_KEYSTORE = File.separator + "mateinfo-sign.keystore";

    public static final String SIGN_CONFIG = File.separator + "mateinfo-security.conf";

    public static final String SIGN_KEYSTORE_PWD_ITEM = "SIGN_KEYSTORE_PASSWORD_ENC";

    public static final String HTTPS_KEYSTORE_PWD_ITEM = "HTTPS_KEYSTORE_PASSWORD_ENC";

    public static final String MATEINFO_HOME = "MATEINFO_HOME";

    public static final String MATEINFO_SEC_CONF_PATH = "MATEINFO_SEC_CONF_PATH";

    public static final String SIGN_KEYSTORE_ALIAS = "mateinfo-sign";

    public static final String SIGN_KEYSTORE_ROOT = "inoc_ca_v3";

    public static final String SIGN_KEYSTORE_ROOT_V2 = "inoc_ca_v2";

    public static final String SIGN_KEYSTORE_CA_V3_PUBK = "inoc_ca_v3_sign_publickey";

    /**
     * Every key-file path below starts with KEY_PATH followed by two more segments. For example,
     * ROOT_KEY_FILE_1 evaluates to "/gg/taeyeon/gee" where the separator is "/".
     */
    public static final String KEY_PATH = File.separator + "gg";

    public static final String ROOT_KEY_FILE_1 = KEY_PATH + File.separator + "taeyeon" + File.separator + "gee";

    /**
     * Each *_INNER constant repeats the last path segment of the file constant just before it, so
     * the two must be changed together.
     */
    public static final String ROOT_KEY_INNER_1 = "gee";

    public static final String ROOT_KEY_FILE_2 = KEY_PATH + File.separator + "jessica" + File.separator + "theboys";

    public static final String ROOT_KEY_INNER_2 = "theboys";

    public static final String ROOT_KEY_FILE_3 = KEY_PATH + File.separator + "yoona" + File.separator + "twinkle";

    public static final String ROOT_KEY_INNER_3 = "twinkle";

    public static final String ROOT_KEY_SALT_FILE = KEY_PATH + File.separator + "yuri" + File.separator + "mrmr";

    public static final String ROOT_KEY_SALT_INNER = "mrmr";

    /**
     * The three ROOT_KEY_AWS_* paths share one directory and differ only in the file name.
     * ROOT_KEY_AWS_SWITCH_VALUE is the string "true", not a boolean.
     */
    public static final String ROOT_KEY_AWS_SWITCH = KEY_PATH + File.separator + "oakmoss" + File.separator + "slow";

    public static final String ROOT_KEY_AWS_SWITCH_VALUE = "true";

    public static final String ROOT_KEY_AWS_KEYID = KEY_PATH + File.separator + "oakmoss" + File.separator + "quick";

    public static final String ROOT_KEY_AWS_REGION = KEY_PATH + File.separator + "oakmoss" + File.separator + "fast";

    public static final String ROOT_KEY_HASH = KEY_PATH + File.separator + "rtkaush" + File.separator + "hashush";

    public static final String ROOT_KEY_HASH_INNER = "hashush";

    /**
     * Unlike the other key-file paths, ROOT_KEY_TIME has no matching *_INNER name.
     */
    public static final String ROOT_KEY_TIME = KEY_PATH + File.separator + "tirkme" + File.separator + "rktime";

    public static final String WORK_KEY_FILE = KEY_PATH + File.separator + "sunny" + File.separator + "genie";

    public static final String WORK_KEY_INNER = "genie";

    public static final String WORK_KEY_HASH = KEY_PATH + File.separator + "wkkaush" + File.separator + "hazhangsh";

    public static final String WORK_KEY_HASH_INNER = "hazhangsh";

    /**
     * ROOT_KEY_MATERIAL_LENGTH, WORK_KEY_LENGTH and SALT_LENGTH all equal 16.
     * WORK_KEY_LENGTH_THIRTY_TWO provides the 32 alternative.
     */
    public static final int ROOT_KEY_MATERIAL_LENGTH = 16;

    public static final int WORK_KEY_LENGTH = 16;

    public static final int WORK_KEY_LENGTH_THIRTY_TWO = 32;

    public static final int SALT_LENGTH = 16;

    /**
     * Two separate iteration counts are kept: 10000 here and 5000 in ROOT_KEY_ITERATION_COUNT.
     */
    public static final int ITERATION_COUNT = 10000;

    public static final int OUTPUT_KEY_LENGTH_256 = 256;

    public static final int OUTPUT_KEY_LENGTH_128 = 128;

    public static final int OUTPUT_KEY_LENGTH_1024 = 1024;

    public static final int ROOT_KEY_ITERATION_COUNT = 5000;

    public static final int MAN_MACHINE_INTERFACE_PASSWORD_LENGTH = 8;

    public static final int MACHINE_INTERFACE_PASSWORD_LENGTH = 64;

    public static final int CSRF_TOKEN_LENGTH = 64;

    public static final int CACHE_LENGTH = 2048;

    public static final String AES256 = "AES256";

    /**
     * These three ints are distinct (2, 3, 8), so callers can tell them apart with == or a switch.
     * What each value means is set by the code that reads it.
     */
    public static final int PBKDF2_WITH_HMAC_SHA256 = 2;

    public static final int HMAC_SHA256 = 3;

    public static final int SHA256 = 8;

    /**
     * TENANT_AES_128 and TENANT_AES_256 are TENANT_AES_CRYPTOID with "1" or "2" appended. They are
     * strings, so compare them with equals rather than ==.
     */
    public static final String TENANT_AES_128 = "19991";

    public static final String TENANT_AES_256 = "19992";

    public static final String TENANT_AES_CRYPTOID = "1999";

    public static final String TENANT_HASH_CRYPTOID = "2999";

    public static final int TOKEN_LENGTH = 32;

    /**
     * The four character pools together hold 26 + 26 + 10 + 29 = 91 characters.
     */
    public static final char[] LOWERCASE_ARRAY = "abcdefghijklmnopqrstuvwxyz".toCharArray();

    public static final char[] UPPERCASE_ARRAY = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    public static final char[] NUMBER_ARRAY = "0123456789".toCharArray();

    /**
     * This pool has 29 symbols and leaves out space, both quote marks and backslash.
     */
    public static final char[] SPECIAL_CHAR_ARRAY = {
            '`', '~', '!', '@', '#', '$', '%', '^', '&', '*', '(', ')', '-', '_', '=', '+', '|',
            '[', '{', '}', ']', ';', ',', '<', '.', '>', '/', '?', ':'
    };

    /**
     * These are configuration item names. The normal and compatibility modes each have a version
     * item and a ciphers item; strict mode also has a cert-error-action item.
     */
    public static final String MATEINFO_KEYSTORE_PATH_ITEM = "SSL_MATEINFO_KEYSTORE_PATH";

    public static final String SSL_STRICT_MODE_VERSION_ITEM = "SSL_STRICT_MODE_VERSION";

    public static final String SSL_STRICT_MODE_CIPHERS_ITEM = "SSL_STRICT_MODE_CIPHERS";

    public static final String SSL_STRICT_MODE_CERT_ERROR_ACTION_ITEM = "SSL_STRICT_MODE_CERT_ERROR_ACTION";

    public static final String SSL_NORMAL_MODE_VERSION_ITEM = "SSL_NORMAL_MODE_VERSION";

    public static final String SSL_NORMAL_MODE_CIPHERS_ITEM = "SSL_NORMAL_MODE_CIPHERS";

    public static final String SSL_COMPATIBILITY_MODE_VERSION_ITEM = "SSL_COMPATIBILITY_MODE_VERSION";

    public static final String SSL_COMPATIBILITY_MODE_CIPHERS_ITEM = "SSL_COMPATIBILITY_MODE_CIPHERS";

    public static final String SSL_VERSION_1 = "TLSv1.0";

    public static final String SSL_VERSION_11 = "TLSv1.1";

    public static final String SSL_VERSION_12 = "TLSv1.2";

    public static final String SSL_ALG_SHA1 = "sha1";

    public static final String SSL_ALG_MD5 = "md5";

    /**
     * "RSA" and "EC" are standard JCA key algorithm names. The *_SIZE constants give the key size
     * in bits for each.
     */
    public static final String SSL_ALG_RSA = "RSA";

    public static final int SSL_ALG_RSA_SIZE = 2048;

    public static final String SSL_ALG_ECC = "EC";

    public static final int SSL_ALG_ECC_SIZE = 256;

    /**
     * "X.509" is the standard certificate type name accepted by CertificateFactory.getInstance.
     */
    public static final String CERT_FORMAT = "X.509";

    public static final String CERTIFICATE_ERROR = "ErrorCert";

    public static final String CERT_LOG_PERIOD_ITEM = "CERT_LOG_PERIOD";
}
