package com.huawei.gtscloud.alarmsdk.alarmsender.entity;

/**
 * 告警常量定义
 */
public class AlarmConst {
    /**
     * 操作成功
     */
    public static final int OPERATION_SUCCESS = 0;

    /**
     * 操作失败
     */
    public static final int OPERATION_FAILED = -1;

    /**
     * 告警信息解析失败
     */
    public static final int ALARM_INFO_PROCESS_ERROE = -1000 - 1;

    /**
     * 告警内部错误
     */
    public static final int ALARM_INTERNAL_ERROR = -1000 - 2;

    /**
     * 告警队列溢出
     */
    public static final int ALARM_QUEUE_LIMIT_ERROR = -1000 - 3;

    /**
     * 获取token失败
     */
    public static final int ALARM_GET_TOCKEN_ERROE = -1000 - 4;

    /**
     * 初始化失败
     */
    public static final int ALARM_CONFIG_INIT_ERROE = -1000 - 5;

    /**
     * 请求消息稿参数不正确
     */
    public static final int ALARM_PARAMETER_IS_INVALID = 4001000;
}
