package com.huawei.mateinfo.sdk.common.log.yamlpojo;

/**
 * reference to an appender by its name
 */
public class AppenderRef {
    private String ref;

    /**
     * ref must equal the name of a configured appender, such as "ROLLING_FILE".
     */
    public AppenderRef(String ref) {
        this.ref = ref;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }
}
