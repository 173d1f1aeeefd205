package com.huawei.mateinfo.sdk.common.concurrent.executor.grouped;

import java.util.concurrent.BlockingQueue;

/**
 * 类功能描述: 组队列创建工厂类
 */
public interface GroupQueueFactory {
    /**
     * 创建组队列
     *
     * @param groupId 组ID
     * @return 队列
     */
    BlockingQueue<Runnable> newGroupQueue(String groupId);
}
