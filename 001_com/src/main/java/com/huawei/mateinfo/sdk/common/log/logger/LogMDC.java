/*
 * Keys under which LogAware puts tenant and tracker ids into Log4j's ThreadContext.
 */
package com.huawei.mateinfo.sdk.common.log.logger;

public interface LogMDC {

    public final static String TENANT_MDC_KEY   = "tenant_id";

    public final static String TRACKER_MDC_KEY  = "tracker_id";

}
