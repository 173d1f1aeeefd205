package com.huawei.mateinfo.sdk.common.log.yamlpojo;

import java.util.ArrayList;
import java.util.List;

/**
 * root logger: level and appender references
 */
public class Root {
    /**
     * Without a level set, only WARN and above reach the appenders.
     */
    private String level = "WARN";
    /**
     * Each ref must name an appender from the appenders section.
     */
    private List<AppenderRef> appenderRef = new ArrayList<>();

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public List<AppenderRef> getAppenderRef() {
        return appenderRef;
    }

    public void setAppenderRef(List<AppenderRef> appenderRef) {
        this.appenderRef = appenderRef;
    }
}
