package com.huawei.mateinfo.sdk.common.log.yamlpojo;

/**
 * posix view attribute: after a rollover, log files in the log folder get owner read/write and
 * group read permissions
 */
public class PosixViewAttribute {
    /**
     * "${logPath}" is resolved from the properties section, so a property named logPath must
     * exist.
     */
    private String basePath = "${logPath}";
    /**
     * Depth 1 covers only files directly in the log folder, not subfolders.
     */
    private int maxDepth = 1;
    private String filePermissions = "rw-r-----";
    /**
     * "*.log*" covers the active file as well as rolled ".log.gz" files.
     */
    private IfFileName ifFileName = new IfFileName("*.log*");

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public int getMaxDepth() {
        return maxDepth;
    }

    public void setMaxDepth(int maxDepth) {
        this.maxDepth = maxDepth;
    }

    public String getFilePermissions() {
        return filePermissions;
    }

    public void setFilePermissions(String filePermissions) {
        this.filePermissions = filePermissions;
    }

    public IfFileName getIfFileName() {
        return ifFileName;
    }

    public void setIfFileName(IfFileName ifFileName) {
        this.ifFileName = ifFileName;
    }
}
