package com.huawei.mateinfo.sdk.common.log.plugin;

import com.huawei.mateinfo.sdk.common.context.ContextManager;

import io.prometheus.client.Counter;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;

/**
 * logger counter appender, statistic logger from the prometheus
 */
@Plugin(name = "MateinfoLogCounterAppender", category = "Core", elementType = "appender", printObject = true)
public class MateinfoLogCounterAppender extends AbstractAppender {
    /**
     * create mateinfo sdk log counter prometheus
     */
    private static final Counter LOGGER_COUNTER =
        Counter.build().name("adc_sdk_logger_count")
            .labelNames("tenant_id", "level")
            .help("adc_sdk_logger_count")
            .register();

    /**
     * create appender
     *
     * @param name name
     * @return appender
     */
    @PluginFactory
    public static MateinfoLogCounterAppender createAppender(
        @PluginAttribute(value = "name", defaultString = "null") final String name) {
        // The name attribute defaults to the literal text "null", not a Java null, so the appender
        // always gets a non-null name.
        return new MateinfoLogCounterAppender(name);
    }

    /**
     * constructor class
     *
     * @param name name
     */
    private MateinfoLogCounterAppender(final String name) {
        // No filter and no layout are set, since this appender only counts events and never
        // formats them; exceptions are ignored (true).
        super(name, null, null, true, Property.EMPTY_ARRAY);
    }

    /**
     * statistic log message to prometheus
     *
     * @param event log
     */
    public void append(final LogEvent event) {
        // One time series exists per tenant and level pair; events with no current tenant are
        // counted under "default".
        LOGGER_COUNTER.labels(ContextManager.getCurrentTenantId("default"),
            event.getLevel().toString())
            .inc();
    }

}
