/*
 * Declares a lock with blocking, immediate and duration-bounded acquisition, and release.
 */
package com.huawei.mateinfo.sdk.common.concurrent.lock;

import java.time.Duration;

public interface Lock {

    void lock();

    boolean tryLock();

    boolean tryLock(Duration expire);

    void unlock();
}
