package com.huawei.mateinfo.sdk.common.alarm.constants;

/**
 * Description : AlarmConstant
 *
 */
public interface AlarmConstant {
    /**
     * int constant type, group id default value
     */
    int GROUP_ID_DEFAULT_VALUE = 10000;

    /**
     * String constant type, object class default value
     */
    String OBJECT_CLASS_DEFAULT_VALUE = "adc-microservice";

    /**
     * String constant type, ne type default value
     */
    String NE_TYPE_DEFAULT_VALUE = "adc-microservice";
}
