package com.huawei.mateinfo.ipa.common.agent;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Version gates compare dotted versions numerically.
 */
class VersionManagerTest {
    @Test
    void gatesCompareNumerically() {
        // As text "2.9.0" would sort above "2.10.0", so this pair fails under string comparison.
        assertFalse(VersionManager.isAgentSupportChange("2.9.0"));
        assertTrue(VersionManager.isAgentSupportChange("2.10.0"));
        // "1.06.15" reads as 1.6.15, one below the gate.
        assertFalse(VersionManager.isRobotSupportKill("1.06.15"));
        assertTrue(VersionManager.isRobotSupportKill("1.6.16"));
        assertTrue(VersionManager.isRobotSupportChange("2.12.9"));
        assertFalse(VersionManager.isAgentWithRobot(null));
    }
}
