/*
 * Reads the current trace id from the Brave tracing library and makes new ids from it.
 */
package com.huawei.mateinfo.sdk.common.context.support;

import brave.Tracing;
import brave.internal.Platform;

public class TracingContextHelper {
    public static String getCurrentTraceId() {
        // Returns null when there is no Tracing, no current trace context or no active span
        // context, so callers must handle null.
        if ((Tracing.current() == null)  || (Tracing.current().currentTraceContext() == null)  || (Tracing.current().currentTraceContext().get() == null)) {
            return null;
        }
        return Tracing.current().currentTraceContext().get().traceIdString();
    }

    public static String generateTraceId() {
        // Long.toHexString drops leading zeros, so the id can be shorter than 16 hex digits.
        return Long.toHexString(Platform.get().nextTraceIdHigh());
    }
}
