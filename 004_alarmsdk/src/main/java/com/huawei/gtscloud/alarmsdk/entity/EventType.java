package com.huawei.gtscloud.alarmsdk.entity;

/**
 * <p>EventType</p>
 *
 */
public enum EventType
{
    /**
     * NONE
     */
    NONE,
    /**
     * COMMUNICATIONS_ALARM
     */
    COMMUNICATIONS_ALARM,
    /**
     * EQUIPMENT_ALARM
     */
    EQUIPMENT_ALARM,
    /**
     * PROCESSING_ERROR_ALARM
     */
    PROCESSING_ERROR_ALARM,
    /**
     * QUALITY_OF_SERVICE_ALARM
     */
    QUALITY_OF_SERVICE_ALARM,
    /**
     * ENVIRONMENTAL_ALARM
     */
    ENVIRONMENTAL_ALARM,
    /**
     * INTEGRITY_VIOLATION
     */
    INTEGRITY_VIOLATION,
    /**
     * OPERATIONAL_VIOLATION
     */
    OPERATIONAL_VIOLATION,
    /**
     * PHYSICAL_VIOLATION
     */
    PHYSICAL_VIOLATION,
    /**
     * SECURITY_VIOLATION
     */
    SECURITY_VIOLATION,
    /**
     * TIME_DOMAIN_VIOLATION
     */
    TIME_DOMAIN_VIOLATION,
    /**
     * INSTANCE_ATTR_VAL_CHANGE
     */
    INSTANCE_ATTR_VAL_CHANGE,
    /**
     * INSTANCE_CREATION
     */
    INSTANCE_CREATION,
    /**
     * INSTANCE_DELETION
     */
    INSTANCE_DELETION,
    /**
     * INSTANCE_RELATION_CHANGE
     */
    INSTANCE_RELATION_CHANGE,
    /**
     * INSTANCE_STATUS_CHANGE
     */
    INSTANCE_STATUS_CHANGE,
    /**
     * FAILOVER
     */
    FAILOVER,
    /**
     * UNKNOWN
     */
    UNKNOWN,
    /**
     * THRESHOLD_CROSSING
     */
    THRESHOLD_CROSSING,
    /**
     * FILE_TRANSFER_STATUS
     */
    FILE_TRANSFER_STATUS,
    /**
     * BACKUP_STATUS
     */
    BACKUP_STATUS,
    /**
     * KUBERNETES_EVENT
     */
    KUBERNETES_EVENT
}
