package com.huawei.mateinfo.sdk.common.concurrent.executor.grouped;

/**
 * 描述一个有分组的对象
 */
public interface GroupedObject {

    /**
     * 获取当前对象的分组名称
     *
     * @return 分组名称
     */
    String getGroup();

}
