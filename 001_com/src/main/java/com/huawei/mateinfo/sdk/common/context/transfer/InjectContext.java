/*
 * Wraps the trace context to write into an outgoing request; it is passed to the propagation
 * injector as is.
 */
package com.huawei.mateinfo.sdk.common.context.transfer;

import brave.propagation.TraceContext;

/**
 * 通用注入参数类，用于传递tracecontext
 */
public class InjectContext {
    private TraceContext traceContext;

    public TraceContext getTraceContext() {
        return traceContext;
    }

    public void setTraceContext(TraceContext traceContext) {
        this.traceContext = traceContext;
    }
}
