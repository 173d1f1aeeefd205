package com.huawei.mateinfo.sdk.common.log.yamlpojo;

/**
 * file name condition (glob) of the delete and permission actions
 */
public class IfFileName {
    /**
     * By default only rolled, compressed files match.
     */
    private String glob = "*.log.gz";

    /**
     * The no-arg form keeps the "*.log.gz" default.
     */
    public IfFileName() {
    }

    /**
     * For example, "*.log*" also matches the active, uncompressed log file.
     */
    public IfFileName(String glob) {
        this.glob = glob;
    }

    public String getGlob() {
        return glob;
    }

    public void setGlob(String glob) {
        this.glob = glob;
    }
}
