/*
 * Shared constants for the SDK: service identifiers, property keys read through SdkConfig,
 * environment variable names, HTTP status codes and defaults. Several numeric defaults (cache
 * size, TTLs, retry interval) are held as strings, matching the String defaults that
 * getStringValueByName takes.
 */
package com.huawei.us.sdk.common.constant;

/**
 * sdk constant values
 */
public class SdkConst {
    public static final String KMS = "KMS";
    public static final String CMS = "CMS";
    public static final String PMS = "PMS";
    /**
     * Key that ServerMetaConfig uses when it registers its version retry task with RetryUtil.
     */
    public static final String SYSTEM = "SYSTEM";

    public static final String XMS_DEFAULT_URL = "default";
    public static final int DEFAULT_MAP_SIZE = 100;
    public static final String SDK_CONFIG_PATH = "sdk.config.path";
    /**
     * Classpath location handed to ResourceUtil, together with the XMS_SDK_SECRET_PATH environment
     * value, when SdkConfig builds its property map.
     */
    public static final String SDK_PROPERTIES_PATH = "/config/sec-sdk.properties";
    public static final String CAFFEINE_CACHE_SIZE = "10000";
    public static final String CAFFEINE_CACHE_TTL = "3600";
    public static final String CAFFEINE_CACHE_TTL_PMS = "600";

    public static final String HTTPS_HEADER = "https://";
    /**
     * Marks a path to be read from the classpath. RetrofitClientUtil uses it as the secret folder
     * when XMS_SDK_SECRET_PATH is unset, and SslCommonUtil strips it, with any slashes after it,
     * before loading the resource.
     */
    public static final String CLASSPATH_PREFIX = "classpath:";

    public static final int DEFAULT_THREAD_SIZE = 5;

    /**
     * The names from here to XMS_NAMESPACE are read with System.getenv; xms.ip, xms.port and the
     * ssl.client.* names below are keys in the SdkConfig property map.
     */
    public static final String XMS_SDK_SECRET_PATH = "XMS_SDK_SECRET_PATH";
    public static final String XMS_SERVICE_URL = "XMS_SERVICE_URL";
    public static final String XMS_SERVER_NAME = "XMS_SERVER_NAME";
    public static final String XMS_SERVER_PORT = "XMS_SERVER_PORT";
    public static final String XMS_NAMESPACE = "XMS_NAMESPACE";
    public static final String XMS_IP = "xms.ip";
    public static final String XMS_PORT = "xms.port";
    public static final String SSL_CLIENT_KEYSTORE = "ssl.client.keystore";
    /**
     * Keys ending in -password name a file whose contents are decrypted to give the password; they
     * do not hold the password itself.
     */
    public static final String SSL_CLIENT_KEYSTORE_PWD_PATH = "ssl.client.keystore-password";
    public static final String SSL_CLIENT_KEYSTORE_TYPE = "ssl.client.keystore-type";
    public static final String SSL_CLIENT_TRUSTSTORE = "ssl.client.truststore";
    public static final String SSL_CLIENT_TRUSTSTORE_PWD_PATH = "ssl.client.truststore-password";
    public static final String SSL_CLIENT_TRUSTSTORE_TYPE = "ssl.client.truststore-type";
    public static final String SSL_CLIENT_PRIVATE_KEY_PATH = "ssl.client.private-key";
    public static final String SSL_CLIENT_PRIVATE_KEY_PWD_PATH = "ssl.client.private-key-password";
    public static final String SSL_CLIENT_PUBLIC_KEY_PATH = "ssl.client.public-key";
    public static final String SSL_CLIENT_TRUST_CERT_PATH = "ssl.client.trust-cert";

    /**
     * callExecute checks only this code; any other status becomes an IOException.
     */
    public static final int HTTP_RESPONSE_SUCCESS = 200;
    public static final int HTTP_RESPONSE_INTERNAL_ERROR = 500;
    public static final int HTTP_RESPONSE_ALREADY_REGISTERED = 300;
    public static final int HTTP_RESPONSE_ALREADY_UNREGISTERED = 204;

    public static final String CLIENT_RETRY_INTERVAL_IN_SEC = "sdk.retry.interval.second";
    public static final String CLIENT_RETRY_INTERVAL_DEFAULT_IN_SEC = "60";

    public static final String DOCKER_NAMESPACE_ENV_KEY = "KUBE_POD_NAMESPACE";
    public static final String VM_NAMESPACE_ENV_KEY = "REGISTER_NODE_NAMESPACE";

    /**
     * Map key under which ServerMetaConfig stores the version string it fetched.
     */
    public static final String BACKEND_VERSION_KEY = "XMS_SERVICE_VERSION";

    /**
     * Environment variable giving the CRL file path; when it is unset, null is passed to the SSL
     * context wrapper and to CrlUtils.
     */
    public static final String XMS_CRL_PATH = "XMS_CRL_PATH";
}
