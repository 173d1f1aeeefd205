/*
 * Lists the possible results of checking an alarm's parameters: SUCCESS, plus one constant for
 * each empty, null or wrong field. Each constant carries a fixed English message, which
 * getDescription returns.
 */
package com.huawei.gtscloud.alarmsdk.entity;

/**
 * <p>AlarmParamError</p>
 *
 */
public enum AlarmParamError
{
    /**
     * SUCCESS
     */
    SUCCESS("success"),
    /**
     * EMPTY_ALARM_ID
     */
    EMPTY_ALARM_ID("empty alarm id!"),
    /**
     * EMPTY_OBJECT_INST
     */
    EMPTY_OBJECT_INST("empty alarm object instance!"),
    /**
     * EMPTY_SOURCE
     */
    EMPTY_SOURCE("empty alarm source!"),
    /**
     * EMPTY_USER_ID
     */
    EMPTY_USER_ID("empty alarm user id!"),
    /**
     * EMPTY_ALARM_NAME
     */
    EMPTY_ALARM_NAME("empty alarm name!"),
    /**
     * EMPTY_EVENT_TYPE
     */
    EMPTY_EVENT_TYPE("empty alarm event type!"),
    /**
     * EMPTY_PERCEIVED_SEVERITY
     */
    EMPTY_PERCEIVED_SEVERITY("empty alarm perceived severity!"),
    /**
     * ERROR_EVENT_TYPE
     */
    ERROR_EVENT_TYPE("error alarm event type or notification type!"),
    /**
     * NULL_FST_ALARM
     */
    NULL_FST_ALARM("null alarm object!"),
    /**
     * EMPTY_NOTIFICATION_TYPE
     */
    EMPTY_NOTIFICATION_TYPE("empty notification type!"),
    /**
     * NULL_EVENT_TIME
     */
    NULL_EVENT_TIME("null event time!");

    /**
     * Set once for each constant by the constructor; there is no setter, so the text never changes
     * at run time.
     */
    private String description;

    /**
     * Enum constructors are implicitly private, so only the constants above can supply a
     * description.
     */
    AlarmParamError(String description)
    {
        this.description = description;
    }

    /**
     * <p>getDescription</p>
     * 
     * @return String
     */
    public String getDescription()
    {
        // Returns the literal from the constant's declaration; for example, EMPTY_SOURCE gives
        // "empty alarm source!".
        return description;
    }
}
