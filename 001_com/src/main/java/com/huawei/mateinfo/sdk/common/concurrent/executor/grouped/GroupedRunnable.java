package com.huawei.mateinfo.sdk.common.concurrent.executor.grouped;

/**
 * 描述一个可分组的{@code Runnable}
 */
public interface GroupedRunnable extends Runnable, GroupedObject {

}
