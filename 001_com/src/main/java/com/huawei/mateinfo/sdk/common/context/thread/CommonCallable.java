/*
 * Runs subclass work on another thread under the context and trace of the thread that created it.
 * The constructor snapshots both, and call() applies them around execute(). It then restores
 * whatever the executing thread had before, and each instance may be called once.
 */
package com.huawei.mateinfo.sdk.common.context.thread;

import brave.Tracing;
import brave.propagation.CurrentTraceContext;
import brave.propagation.TraceContext;

import com.huawei.mateinfo.sdk.common.context.support.TransmittableThreadLocal;
import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 通用 {@link java.util.concurrent.Callable} 包装类
 * 用于在不同线程中进行Context传递和TraceId传递
 *
 * @param <V> 方法返回值
 */
@CommonAPI
public abstract class CommonCallable<V> implements Callable<V> {

    private final AtomicReference<Object> capturedRef;

    private final TraceContext traceContext;

    public CommonCallable() {
        this.capturedRef = new AtomicReference<>(TransmittableThreadLocal.Transmitter.capture());
        Tracing tracing = Tracing.current();
        this.traceContext = tracing == null ? null : tracing.currentTraceContext().get();
    }

    /**
     * 最终执行方法，用于处理方法执行前的数据准备、示例对象关闭等工作
     *
     * @return 返回方法体执行结果
     */
    @Override
    public final V call() {
        Object captured = capturedRef.get();
        // Compare-and-set lets only one caller claim the snapshot. A repeat or concurrent call
        // either sees null or loses the race, and then throws.
        if (captured == null || !capturedRef.compareAndSet(captured, null)) {
            throw new IllegalStateException("TTL value reference is released after call!");
        }
        Object backup = TransmittableThreadLocal.Transmitter.replay(captured);
        V result;
        Tracing tracing = Tracing.current();
        try {
            // A null resource is legal in try-with-resources and is simply not closed, which
            // covers the case of no active Tracing.
            try (CurrentTraceContext.Scope scope = tracing == null ? null
                : tracing.currentTraceContext().maybeScope(traceContext)) {
                result = execute();
            }
        } finally {
            // Runs even when execute() throws, so the executing thread gets its prior values back.
            TransmittableThreadLocal.Transmitter.restore(backup);
        }
        return result;
    }

    /**
     * 设置方法的执行方法体，由子类重写
     *
     * @return 返回方法的执行结果
     */
    protected abstract V execute();

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "[%s]%s", this.getClass().getSimpleName(), super.toString());
    }
}
