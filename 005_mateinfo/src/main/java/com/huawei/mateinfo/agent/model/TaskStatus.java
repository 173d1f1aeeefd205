package com.huawei.mateinfo.agent.model;

/**
 * Outcome of a procedure run as stored in the task history, with the i18n key of its label.
 */
public enum TaskStatus {
    SUCCESS(0, "taskHistory.status.success"),
    FAILED(1, "taskHistory.status.failed");

    private final int status;

    private final String i18Key;

    TaskStatus(int status, String i18Key) {
        this.status = status;
        this.i18Key = i18Key;
    }

    public int getStatus() {
        return status;
    }

    public String getI18Key() {
        return i18Key;
    }

    /**
     * Any status other than SUCCESS reads as FAILED.
     *
     * @param status stored status
     * @return the matching status
     */
    public static TaskStatus getByStatus(Integer status) {
        return status != null && status == SUCCESS.status ? SUCCESS : FAILED;
    }
}
