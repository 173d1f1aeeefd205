/*
 * Contract for sending one FstAlarm and reporting success as a boolean.
 */
package com.huawei.gtscloud.alarmsdk.sender;

import com.huawei.gtscloud.alarmsdk.entity.FstAlarm;

public interface AlarmSender
{
    /**
     * 发送一条FstAlarm格式告警
     */
    boolean sendFstAlarm(FstAlarm fstAlarm);
}
