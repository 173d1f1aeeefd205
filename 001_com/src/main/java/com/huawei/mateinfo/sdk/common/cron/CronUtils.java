package com.huawei.mateinfo.sdk.common.cron;

import org.quartz.CronExpressionExt;

/**
 * GDE cron工具类
 */
public class CronUtils {

    /**
     * 读取cron表达式
     *
     * @param cron cron表达式
     * @return 读取的cron表达式
     */
    public CronExpressionExt compileCron(String cron) {
        // A new instance per call; an invalid expression makes the constructor fail.
        return new CronExpressionExt(cron);
    }

}
