/*
 * A base for string holders in the "System" category, whose initial value is "" rather than null.
 */
package com.huawei.mateinfo.sdk.common.context.holder.system;

import com.huawei.mateinfo.sdk.common.context.holder.AbstractHolder;

import java.util.function.BiConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractSystemHolder extends AbstractHolder<String> {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractSystemHolder.class);

    public AbstractSystemHolder() {
    }

    public String getCategory() {
        return "System";
    }

    @Override
    protected String initialHolderValue() {
        return "";
    }

    /**
     * Passes the old and new values to the consumer. Any Throwable it raises, Errors included, is
     * logged at error level without its stack trace and is not rethrown, so the caller carries on.
     */
    protected void consumeValue(BiConsumer<String, String> consumer, String oldValue, String newValue) {
        try {
            consumer.accept(oldValue, newValue);
        } catch (Throwable t) {
            LOGGER.error("nothing to do, this is an ignored exception");
        }

    }
}
