package com.huawei.mateinfo.sdk.jsonf.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mateinfo.sdk.jsonf.JSONObject;
import com.huawei.mateinfo.sdk.jsonf.jsonorg.JsonOrgJSONProvider;

import org.junit.jupiter.api.Test;

/**
 * Provider selection through the system properties read when JSONProviderManager loads; this
 * class runs in a JVM of its own (surefire reuseForks=false).
 */
public class JSONProviderSwitchTest {
    /**
     * A second provider under another namespace.
     */
    public static class OtherProvider extends JsonOrgJSONProvider {
        @Override
        public String getNameSpace() {
            return "other.json";
        }
    }

    @Test
    public void systemPropertySelectsTheActiveProvider() {
        // JSONProviderManager reads both properties when it loads. They must be set before
        // anything in this JVM touches the manager.
        System.setProperty(JSONProviderManager.SYS_PROPERTY_JSON_PROVIDERS, OtherProvider.class.getName());
        System.setProperty(JSONProviderManager.SYS_PROPERTY_ACTIVE_JSON_PROVIDER, "other.json");

        assertTrue(JSONProviderManager.getActiveProvider() instanceof OtherProvider);
        assertEquals(1, JSONObject.fromString("{\"a\":1}").getInt("a"));

        // The active provider can still be switched back at run time by namespace.
        assertTrue(JSONProvider.activeProvider("org.json"));
        assertEquals("org.json", JSONProviderManager.getActiveProvider().getNameSpace());
    }
}
