/*
 * Holds configuration property names, their string defaults and fixed key-derivation parameters
 * shared across the SDK; the defaults are passed to SdkConfig lookups or used directly.
 */
package com.huawei.us.kms.sdk.common;

/**
 * @Classname KmsSdkConst
 */
public class KmsSdkConst {
    /**
     * 工作目录环境变量名
     */
    public static final String KMS_WORKSPACE_DIR_ENV = "XMS_WORKSPACE_DIR";

    /**
     * Read by KmsWorkingKeyCache with default 10000; the expiry key below defaults to 3600 there.
     */
    public static final String CAFFEINECACHE_SIZE = "caffeinecache.size";

    public static final String CAFFEINECACHE_EXPRIE_TIME = "caffeinecache.extime";

    public static final String KMS_UPDATE_CHECK_RATE = "kms.update.check.rate";

    public static final String KMS_UPDATE_CHECK_RATE_DEFAULT = "120";

    public static final String KEY_ALIASES_KEY = "KEY_ALIASES";

    public static final CharSequence DEFAULT_WORKING_KEY_ID = "324b85d5-17ac-48ac-929b-59d0995e1b93";

    public static final String KMS_PBKDF_ALG_KEY = "kms.pbkdf.alg.name";
    public static final String KMS_PBKDF_ALG_DEFAULT = "PBKDF2WithHmacSHA256";

    /**
     * Also the lower bound below which KmsSdkOwf.doPbkdf logs a warning.
     */
    public static final int KMS_PBKDF_ITERATION_COUNT_DEFAULT = 10000;

    /**
     * In bits, not bytes: 256 gives a 32-byte key from PBEKeySpec.
     */
    public static final int KMS_PBKDF_KEY_LEN_DEFAULT = 256;

    public static final String ESCAPE_MODE_KEY = "ESCAPE_MODE";

    public static final String ESCAPE_MODE_DEFAULT = "true";


}
