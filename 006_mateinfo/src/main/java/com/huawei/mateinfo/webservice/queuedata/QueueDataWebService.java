package com.huawei.mateinfo.webservice.queuedata;

/**
 * WebService接口
 */
public interface QueueDataWebService {
    /**
     * 添加队列数据
     *
     * @param queueDataJson 队列数据 json
     * @return Response消息
     */
    String addQueueData(String queueDataJson);

    /**
     * 批量添加队列数据
     *
     * @param queueDataListJson 队列数据集合 json
     * @return Response消息
     */
    String batchAddQueueData(String queueDataListJson);

    /**
     * 消费队列数据
     *
     * @param consumeDataJson 消费数据参数
     * @return Response消息
     */
    String consumeQueueData(String consumeDataJson);

    /**
     * 查询队列数据
     *
     * @param queryDataJson 查询数据参数
     * @return Response消息
     */

    String queryQueueData(String queryDataJson);

    /**
     * 设置队列数据
     *
     * @param updateDataJson 更新数据参数
     * @return Response消息
     */
    String setQueueData(String updateDataJson);
}
