/*
 * Gives callers one shared IRedisService through getInstance. It forwards cache writes, reads and
 * removals, keyed by module and key, to getAdaptee without changing arguments or results.
 */
package com.huawei.mateinfo.ipa.common.service.redis;

import com.huawei.mateinfo.ipa.common.AbstractAdapter;
import com.huawei.mateinfo.ipa.runtime.spi.redis.IRedisService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * redis服务适配类，适配于{IRedisService}
 *
 * @see IRedisService
 */
public class RedisServiceAdapter extends AbstractAdapter<IRedisService> implements IRedisService {

    private static final Logger LOGGER = LoggerFactory.getLogger(RedisServiceAdapter.class);

    public static RedisServiceAdapter getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so INSTANCE, created once during class initialization, is the only adapter; it
     * passes the interface type on to AbstractAdapter.
     */
    private RedisServiceAdapter() {
        super(IRedisService.class);
    }

    private static final RedisServiceAdapter INSTANCE = new RedisServiceAdapter();

    @Override
    public void setCache(String moduleName, String key, String value, int expTime) {
        // The expiry value is passed through unchecked, so its unit and how zero or negative
        // values behave are up to the adaptee.
        getAdaptee().setCache(moduleName, key, value, expTime);
    }

    @Override
    public String getCache(String moduleName, String key) {
        return getAdaptee().getCache(moduleName, key);
    }
    
    @Override
    public void removeCache(String moduleName, String key) {
        getAdaptee().removeCache(moduleName, key);
    }
}
