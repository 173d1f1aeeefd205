/*
 * Builds Micrometer tags that carry a tenant id under the key tenant_id. The id is either passed
 * in or taken from ContextManager, which is given "1000" as its fallback. Every overload ends in
 * buildTenantTag(String), which keeps the first non-blank of the argument and the context tenant.
 */
package com.huawei.mateinfo.sdk.common.monitor;

import com.google.common.collect.Lists;
import com.huawei.mateinfo.sdk.common.context.ContextManager;

import io.micrometer.core.instrument.ImmutableTag;
import io.micrometer.core.instrument.Tag;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * MicroMeter工具类
 */
public class MicroMeterUtils {
    public static final Object GAUGE_OBJECT = new Object();

    public static final String TAG_TENANT_ID = "tenant_id";

    private static final String DEFAULT_TENANT_ID = "1000";

    public static List<Tag> buildTenantTags(String tenantId) {
        return Lists.newArrayList(buildTenantTag(tenantId));
    }

    public static List<Tag> buildTenantTags() {
        return buildTenantTags(ContextManager.getCurrentTenantId(DEFAULT_TENANT_ID));
    }

    public static Tag buildTenantTag(String tenantId) {
        // Java evaluates both arguments, so the context lookup runs even when tenantId is given. A
        // non-blank tenantId always wins; a blank or null one is replaced by the context value.
        return new ImmutableTag(TAG_TENANT_ID,
                StringUtils.firstNonBlank(tenantId, ContextManager.getCurrentTenantId(DEFAULT_TENANT_ID)));
    }

    public static Tag buildTenantTag() {
        return buildTenantTag(ContextManager.getCurrentTenantId(DEFAULT_TENANT_ID));
    }

}
