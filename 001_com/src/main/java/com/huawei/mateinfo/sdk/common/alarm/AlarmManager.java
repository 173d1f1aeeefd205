package com.huawei.mateinfo.sdk.common.alarm;

import com.google.common.base.Suppliers;
import com.huawei.mateinfo.sdk.common.alarm.entity.AlarmEntity;
import com.huawei.mateinfo.sdk.common.alarm.impl.AlarmManagerImpl;

import java.util.function.Supplier;

/**
 * Description : AlarmManager
 *
 */
public interface AlarmManager {
    /**
     * AlarmManager interface instance getter
     */
    Supplier<AlarmManager> SUPPLIER = Suppliers.memoize(AlarmManagerImpl::new);

    /**
     * AlarmManager interface {@link AlarmEntity}
     *
     * @param alarmEntity alarmEntity
     * @return whether the alarm was sent successfully
     */
    boolean sendAlarm(AlarmEntity alarmEntity);

    /**
     * AlarmManager interface instance
     *
     * @return AlarmManager
     */
    static AlarmManager getInstance() {
        // The shared instance is built lazily on the first call and then reused; Suppliers.memoize
        // makes that first construction thread-safe.
        return SUPPLIER.get();
    }
}
