package com.huawei.mateinfo.sdk.common.log.yamlpojo;

/**
 * log4j2 configuration root, written by LogConfigUtils as the "configuration" section of
 * log4j2.yaml
 */
public class Configuration {
    /**
     * Level of log4j's own status logger.
     */
    private String status = "warn";
    /**
     * Package holding the plugins the generated file names (%mateinfo_msg, the counter appender).
     */
    private String packages = "com.huawei.mateinfo.sdk.common.log";
    /**
     * properties, appenders and loggers stay null until set; a null section has nothing to write.
     */
    private Properties properties;
    private Appenders appenders;
    private Loggers loggers;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPackages() {
        return packages;
    }

    public void setPackages(String packages) {
        this.packages = packages;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public Appenders getAppenders() {
        return appenders;
    }

    public void setAppenders(Appenders appenders) {
        this.appenders = appenders;
    }

    public Loggers getLoggers() {
        return loggers;
    }

    public void setLoggers(Loggers loggers) {
        this.loggers = loggers;
    }
}
