package com.huawei.mateinfo.ipa.runtime.spi.log;

/**
 * Use the four-field overloads when module, operation and target are known; the single-string form
 * is for unstructured messages.
 */
public interface AuditLogService {

    /**
     * 需要记录操作信息 但是 模块 操作 目标没有规范
     *
     * @param message
     */
    void log(String message);

    /**
     * 记录信息，附带附加信息
     *
     * @param module               模块
     * @param operationDescription 操作
     * @param targetObject         目标
     * @param additionInfo         附加信息
     */
    void log(String module, String operationDescription,
             String targetObject, String additionInfo);

    /**
     * 记录信息
     * 模块、操作、目标、结果 必填
     *
     * @param module              模块
     * @param operationDescription 操作
     * @param targetObject        目标
     * @param operationResult     结果
     */
    void log(String module, String operationDescription,
             String targetObject, OperationResult operationResult);

}
