/*
 * Hands out ManagementCenterClient instances set up for the agent edition read from
 * RPAConfiguration. One background client is created lazily and then shared, while
 * connection-check clients are built fresh on each call. Each wrapper gets its underlying HTTP
 * client from CachedHttpClientFactory under its key, so clearing a key there drops the entry those
 * wrappers look up.
 */
package com.huawei.mateinfo.agent.service.httpclient;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.ipa.common.agent.OrchestratorEdition;
import com.huawei.mateinfo.ipa.runtime.http.CachedHttpClientFactory;

import java.util.Objects;

public abstract class AgentHttpClientFactory {
    private static final String BACKGROUND_CLIENT_KEY = "Background";

    private static final Object lock = new Object();

    private static volatile ManagementCenterClient backgroundClient;

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once it is set, and
     * the second null check stops two racing threads from each building a client.
     */
    public static AgentHttpClient getHttpClient() {
        if (Objects.isNull(backgroundClient)) {
            synchronized (lock) {
                if (Objects.isNull(backgroundClient)) {
                    backgroundClient = getNewClient(BACKGROUND_CLIENT_KEY);
                }
            }
        }
        return backgroundClient;
    }

    public static AgentHttpClient getCheckConnClient(String key) {
        return getNewClient(key);
    }

    public static AgentHttpClient getCheckConnClient(String key, String accessId, String secretKey) {
        return getNewClient(key, accessId, secretKey);
    }

    public static void clearCheckConnClient(String key) {
        CachedHttpClientFactory.getInstance().clear(key);
    }

    /**
     * Drops the cache entry under the background key before building the replacement, because the
     * new client looks its HTTP client up under that same key.
     */
    public static synchronized void resetHttpClient() {
        if (Objects.nonNull(backgroundClient)) {
            // clear old
            CachedHttpClientFactory.getInstance().clear(BACKGROUND_CLIENT_KEY);
        }

        backgroundClient = getNewClient(BACKGROUND_CLIENT_KEY);
    }

    private static ManagementCenterClient getNewClient(String key) {
        return getNewClient(key, null, null);
    }

    private static ManagementCenterClient getNewClient(String key, String accessId, String secretKey) {
        String edition = RPAConfiguration.getAgentEdition();
        OrchestratorEdition orchestratorEdition = OrchestratorEdition.get(edition);
        return new ManagementCenterClient(key, accessId, secretKey, orchestratorEdition);
    }
}
