/*
 * Retries uploading an alarm help file by posting the file at fileName to url with the given
 * headers. Each attempt waits retryInfo's interval in seconds before posting. A status below 400
 * ends the task. Other statuses and IO errors log and move on to the next attempt, and an
 * interrupt stops the task.
 */
package com.huawei.gtscloud.alarmsdk.task;

import com.huawei.gtscloud.alarmsdk.entity.RetryInfo;
import com.huawei.gtscloud.alarmsdk.util.HttpClientToolV2;
import com.huawei.gtscloud.alarmsdk.util.HttpResponseDAO;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * report alarm help task.
 */
public class ResendAlarmHelpTask implements Runnable {
    private static final Logger logger = LoggerFactory.getLogger(ResendAlarmHelpTask.class);

    /**
     * The path is turned into a new File on every attempt and is also used as the label in every
     * log line.
     */
    private final String fileName;
    private final String url;
    private final Map<String, String> headers;
    private final RetryInfo retryInfo;
    private final HttpClientToolV2 httpClientToolV2;

    public ResendAlarmHelpTask(String fileName, String url, RetryInfo retryInfo,
        Map<String, String> headers, HttpClientToolV2 httpClientToolV2) {
        this.fileName = fileName;
        this.url = url;
        this.retryInfo = retryInfo;
        this.headers = headers;
        this.httpClientToolV2 = httpClientToolV2;
    }

    @Override
    public void run() {
        // With zero or negative times, the file is never posted.
        if (retryInfo.getTimes() < 1) {
            logger.info(" Retry send alarm: {},retryInfo times is {},so skip retry!!", fileName,retryInfo.getTimes());
            return;
        }
        for (int i = 0; i < retryInfo.getTimes(); i++) {
            try {
                // An interval of 10 gives a 10000 ms wait before each post, including the first.
                Thread.sleep(retryInfo.getInterval() * 1000);
                HttpResponseDAO res = httpClientToolV2.post(url, headers, new File(fileName));
                // Any status under 400 counts as delivered; 4xx and 5xx responses are logged and
                // the loop continues.
                if (res.getHttpCode() < 400) {
                    logger.info("Send alarmHelp: {} success! httpcode:{}, response message:{}.", fileName,
                        res.getHttpCode(), res.getResponseBody());
                    return;
                } else {
                    logger.error("Send alarmHelp: {} failed, httpcode:{}, response message:{}.", fileName,
                        res.getHttpCode(), res.getResponseBody());
                }

            } catch (IOException e) {
                // The remaining count is times - 1 - i: with times 3, a failure at i 0 reports 2.
                if (i < retryInfo.getTimes() - 1) {
                    logger.warn("Send alarmHelp: {} failed, wait and retry, {} times remains.", fileName,
                        retryInfo.getTimes() - 1 - i);
                } else {
                    logger.error("Send alarmHelp: {} failed, {}!", fileName, e.getMessage());
                }
            } catch (InterruptedException e) {
                // An interrupt ends the task without trying the remaining attempts.
                logger.error("Send alarmHelp: {} failed, {}!", fileName, e.getMessage());
                return;
            }
        }
    }
}
