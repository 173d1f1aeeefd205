package com.huawei.gtscloud.alarmsdk.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * <p>FstAlarm</p>
 * One alarm, clear or event as the alarm centre receives it. The field names are the wire names;
 * enum fields go on the wire as their ordinals (see AlarmUtils), times are epoch milliseconds.
 */
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
public class FstAlarm
{
    /**
     * Every field is a boxed number, String or enum, so one the builder skips stays null, not 0.
     */
    private Integer alarmId;

    private String alarmName;

    private String additionalInformation;

    private String detailedInformation;

    /**
     * Enum fields go out as ordinals, so reordering or inserting constants in their types changes
     * the numbers sent.
     */
    private BackedUpStatus backedUpStatus;

    private ClearedClass clearedClass;

    private ClearedType clearedType;

    private Long clearedTime;

    private Long eventTime;

    private Integer devCsn;

    private EventType eventType;

    private Integer groupId;

    private String moDN;

    private String moName;

    private String neDN;

    private String neName;

    private String neType;

    private NotificationType notificationType;

    private String objectInstance;

    private String objectClass;

    private PerceivedSeverity perceivedSeverity;

    private Integer rootCaseAlarmIndicator;

    private Integer rootCaseAlarmSN;

    private ServiceAffectingIndicator serviceAffectingIndicator;

    private Long severityChangedTime;

    private String source;

    private String userId;
}
