package com.huawei.mateinfo.ipa.runtime.spi.lock;

/**
 * 任务锁
 */
public interface LockService {
    /**
     * Shared prefix for task lock ids, so task locks occupy their own key space apart from other
     * lock users.
     */
    String LOCK_ID_PREFIX = "ipa-task-";

    /**
     * 获取锁
     *
     * @param lockId    锁id
     * @param expiredAt 过期时间,单位秒
     * @return 是否获取成功
     */
    boolean acquireLock(String lockId, int expiredAt);

    /**
     * 获取锁并重试
     *
     * @param lockId       锁id
     * @param expiredAt    过期时间,单位秒
     * @param retryTimeout 重试时间，单位秒
     * @return 是否获取成功
     */
    boolean acquireLock(String lockId, int expiredAt, int retryTimeout);

    /**
     * 获取锁并重试
     *
     * @param lockId          锁id
     * @param expiredAt       过期时间,单位秒
     * @param retryTimeout    重试时间，单位秒
     * @param retryIntervalMs 重试间隔，单位毫秒
     * @return 是否获取成功
     */
    boolean acquireLock(String lockId, int expiredAt, int retryTimeout, int retryIntervalMs);

    /**
     * 释放锁
     *
     * @param lockId 锁id
     * @return 是否释放成功
     */
    boolean releaseLock(String lockId);
}
