package com.huawei.mateinfo.sdk.common.context.support;

/**
 * Thread local whose value is handed to child threads and, through the inherited nested
 * {@code Transmitter} (capture, replay, restore), to pooled worker threads. Subclasses may override
 * initialValue, childValue and copy.
 *
 * @param <T> value type
 */
public class TransmittableThreadLocal<T> extends com.alibaba.ttl.TransmittableThreadLocal<T> {
}
