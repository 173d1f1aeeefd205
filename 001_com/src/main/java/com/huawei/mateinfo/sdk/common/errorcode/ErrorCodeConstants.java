/*
 * Shared error-code strings: an SDK source prefix and eight-digit codes for common, internal,
 * logged-in-elsewhere and cross-tenant permission errors.
 */
package com.huawei.mateinfo.sdk.common.errorcode;

public interface ErrorCodeConstants {


    String SDK_ERROR_CODE_PREFIX = "ADC.COMM.SDK";

    /**
     * COMMON_ERROR 通用错误
     */
    String COMMON_ERROR = "01020000";

    /**
     * COMMON_INTERNAL_ERROR 通用内部错误
     */
    String COMMON_INTERNAL_ERROR = "01020003";

    /**
     * 当前用户在其他手机登录, 剔线
     */
    String USER_LOGIN_OTHER_MOBILE = "01020001";

    /**
     * 跨租户服务权限
     */
    String ACROSS_TENANT_SERVICE_PERMISSION = "01020002";
}
