/*
 * Reads tenant identity attributes from the CAS assertion stored in the current HTTP session and
 * checks a requested tenant id against it. Every lookup goes through getGamTenantMsg, which finds
 * the request that Spring binds to the current thread, so real values appear only on a request
 * thread of an application using CAS; elsewhere the result is an empty string.
 */
package com.huawei.us.kcms.common.base.util;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.jasig.cas.client.validation.Assertion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class GamUtil {

    private static final Logger log = LoggerFactory.getLogger(GamUtil.class);
    private static final String CONST_CAS_ASSERTION = "_const_cas_assertion_";
    private static final String GAM_TENANT_ID_KEY_FROM_SESSION = "tenantId";
    private static final String GAM_TENANT_ACCOUNT_KEY_FROM_SESSION = "tenantAccount";

    /**
     * 获取租户信息
     *
     * @return 扩展信息
     */
    public static Map<String, Object> getGamTenantInfo() {
        // The map always holds both keys, each mapped to a string that may be empty.
        Map<String, Object> extendMap = new HashMap<>();

        extendMap.put(
            GAM_TENANT_ID_KEY_FROM_SESSION,
            getGamTenantMsg(GAM_TENANT_ID_KEY_FROM_SESSION));
        extendMap.put(
            GAM_TENANT_ACCOUNT_KEY_FROM_SESSION,
            getGamTenantMsg(GAM_TENANT_ACCOUNT_KEY_FROM_SESSION));

        return extendMap;
    }

    public static String getGamTenantId() {
        return getGamTenantMsg(GAM_TENANT_ID_KEY_FROM_SESSION);
    }

    public static String getGamTenantAccount() {
        return getGamTenantMsg(GAM_TENANT_ACCOUNT_KEY_FROM_SESSION);
    }

    /**
     * 获取租户信息
     * 说明：该方法从session中的cas断言获取用户属性，依赖于接入cas，内部接口调用可能空指针，失败时返回空字符串
     *
     * @param key 属性名
     * @return 租户信息
     */
    private static String getGamTenantMsg(String key) {
        // Any failure, including a missing session attribute that leaves the assertion null, is
        // caught and turned into an empty string, so no exception reaches callers.
        try {
            RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
            if (requestAttributes == null) {
                return "";
            }

            HttpServletRequest request = null;
            if (requestAttributes instanceof ServletRequestAttributes) {
                request = ((ServletRequestAttributes) requestAttributes).getRequest();
            }

            if (request == null) {
                return "";
            }
            Assertion assertion = (Assertion) request.getSession().getAttribute(CONST_CAS_ASSERTION);

            // String.valueOf turns an absent attribute into the text "null" rather than an empty
            // string.
            return String.valueOf(assertion.getPrincipal().getAttributes().get(key));
        } catch (Throwable e) {
            log.debug("XmsLogExtendInfoBuilder getGamTenantMsg failed!", e);
            return "";
        }
    }

    /**
     * A null or empty tenantId passes without any check; otherwise the session tenant must be
     * present and equal exactly, so with no session tenant the result is false.
     */
    public static boolean tenantVerification(String tenantId) {

        if (StringUtils.isEmpty(tenantId)) {
            return true;
        }

        String session = getGamTenantId();

        if (StringUtils.isEmpty(session)) {
            return false;
        }

        if (tenantId.equals(session)) {
            return true;
        }

        return false;
    }

}
