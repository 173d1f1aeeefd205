/*
 * Groups the size and time triggers for the rolling file; both fields start null, and
 * createConfiguration sets each of them. The lower-case field and accessor names of the time
 * policy decide the key that the dumper emits, so they stay as written.
 */
package com.huawei.mateinfo.sdk.common.log.yamlpojo;

/**
 * policies
 */
public class Policies {
    private SizeBasedTriggeringPolicy sizeBasedTriggeringPolicy;
    private TimeBasedTriggeringPolicy timebasedtriggeringpolicy;

    public SizeBasedTriggeringPolicy getSizeBasedTriggeringPolicy() {
        return sizeBasedTriggeringPolicy;
    }

    public void setSizeBasedTriggeringPolicy(SizeBasedTriggeringPolicy sizeBasedTriggeringPolicy) {
        this.sizeBasedTriggeringPolicy = sizeBasedTriggeringPolicy;
    }

    public TimeBasedTriggeringPolicy getTimebasedtriggeringpolicy() {
        return timebasedtriggeringpolicy;
    }

    public void setTimebasedtriggeringpolicy(
        TimeBasedTriggeringPolicy timebasedtriggeringpolicy) {
        this.timebasedtriggeringpolicy = timebasedtriggeringpolicy;
    }
}
