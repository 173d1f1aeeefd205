/*
 * Names the ways a task can be started, each with a fixed integer code from 0 to 2.
 */
package com.huawei.mateinfo.ipa.common.agent;

public enum TaskTriggerType {
    SCHEDULE(0),
    MANUAL_TRIGGER_ONCE(1),
    AGENT_TRIGGER(2),;

    private int type;

    public int getType() {
        return type;
    }

    TaskTriggerType(int type) {
        this.type = type;
    }
}
