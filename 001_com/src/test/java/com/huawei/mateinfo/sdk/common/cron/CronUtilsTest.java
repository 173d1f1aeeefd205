package com.huawei.mateinfo.sdk.common.cron;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.mateinfo.sdk.common.exception.MateInfoRuntimeException;

import org.junit.jupiter.api.Test;

/**
 * Firing counts of cron expressions.
 */
public class CronUtilsTest {
    @Test
    public void timesPerDay() {
        CronUtils cronUtils = new CronUtils();
        // Every 30 minutes from 9:00 to 17:30.
        assertEquals(18, cronUtils.compileCron("0 0/30 9-17 * * ?").getTimesInOneDay());
        // Every minute of every hour.
        assertEquals(24 * 60, cronUtils.compileCron("0 * * * * ?").getTimesInOneDay());
        // An unparsable expression raises MateInfoRuntimeException rather than returning a result.
        assertThrows(MateInfoRuntimeException.class, () -> cronUtils.compileCron("not a cron"));
    }
}
