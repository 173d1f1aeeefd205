/*
 * Extension point for client-specific UI actions; getInstance looks up the Spring bean through
 * ClientBeanFactory on its first call and memoizes it for later calls.
 */
package com.huawei.mateinfo.agent.spi;

import com.google.common.base.Suppliers;

import java.util.function.Supplier;

import org.springframework.stereotype.Component;

/**
 * 客户端个性化操作接口。可根据需要实现此接口，并在Spring容器中注册成Bean，以实现个性化功能。
 */
@Component
public interface ClientActionService {
    Supplier<ClientActionService> clientActionService = Suppliers.memoize(() -> ClientBeanFactory.getBean(ClientActionService.class));

    static ClientActionService getInstance() {
        return clientActionService.get();
    }
    /**
     * @Description: 显示主界面
     */
    void showMainWindow();
}
