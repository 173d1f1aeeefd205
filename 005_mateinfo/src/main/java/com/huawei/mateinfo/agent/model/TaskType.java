package com.huawei.mateinfo.agent.model;

/**
 * The parameter set a procedure parameter belongs to: the template read from the package, the one
 * used by an immediate run, or the one used by a schedule.
 */
public enum TaskType {
    INIT(0),
    RUN_NOW(1),
    SCHEDULED(2);

    private final Integer type;

    TaskType(int type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }
}
