package com.huawei.mateinfo.sdk.common.log.yamlpojo;

/**
 * rolling file appender: ${logPath}/${serviceName}.log, rolled into gzip files
 */
public class RollingFile {
    /**
     * This must equal the root AppenderRef name.
     */
    private String name = "ROLLING_FILE";
    /**
     * Uses ${logPath} and ${serviceName}, so both properties must be defined.
     */
    private String fileName = "${logPath}/${serviceName}.log";
    /**
     * The smallest unit of the date pattern (days) is the unit of the time based interval.
     */
    private String filePattern = "${logPath}/${serviceName}-%d{yyyy-MM-dd}-%i.log.gz";
    private PatternLayout patternLayout;
    private Policies policies;
    private DefaultRolloverStrategy defaultRolloverStrategy;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePattern() {
        return filePattern;
    }

    public void setFilePattern(String filePattern) {
        this.filePattern = filePattern;
    }

    /**
     * Read as the "patternLayout" key, which log4j maps onto its PatternLayout plugin.
     */
    public PatternLayout getPatternLayout() {
        return patternLayout;
    }

    public void setPatternLayout(PatternLayout patternLayout) {
        this.patternLayout = patternLayout;
    }

    /**
     * Sets the same field as setPatternLayout. Whichever setter is called last wins.
     */
    public void setCubePatternLayout(PatternLayout patternLayout) {
        this.patternLayout = patternLayout;
    }

    public Policies getPolicies() {
        return policies;
    }

    public void setPolicies(Policies policies) {
        this.policies = policies;
    }

    public DefaultRolloverStrategy getDefaultRolloverStrategy() {
        return defaultRolloverStrategy;
    }

    public void setDefaultRolloverStrategy(DefaultRolloverStrategy defaultRolloverStrategy) {
        this.defaultRolloverStrategy = defaultRolloverStrategy;
    }
}
