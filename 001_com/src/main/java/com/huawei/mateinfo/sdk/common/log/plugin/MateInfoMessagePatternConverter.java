package com.huawei.mateinfo.sdk.common.log.plugin;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.pattern.ConverterKeys;
import org.apache.logging.log4j.core.pattern.LogEventPatternConverter;
import org.apache.logging.log4j.core.pattern.PatternConverter;

/**
 * Pattern converter "%mateinfo_msg" of the generated log4j2.yaml: writes the event's formatted
 * message.
 */
@Plugin(name = "MateInfoMessagePatternConverter", category = PatternConverter.CATEGORY)
@ConverterKeys({"mateinfo_msg"})
public final class MateInfoMessagePatternConverter extends LogEventPatternConverter {
    // One shared instance, because the converter has no per-pattern state.
    private static final MateInfoMessagePatternConverter INSTANCE = new MateInfoMessagePatternConverter();

    private MateInfoMessagePatternConverter() {
        super("mateinfo_msg", "mateinfo_msg");
    }

    /**
     * factory called by log4j
     *
     * @param options pattern options, unused
     * @return the converter
     */
    public static MateInfoMessagePatternConverter newInstance(final String[] options) {
        return INSTANCE;
    }

    @Override
    public void format(final LogEvent event, final StringBuilder toAppendTo) {
        // getFormattedMessage already has the placeholders filled in, so the text is written as
        // is.
        toAppendTo.append(event.getMessage().getFormattedMessage());
    }
}
