package com.huawei.mateinfo.agent.spi;

import com.google.common.base.Suppliers;

import java.util.Map;
import java.util.function.Supplier;

public interface RequestUrlManager {
    /**
     * Memoized. The first getInstance call fetches the bean, and every later call returns that
     * same instance.
     */
    Supplier<RequestUrlManager> MC_URL_CONSTANTS = Suppliers.memoize(() -> ClientBeanFactory.getBean(RequestUrlManager.class));

    static RequestUrlManager getInstance() {
        return MC_URL_CONSTANTS.get();
    }

    /**
     * 获取MC Url常量路径
     *
     * @param key MC Url常量
     * @return 路径
     */
    String get(String key);

    /**
     * 获取所有MC Url相关常量
     *
     * @return 所有MC Url相关常量
     */
    Map<String, String> getUrlMap();
}
