/*
 * Describes the delete action of the rollover strategy, with defaults that are written as they
 * stand into the YAML.
 */
package com.huawei.mateinfo.sdk.common.log.yamlpojo;

/**
 * delete strategy
 */
public class Delete {
    /**
     * The ${logPath} placeholder is left for Log4j to fill from the logPath property that
     * createConfiguration declares.
     */
    private String basePath = "${logPath}";
    /**
     * A depth of 1 limits matching to entries directly inside basePath.
     */
    private int maxDepth = 1;
    private IfFileName ifFileName = new IfFileName();
    private IfLastModified ifLastModified = new IfLastModified();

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

    public IfFileName getIfFileName() {
        return ifFileName;
    }

    public void setIfFileName(IfFileName ifFileName) {
        this.ifFileName = ifFileName;
    }

    public IfLastModified getIfLastModified() {
        return ifLastModified;
    }

    public void setIfLastModified(IfLastModified ifLastModified) {
        this.ifLastModified = ifLastModified;
    }
}
