/*
 * Contract for the client's connection state: going online or offline, the last heartbeat time,
 * the status read from local configuration, and whether a global license exists and when it
 * expires.
 */
package com.huawei.mateinfo.agent.spi;

import com.google.common.base.Suppliers;
import com.huawei.mateinfo.agent.service.heartbeat.AgentStatus;

import java.util.function.Supplier;

/**
 * 客户端状态管理接口
 */
public interface ClientStatusManager {

    /**
     * Interface fields are implicitly public static final, so this memoized supplier is shared by
     * all callers. It fetches the bean from ClientBeanFactory once and then keeps returning that
     * same instance.
     */
    Supplier<ClientStatusManager> clientStatusManager = Suppliers.memoize(() -> ClientBeanFactory.getBean(ClientStatusManager.class));

    static ClientStatusManager getInstance() {
        return clientStatusManager.get();
    }

    /**
     * @Description: 执行上线逻辑
     */
    void doOnline();

    /**
     * @Description: 执行下线逻辑
     */
    void doOffline();


    /**
     * @Description: 客户端是否处于在线状态
     */
    boolean isConnOnline();

    /**
     * @Description: 客户端是否处于离线状态
     */
    boolean isConnOffline();

    /**
     * @Description: 最后一次发送心跳的时间
     */
    long getLastHeartbeatTime();

    /**
     * @Description: 从本地配置中读取状态
     */
    AgentStatus getStatusFromFile();

    /**
     * @Description: 获取是否有全局的授权证书
     */
    boolean hasGlobalLicense();

    /**
     * @Description: 更新是否有全局授权证书的状态
     */
    void updateGlobalLicenseStatus(boolean hasLicense, Long expiredTime);

    /**
     * @Description: 获取全局证书的过期时间
     */
    Long getGlobalLicenseExpiredTime();
}
