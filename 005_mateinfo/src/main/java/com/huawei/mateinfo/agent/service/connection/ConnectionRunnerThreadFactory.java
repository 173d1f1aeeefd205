package com.huawei.mateinfo.agent.service.connection;

import com.huawei.mateinfo.agent.util.AgentThreadTool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executors for RDP connection work, their threads named after the connection.
 */
public final class ConnectionRunnerThreadFactory {
    private ConnectionRunnerThreadFactory() {
    }

    /**
     * A cached pool whose threads are named "Rdp-Connection[-name]-pool-N".
     *
     * @param name connection name, may be empty
     * @return a new executor
     */
    public static ExecutorService getConnectionExecutors(String name) {
        String threadName = name == null || name.isEmpty() ? "Rdp-Connection" : "Rdp-Connection-" + name;
        return Executors.newCachedThreadPool(AgentThreadTool.createFactory(threadName));
    }
}
