/*
 * Holds the layout pattern; the %X entries print tracker_id and tenant_id from the thread context
 * map.
 */
package com.huawei.mateinfo.sdk.common.log.yamlpojo;

/**
 * pattern layout class
 */
public class PatternLayout {
    private String pattern =
        "[%d{DEFAULT}]-[%X{tracker_id}]-[%X{tenant_id}]-[%t]-[%l]-[%p] %mateinfo_msg%n";

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }
}
