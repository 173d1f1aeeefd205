/*
 * Holds the process-wide agent type in a volatile static field set by setType. Readers fall back
 * to EXECUTOR while no type is set, or after null is passed.
 */
package com.huawei.mateinfo.ipa.common.agent;

public class ClientTypeManager {
    private static final AgentType DEFAULT_TYPE = AgentType.EXECUTOR;

    private static volatile AgentType currentType;

    public static void setType(AgentType type) {
        currentType = type;
    }

    private static AgentType getCurrentType() {
        return currentType == null ? DEFAULT_TYPE : currentType;
    }

    public static String getAgentConfigDir() {
        return getCurrentType().getConfigRootPath();
    }
}
