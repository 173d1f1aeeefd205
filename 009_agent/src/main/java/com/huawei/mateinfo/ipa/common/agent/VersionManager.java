package com.huawei.mateinfo.ipa.common.agent;

import com.huawei.mateinfo.ipa.common.utils.VersionSortUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Only constants whose name starts with "Agent" are reachable through getByVersion. The ROBOT_
 * constants have a null name and are used purely as version thresholds.
 */
public enum VersionManager {

    AGENT_VERSION_2010("AgentPatch2010", "2010", "2.1.0"),
    AGENT_VERSION_2100("AgentPatch2100", "2100", "2.10.0"),
    AGENT_VERSION_2110("AgentPatch2110", "2110", "2.11.0"),
    /**
     * This reuses the name and value of AGENT_VERSION_2110. The map is keyed by version string, so
     * "2.11.1" still gets its own entry.
     */
    AGENT_VERSION_2111("AgentPatch2110", "2110", "2.11.1"),
    AGENT_VERSION_2112("AgentPatch2112", "2112", "2.11.2"),
    AGENT_VERSION_2120("AgentPatch2120", "2120", "2.12.0"),
    AGENT_VERSION_2130("AgentPatch2130", "2130", "2.13.0"),
    AGENT_VERSION_2140("AgentPatch2140", "2140", "2.14.0"),
    /**
     * The constant name says 2170, but its version is 2.16.0. Every threshold check that reads
     * this constant compares against 2.16.0.
     */
    AGENT_VERSION_2170("AgentPatch2160", "2160", "2.16.0"),
    ROBOT_VERSION_10615(null, null, "1.06.15"),
    ROBOT_VERSION_2110(null, null, "2.11.0"),
    ROBOT_VERSION_2120(null, null, "2.12.0");

    private String name;
    private String value;
    private String version;
    /**
     * The map is declared before the static block so that it is already initialised when the block
     * fills it. Moving this line below the block would make the put calls hit null.
     */
    private static Map<String, VersionManager> agentVersionMap = new HashMap<>();

    static {
        VersionManager[] values = VersionManager.values();
        for (VersionManager versionManager : values) {
            // The null check comes first because the ROBOT_ constants carry a null name. Calling
            // startsWith on them would throw during class initialisation.
            if (versionManager.getName() != null && versionManager.getName().startsWith("Agent")) {
                agentVersionMap.put(versionManager.getVersion(), versionManager);
            }
        }
    }

    VersionManager(String name, String value, String version) {
        this.name = name;
        this.value = value;
        this.version = version;
    }

    /**
     * This uses an exact string match on the version, such as "2.11.1". It returns null for robot
     * versions and for any unlisted version.
     */
    public static VersionManager getByVersion(String version) {
        return agentVersionMap.get(version);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getVersion() {
        return version;
    }

    public static boolean isAgentSupportChange(String agentVersion) {
        return VersionSortUtils.greaterOrEqual(agentVersion, AGENT_VERSION_2100.version);
    }

    /** Robot package change is supported only for robot versions below 2.13.0. */
    public static boolean isRobotSupportChange(String robotVersion) {
        // The threshold is the agent 2.13.0 version string, so robot 2.12.9 returns true and robot
        // 2.13.0 returns false.
        return VersionSortUtils.isSmallerThan(robotVersion, AGENT_VERSION_2130.getVersion());
    }

    public static boolean isRobotSupportRealTimeLog(String robotVersion) {
        return VersionSortUtils.greaterOrEqual(robotVersion, ROBOT_VERSION_2110.getVersion());
    }

    /**
     * Check whether agent version supports realtime log.
     *
     * @param agentVersion agentVersion
     * @return true if version is at least 2.11.0
     */
    public static boolean isAgentSupportRealTimeLog(String agentVersion) {
        return VersionSortUtils.greaterOrEqual(agentVersion, AGENT_VERSION_2110.getVersion());
    }

    public static boolean isAgentWithRobot(String agentVersion) {
        // Agents at 2.13.0 or later are treated as bundled with a robot. This is the same 2.13.0
        // bound that isRobotSupportChange uses as its upper limit.
        return VersionSortUtils.greaterOrEqual(agentVersion, AGENT_VERSION_2130.getVersion());
    }

    /**
     * Check whether the agent of this version is installed by exe package.
     *
     * @param agentVersion agentVersion
     * @return true if version is at least 2.16.0
     */
    public static boolean isAgentInstallByExe(String agentVersion) {
        return VersionSortUtils.greaterOrEqual(agentVersion, AGENT_VERSION_2170.getVersion());
    }

    /**
     * Robot versions up to 1.06.15 do not support kill.
     *
     * @param robotVersion robotVersion
     * @return true if version is greater than 1.06.15
     */
    public static boolean isRobotSupportKill(String robotVersion) {
        // The comparison is strict, so exactly 1.06.15 returns false and 1.06.16 returns true.
        return VersionSortUtils.isGreaterThan(robotVersion, ROBOT_VERSION_10615.getVersion());
    }

    /**
     * Check whether robot version support online params.
     *
     * @param robotVersion robotVersion
     * @return true if version is at least 2.11.0
     */
    public static boolean isRobotSupportOnlineParam(String robotVersion) {
        return VersionSortUtils.greaterOrEqual(robotVersion, ROBOT_VERSION_2110.getVersion());
    }

    public static boolean isRobotSupportRequest(String robotVersion) {
        // A robot version is compared here against the agent 2.13.0 string; robot 2.13.0 and above
        // return true.
        return VersionSortUtils.greaterOrEqual(robotVersion, AGENT_VERSION_2130.getVersion());
    }

    public static boolean isRobotSupportInvokePython(String robotVersion) {
        return VersionSortUtils.greaterOrEqual(robotVersion, ROBOT_VERSION_2120.getVersion());
    }
}
