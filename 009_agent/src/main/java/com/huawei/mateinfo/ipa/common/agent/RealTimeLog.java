package com.huawei.mateinfo.ipa.common.agent;

/**
 * RealTimeLog
 */
public enum RealTimeLog {

    /**
     * the real time log is off
     */
    OFF(0),

    /**
     * the real time log is on
     */
    ON(1);

    /**
     * 0 means real-time logging is off, 1 means it is on.
     */
    private int status;

    RealTimeLog(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
