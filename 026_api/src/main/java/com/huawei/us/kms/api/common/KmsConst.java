/*
 * Collects the shared names and defaults for the key service: file names for key material and
 * update info, the default alias and secret name, the algorithm, length, iteration and version
 * settings for root and working keys, and the header magic numbers. CIPHER_HEADER_MAGIC_VALUE is
 * the fixed magicValue of both CipherText and CipherTextV2.
 */
package com.huawei.us.kms.api.common;

public interface KmsConst {

    String ROOT_KEY_MATERIAL_FILENAME = "core_component.part";

    String KMS_DEFAULT_ALIAS = "kms_default";

    String KMS_DEFAULT_ROOT_KEY_FILENAME = "xms-base.cfg";

    String KMS_DEFAULT_WORKING_KEY_FILENAME = "xms-default.cfg";

    String KMS_UPDATE_INFO_FILENAME = "xms-updateinfo.json";

    String KMS_DEFAULT_SECRET = "xms-default-secret";

    String WORKING_KEY_DEFAULT_ALG = "AES";

    String ROOT_KEY_DEFAULT_DERIVATION_ALG = "PBKDF2WithHmacSHA256";

    int ROOT_KEY_DEFAULT_ITERATION_TIMES = 10000;

    int ROOT_KEY_DEFAULT_LENGTH = 256;

    int ROOT_KEY_DEFAULT_REFRESH_INTERVAL_IN_DAY = 365;

    int WORKING_KEY_DEFAULT_LENGTH = 256;

    int WORKING_KEY_INIT_VERSION = 1;

    int CIPHER_HEADER_MAGIC_VALUE = 1397379411;

    int CORE_CIPHER_HEADER_MAGIC_VALUE = 1936814961;

    String KMS_MESSAGE_SOURCE_BEAN_NAME = "kmsMessageSource";

    String KMS_ALIAS_KEY = "KMS_WORKING_KEY_ALIAS";
}
