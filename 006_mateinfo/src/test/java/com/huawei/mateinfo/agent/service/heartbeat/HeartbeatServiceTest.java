package com.huawei.mateinfo.agent.service.heartbeat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mateinfo.agent.TestAgent;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.spi.ClientStatusManager;
import com.huawei.mateinfo.agent.spi.HeartbeatService;

import java.util.Map;

import org.junit.jupiter.api.Test;

import stubs.mc.ManagementCenterStandIn;

/**
 * Heartbeat against the management center stand-in.
 */
class HeartbeatServiceTest {
    @Test
    void heartbeatTurnsTheAgentOnlineWithTheTenantAndWithoutLicence() throws Exception {
        ManagementCenterStandIn standIn = TestAgent.start();
        HeartbeatService heartbeat = HeartbeatService.getInstance();
        // The assertions follow with no wait, so by the time start() returns the first heartbeat
        // must already have been answered.
        heartbeat.start();
        try {
            ClientStatusManager status = ClientStatusManager.getInstance();
            assertTrue(status.isConnOnline());
            assertEquals("online", status.getStatusFromFile().getStatus());
            // "Tenant One" is the machine account's tenant, so this name came from the machine
            // login's heartbeat.
            assertEquals(TestAgent.TENANT_NAME, RPAConfiguration.getString("tenantName"));
            assertFalse(status.hasGlobalLicense());
        } finally {
            // Stopping in finally means a failed assertion still leaves the heartbeat stopped for
            // later tests.
            heartbeat.stop();
        }
        // Checked only after stop(), because the disconnect request is what carries AGENT_ID.
        assertTrue(standIn.admin("GET", "/disconnected", Map.of(), null).contains(TestAgent.AGENT_ID));
    }
}
