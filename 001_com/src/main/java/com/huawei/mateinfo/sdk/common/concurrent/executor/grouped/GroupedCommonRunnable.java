package com.huawei.mateinfo.sdk.common.concurrent.executor.grouped;

import com.huawei.mateinfo.sdk.common.context.thread.CommonRunnable;

/**
 * 分组 Runnable
 */
public abstract class GroupedCommonRunnable extends CommonRunnable implements GroupedRunnable {
}
