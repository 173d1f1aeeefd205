package com.huawei.mateinfo.agent.model;

/**
 * Where a procedure comes from: scanned from a local package, or handed out by the management
 * center.
 */
public enum ProcedureSource {
    LOCAL(0),
    MC(1);

    private final Integer source;

    ProcedureSource(int source) {
        this.source = source;
    }

    public Integer getSource() {
        return source;
    }
}
