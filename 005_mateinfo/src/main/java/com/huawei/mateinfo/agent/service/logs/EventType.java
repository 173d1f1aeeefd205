/*
 * Event severity levels, each pairing the integer code stored on an EventLog with a message key
 * for its display text.
 */
package com.huawei.mateinfo.agent.service.logs;

public enum EventType {
    /**
     * info 0
     */
    INFO(0, "common.message.info"),
    /**
     * warning 1
     */
    WARNING(1, "common.message.warning"),
    /**
     * error 2
     */
    ERROR(2, "common.message.error");

    private Integer type;
    private String typeKey;

    EventType(int type, String typeKey) {
        this.type = type;
        this.typeKey = typeKey;
    }

    public Integer getType() {
        return type;
    }

    public String getTypeKey() {
        return typeKey;
    }

    /**
     * Reverse lookup by code. Null, or an unknown code such as 5, falls back to INFO, so callers
     * always get a level.
     */
    public static EventType getByType(Integer type) {
        if (type == null) {
            return INFO;
        }

        for (EventType eventType : EventType.values()) {
            if (eventType.getType().equals(type)) {
                return eventType;
            }
        }

        return INFO;
    }
}
