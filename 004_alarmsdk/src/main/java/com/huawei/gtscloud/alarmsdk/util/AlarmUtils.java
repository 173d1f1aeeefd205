/*
 * Turns alarm and asset-version objects into JSON request bodies and checks an FstAlarm for
 * required fields before it is sent. One shared Gson instance is built when the class loads, and
 * it writes every enum as its ordinal number rather than its name. commonParamCheck runs the
 * presence checks and then hands over to getAlarmParamError for the type-dependent rules. The
 * first failing check decides the returned AlarmParamError.
 */
package com.huawei.gtscloud.alarmsdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.huawei.gtscloud.alarmsdk.entity.AlarmParamError;
import com.huawei.gtscloud.alarmsdk.entity.AssetVersions;
import com.huawei.gtscloud.alarmsdk.entity.EventType;
import com.huawei.gtscloud.alarmsdk.entity.FstAlarm;
import com.huawei.gtscloud.alarmsdk.entity.NotificationType;
import com.huawei.gtscloud.alarmsdk.entity.PerceivedSeverity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/** 告警工具类<br>
 * 
 */
public class AlarmUtils {

    /**
     * 告警通用Json解析器，枚举按序号序列化
     */
    private static final Gson JSON_PARSER = createCustomGson();

    /**
     * The serializer is registered as a type-hierarchy adapter on Enum, so it covers every enum
     * subclass, such as EventType or PerceivedSeverity. Reordering an enum's constants therefore
     * changes the numbers sent on the wire.
     */
    private static Gson createCustomGson() {
        final GsonBuilder builder = new GsonBuilder();
        builder.registerTypeHierarchyAdapter(Enum.class, new JsonSerializer<Enum<?>>() {
            @Override
            public JsonElement serialize(Enum<?> src, Type typeOfSrc, JsonSerializationContext context) {
                return new JsonPrimitive(src.ordinal());
            }
        });
        return builder.create();
    }

    /**
     * 获取告警请求体字符串
     * 
     * @param fstAlarm fstAlarm
     * @return 告警上报信息
     */
    public static String getAlarmString(FstAlarm fstAlarm) {
        Map<String, String> paramMap = new HashMap<String, String>();
        // The array is serialized first and stored as a String value, so the outer object carries
        // it as an escaped JSON string of the form {"alarms":"[{...}]"} rather than as a nested
        // array.
        paramMap.put("alarms", JSON_PARSER.toJson(new FstAlarm[] {fstAlarm}));

        return JSON_PARSER.toJson(paramMap);
    }

    /**
     * 获取资产版本请求体字符串
     *
     * @param assetVersionsList list
     * @return 资产版本信息
     */
    public static String getAssetVersionsString(AssetVersions assetVersionsList) {
        return JSON_PARSER.toJson(assetVersionsList);
    }


    /**
     * 告警入参参数校验
     * 
     * @param fstAlarm 告警数据
     * @return 校验错误码
     */
    public static AlarmParamError commonParamCheck(FstAlarm fstAlarm) {

        // Checks run in a fixed order and return at the first miss, so an alarm lacking both an ID
        // and a source reports only EMPTY_ALARM_ID. An ID of 0 is rejected like a null one.
        if (null == fstAlarm) {
            return AlarmParamError.NULL_FST_ALARM;
        }

        // 告警信息必填参数检测
        if (fstAlarm.getAlarmId() == null || fstAlarm.getAlarmId() == 0) {
            return AlarmParamError.EMPTY_ALARM_ID;
        }

        // 告警对象实例为空
        if (fstAlarm.getObjectInstance() == null || fstAlarm.getObjectInstance().isEmpty()) {
            return AlarmParamError.EMPTY_OBJECT_INST;
        }

        // 告警source不能为空
        if (fstAlarm.getSource() == null || fstAlarm.getSource().isEmpty()) {
            return AlarmParamError.EMPTY_SOURCE;
        }

        // 告警userId不能为空
        if (fstAlarm.getUserId() == null || fstAlarm.getUserId().isEmpty()) {
            return AlarmParamError.EMPTY_USER_ID;
        }

        // 告警类型为空
        if (fstAlarm.getNotificationType() == null) {
            return AlarmParamError.EMPTY_NOTIFICATION_TYPE;
        }
        // Gets null only when every remaining check passes, which is the only path to SUCCESS.
        AlarmParamError errorCode = getAlarmParamError(fstAlarm);
        if (errorCode != null) {
            return errorCode;
        }

        return AlarmParamError.SUCCESS;
    }

    /**
     * Relies on commonParamCheck having already rejected a null notificationType. Returns the
     * first failing error, or null.
     */
    private static AlarmParamError getAlarmParamError(FstAlarm fstAlarm) {
        // 告警或事件名称为空
        if (fstAlarm.getAlarmName() == null || fstAlarm.getAlarmName().isEmpty()) {
            return AlarmParamError.EMPTY_ALARM_NAME;
        }

        // 事件类型为空或者非法
        if (fstAlarm.getEventType() == null || fstAlarm.getEventType() == EventType.NONE) {
            // Rejecting null here is what lets the ordinal() calls further down run safely.
            return AlarmParamError.EMPTY_EVENT_TYPE;
        }

        // 非事件通知时，严重级别为空
        if ((fstAlarm.getNotificationType() != NotificationType.EVENT)
                && (fstAlarm.getPerceivedSeverity() == null || fstAlarm.getPerceivedSeverity() == PerceivedSeverity.NONE)) {
            // EVENT notifications may omit severity; every other notification type needs one other
            // than NONE.
            return AlarmParamError.EMPTY_PERCEIVED_SEVERITY;
        }

        // 通知类型和事件类型不匹配
        if ((fstAlarm.getNotificationType() == NotificationType.ALARM
                && fstAlarm.getEventType().ordinal() > EventType.TIME_DOMAIN_VIOLATION.ordinal())
                || (fstAlarm.getNotificationType() == NotificationType.EVENT
                    && fstAlarm.getEventType().ordinal() <= EventType.TIME_DOMAIN_VIOLATION.ordinal())) {
            // Event types are split by declaration order. For ALARM the type must sit at or before
            // TIME_DOMAIN_VIOLATION, and for EVENT strictly after it; other notification types
            // skip this check. Inserting a constant into EventType moves this boundary.
            return AlarmParamError.ERROR_EVENT_TYPE;
        }

        // 事件的发生时间为空
        if ((fstAlarm.getEventTime() == null || fstAlarm.getEventTime() == 0)
                && fstAlarm.getNotificationType() == NotificationType.EVENT) {
            // Event time is required only for EVENT notifications, and 0 counts as missing.
            return AlarmParamError.NULL_EVENT_TIME;
        }
        return null;
    }
}
