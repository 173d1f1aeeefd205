/*
 * Validates a Threshold before use and serializes its fields to a JSON string. thresholdParamCheck
 * runs the presence checks first, then checks each field against a fixed set of allowed values,
 * then checks the clear-condition pair. It returns the first failing ThresholdParamCheck code, or
 * SUCCESS. getThresholdParam does no validation of its own.
 */
package com.huawei.gtscloud.alarmsdk.util;

import com.google.gson.Gson;
import com.huawei.gtscloud.alarmsdk.entity.Threshold;
import com.huawei.gtscloud.alarmsdk.entity.ThresholdParamCheck;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThresholdUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(ThresholdUtils.class);

    /**
     * Allowed values are matched exactly and case-sensitively, so "Host" or " host" is rejected.
     */
    private static final Set<String> INVENTORY_TYPE_SET =
        new HashSet<>(Arrays.asList("host", "application", "instance", "container", "process", "network", "storage", "volume"));
    private static final Set<Integer> ALARM_LEVEL_SET = new HashSet<>(Arrays.asList(1, 2, 3, 4));
    private static final Set<String> COMPARISON_SET = new HashSet<>(Arrays.asList(">", ">=", "<", "<="));
    private static final Set<Integer> EVALUATION_PERIOD_SET = new HashSet<>(Arrays.asList(1, 2, 3, 4, 5));
    /**
     * The period must equal one of these values exactly; for example, 120000 returns ERROR_PERIOD.
     */
    private static final Set<Integer> PERIOD_SET = new HashSet<>(Arrays.asList(60000, 300000, 900000, 1800000, 3600000, 14400000, 86400000));
    private static final Set<String> STATISTIC_SET = new HashSet<>(Arrays.asList("maximum", "minimum", "sum", "average", "sampleCount"));

    /**
     * Stops at the first failure, so a threshold with both a bad inventory type and a bad alarm
     * level reports only ERROR_INVENTORY_TYPE. Inventory type and statistic have no presence
     * check, so a null there fails the set lookup and yields the ERROR_ code instead of an EMPTY_
     * code.
     */
    public static ThresholdParamCheck thresholdParamCheck(Threshold threshold) {
        ThresholdParamCheck thresholdParamCheck = commonParamCheck(threshold);
        if (ThresholdParamCheck.SUCCESS != thresholdParamCheck) {
            return thresholdParamCheck;
        }
        if (!INVENTORY_TYPE_SET.contains(threshold.getInventoryType())) {
            LOGGER.error("inventory type must be host, application, instance, container, process, network, storage or volume.");
            return ThresholdParamCheck.ERROR_INVENTORY_TYPE;
        }
        if (!ALARM_LEVEL_SET.contains(threshold.getAlarmLevel())) {
            LOGGER.error("alarm level must be 1, 2, 3 or 4.");
            return ThresholdParamCheck.ERROR_ALARM_LEVEL;
        }
        if (!COMPARISON_SET.contains(threshold.getComparisonOperator())) {
            LOGGER.error("comparison operator must be >, >=, < or <=.");
            return ThresholdParamCheck.ERROR_COMPARISON_OPERATOR;
        }
        if (!EVALUATION_PERIOD_SET.contains(threshold.getEvaluationPeriods())) {
            LOGGER.error("evaluation period must be 1, 2, 3, 4 or 5.");
            return ThresholdParamCheck.ERROR_EVALUATION_PERIOD;
        }
        if (!PERIOD_SET.contains(threshold.getPeriod())) {
            LOGGER.error("evaluation period must be 60000, 300000, 900000, 1800000, 3600000, 14400000 or 86400000.");
            return ThresholdParamCheck.ERROR_PERIOD;
        }
        // Statistic names are compared exactly, so sampleCount must keep its capital C.
        if (!STATISTIC_SET.contains(threshold.getStatistic())) {
            LOGGER.error("statistic period must be maximum, minimum, sum, average or sampleCount.");
            return ThresholdParamCheck.ERROR_STATISTIC;
        }
        return clearInfoCheck(threshold);
    }

    /**
     * Returns the first EMPTY_ code in field order. Strings count as missing only when null or
     * empty, so a value of spaces passes here and is left to the set checks that follow.
     */
    private static ThresholdParamCheck commonParamCheck(Threshold threshold) {
        if (StringUtils.isEmpty(threshold.getApplicationName())) {
            return ThresholdParamCheck.EMPTY_APPLICATION_NAME;
        }
        if (StringUtils.isEmpty(threshold.getAlarmName())) {
            return ThresholdParamCheck.EMPTY_ALARM_NAME;
        }
        if (null == threshold.getAlarmLevel()) {
            return ThresholdParamCheck.EMPTY_ALARM_LEVEL;
        }
        if (StringUtils.isEmpty(threshold.getComparisonOperator())) {
            return ThresholdParamCheck.EMPTY_COMPARISON_OPERATOR;
        }
        if (null == threshold.getEvaluationPeriods()) {
            return ThresholdParamCheck.EMPTY_EVALUATION_PERIOD;
        }
        if (StringUtils.isEmpty(threshold.getMetricName())) {
            return ThresholdParamCheck.EMPTY_METRIC_NAME;
        }
        if (null == threshold.getThreshold()) {
            return ThresholdParamCheck.EMPTY_THRESHOLD;
        }
        return ThresholdParamCheck.SUCCESS;
    }

    /**
     * Value and expression must be given together or not at all. Both absent gives SUCCESS, and
     * only one present gives the EMPTY_ code for the other. With both present, the expression must
     * be a comparison operator; for example, value 80 with "==" gives ERROR_CLEAR_GEN_EXPRESS.
     */
    private static ThresholdParamCheck clearInfoCheck(Threshold threshold) {
        Integer clearGenValue = threshold.getClearGenValue();
        String clearGenExpress = threshold.getClearGenExpress();
        if (null == clearGenValue && StringUtils.isNotEmpty(clearGenExpress)) {
            return ThresholdParamCheck.EMPTY_CLEAR_GEN_VALUE;
        }
        if (null != clearGenValue && StringUtils.isEmpty(clearGenExpress)) {
            return ThresholdParamCheck.EMPTY_CLEAR_GEN_EXPRESS;
        }
        if (null != clearGenValue && StringUtils.isNotEmpty(clearGenExpress) && !COMPARISON_SET.contains(clearGenExpress)) {
            LOGGER.error("clearGenExpress must be >, >=, < or <=.");
            return ThresholdParamCheck.ERROR_CLEAR_GEN_EXPRESS;
        }
        return ThresholdParamCheck.SUCCESS;
    }

    /**
     * Copies fifteen fields into a HashMap keyed by their JSON names, so the field order in the
     * output is not fixed; inventoryType and applicationName are not included. A default Gson
     * leaves out null values, so unset optional fields do not appear.
     */
    public static String getThresholdParam(Threshold threshold) {
        Map<String, Object> map = new HashMap<>();
        map.put("alarmAdvice", threshold.getAlarmAdvice());
        map.put("alarmDescription", threshold.getAlarmDescription());
        map.put("alarmLevel", threshold.getAlarmLevel());
        map.put("alarmName", threshold.getAlarmName());
        map.put("comparisonOperator", threshold.getComparisonOperator());
        map.put("dimensions", threshold.getDimensions());
        map.put("evaluationPeriods", threshold.getEvaluationPeriods());
        map.put("metricName", threshold.getMetricName());
        map.put("namespace", threshold.getNamespace());
        map.put("period", threshold.getPeriod());
        map.put("statistic", threshold.getStatistic());
        map.put("threshold", threshold.getThreshold());
        map.put("unit", threshold.getUnit());
        map.put("clearGenExpress", threshold.getClearGenExpress());
        map.put("clearGenValue", threshold.getClearGenValue());

        return new Gson().toJson(map);
    }
}
