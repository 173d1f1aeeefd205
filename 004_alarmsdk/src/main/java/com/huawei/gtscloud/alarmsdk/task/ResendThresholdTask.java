/*
 * Retries creating or updating a threshold. Type 1 sends a POST and any other type sends a PUT,
 * both carrying ThresholdUtils' parameter string as a UTF-8 body. Unlike the other resend tasks,
 * success needs both HTTP 200 and a JSON body whose errorCode equals one specific code. Any other
 * response is logged with the attempt number and tried again. Each attempt waits retryInfo's
 * interval in seconds first. IO errors log and continue, and an interrupt stops the task.
 */
package com.huawei.gtscloud.alarmsdk.task;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.huawei.gtscloud.alarmsdk.entity.RetryInfo;
import com.huawei.gtscloud.alarmsdk.entity.Threshold;
import com.huawei.gtscloud.alarmsdk.util.HttpClientToolV2;
import com.huawei.gtscloud.alarmsdk.util.HttpResponseDAO;
import com.huawei.gtscloud.alarmsdk.util.ThresholdUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.hc.core5.http.io.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 重试上报阈值任务类.
 **/
public class ResendThresholdTask implements Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(ResendThresholdTask.class);

    private String url;
    private Threshold threshold;
    private Map<String, String> headers;
    private RetryInfo retryInfo;
    private HttpClientToolV2 httpClientToolV2;
    /**
     * 1 selects POST (add); every other value selects PUT (update).
     */
    private int type;

    /**
     * 重试上报阈值.
     * @param url url
     * @param threshold 阈值
     * @param headers 请求消息头
     * @param retryInfo 重试信息
     * @param httpClientToolV2 httpclient
     * @param type 类型 1-新增 其他-修改
     */
    public ResendThresholdTask(String url, Threshold threshold, Map<String, String> headers,
                               RetryInfo retryInfo, HttpClientToolV2 httpClientToolV2, int type) {
        this.url = url;
        this.threshold = threshold;
        this.headers = headers;
        this.retryInfo = retryInfo;
        this.httpClientToolV2 = httpClientToolV2;
        this.type = type;
    }

    @Override
    public void run() {
        // This only warns and does not return, but the loop below then runs zero times, so nothing
        // is sent.
        if (retryInfo.getTimes() <= 0) {
            LOGGER.warn("Retry add threshold times is : {}, skip retry.", retryInfo.getTimes());
        }
        for (int i = 0; i < retryInfo.getTimes(); i++) {
            try {
                Thread.sleep(retryInfo.getInterval() * 1000);
                HttpResponseDAO res = null;
                // The parameters are rebuilt from threshold on every attempt.
                String params = ThresholdUtils.getThresholdParam(threshold);
                if (type == 1) { // 新增
                    res = httpClientToolV2.post(url, headers,
                            new StringEntity(params, StandardCharsets.UTF_8));
                } else {
                    res = httpClientToolV2.put(url, headers,
                            new StringEntity(params, StandardCharsets.UTF_8));
                }
                int code = res.getHttpCode();
                // A status other than 200 skips the body check and goes straight to the error log
                // and the next attempt.
                if (code == 200) {
                    // Gson throws JsonSyntaxException on a body that is not valid JSON. The catch
                    // blocks below do not handle it, so it leaves run.
                    JsonObject jsonObject = new Gson().fromJson(res.getResponseBody(), JsonObject.class);
                    if (jsonObject.has("errorCode")) {
                        String errorCode = jsonObject.get("errorCode").getAsString();
                        // A 200 whose body lacks errorCode, or carries any other code, falls
                        // through to the error log and is retried.
                        if ("SVCSTG.AMS.2000".equals(errorCode)) {
                            LOGGER.warn("retry to add or update threshold success.");
                            return;
                        }
                    }
                }
                // The attempt number is i + 1, so the first failure logs retry times 1.
                LOGGER.error("retry to add or update threshold error. retry times : {}, response is : {}",
                        (i + 1), res.getResponseBody());
            } catch (IOException e) {
                // With times 3, an IO error at i 0 warns 2 remaining; at i 2 only a short error
                // without the alarm name is logged.
                if (i < retryInfo.getTimes() - 1) {
                    LOGGER.warn("add or update threshold[alarmName={}] error, wait and retry, {} times remains",
                            threshold.getAlarmName(), retryInfo.getTimes() - 1 - i);
                } else {
                    LOGGER.error("add or update threshold error.");
                }
            } catch (InterruptedException e) {
                // An interrupt ends the task with no further attempts.
                LOGGER.error("retry to add or update threshold error. retry stop.");
                return;
            }
        }
    }
}
