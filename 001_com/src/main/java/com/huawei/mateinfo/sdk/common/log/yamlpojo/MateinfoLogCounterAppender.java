/*
 * Carries only an appender name, defaulting to the string that createConfiguration uses as a root
 * appender reference.
 */
package com.huawei.mateinfo.sdk.common.log.yamlpojo;

/**
 * MateinfoLogCounterAppender
 */
public class MateinfoLogCounterAppender {
    private String name = "MateinfoLogCounterAppender";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
