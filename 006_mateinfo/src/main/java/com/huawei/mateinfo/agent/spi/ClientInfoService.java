package com.huawei.mateinfo.agent.spi;

import com.google.common.base.Suppliers;
import com.huawei.mateinfo.agent.dto.ClientTaskInfo;
import com.huawei.mateinfo.ipa.common.agent.dto.ClientRequestDto;

import java.util.function.Supplier;

public interface ClientInfoService {
    /**
     * Looked up lazily once, then cached for the life of the process. The first call must happen
     * after the Spring context is ready.
     */
    Supplier<ClientInfoService> clientInfoService = Suppliers.memoize(() -> ClientBeanFactory.getBean(ClientInfoService.class));

    static ClientInfoService getInstance() {
        return clientInfoService.get();
    }

    /**
     * 获取当前正在执行的任务对象
     */
    ClientTaskInfo getCurrentTask();

    /**
     * Stops the task whose identifier matches uid.
     */
    void stopTaskByUid(String uid);

    /**
     * 根据crPath获取IPA中物理路径，crPath中已经是物理地址直接返回原值
     *
     * @param crPath IPA中存储的逻辑路径
     * @return IPA中实际文件路径
     */
    String getProcedurePath(String crPath);

    /**
     * 获取运行时上下文值
     *
     * @param name 上下文key
     * @return 值
     */
    String getContextInfo(String name);

    /**
     * 设置运行时上下文值
     *
     * @param name  上下文key
     * @param value 上下文内容的值
     */
    void setResultProcedureContext(String name, String value);

    /**
     * 设置客户端用户自定义属性值
     *
     * @param name  key
     * @param value value
     */
    void setCustomResult(String name, String value);

    /**
     * 设置运行时信息，默认为空实现
     *
     * @param clientRequestDto 客户端请求实体
     * @param <T>              请求实体的数据类型
     */
    default <T> void setRuntimeInfo(ClientRequestDto<T> clientRequestDto) {
    }

}
