/*
 * Holds the error codes used with KmsException as four-digit strings, and builds the lookup keys
 * for each code's texts. Codes 0001 to 0035 cover key, database and cipher failures, codes from
 * 0101 cover the SDK, and codes from 0901 cover general failures such as SQL, I/O, parameter
 * checks and access control. The three helpers turn a code into the keys of its message, cause and
 * solution, so "0007" gives "0007.message", "0007.cause" and "0007.solution".
 */
package com.huawei.us.kms.api.exception;

public class KmsExceptionCode {

    /**
     * Codes are strings, so the leading zeros are part of each value and of every key built from
     * it.
     */
    public static final String KMS_INIT_DATASOURCE_WRONG_PWD_ERROR = "0001";

    public static final String KMS_ROOT_KEY_EXPORT_ERROR = "0002";

    public static final String KMS_ROOT_KEY_LENGTH_NOT_MATCHED_ERROR = "0003";

    public static final String KMS_KEY_ALIAS_ALREADY_EXISTS = "0004";

    public static final String KMS_REGISTER_WORKING_KEY_KEY_LENGTH_NOT_MATCHED_ERROR = "0005";

    public static final String KMS_CALL_BACK_ERROR = "0006";

    public static final String KMS_NO_WORKING_KEY_FOUND_ERROR = "0007";

    public static final String KMS_KEY_CANNOT_BE_USED_FOR_ENCRYPTION = "0008";

    public static final String KMS_KEY_CANNOT_BE_USED_FOR_DECRYPTION = "0009";

    public static final String KMS_INIT_ROOT_KEY_MATERIAL_ERROR = "0010";

    public static final String KMS_CORE_CIPHER_PARSE_ERROR = "0012";

    public static final String KMS_IMPORT_WORKING_KEY_LENGTH_ERROR = "0013";

    public static final String KMS_INIT_CERT_ERROR = "0014";

    public static final String KMS_NO_PLAIN_KEY_CONTENT_ERROR = "0015";

    public static final String KMS_WORKING_KEY_EXISTED_ERROR = "0016";

    public static final String KMS_REFRESH_SAME_WORKING_KEY_CONFLICT_ERROR = "0017";

    public static final String KMS_ROOT_KEY_MATERIAL_IN_DB_NOT_FOUND_ERROR = "0018";

    public static final String KMS_REFRESH_EXCEED_WORKING_KEY_MAX_VERSION_LIMIT = "0019";

    public static final String KMS_REFRESH_WORKING_KEY_REQUESTS_TOO_MANY_ERROR = "0020";

    public static final String KMS_MODIFY_WORKING_KEY_VERSION_STATUS_CONDITION_NOT_MET_ERROR = "0021";

    public static final String KMS_MODIFY_WORKING_KEY_STATUS_UNKNOWN_OPER_CODE_ERROR = "0022";

    public static final String KMS_DELETE_WORKING_KEY_CONDITION_NOT_MATCHED_ERROR = "0023";

    public static final String KMS_MODIFY_WORKING_KEY_STATUS_NO_VERSION_SPECIFIED_ERROR = "0024";

    public static final String KMS_DATABASE_CONNECTION_ERROR = "0025";

    public static final String KMS_ACCESS_DISABLED_WORKING_KEY_ERROR = "0026";

    public static final String KMS_SCHEDULE_REFRESH_WORKING_KEY_ERROR = "0027";

    public static final String KMS_ACCESS_DISABLED_WORKING_KEY_VERSION_ERROR = "0028";

    public static final String KMS_ENCRYPTION_ERROR = "0029";

    public static final String KMS_UPDATE_SECRET_FAILED = "0030";

    public static final String KMS_DELETE_WORKING_KEY_VERSION_CONDITION_NOT_MATCHED_ERROR = "0031";

    public static final String KMS_MODIFY_WORKING_KEY_CONDITION_NOT_MATCHED_ERROR = "0032";

    public static final String KMS_EXCEED_WORKING_KEY_MAX_SIZE_LIMIT = "0033";

    public static final String KMS_UNKNOWN_ENCRYPTION_ALGORITHM_INDEX_ERROR = "0034";

    public static final String KMS_ROOT_KEY_NOT_FOUND_BY_NAMESPACE_ERROR = "0035";

    /**
     * SDK codes, numbered from 0101, cover working-key queries, encryption, decryption, HTTP
     * client and cache setup, SSL connections and ciphertext parsing.
     */
    public static final String SDK_QUERY_WORKING_KEY_ERROR = "0101";

    public static final String SDK_ENCRYPT_ERROR = "0102";

    public static final String SDK_REFRESH_REGIST_WORKKEY_ERROR = "0103";

    public static final String SDK_ADD_WORKING_KEY_ERROR = "0104";

    public static final String SDK_REFRESH_WORKING_KEY_ERROR = "0105";

    public static final String SDK_DECRYPT_ERROR = "0106";

    public static final String SDK_INIT_RETROFIT_ERROR = "0107";

    public static final String SDK_SSL_CONNECTION_ERROR = "0108";

    public static final String SDK_INIT_CAFFEINECACHE_ERROR = "0109";

    public static final String SDK_CIPHER_PARSE_ERROR = "0110";

    /**
     * General codes from 0901 map broad failure kinds, such as SQL, I/O, parameter checks,
     * locking, table constraints and messaging, to fixed values.
     */
    public static final String OTHER_EXCEPTION_ERROR = "0901";

    public static final String SQLEXCEPTION_ERROR = "0902";

    public static final String IOEXCEPTION_ERROR = "0903";

    public static final String PARAM_CHECK_ERROR = "0904";

    public static final String SUM_ERROR = "0905";

    public static final String HTTP_MSG_NOT_READABLE_EXCEPTION_ERROR = "0905";

    public static final String PESS_LOCK_EXCEPTION_ERROR = "0906";

    public static final String DATA_NOT_MATCH_TABLE_CONSTRAINTS = "0907";

    public static final String RABBITMQ_EXCEPTION_ERROR = "0908";

    /**
     * Access-control failures use 0999, set apart from the 0901 to 0908 run.
     */
    public static final String ACCESS_CTRL_EXCEPTION_ERROR = "0999";

    /**
     * These suffixes are appended to a code to form three parallel lookup keys; because they are
     * private, outside code reaches them only through the helpers below.
     */
    private static final String MESSAGE_SUFFIX = ".message";

    private static final String MESSAGE_CAUSE = ".cause";

    private static final String MESSAGE_SOLUTION = ".solution";

    /**
     * Plain concatenation with no checks: a null code gives "null.message", and an unknown code
     * still yields a key.
     */
    public static String getMessageCode(String code) {
        return code + MESSAGE_SUFFIX;
    }

    /**
     * Follows the same scheme as getMessageCode, so the encryption failure code gives
     * "0029.cause".
     */
    public static String getCauseCode(String code) {
        return code + MESSAGE_CAUSE;
    }

    /**
     * Completes the set of three; "0904" becomes "0904.solution".
     */
    public static String getSolutionCode(String code) {
        return code + MESSAGE_SOLUTION;
    }

}
