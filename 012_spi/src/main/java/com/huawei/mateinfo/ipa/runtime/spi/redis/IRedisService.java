package com.huawei.mateinfo.ipa.runtime.spi.redis;

/**
 * A key is scoped by its space, and the same space and key pair must be given to set, get and
 * remove an entry.
 */
public interface IRedisService {


    /**
     * 设置Redis数据
     *
     * @param space
     * @param key
     * @param data
     * @param timeout
     */
    void setCache(String space, String key, String data, int timeout);


    /**
     * 获取Redis数据
     *
     * @param space
     * @param key
     * @return
     */
    String getCache(String space, String key);

    /**
     * 删除Redis数据
     *
     * @param space
     * @param key
     */
    void removeCache(String space, String key);
}
