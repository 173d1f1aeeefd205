package com.huawei.mateinfo.webservice.taskjson;

/**
 * Receives task result JSON.
 */
public interface TaskResultJsonService {
    /**
     * Stores the custom result of a task.
     *
     * @param requestMsg requestMsg
     * @return response JSON
     */
    String sendResultJson(String requestMsg);
}
