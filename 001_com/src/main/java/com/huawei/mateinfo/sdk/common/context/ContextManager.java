/*
 * Static facade over three shared context objects: system values such as tenant, user, machine
 * user, locale and the hierarchy and app maps; request metadata; and free-form custom entries.
 * Most accessors delegate straight to the SystemContext and add defaulting through
 * StringUtils.defaultIfEmpty. clearAll resets all three objects and is the single call that
 * empties every context together.
 */
package com.huawei.mateinfo.sdk.common.context;

import com.huawei.mateinfo.sdk.common.context.support.ContextConstant;
import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;

import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * platform thread context manager
 *
 */
@CommonAPI
public abstract class ContextManager implements ContextConstant {
    /**
     * Single instances shared by all callers of the static methods; the values themselves live in
     * the holders each object creates.
     */
    private static final SystemContext SYSTEM_CONTEXT = new SystemContext();
    private static final RequestContext REQUEST_CONTEXT = new RequestContext();
    private static final CustomContext CUSTOM_CONTEXT = new CustomContext();

    public static void clearAll() {
        SYSTEM_CONTEXT.clearAll();
        REQUEST_CONTEXT.clearAll();
        CUSTOM_CONTEXT.clearAll();
    }

    public static SystemContext getSystemContext() {
        return SYSTEM_CONTEXT;
    }

    public static RequestContext getRequestContext() {
        return REQUEST_CONTEXT;
    }

    public static CustomContext getCustomContext() {
        return CUSTOM_CONTEXT;
    }

    /**
     * 如果租户上下文中有租户ID，返回 true，否则返回 false
     *
     * @return 租户上下文中有租户ID，返回 true，否则返回 false
     */
    public static boolean hasCurrentTenantId() {
        return getSystemContext().hasTenantId();
    }

    public static String getCurrentTenantId() {
        // Never returns null: a missing or empty tenant ID becomes the empty string.
        return StringUtils.defaultIfEmpty(getSystemContext().getTenantId(), "");
    }

    /**
     * 设置租户上下文中的租户ID
     *
     * @param tenantId 租户ID
     */
    public static void setCurrentTenantId(String tenantId) {
        getSystemContext().setTenantId(tenantId);
    }

    public static String getCurrentTenantId(String defaultValue) {
        // The one-argument overload already maps null to "", so defaultValue is used whenever the
        // tenant ID is null or empty.
        return StringUtils.defaultIfEmpty(getCurrentTenantId(), defaultValue);
    }

    public static boolean hasCurrentTrackerId() {
        return getSystemContext().hasTrackerId();
    }

    public static String getCurrentTrackerId() {
        return getSystemContext().getTrackerId();
    }

    public static String getCurrentTrackerId(String defaultValue) {
        return StringUtils.defaultIfEmpty(getCurrentTrackerId(), defaultValue);
    }

    public static Locale getCurrentLocale() {
        return getSystemContext().getLocale();
    }

    public static void setCurrentLocale(Locale locale) {
        // Serialises the locale as language or language_country. For example, Locale("zh", "CN")
        // becomes "zh_CN" and Locale("en") stays "en", and SystemContext.getLocale splits on the
        // underscore to rebuild it. Any variant is dropped, and a null locale throws
        // NullPointerException.
        String localeStr = StringUtils.isEmpty(locale.getCountry()) ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
        getSystemContext().setLocale(localeStr);
    }

    public static void setCurrentLocale(String locale) {
        getSystemContext().setLocale(locale);
    }

    public static boolean hasCurrentUserName() {
        return getSystemContext().hasUserName();
    }

    public static String getCurrentUserName() {
        return getSystemContext().getUserName();
    }

    public static void setCurrentUserName(String username) {
        getSystemContext().setUserName(username);
    }

    public static String getCurrentUserName(String defaultValue) {
        return StringUtils.defaultIfEmpty(getCurrentUserName(), defaultValue);
    }

    public static boolean hasCurrentMachineUserName() {
        return getSystemContext().hasMachineUserName();
    }

    public static String getCurrentMachineUserName() {
        return getSystemContext().getMachineUserName();
    }

    public static void setCurrentMachineUserName(String machineUserName) {
        getSystemContext().setMachineUserName(machineUserName);
    }

    public static String getCurrentMachineUserName(String defaultValue) {
        return StringUtils.defaultIfEmpty(getCurrentMachineUserName(), defaultValue);
    }

    /**
     * 调用最近的来源应用名
     *
     * @return 来源应用名
     */
    public static String getCurrentAppName() {
        // Reads from the app context map, which HierarchyContextManager merges entries into; gives
        // null if the key is absent.
        return getSystemContext().getAppContext().get("x-mateinfo-ctx-app");
    }

    /**
     * 调用最近的来源模块名
     *
     * @return 来源模块名
     */
    public static String getCurrentAppModule() {
        return getSystemContext().getAppContext().get("x-mateinfo-ctx-module");
    }

    /**
     * 当前调用是否是被应用直接调用
     */
    public static boolean getCurrentAppInvoke() {
        String appInvoke = getSystemContext().getAppContext().get("x-mateinfo-ctx-app-invoke");
        // Only the exact string "true" counts; null, "TRUE" or any other value gives false.
        return "true".equals(appInvoke);
    }

    /**
     * 层次调用上下文
     *
     * @return 层次调用上下文
     */
    public static Map<String, String> getCurrentHierarchyContext() {
        // HierarchyContextManager reads this map to back up the keys it is about to overwrite.
        return getSystemContext().getHierarchyContext();
    }
}
