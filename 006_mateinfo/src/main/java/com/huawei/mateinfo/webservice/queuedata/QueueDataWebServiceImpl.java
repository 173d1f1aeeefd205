/*
 * Forwards queue-data operations to management URLs taken from HttpUrlHolder. Each request body is
 * built by ClientRequestBuilder, and the management reply string is returned unchanged. The batch
 * add is the only operation that parses its input locally before sending.
 */
package com.huawei.mateinfo.webservice.queuedata;

import com.huawei.mateinfo.agent.config.HttpUrlHolder;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;
import com.huawei.mateinfo.webservice.common.ClientRequestBuilder;
import com.huawei.mateinfo.webservice.queuedata.dto.QueueData;
import com.huawei.mateinfo.webservice.request.ManagementHttpRequestSender;

import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 队列数据操作服务实现类
 */
@WebService
public class QueueDataWebServiceImpl implements QueueDataWebService {
    private static final Logger LOGGER = LogManager.getLogger(QueueDataWebServiceImpl.class);

    /**
     * 向队列中添加数据
     *
     * @param queueDataJson 队列数据 json
     * @return 调用结果，可以解析为ResponseMessage
     */
    @Override
    public String addQueueData(@WebParam(name = "queueData")String queueDataJson) {
        return ManagementHttpRequestSender.sendRequestToManagement(HttpUrlHolder.addQueueData(),
                ClientRequestBuilder.buildClientReqJson(queueDataJson));
    }

    /**
     * 批量向队列中添加数据
     *
     * @param batchData 队列数据集合 json
     * @return 调用结果，可以解析为ResponseMessage
     */
    @Override
    public String batchAddQueueData(@WebParam(name = "batchData")String batchData) {
        // The batch JSON must be an array of QueueData objects. The typed list, not the raw
        // string, is handed to the request builder, so only QueueData's fields are carried over.
        List<QueueData> queueDataList = JsonUtils.parseToList(batchData, QueueData.class, new Class<?>[]{});
        return ManagementHttpRequestSender.sendRequestToManagement(HttpUrlHolder.batchAddQueueData(),
                ClientRequestBuilder.buildClientReqJson(queueDataList));
    }

    /**
     * 消费队列数据
     *
     * @param consumeCondition 消费数据参数
     * @return 调用结果，可以解析为ResponseMessage
     */
    @Override
    public String consumeQueueData(@WebParam(name = "consumeCondition")String consumeCondition) {
        // The consume condition is forwarded as an opaque string; its format is checked only by
        // the management side.
        return ManagementHttpRequestSender.sendRequestToManagement(HttpUrlHolder.consumeQueueData(),
                ClientRequestBuilder.buildClientReqJson(consumeCondition));
    }

    /**
     * 查询队列数据
     *
     * @param queryCondition 查询数据参数
     * @return 调用结果，可以解析为ResponseMessage
     */
    @Override
    public String queryQueueData(@WebParam(name = "queryCondition")String queryCondition) {
        // The query condition is forwarded as an opaque string, and the reply is returned as is.
        return ManagementHttpRequestSender.sendRequestToManagement(HttpUrlHolder.queryQueueData(),
                ClientRequestBuilder.buildClientReqJson(queryCondition));
    }

    /**
     * 设置队列数据
     *
     * @param updateDataJson 更新数据参数
     * @return 调用结果，可以解析为ResponseMessage
     */
    @Override
    public String setQueueData(@WebParam(name = "queueData")String updateDataJson) {
        // The parameter is published under the name "queueData", the same name addQueueData uses.
        return ManagementHttpRequestSender.sendRequestToManagement(HttpUrlHolder.setQueueData(),
                ClientRequestBuilder.buildClientReqJson(updateDataJson));
    }
}
