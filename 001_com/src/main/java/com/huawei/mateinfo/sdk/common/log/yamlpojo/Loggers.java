package com.huawei.mateinfo.sdk.common.log.yamlpojo;

import java.util.ArrayList;
import java.util.List;

/**
 * loggers section: named loggers and the root logger
 */
public class Loggers {
    /**
     * Starts empty, so a configuration with only a root is valid.
     */
    private List<Logger> logger = new ArrayList<>();
    private Root root;

    public List<Logger> getLogger() {
        return logger;
    }

    public void setLogger(List<Logger> logger) {
        this.logger = logger;
    }

    public Root getRoot() {
        return root;
    }

    public void setRoot(Root root) {
        this.root = root;
    }
}
