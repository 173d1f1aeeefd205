package com.huawei.mateinfo.sdk.common.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * Time strings read as UTC.
 */
class TimeUtilsTest {
    @Test
    void timeStringIsReadAsUtcAndAMalformedOneIsNotTakenForNow() {
        assertEquals(1577934245000L, TimeUtils.timeStringToLong("2020-01-02 03:04:05"));
        assertEquals(0L, TimeUtils.timeStringToLong("not a time"));
        assertThrows(NullPointerException.class, () -> TimeUtils.convertStringToTimestamp("not a time"));
    }
}
