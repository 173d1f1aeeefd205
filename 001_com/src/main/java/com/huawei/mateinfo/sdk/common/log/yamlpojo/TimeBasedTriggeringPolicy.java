/*
 * Holds the time trigger interval as text, defaulting to 1, so it is written as a string into the
 * YAML.
 */
package com.huawei.mateinfo.sdk.common.log.yamlpojo;

/**
 * time based triggering policy class
 */
public class TimeBasedTriggeringPolicy {
    private String interval = "1";

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }
}
