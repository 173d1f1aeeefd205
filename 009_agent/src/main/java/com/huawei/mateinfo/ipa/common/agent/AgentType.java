/*
 * Lists the agent client kinds, each with a numeric mode, a display key and the root folder that
 * holds its configuration.
 */
package com.huawei.mateinfo.ipa.common.agent;

public enum AgentType {
    /**
     * executor
     */
    EXECUTOR(0, "Executor"),
    CONNECTOR(1, "Connector"),
    STUDIO(2, "Studio", "studio");

    /**
     * A compile-time constant, which is why the constructors may read this static field while the
     * enum constants are still being created.
     */
    private final static String AGENT_BOOT_DIR = "agent";

    private int mode;
    private String key;
    private String configRootPath;

    public String getConfigRootPath() {
        return configRootPath;
    }

    AgentType(int mode, String key, String configRootPath) {
        this.mode = mode;
        this.key = key;
        this.configRootPath = configRootPath;
    }

    /**
     * EXECUTOR and CONNECTOR both use this constructor and so share the "agent" root; only STUDIO
     * supplies its own root, "studio".
     */
    AgentType(int mode, String key) {
        this.mode = mode;
        this.key = key;
        this.configRootPath = AGENT_BOOT_DIR;
    }

    public int getMode() {
        return mode;
    }

    public String getKey() {
        return key;
    }
}
