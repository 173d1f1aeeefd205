/*
 * Carries the trace part of an incoming request, either a full trace context or only sampling
 * flags, which extraction returns to the caller instead of applying it.
 */
package com.huawei.mateinfo.sdk.common.context.transfer;

import brave.propagation.TraceContextOrSamplingFlags;

/**
 * 接口调用时上游传递过来的数据
 */
public class ExtractedContext {
    private TraceContextOrSamplingFlags traceContextOrSamplingFlags;

    public TraceContextOrSamplingFlags getTraceContextOrSamplingFlags() {
        return traceContextOrSamplingFlags;
    }

    public void setTraceContextOrSamplingFlags(TraceContextOrSamplingFlags traceContextOrSamplingFlags) {
        this.traceContextOrSamplingFlags = traceContextOrSamplingFlags;
    }
}
