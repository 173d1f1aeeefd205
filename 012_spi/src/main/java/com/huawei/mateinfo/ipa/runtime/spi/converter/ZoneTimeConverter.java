/*
 * Converts times between string and Long forms for a reported time zone.
 */
package com.huawei.mateinfo.ipa.runtime.spi.converter;

public interface ZoneTimeConverter {

    Long convertStringToLong(String strTime);

    String convertLongToString(Long longTime);

    String getTimeZone();
}
