/*
 * Holds the size trigger as the text 50MB, so it is written unchanged into the YAML.
 */
package com.huawei.mateinfo.sdk.common.log.yamlpojo;

/**
 * size based triggering policy
 */
public class SizeBasedTriggeringPolicy {
    private String size = "50MB";

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
