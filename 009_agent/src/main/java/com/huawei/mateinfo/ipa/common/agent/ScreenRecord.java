package com.huawei.mateinfo.ipa.common.agent;

public enum ScreenRecord {

    /**
     * record screen is off
     */
    TURN_OFF(0),

    /**
     * record screen is on
     */
    TURN_ON(1);

    /**
     * 0 means screen recording is off, 1 means it is on.
     */
    private int status;

    ScreenRecord(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
