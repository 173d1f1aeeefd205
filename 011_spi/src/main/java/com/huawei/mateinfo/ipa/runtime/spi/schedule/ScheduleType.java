package com.huawei.mateinfo.ipa.runtime.spi.schedule;

/**
 * 定时任务调度类型
 */
public enum ScheduleType {
    ONCE(0), // 单次
    DELAY(1),// 延期
    REPEAT(2),//重复
    CRON(3),//CRON表达式
    DAILY(4),//每日
    WEEKLY(5);//每周


    ScheduleType(int type) {
        this.type = type;
    }

    int type;

    public int getType() {
        return type;
    }

    /**
     * A null or unmatched code always falls back to ONCE, so an unknown value is never rejected.
     * For example, 9 maps to ONCE.
     */
    public static ScheduleType getByType(Integer type) {
        if(type == null) {
            return ONCE;
        }

        for(ScheduleType scheduleType : values()) {
            // The Integer is unboxed here; the null case is handled above.
            if(scheduleType.getType() == type) {
                return scheduleType;
            }
        }
        return ONCE;
    }
}
