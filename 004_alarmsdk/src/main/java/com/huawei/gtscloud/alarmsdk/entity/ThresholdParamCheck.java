/*
 * Lists the outcomes of checking threshold settings; each constant carries a fixed English
 * message, read through getDesc(). SUCCESS and ERROR are general results, and the other constants
 * each name one field that is either empty or holds an unsupported value.
 */
package com.huawei.gtscloud.alarmsdk.entity;

public enum ThresholdParamCheck {
    /**
     * 成功
     */
    SUCCESS("success"),
    /**
     * 错误标识
     */
    ERROR("error"),
    /**
     * 应用名称为空
     */
    EMPTY_APPLICATION_NAME("application name is empty"),
    /**
     * 非支持的application类型
     */
    ERROR_INVENTORY_TYPE("inventory type is error"),
    /**
     * 告警级别为空
     */
    EMPTY_ALARM_LEVEL("alarm level is empty"),
    /**
     * 非支持的告警级别
     */
    ERROR_ALARM_LEVEL("alarm level is error"),
    /**
     * 告警名称为空
     */
    EMPTY_ALARM_NAME("alarm name is empty"),
    /**
     * 比较符号为空
     */
    EMPTY_COMPARISON_OPERATOR("comparison operator is empty"),
    /**
     * 非支持的比较符号
     */
    ERROR_COMPARISON_OPERATOR("comparison operator is error"),
    /**
     * 评估周期为空
     */
    EMPTY_EVALUATION_PERIOD("evaluation period is empty"),
    /**
     * 评估周期超过设置范围
     */
    ERROR_EVALUATION_PERIOD("evaluation period is error"),
    /**
     * metric名称为空
     */
    EMPTY_METRIC_NAME("metric name is empty"),
    /**
     * 监控周期，非支持的数值
     */
    ERROR_PERIOD("period is error"),
    /**
     * 统计方式，非支持的参数
     */
    ERROR_STATISTIC("statistic is error"),
    /**
     * 告警阈值为空
     */
    EMPTY_THRESHOLD("threshold is empty"),
    /**
     * 清除表达式，非支持的符号
     */
    ERROR_CLEAR_GEN_EXPRESS("clearGenExpress is error"),
    /**
     * 告警清除值为空
     */
    EMPTY_CLEAR_GEN_VALUE("clearGenExpress has valued, but clearGenValue is empty"),
    /**
     * 告警清除符号为空
     */
    EMPTY_CLEAR_GEN_EXPRESS("clearGenValue has valued, but clearGenExpress is empty");

    /**
     * Set once per constant by the constructor and never changed afterwards, since there is no
     * setter.
     */
    private String desc;

    /**
     * Enum constructors are called only for the constants declared above, so each message is fixed
     * when the enum is loaded.
     */
    ThresholdParamCheck(String desc) {
        this.desc = desc;
    }

    /**
     * Returns the constant's fixed message; for example, EMPTY_CLEAR_GEN_VALUE.getDesc() gives
     * "clearGenExpress has valued, but clearGenValue is empty", a text that treats the two clear
     * fields as a pair.
     */
    public String getDesc() {
        return desc;
    }
}
