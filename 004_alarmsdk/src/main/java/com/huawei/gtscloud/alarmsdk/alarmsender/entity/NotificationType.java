/*
 * Lists the three kinds of alarm message, each with a display label and a number. Jackson builds a
 * constant from its label through get.
 */
package com.huawei.gtscloud.alarmsdk.alarmsender.entity;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.huawei.gtscloud.alarmsdk.alarmsender.exception.ConfigErrorException;

/**
 * @description 告警发送类型
 */
public enum NotificationType {

    /**
     * 产生告警
     */
    ALARM("告警", 1),

    /**
     * 清除告警
     */
    CLEAR("清除", 2),

    /**
     * 事件
     */
    EVENT("事件", 3);

    private String key;

    private Integer value;

    NotificationType(String key, Integer value) {
        this.key = key;
        this.value = value;
    }

    /**
     * A null or unknown label matches no constant, because equals returns false for null, so the
     * loop ends and ConfigErrorException is thrown.
     */
    @JsonCreator
    public static NotificationType get(String key) {
        for (NotificationType notificationType : NotificationType.values()) {
            if (notificationType.getKey().equals(key)) {
                return notificationType;
            }
        }
        throw new ConfigErrorException("alarm template error , unknow notificationType :" + key);
    }

    public Integer getValue() {
        return this.value;
    }

    public String getKey() {
        return key;
    }
}
