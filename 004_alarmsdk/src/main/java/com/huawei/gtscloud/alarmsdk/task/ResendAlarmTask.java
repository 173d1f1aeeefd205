/*
 * Retries reporting one alarm to the alarm receiver. Each attempt waits retryInfo's interval in
 * seconds, turns the alarm into a string with AlarmUtils.getAlarmString, and posts it as a UTF-8
 * string body with the given headers. The task ends on a response with a status below 400, after
 * the configured number of attempts, or on an interrupt. Error statuses and IO errors are logged
 * with the alarm id and notification type, and the loop moves on.
 */
package com.huawei.gtscloud.alarmsdk.task;

import com.huawei.gtscloud.alarmsdk.entity.FstAlarm;
import com.huawei.gtscloud.alarmsdk.entity.RetryInfo;
import com.huawei.gtscloud.alarmsdk.util.AlarmUtils;
import com.huawei.gtscloud.alarmsdk.util.HttpClientToolV2;
import com.huawei.gtscloud.alarmsdk.util.HttpResponseDAO;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.hc.core5.http.io.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * report alarm to alm server.
 */
public class ResendAlarmTask implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(ResendAlarmTask.class);

    /**
     * The alarm's notification type must be non-null, because every log line calls name() on it.
     */
    private final FstAlarm fstAlarm;
    private final String url;
    private final Map<String, String> headers;
    private final RetryInfo retryInfo;
    private final HttpClientToolV2 httpClientToolV2;

    /**
     * constructor.
     *
     * @param fstAlarm  alarm
     * @param url       url
     * @param retryInfo retryinfo
     * @param headers   header
     * @param httpClientToolV2  client
     */
    public ResendAlarmTask(FstAlarm fstAlarm, String url, RetryInfo retryInfo,
        Map<String, String> headers, HttpClientToolV2 httpClientToolV2) {
        this.fstAlarm = fstAlarm;
        this.url = url;
        this.retryInfo = retryInfo;
        this.headers = headers;
        this.httpClientToolV2 = httpClientToolV2;
    }

    @Override
    public void run() {
        if (retryInfo.getTimes() < 1) {
            // With zero or negative times, the alarm is not sent again.
            logger.info(" Retry send alarm: {alarmId: {}, type: {}},retryInfo times is {},so skip retry!!", fstAlarm.getAlarmId(), fstAlarm.getNotificationType().name(),retryInfo.getTimes());
            return;
        }
        for (int i = 0; i < retryInfo.getTimes(); i++) {
            try {
                // The sleep comes before the post, so with the default 10 the first resend happens
                // 10000 ms after the task starts.
                Thread.sleep(retryInfo.getInterval() * 1000);
                // The body string is rebuilt from fstAlarm on every attempt, not cached once.
                HttpResponseDAO res = httpClientToolV2.post(url, headers,
                    new StringEntity(AlarmUtils.getAlarmString(fstAlarm), StandardCharsets.UTF_8), null, null);
                // Any status below 400 is treated as accepted and stops further attempts.
                if (res.getHttpCode() < 400) {
                    logger.info("Send alarm: {alarmId: {}, type: {}} success! httpcode:{}, response message:{}.",
                        fstAlarm.getAlarmId(), fstAlarm.getNotificationType().name(), res.getHttpCode(),
                        res.getResponseBody());
                    return;
                } else {
                    logger.error("Send alarm: {alarmId: {}, type: {}} failed, httpcode:{}, response message:{}.",
                        fstAlarm.getAlarmId(), fstAlarm.getNotificationType().name(), res.getHttpCode(),
                        res.getResponseBody());
                }

            } catch (IOException e) {
                // On the last attempt the warning turns into an error carrying the exception
                // message. For example, with times 2 a failure at i 0 warns with 1 remaining, and
                // a failure at i 1 logs the error.
                if (i < retryInfo.getTimes() - 1) {
                    logger.warn("Send alarm: {alarmId: {}, type: {}} failed, wait and retry, {} times remains.",
                        fstAlarm.getAlarmId(), fstAlarm.getNotificationType().name(),
                        retryInfo.getTimes() - 1 - i);
                } else {
                    logger.error("Send alarm: {alarmId: {}, type: {}} failed, {}!", fstAlarm.getAlarmId(),
                        fstAlarm.getNotificationType().name(), e.getMessage());
                }
            } catch (InterruptedException e) {
                // An interrupt stops the loop at once, whatever attempts remain.
                logger.error("Send alarm: {alarmId: {}, type: {}} failed, {}!", fstAlarm.getAlarmId(),
                    fstAlarm.getNotificationType().name(), e.getMessage());
                return;
            }
        }
    }
}
