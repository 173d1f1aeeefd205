/*
 * Keeps one shared cache of Apache HttpClient 5 clients, keyed by a caller-chosen string, so
 * callers reuse a pooled client instead of building one per request. getClient wraps the key and
 * both configs in a CacheKey, records it in cacheKeyMap under the string, and asks the Guava
 * LoadingCache, which on a miss has ClientBuilder build the client through HttpClientFactory.
 * CacheKey equality uses only the string, so while an entry is cached a call with the same key but
 * different configs returns the existing client and its configs are ignored. Every removal, by
 * clear, size limit or idle expiry, closes the client in CacheRemovalListener.
 */
package com.huawei.mateinfo.ipa.runtime.http;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cache client by configuration.
 *
 */
public class CachedHttpClientFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(CachedHttpClientFactory.class);

    private static final CachedHttpClientFactory INSTANCE = new CachedHttpClientFactory();

    /**
     * Holds the latest CacheKey passed for each caller key so clear(String) can find the entry;
     * clear() leaves this map as it is, and a leftover entry only makes a later clear(key)
     * invalidate an absent key, which does nothing.
     */
    Map<String, CacheKey> cacheKeyMap = Collections.synchronizedMap(new HashMap<String, CacheKey>());

    public static CachedHttpClientFactory getInstance() {
        return INSTANCE;
    }

    private CachedHttpClientFactory() {
    }

    /**
     * Holds at most 300 clients; one unused for 30 minutes, or one pushed out when the cache is
     * full, is removed and closed by the listener.
     */
    private LoadingCache<CacheKey, CloseableHttpClient> clients = CacheBuilder.newBuilder().maximumSize(300)
            .expireAfterAccess(30, TimeUnit.MINUTES)
            .removalListener(new CacheRemovalListener())
            .build(new ClientBuilder());

    /**
     * Runtime failures while building, such as HttpRuntimeException, reach the caller wrapped in
     * Guava's UncheckedExecutionException and skip this catch and its log.
     */
    public CloseableHttpClient getClient(final String key, final HttpClientConfig clientConfig,
            final SSLConfig sslConfig) throws ExecutionException {
        try {
            CacheKey cacheKey = new CacheKey(key, clientConfig, sslConfig);
            // The key is recorded before the lookup, so it stays in the map even if loading then
            // fails.
            cacheKeyMap.put(key, cacheKey);
            return clients.get(cacheKey);
        } catch (ExecutionException e) {
            LOGGER.error("Failed to get http client.", e);
            throw e;
        }
    }

    /**
     * Each invalidated client is closed by CacheRemovalListener.
     */
    public void clear() {
        clients.invalidateAll();
    }

    /**
     * A key with no recorded CacheKey leaves the cache unchanged; the map entry is removed either
     * way.
     */
    public void clear(final String key) {
        CacheKey cacheKey = cacheKeyMap.get(key);
        if (cacheKey != null) {
            clients.invalidate(cacheKey);
        }
        cacheKeyMap.remove(key);
    }

    /**
     * Close failures are only logged, so one bad client does not stop removal of the others.
     */
    static class CacheRemovalListener implements RemovalListener<CacheKey, CloseableHttpClient> {
        @Override
        public void onRemoval(final RemovalNotification<CacheKey, CloseableHttpClient> removalNotification) {
            LOGGER.info("The client cache:{} will be removed caused by {}", removalNotification.getKey().getKey(),
                    removalNotification.getCause());
            CloseableHttpClient client = removalNotification.getValue();
            try {
                client.close();
            } catch (IOException e) {
                LOGGER.error("Failed to close http client.", e);
            }

        }
    }

    /**
     * equals and hashCode use only the string key; the two configs ride along for the loader. A
     * null key fails with NullPointerException when the cache hashes it.
     */
    static class CacheKey {
        private String key;
        private SSLConfig sslConfig;
        private HttpClientConfig clientConfig;

        public CacheKey(final String key, final HttpClientConfig clientConfig, final SSLConfig sslConfig) {
            this.key = key;
            this.sslConfig = sslConfig;
            this.clientConfig = clientConfig;
        }

        public String getKey() {
            return key;
        }

        public SSLConfig getSslConfig() {
            return sslConfig;
        }

        public HttpClientConfig getClientConfig() {
            return clientConfig;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CacheKey)) {
                return false;
            }
            CacheKey cacheKey = (CacheKey) obj;
            return this.getKey().equals(cacheKey.getKey());
        }

        @Override
        public int hashCode() {
            return this.getKey().hashCode();
        }

        @Override
        public String toString() {
            return key;
        }
    }

    /**
     * Runs on a cache miss; a null clientConfig falls back to defaults inside createHttpClient.
     * Since load declares no checked exception, only unchecked ones are rethrown here.
     */
    static class ClientBuilder extends CacheLoader<CacheKey, CloseableHttpClient> {
        @Override
        public CloseableHttpClient load(final CacheKey cacheKey) {
            try {
                return HttpClientFactory.getInstance().createHttpClient(cacheKey.clientConfig, cacheKey.getSslConfig());
            } catch (Exception e) {
                LOGGER.error("Failed to build client!");
                throw e;
            }
        }
    }
}
