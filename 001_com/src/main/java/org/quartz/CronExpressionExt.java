/*
 * Wraps a Quartz CronExpression, turning parse failures into MateInfoRuntimeException, and exposes
 * each parsed field as a Times pair. Each pair holds the field's value set plus a tag saying
 * whether it was a wildcard, a no-specific-value mark, or an explicit list. The count methods
 * chain from seconds upward: fires per minute feed fires per hour, which feed fires per day. It
 * reads the expression's field sets directly, which sharing the org.quartz package allows.
 */
package org.quartz;

import com.huawei.mateinfo.sdk.common.exception.MateInfoRuntimeException;

import java.text.ParseException;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获取CronExpression中的cron表达式
 */
public class CronExpressionExt {
    private static final Logger LOGGER = LoggerFactory.getLogger(CronExpressionExt.class);

    public static final String ALL_SPEC_STR = "*";

    public static final String NO_SPEC_STR = "?";

    /**
     * A null tag marks an explicit value list, so tag comparisons must tolerate null, as
     * StringUtils.equals does.
     */
    public static final String NORMAL_SPEC = null;

    private CronExpression cronExpression;

    /**
     * 构造器
     */
    public CronExpressionExt(String cronStr) {
        try {
            // Parsing happens once here; every getter reads the sets this call built.
            cronExpression = new CronExpression(cronStr);
        } catch (ParseException e) {
            throw new MateInfoRuntimeException("Cron expression not valid, cronStr=" + cronStr, e);
        }
    }

    /**
     * get cron expression
     */
    public String getCronExpression() {
        return cronExpression.getCronExpression();
    }

    /**
     * check cron str
     */
    public static boolean isValidExpression(final String cronStr) {
        // Returns false instead of throwing, unlike validateExpression.
        return CronExpression.isValidExpression(cronStr);
    }

    /**
     * 校验cron是否合法
     */
    public static void validateExpression(final String cronStr) {
        try {
            CronExpression.validateExpression(cronStr);
        } catch (ParseException e) {
            throw new MateInfoRuntimeException("Cron expression not valid, cronStr=" + cronStr, e);
        }
    }

    /**
     * get seconds
     */
    public Times getSeconds() {
        // The returned Times holds the expression's own set, not a copy, so changing it changes
        // this expression.
        return buildTimes(cronExpression.seconds);
    }

    /**
     * get minutes
     */
    public Times getMinutes() {
        return buildTimes(cronExpression.minutes);
    }

    /**
     * get hours
     */
    public Times getHours() {
        return buildTimes(cronExpression.hours);
    }

    /**
     * get months
     */
    public Times getMonths() {
        return buildTimes(cronExpression.months);
    }

    /**
     * get years
     */
    public Times getYears() {
        return buildTimes(cronExpression.years);
    }

    /**
     * get days of month
     */
    public Times getDaysOfMonth() {
        return buildTimes(cronExpression.daysOfMonth);
    }

    /**
     * get days of week
     */
    public Times getDaysOfWeek() {
        return buildTimes(cronExpression.daysOfWeek);
    }

    /**
     * get times in one day
     */
    public int getTimesInOneDay() {
        Times hours = getHours();
        // Example: "0 0/15 * * * ?" has one second and four minutes, so one hour gives 4 and the
        // wildcard hour gives 24 * 4 = 96.
        if (StringUtils.equals(hours.getSpec(), ALL_SPEC_STR)) {
            // A wildcard-tagged set is counted as all 24 hours rather than by its size.
            return 24 * getTimesInOneHour();
        } else {
            return hours.getTimeSet().size() * getTimesInOneHour();
        }
    }

    /**
     * get times in one hour
     */
    public int getTimesInOneHour() {
        Times minutes = getMinutes();
        if (StringUtils.equals(minutes.getSpec(), ALL_SPEC_STR)) {
            // The same rule applies to minutes: a wildcard counts as 60, anything else by set
            // size.
            return 60 * getTimesInOneMinute();
        } else {
            return minutes.getTimeSet().size() * getTimesInOneMinute();
        }
    }

    /**
     * get times in one minute
     */
    public int getTimesInOneMinute() {
        Times seconds = getSeconds();
        if (StringUtils.equals(seconds.getSpec(), ALL_SPEC_STR)) {
            return 60;
        } else {
            return seconds.getTimeSet().size();
        }
    }

    private Times buildTimes(TreeSet<Integer> treeSet) {
        // The no-specific-value mark is checked before the wildcard, so a set holding both is
        // tagged "?".
        if (treeSet.contains(CronExpression.NO_SPEC_INT)) {
            return new Times(NO_SPEC_STR, treeSet);
        } else if (treeSet.contains(CronExpression.ALL_SPEC_INT)) {
            return new Times(ALL_SPEC_STR, treeSet);
        } else {
            return new Times(NORMAL_SPEC, treeSet);
        }
    }

    /**
     * 表达式对象
     */
    public static class Times {
        /**
         * Null when the field is an explicit list; see NORMAL_SPEC.
         */
        private String spec;

        private TreeSet<Integer> timeSet;

        public Times(String spec, TreeSet<Integer> timeSet) {
            this.spec = spec;
            this.timeSet = timeSet;
        }

        public String getSpec() {
            return spec;
        }

        public void setSpec(String spec) {
            this.spec = spec;
        }

        public TreeSet<Integer> getTimeSet() {
            return timeSet;
        }

        public void setTimeSet(TreeSet<Integer> timeSet) {
            this.timeSet = timeSet;
        }
    }
}
