/*
 * Holds system-level context for the current caller: tenant, user, machine user and locale as
 * strings, plus two string maps for hierarchy and app context, each in its own holder. The tracker
 * ID is not stored here but is read from the current Brave tracing context. The tenant and locale
 * setters log a debug message when the value changes, and the map put-methods merge into the
 * existing map while the set-methods replace it.
 */
package com.huawei.mateinfo.sdk.common.context;

import brave.Tracing;

import com.huawei.mateinfo.sdk.common.context.holder.Holder;
import com.huawei.mateinfo.sdk.common.context.holder.system.AppContextHolder;
import com.huawei.mateinfo.sdk.common.context.holder.system.HierarchyContextHolder;
import com.huawei.mateinfo.sdk.common.context.holder.system.LocaleHolder;
import com.huawei.mateinfo.sdk.common.context.holder.system.MachineUserHolder;
import com.huawei.mateinfo.sdk.common.context.holder.system.TenantHolder;
import com.huawei.mateinfo.sdk.common.context.holder.system.UserHolder;
import com.huawei.mateinfo.sdk.common.context.support.TracingContextHelper;

import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系统上下文
 *
 */
public class SystemContext {

    private static final Logger LOGGER = LoggerFactory.getLogger(SystemContext.class);

    private Holder<String> tenantHolder = new TenantHolder();

    private Holder<String> userHolder = new UserHolder();

    private Holder<String> machineUserHolder = new MachineUserHolder();

    private Holder<String> localeHolder = new LocaleHolder();

    private Holder<Map<String, String>> hierarchyContextHolder = new HierarchyContextHolder();

    private Holder<Map<String, String>> appContextHolder = new AppContextHolder();

    public void clearAll() {
        tenantHolder.destroy();
        userHolder.destroy();
        machineUserHolder.destroy();
        localeHolder.destroy();
        hierarchyContextHolder.destroy();
        appContextHolder.destroy();
    }

    public boolean hasTenantId() {
        return StringUtils.isNotEmpty(tenantHolder.getValue());
    }

    public String getTenantId() {
        return tenantHolder.getValue();
    }

    public void setTenantId(String tenantId) {
        // The isDebugEnabled check comes first, so the holder is not read twice and the comparison
        // is skipped when debug logging is off. StringUtils.equals treats two nulls as equal, so
        // setting null over null logs nothing.
        if (LOGGER.isDebugEnabled() && !StringUtils.equals(tenantHolder.getValue(), tenantId)) {
            LOGGER.debug("current tenant changed, {} -> {}", tenantHolder.getValue(), tenantId);
        }
        tenantHolder.setValue(tenantId);
    }

    public void clearTenantId() {
        tenantHolder.destroy();
    }

    public boolean hasLocale() {
        return StringUtils.isNotEmpty(localeHolder.getValue());
    }

    public Locale getLocale() {
        String locale = localeHolder.getValue();
        // An empty or null value falls back to the JVM default locale.
        if (StringUtils.isEmpty(locale)) {
            return Locale.getDefault();
        }
        // Rebuilds the value written by ContextManager.setCurrentLocale: "zh_CN" splits into
        // language zh and country CN, and parts after the second are ignored. A trailing
        // underscore as in "zh_" leaves one part and throws ArrayIndexOutOfBoundsException.
        if (StringUtils.contains(locale, '_')) {
            String[] split = locale.split("_");
            return new Locale(split[0], split[1]);
        }
        return new Locale(locale);
    }

    public String getLocaleValue() {
        return localeHolder.getValue();
    }

    public void setLocale(String locale) {
        if (LOGGER.isDebugEnabled() && !StringUtils.equals(localeHolder.getValue(), locale)) {
            LOGGER.debug("current locale changed, {} -> {}", localeHolder.getValue(), locale);
        }
        localeHolder.setValue(locale);
    }

    public void clearLocale() {
        localeHolder.destroy();
    }

    public boolean hasTrackerId() {
        // Walks from Tracing.current() down to the current trace context and checks each level for
        // null, so it returns false when no tracer is set up or no span is in scope.
        return Tracing.current() != null && Tracing.current().currentTraceContext() != null && Tracing.current().currentTraceContext().get() != null;
    }

    public String getTrackerId() {
        // Read from tracing rather than from a holder, so this class has no setter for it.
        return TracingContextHelper.getCurrentTraceId();
    }

    public boolean hasUserName() {
        return StringUtils.isNotEmpty(userHolder.getValue());
    }

    public boolean hasMachineUserName() {
        return StringUtils.isNotEmpty(machineUserHolder.getValue());
    }

    public String getUserName() {
        return userHolder.getValue();
    }

    public String getMachineUserName() {
        return machineUserHolder.getValue();
    }

    public void setUserName(String username) {
        userHolder.setValue(username);
    }

    public void setMachineUserName(String machineUserName) {
        machineUserHolder.setValue(machineUserName);
    }

    public void clearUserName() {
        userHolder.destroy();
    }

    public void clearMachineUserName() {
        machineUserHolder.destroy();
    }

    public Map<String, String> getHierarchyContext() {
        return hierarchyContextHolder.getValue();
    }

    public void setHierarchyContext(Map<String, String> context) {
        hierarchyContextHolder.setValue(context);
    }

    public void putHierarchyContext(Map<String, String> context) {
        // Merges into the map the holder returns and keeps entries not in context;
        // setHierarchyContext replaces the whole map instead.
        hierarchyContextHolder.getValue().putAll(context);
    }

    public Map<String, String> getAppContext() {
        return appContextHolder.getValue();
    }

    public void setAppContext(Map<String, String> context) {
        appContextHolder.setValue(context);
    }

    public void putAppContext(Map<String, String> context) {
        // Same merge as putHierarchyContext, applied to the app context that
        // ContextManager.getCurrentAppName reads.
        appContextHolder.getValue().putAll(context);
    }
}
