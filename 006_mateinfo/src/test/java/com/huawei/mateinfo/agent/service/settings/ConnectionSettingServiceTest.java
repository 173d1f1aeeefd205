package com.huawei.mateinfo.agent.service.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mateinfo.agent.TestAgent;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.dto.ManagementCenterAddress;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Connection check against the management center stand-in, and the proxy settings.
 */
class ConnectionSettingServiceTest {
    /**
     * A single shared service instance, so every test reads and writes the same agent
     * configuration.
     */
    private final ConnectionSettingService service = ConnectionSettingService.getInstance();

    /**
     * The agent and its management center are started once for the whole class; the connection
     * tests need them running.
     */
    @BeforeAll
    static void startAgent() throws Exception {
        TestAgent.start();
    }

    @Test
    void checkConnectionPassesWithTheAccountTheCenterKnows() {
        // The test passes when checkConnection returns without throwing.
        service.checkConnection(TestAgent.ACCESS_ID, TestAgent.SECRET_KEY, true);
    }

    @Test
    void checkConnectionWithWrongSecretReportsWrongAccessInfo() {
        AgentRuntimeException e = assertThrows(AgentRuntimeException.class,
            () -> service.checkConnection(TestAgent.ACCESS_ID, "wrong-secret", true));
        assertEquals("connection.message.accessInfo.isWrong", e.getMessageI18nKey());
    }

    @Test
    void ipv6AddressOnTheDefaultPortIsShownSoItParsesBack() {
        String ip = RPAConfiguration.getString("rpa.management.ip");
        String port = RPAConfiguration.getString("rpa.management.port");
        // The configuration is shared by all tests, so the original address is restored in finally
        // even when an assertion fails.
        try {
            RPAConfiguration.updateConfigs(Map.of("rpa.management.ip", "fd00::1", "rpa.management.port", "443"));
            // This is a round trip: the shown address must parse back to the same host and port,
            // even though the IPv6 literal's colons could be mistaken for the port separator.
            ManagementCenterAddress address = service.parseAddress(service.getMCAddress());
            assertEquals("fd00::1", address.getHost());
            assertEquals("443", address.getPort());
        } finally {
            RPAConfiguration.updateConfigs(Map.of("rpa.management.ip", ip, "rpa.management.port", port));
        }
    }

    @Test
    void proxySettingsAreSavedAndReadBack() {
        try {
            service.saveProxyInfo("127.0.0.1", "3128", "proxy-user", "proxy-pass", true);
            assertTrue(RPAConfiguration.isProxyEnabled());
            assertEquals("127.0.0.1", RPAConfiguration.getString("rpa.proxy.host"));
            assertEquals(3128, RPAConfiguration.getInt("rpa.proxy.port"));
            assertEquals("proxy-user", RPAConfiguration.getString("rpa.proxy.username"));
            assertEquals("proxy-pass", RPAConfiguration.getDecryptString("rpa.proxy.password"));
        } finally {
            // Empty values with the proxy switched off put the proxy settings back to their unset
            // state for the other tests.
            service.saveProxyInfo("", "", "", "", false);
        }
    }

    @Test
    void checkConnectionRefusesAnIncompleteProxyBeforeAnyRequest() {
        try {
            // The proxy has a password but an empty user name, which checkConnection must refuse
            // before it sends anything.
            service.saveProxyInfo("127.0.0.1", "3128", "", "proxy-pass", true);
            AgentRuntimeException e = assertThrows(AgentRuntimeException.class,
                () -> service.checkConnection(TestAgent.ACCESS_ID, TestAgent.SECRET_KEY, true));
            assertEquals("connection.message.proxy.username.must.notEmpty", e.getMessageI18nKey());
        } finally {
            service.saveProxyInfo("", "", "", "", false);
        }
    }
}
