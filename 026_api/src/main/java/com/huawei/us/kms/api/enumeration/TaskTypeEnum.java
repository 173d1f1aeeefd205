/*
 * Lists task kinds; the only kind is refreshing a working key.
 */
package com.huawei.us.kms.api.enumeration;

public enum TaskTypeEnum {
    REFRESH_WORKING_KEY_TASK;

    TaskTypeEnum(){

    }
}
