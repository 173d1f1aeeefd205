/*
 * Runnable form of the same hand-off. The constructor captures context and trace on the submitting
 * thread, and run() applies them around execute() on whichever thread runs it, then undoes them.
 */
package com.huawei.mateinfo.sdk.common.context.thread;

import brave.Tracing;
import brave.propagation.CurrentTraceContext;
import brave.propagation.TraceContext;

import com.huawei.mateinfo.sdk.common.context.support.TransmittableThreadLocal;
import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 通用 {@link Runnable} 包装类
 * 用于在不同线程中进行Context传递和TraceId传递
 */
@CommonAPI
public abstract class CommonRunnable implements Runnable {

    private final AtomicReference<Object> capturedRef;

    /**
     * Null when no Tracing was active when the task was created.
     */
    private final TraceContext traceContext;

    public CommonRunnable() {
        this.capturedRef = new AtomicReference<>(TransmittableThreadLocal.Transmitter.capture());
        Tracing tracing = Tracing.current();
        this.traceContext = tracing == null ? null : tracing.currentTraceContext().get();
    }

    @Override
    public final void run() {
        Object captured = capturedRef.get();
        // A second run finds the reference already cleared and throws instead of replaying the
        // context again.
        if (captured == null || !capturedRef.compareAndSet(captured, null)) {
            throw new IllegalStateException("Context has been released, env runnable can only be used once.");
        }
        Object backup = TransmittableThreadLocal.Transmitter.replay(captured);
        Tracing tracing = Tracing.current();
        // The scope closes before the finally block restores the context, so the trace scope sits
        // inside the replayed context.
        try (CurrentTraceContext.Scope scope = tracing == null ? null
            : tracing.currentTraceContext().maybeScope(traceContext)) {
            execute();
        } finally {
            TransmittableThreadLocal.Transmitter.restore(backup);
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "[%s]%s", this.getClass().getSimpleName(), super.toString());
    }

    /**
     * 设置方法的执行方法体，由子类重写
     */
    protected abstract void execute();
}
