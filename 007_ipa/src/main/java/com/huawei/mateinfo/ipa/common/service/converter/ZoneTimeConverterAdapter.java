/*
 * Forwards time-zone conversions between date strings and Long timestamps to the ZoneTimeConverter
 * bean in the Spring context, which is looked up again on every call.
 */
package com.huawei.mateinfo.ipa.common.service.converter;

import com.huawei.mateinfo.ipa.common.AbstractAdapter;
import com.huawei.mateinfo.ipa.runtime.spi.converter.ZoneTimeConverter;

/**
 * 时区转换类
 */
public class ZoneTimeConverterAdapter extends AbstractAdapter<ZoneTimeConverter> implements ZoneTimeConverter {

    /**
     * Private, so the only instance is INSTANCE, reached through getInstance.
     */
    private ZoneTimeConverterAdapter() {
        super(ZoneTimeConverter.class);
    }

    private static final ZoneTimeConverterAdapter INSTANCE = new ZoneTimeConverterAdapter();

    public static ZoneTimeConverterAdapter getInstance() {
        return INSTANCE;
    }

    @Override
    public Long convertStringToLong(String dateStr) {
        // The input and result formats are whatever the bean implements; nothing is parsed here.
        return getAdaptee().convertStringToLong(dateStr);
    }

    @Override
    public String convertLongToString(Long datetime) {
        return getAdaptee().convertLongToString(datetime);
    }

    @Override
    public String getTimeZone() {
        return getAdaptee().getTimeZone();
    }
}
