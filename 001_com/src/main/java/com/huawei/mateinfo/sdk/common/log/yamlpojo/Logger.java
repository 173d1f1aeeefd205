package com.huawei.mateinfo.sdk.common.log.yamlpojo;

/**
 * a named logger with its own level; it also writes to the root's appenders
 */
public class Logger {
    private String name;
    private String level;

    /**
     * level is a log4j level name, for example "DEBUG". Events of this logger also reach the
     * root's appenders.
     */
    public Logger(String name, String level) {
        this.name = name;
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
