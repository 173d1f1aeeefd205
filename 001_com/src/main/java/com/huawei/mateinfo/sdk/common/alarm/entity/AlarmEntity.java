package com.huawei.mateinfo.sdk.common.alarm.entity;

import com.huawei.gtscloud.alarmsdk.entity.ClearedType;
import com.huawei.gtscloud.alarmsdk.entity.EventType;
import com.huawei.gtscloud.alarmsdk.entity.NotificationType;
import com.huawei.gtscloud.alarmsdk.entity.PerceivedSeverity;

import lombok.Data;

/**
 * Description : the alarm a service reports through AlarmManager; AlarmManagerImpl maps it onto
 * the alarm SDK's FstAlarm and fills the source, object and network element fields itself.
 */
@Data
public class AlarmEntity {
    /** alarm id, required */
    private Integer alarmId;

    /** alarm name, required */
    private String alarmName;

    /** alarm severity, required */
    private PerceivedSeverity alarmSeverity;

    /** cleared time in epoch milliseconds */
    private Long clearedTime;

    /** how the alarm was cleared */
    private ClearedType clearedType;

    /** detailed information */
    private String detailedInformation;

    /** additional information */
    private String additionalInformation;

    /** event time in epoch milliseconds */
    private Long eventTime;

    /** event type */
    private EventType eventType;

    /** notification type: alarm, clear or event */
    private NotificationType notificationType;

    /** optional id appended to the object instance */
    private String objectInstanceId;
}
