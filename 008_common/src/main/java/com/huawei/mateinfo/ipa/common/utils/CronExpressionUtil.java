package com.huawei.mateinfo.ipa.common.utils;

import java.text.ParseException;
import java.util.Date;

import org.quartz.CronExpression;

/**
 * Cron expression (Quartz syntax) helpers.
 */
public final class CronExpressionUtil {
    /**
     * Number of successive firings looked at; enough to cover a day's pattern such as
     * "0 0/1 8 * * ?" whose gaps are one minute within the hour and a day between hours.
     */
    private static final int FIRINGS = 16;

    private CronExpressionUtil() {
    }

    /**
     * Shortest gap between successive firings of a cron expression, from now on.
     *
     * @param cron Quartz cron expression
     * @return gap in seconds; Integer.MAX_VALUE when it fires at most once
     * @throws IllegalArgumentException when the expression is invalid
     */
    public static int getIntervalInSecond(String cron) {
        CronExpression expression;
        try {
            expression = new CronExpression(cron);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid cron expression.", e);
        }
        long minGap = Long.MAX_VALUE;
        // First firing after now; null when the expression never fires again, which leaves minGap
        // at Long.MAX_VALUE.
        Date previous = expression.getNextValidTimeAfter(new Date());
        for (int i = 0; i < FIRINGS && previous != null; i++) {
            Date next = expression.getNextValidTimeAfter(previous);
            if (next == null) {
                break;
            }
            // Smallest gap wins, e.g. "0 0/1 8 * * ?" gives 60000 ms between minutes even though
            // the step from 08:59 to the next day is far longer.
            minGap = Math.min(minGap, next.getTime() - previous.getTime());
            previous = next;
        }
        // Milliseconds become whole seconds, truncated; the cap keeps the int cast from wrapping.
        return minGap == Long.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.min(Integer.MAX_VALUE, minGap / 1000);
    }
}
