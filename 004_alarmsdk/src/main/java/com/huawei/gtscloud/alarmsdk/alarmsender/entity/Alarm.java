/*
 * Builds an alarm for AlarmSendClient. of or clearOf makes an empty instance plus an inner Builder
 * that writes straight into it, and send or sendAsyn hands the instance to the client and returns
 * the client's int result. Only clearOf sets a notification type; otherwise it stays null.
 */
package com.huawei.gtscloud.alarmsdk.alarmsender.entity;

import com.huawei.gtscloud.alarmsdk.alarmsender.service.AlarmSendClient;

import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 告警实例对象
 */
public class Alarm extends HashMap<String, Object> {
    private static final long serialVersionUID = -344965346824401966L;

    private Integer id;

    private Instant timestamp = Instant.now();

    private NotificationType notificationType;

    private Map<String, Object> parameters = new LinkedHashMap<>();

    private Alarm() {
        // empty
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    private static Alarm empty() {
        return new Alarm();
    }

    protected Builder builder(String id) {
        return new Builder(id);
    }

    public static Builder of(String id) {
        return empty().builder(id);
    }

    public static Builder clearOf(String id) {
        return of(id).clear();
    }

    public int send() {
        return AlarmSendClient.INSTANCE.sendAlarmSync(this);
    }

    public int sendAsyn() {
        return AlarmSendClient.INSTANCE.submitAlarm(this);
    }

    public class Builder {

        /**
         * Integer.valueOf throws NumberFormatException for null as well as for non-numeric text,
         * so "1001" gives id 1001, while "A1" or null gives a null id.
         */
        public Builder(String id) {
            try {
                Alarm.this.id = Integer.valueOf(id);
            } catch (NumberFormatException e) {
                Alarm.this.id = null;
            }
        }

        /**
         * Returns the very instance the builder writes to, so later builder calls still change an
         * alarm that was already built.
         */
        public Alarm build() {
            return Alarm.this;
        }

        Builder clear() {
            notificationType = NotificationType.CLEAR;
            return this;
        }

        /**
         * Stored as an entry of the alarm map itself, apart from the ordered parameters map that
         * with fills.
         */
        public Builder and(String name, Object value) {
            put(name, value);
            return this;
        }

        public Builder with(String name, Object value) {
            parameters.put(name, value);
            return this;
        }

    }

    public Integer getId() {
        return id;
    }

    public Instant getTimestamp() {
        return timestamp;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

}
