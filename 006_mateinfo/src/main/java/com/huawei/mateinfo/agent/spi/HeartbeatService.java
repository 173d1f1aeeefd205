/*
 * Contract for starting, stopping and checking the client heartbeat and for building its runner
 * and requests. getInstance resolves the Spring bean on its first call and reuses it afterwards,
 * so it must not be called before ClientBeanFactory receives the context.
 */
package com.huawei.mateinfo.agent.spi;

import com.google.common.base.Suppliers;
import com.huawei.mateinfo.agent.service.heartbeat.CommonHeartbeatRunner;
import com.huawei.mateinfo.agent.service.heartbeat.HeartbeatRequest;

import java.util.function.Supplier;

public interface HeartbeatService {

    Supplier<HeartbeatService> heartbeatService = Suppliers.memoize(() -> ClientBeanFactory.getBean(HeartbeatService.class));

    static HeartbeatService getInstance() {
        return heartbeatService.get();
    }

    /**
     * @Description: 开始心跳
     */
    void start();

    /**
     * @Description: 暂停心跳
     */
    void stop();

    /**
     * @Description: 判断心跳线程是否处于执行中
     */
    boolean isRunning();

    /**
     * @Description: 获取心跳请求Runner
     */
    CommonHeartbeatRunner getHeartbeatRunner();

    /**
     * @Description: 创建心跳请求Request
     */
    HeartbeatRequest createRequest();
}
