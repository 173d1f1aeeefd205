/*
 * Turns an AlarmEntity into an FstAlarm and sends it through AlarmSenderHelper. sendAlarm first
 * validates and copies the entity's own fields (initFstAlarm), then adds project data from
 * BusinessTools' CommonConfig, the service name from MateInfoEnv, the local host name and
 * AlarmConstant defaults. It returns the sender's result, or false when an AlmSdkException occurs.
 */
package com.huawei.mateinfo.sdk.common.alarm.impl;

import com.huawei.gtscloud.alarmsdk.entity.CommonConfig;
import com.huawei.gtscloud.alarmsdk.entity.FstAlarm;
import com.huawei.gtscloud.alarmsdk.sender.AlarmSenderHelper;
import com.huawei.gtscloud.alarmsdk.util.AlmSdkException;
import com.huawei.gtscloud.alarmsdk.util.BusinessTools;
import com.huawei.mateinfo.sdk.common.alarm.AlarmManager;
import com.huawei.mateinfo.sdk.common.alarm.constants.AlarmConstant;
import com.huawei.mateinfo.sdk.common.alarm.entity.AlarmEntity;
import com.huawei.mateinfo.sdk.common.env.MateInfoEnv;
import com.huawei.mateinfo.sdk.common.json.JacksonUtils;
import com.huawei.mateinfo.sdk.common.log.logger.Logger;
import com.huawei.mateinfo.sdk.common.utils.NetUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * Description : AlarmManagerImpl
 *
 */
public class AlarmManagerImpl implements AlarmManager {
    private static final Logger LOGGER = Logger.getLogger(AlarmManagerImpl.class);

    /**
     * AlarmManagerImpl sendAlarm(@Override) {@link AlarmEntity}
     *
     * @param alarmEntity alarmEntity
     * @return boolean
     */
    @Override
    public boolean sendAlarm(AlarmEntity alarmEntity) {
        // Logged before any validation, so rejected entities are recorded too.
        LOGGER.info("Record the reported alarms,AlarmEntity: {}", JacksonUtils.bean2Json(alarmEntity));
        try {
            // Runs before the config lookup, so an entity that fails validation throws before any
            // config is read.
            FstAlarm fstAlarm = initFstAlarm(alarmEntity);
            CommonConfig commonConfig = BusinessTools.getCommonConfig(null, null);
            fstAlarm.setObjectInstance(buildObjectInstance(commonConfig, alarmEntity));
            fstAlarm.setUserId(commonConfig.getProjectId());
            fstAlarm.setSource(MateInfoEnv.getInstance().getServiceName());
            fstAlarm.setObjectClass(AlarmConstant.OBJECT_CLASS_DEFAULT_VALUE);
            // The service name and host name are joined with no separator: for example "orders"
            // and "host1" give "ordershost1". The same value is used for neDN.
            fstAlarm.setMoDN(MateInfoEnv.getInstance().getServiceName() + NetUtils.getLocalHostName());
            fstAlarm.setMoName(MateInfoEnv.getInstance().getServiceName());
            fstAlarm.setNeDN(MateInfoEnv.getInstance().getServiceName() + NetUtils.getLocalHostName());
            fstAlarm.setNeName(MateInfoEnv.getInstance().getServiceName());
            fstAlarm.setGroupId(AlarmConstant.GROUP_ID_DEFAULT_VALUE);
            fstAlarm.setNeType(AlarmConstant.NE_TYPE_DEFAULT_VALUE);
            return AlarmSenderHelper.getInstance().sendFstAlarm(fstAlarm);
        } catch (AlmSdkException e) {
            // Only AlmSdkException becomes false. The NullPointerException or
            // IllegalArgumentException thrown by Validate in initFstAlarm is not caught and
            // reaches the caller.
            LOGGER.error("create alarm error,AlarmEntity: {}", JacksonUtils.bean2Json(alarmEntity), e);
            return false;
        }
    }

    /**
     * build object instance
     *
     * @param commonConfig common config
     * @param alarmEntity  alarm entity
     * @return String
     */
    private String buildObjectInstance(CommonConfig commonConfig, AlarmEntity alarmEntity) {
        String objectInstance = "";
        // Blank includes null, empty and whitespace-only ids. Example: project "p1", service
        // "svc", id "42" gives "namespace=p1,service_name=svc,object_instance_id=42". A blank id
        // drops the last pair.
        if (StringUtils.isNotBlank(alarmEntity.getObjectInstanceId())) {
            objectInstance = "namespace=" + commonConfig.getProjectName() + ",service_name=" + MateInfoEnv.getInstance()
                    .getServiceName() + ",object_instance_id=" + alarmEntity.getObjectInstanceId();
        } else {
            objectInstance = "namespace=" + commonConfig.getProjectName() + ",service_name=" + MateInfoEnv.getInstance()
                    .getServiceName();
        }
        return objectInstance;
    }

    /**
     * init fstAlarm
     *
     * @param alarmEntity alarm entity
     * @return FstAlarm
     */
    private FstAlarm initFstAlarm(AlarmEntity alarmEntity) {
        // Validate.notNull throws NullPointerException. notBlank throws NullPointerException for
        // null and IllegalArgumentException for empty or whitespace names.
        Validate.notNull(alarmEntity.getAlarmId(), "The alarm ID must not be empty.");
        Validate.notNull(alarmEntity.getAlarmSeverity(), "The alarm severity must not be empty.");
        Validate.notBlank(alarmEntity.getAlarmName(), "The alarm name must not be empty.");
        // The remaining fields are copied as they are and may be null.
        FstAlarm fstAlarm = FstAlarm.builder().build();
        fstAlarm.setAlarmId(alarmEntity.getAlarmId());
        fstAlarm.setAlarmName(alarmEntity.getAlarmName());
        fstAlarm.setPerceivedSeverity(alarmEntity.getAlarmSeverity());
        fstAlarm.setClearedTime(alarmEntity.getClearedTime());
        fstAlarm.setClearedType(alarmEntity.getClearedType());
        fstAlarm.setDetailedInformation(alarmEntity.getDetailedInformation());
        fstAlarm.setAdditionalInformation(alarmEntity.getAdditionalInformation());
        fstAlarm.setEventTime(alarmEntity.getEventTime());
        fstAlarm.setEventType(alarmEntity.getEventType());
        fstAlarm.setNotificationType(alarmEntity.getNotificationType());
        return fstAlarm;
    }
}
