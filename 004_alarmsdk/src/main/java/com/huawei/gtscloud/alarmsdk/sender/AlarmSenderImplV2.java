/*
 * Sends first-time alarms over HTTPS to a configured alarm-center endpoint, authenticating with a
 * token obtained from the user's access keys and cached for a set number of hours. The constructor
 * fills in default hosts, paths and project name, and forces retry and token-refresh settings into
 * fixed ranges. sendFstAlarm checks the alarm, gets a cached or fresh token, posts the serialized
 * alarm, and lets checkHttpCode sort the response into success, final failure, or resend. Resends
 * run as background tasks on a shared thread pool, while getToken and refreshAndGetToken are
 * synchronized so the token and its timestamp change together.
 */
package com.huawei.gtscloud.alarmsdk.sender;

import com.huawei.gtscloud.alarmsdk.entity.AlarmConfig;
import com.huawei.gtscloud.alarmsdk.entity.AlarmParamError;
import com.huawei.gtscloud.alarmsdk.entity.AlarmUrl;
import com.huawei.gtscloud.alarmsdk.entity.FstAlarm;
import com.huawei.gtscloud.alarmsdk.entity.RefreshTokenInfo;
import com.huawei.gtscloud.alarmsdk.entity.RetryInfo;
import com.huawei.gtscloud.alarmsdk.entity.UserKey;
import com.huawei.gtscloud.alarmsdk.task.ResendAlarmTask;
import com.huawei.gtscloud.alarmsdk.util.AlarmConstants;
import com.huawei.gtscloud.alarmsdk.util.AlarmUtils;
import com.huawei.gtscloud.alarmsdk.util.AlmSdkException;
import com.huawei.gtscloud.alarmsdk.util.BusinessTools;
import com.huawei.gtscloud.alarmsdk.util.HttpClientToolV2;
import com.huawei.gtscloud.alarmsdk.util.HttpResponseDAO;
import com.huawei.gtscloud.alarmsdk.util.SendAlarmThreadPoolManager;
import com.huawei.gtscloud.alarmsdk.util.SignerTool;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * alarm sender v2.0
 */
public class AlarmSenderImplV2 implements AlarmSender {
    /**
     * 日志
     */
    private static final Logger logger = LoggerFactory.getLogger(AlarmSenderImplV2.class);

    /**
     * 授权用户信息
     */
    private UserKey userKey;

    /**
     * 上报地址信息
     */
    private AlarmUrl alarmUrl;

    /**
     * 重试策略
     */
    private RetryInfo retryInfo;

    /**
     * 刷新Token策略
     */
    private RefreshTokenInfo refreshTokenInfo;

    /**
     * 控制台项目名称
     */
    private final String projectName;

    /**
     * IAM鉴权Token
     */
    private String globalToken;

    /**
     * 上一次刷新Token的时间戳
     */
    private long lastRefreshMillis;

    /**
     * http请求工具
     */
    private HttpClientToolV2 HTTP_CLIENT_TOOL_V2;

    /**
     * 成功
     */
    private static final String SUCCESS = "SUCCESS";

    /**
     * 失败
     */
    private static final String FAILED = "FAILED";

    /**
     * 继续
     */
    private static final String CONTINUE = "CONTINUE";

    /**
     * 构造函数
     *
     * @param senderConfig senderConfig
     * @param alarmConfig  alarmConfig
     * @throws AlmSdkException AlmSdkException
     */
    AlarmSenderImplV2(SenderConfig senderConfig, AlarmConfig alarmConfig) throws AlmSdkException {
        // A null token makes the first getToken call fetch one, and a zero timestamp means no
        // refresh has happened yet.
        this.globalToken = null;
        this.lastRefreshMillis = 0L;
        this.userKey = senderConfig.getUserKey();
        this.alarmUrl = senderConfig.getAlarmUrl();
        this.retryInfo = senderConfig.getRetryInfo();
        this.refreshTokenInfo = senderConfig.getRefreshTokenInfo();

        // Make Sure IAM and AlarmCenter Not null.
        if (alarmUrl.getIamHost() == null) {
            alarmUrl.setIamHost("iam.kube-system.svc.cluster.local:31943");
        }
        if (alarmUrl.getAlarmCenter() == null) {
            alarmUrl.setAlarmCenter("alm-almreceiver.kube-system.svc.cluster.local:8065");
        }
        if (alarmUrl.getReportUrl() == null) {
            alarmUrl.setReportUrl("/rest/plat/fmrecv/v2/alarms");
        }
        if (alarmUrl.getHelpUrl() == null) {
            alarmUrl.setHelpUrl("/rest/plat/fmsvc/v1/alarm/help/upload");
        }
        // A null project name falls back to the default namespace name, which is passed to the
        // token request.
        this.projectName = senderConfig.getProjectName() == null ? "kube-system" : senderConfig.getProjectName();
        // Any interval outside 1..60 becomes 10, so 0 or 90 becomes 10 while 60 is kept.
        if (retryInfo.getInterval() <= 0 || retryInfo.getInterval() > 60) {
            retryInfo.setInterval(10);
        }
        // Retry times outside 0..10 become 3; 0 is kept and makes the IOException branch skip
        // resending.
        if (retryInfo.getTimes() < 0 || retryInfo.getTimes() > 10) {
            retryInfo.setTimes(3);
        }
        // The refresh interval counts hours, because getToken multiplies it by the milliseconds in
        // one hour; values outside 1..12 become 6.
        if (refreshTokenInfo.getInterval() <= 0 || refreshTokenInfo.getInterval() > 12) {
            refreshTokenInfo.setInterval(6);
        }
        HTTP_CLIENT_TOOL_V2 = HttpClientToolV2.getInstance(alarmConfig.getCommonConfig().getSslContext());
    }

    /**
     * retry send first alarm.
     *
     * @param fstAlarm 首次上报参数
     * @param url      上报地址
     * @param headers  http报文头
     */
    private void retrySendFstAlarm(FstAlarm fstAlarm, String url, Map<String, String> headers) {
        // The resend runs asynchronously, so callers return false at once whatever the task later
        // achieves.
        SendAlarmThreadPoolManager.submitTask(new ResendAlarmTask(fstAlarm, url, retryInfo, headers, HTTP_CLIENT_TOOL_V2));
    }

    /**
     * refresh and get token.
     *
     * @return token
     */
    private synchronized String refreshAndGetToken() {
        // Only a non-empty token replaces the cache and resets the timestamp; on failure the old
        // token stays and the empty result is returned to the caller.
        String token = SignerTool.getTokenByAksk(userKey, alarmUrl.getIamHost(), projectName, HTTP_CLIENT_TOOL_V2);
        if (StringUtils.isNotEmpty(token)) {
            this.globalToken = token;
            this.lastRefreshMillis = System.currentTimeMillis();
        }
        return token;
    }

    @Override
    public boolean sendFstAlarm(FstAlarm fstAlarm) {
        // A failed parameter check returns false before any token or network call is made.
        AlarmParamError paramCheckResult = AlarmUtils.commonParamCheck(fstAlarm);
        if (AlarmParamError.SUCCESS != paramCheckResult) {
            logger.error("Alarm: {alarmId: {}, type: {}} object param check failed: {}.",
                    fstAlarm.getAlarmId(), fstAlarm.getNotificationType().name(), paramCheckResult.getDescription());
            return false;
        }

        String token = getToken();
        if (StringUtils.isEmpty(token)) {
            logger.error("Get token failed! please check...");
            return false;
        }

        // build http header with token
        Map<String, String> headers = BusinessTools.getHeaderMap(token);
        // The same URL and header map go to any resend task, so a resend targets the same
        // endpoint.
        String url = "https://" + alarmUrl.getAlarmCenter() + alarmUrl.getReportUrl();
        // send Alarm.
        try {
            logger.warn("alarm url is:{}", url);
            HttpResponseDAO httpResponseDAO = HTTP_CLIENT_TOOL_V2.post(
                    url, headers, new StringEntity(AlarmUtils.getAlarmString(fstAlarm), StandardCharsets.UTF_8));

            // SUCCESS or FAILED ends the call here; only CONTINUE, meaning a code of 500 or above,
            // falls through to the resend below.
            String checkResult = checkHttpCode(fstAlarm, headers, url, httpResponseDAO);
            if (!CONTINUE.equals(checkResult)) {
                return SUCCESS.equals(checkResult);
            }
            logger.warn("Send alarm: {alarmId: {}, type: {}} failed, httpcode:{}, "
                            + "response message:{}. try to resend alarm...", fstAlarm.getAlarmId(),
                    fstAlarm.getNotificationType().name(), httpResponseDAO.getHttpCode(), httpResponseDAO.getResponseBody());
            // This branch passes retryInfo to the resend task without checking its times value,
            // unlike the IOException branch.
            retrySendFstAlarm(fstAlarm, url, headers);
            return false;
        } catch (IOException e) {
            // When retry times is 0, a connection failure is logged as an error and dropped.
            if (retryInfo.getTimes() == 0) {
                logger.error("Send alarm: {alarmId: {}, type: {}} failed, exception:{}, skip try to resend alarm.",
                        fstAlarm.getAlarmId(), fstAlarm.getNotificationType().name(), e.getMessage());
            } else {
                logger.warn("Send alarm: {alarmId: {}, type: {}} failed, wait and retry...",
                        fstAlarm.getAlarmId(), fstAlarm.getNotificationType().name());
                retrySendFstAlarm(fstAlarm, url, headers);
            }
            return false;
        }
    }

    /**
     * Sorts the response code: below 400 gives SUCCESS, 400 or 404 gives FAILED with no resend,
     * other codes from 401 to 499 refresh the token and schedule a resend, and 500 or above gives
     * CONTINUE. For example, 401 refreshes, schedules a resend and returns FAILED, so sendFstAlarm
     * returns false.
     */
    private String checkHttpCode(FstAlarm fstAlarm, Map<String, String> headers, String url, HttpResponseDAO httpResponseDAO) {
        //状态码：400以下
        if (httpResponseDAO.getHttpCode() < 400) {
            logger.info("Send alarm: {alarmId: {}, type: {}} success, httpcode:{}.",
                    fstAlarm.getAlarmId(), fstAlarm.getNotificationType().name(), httpResponseDAO.getHttpCode());
            return SUCCESS;
        } else if (httpResponseDAO.getHttpCode() == 400
                || httpResponseDAO.getHttpCode() == 404) {
            logger.error("Send alarm: {alarmId: {}, type: {}} failed, httpcode:{}, response message:{}.",
                    fstAlarm.getAlarmId(), fstAlarm.getNotificationType().name(), httpResponseDAO.getHttpCode(), httpResponseDAO.getResponseBody());
            return FAILED;
        } else if (httpResponseDAO.getHttpCode() < 500) {
            logger.warn("Send alarm: {alarmId: {}, type: {}} failed, httpcode:{}, "
                            + "response message:{}. try to refresh token and resend alarm...", fstAlarm.getAlarmId(),
                    fstAlarm.getNotificationType().name(), httpResponseDAO.getHttpCode(), httpResponseDAO.getResponseBody());
            String newToken = refreshAndGetToken();
            if (StringUtils.isEmpty(newToken)) {
                logger.error("Refresh and get token failed! ");
                return FAILED;
            }
            // Writes into the caller's header map in place, replacing the old token before the map
            // goes to the resend task.
            headers.put("X-Auth-Token", newToken);
            retrySendFstAlarm(fstAlarm, url, headers);
            return FAILED;
        }
        return CONTINUE;
    }

    /**
     * 获取Token
     *
     * @return token
     */
    private synchronized String getToken() {
        // The first call, or every call before any fetch has succeeded, goes straight to a
        // refresh.
        if (globalToken == null) {
            return this.refreshAndGetToken();
        }
        // With an interval of 6, the cached token is reused until 6 hours after the last
        // successful refresh. Because a failed refresh leaves the timestamp unchanged, each later
        // call after expiry tries to fetch again.
        if (System.currentTimeMillis() > this.lastRefreshMillis + (refreshTokenInfo.getInterval() * AlarmConstants.MILLIS_IN_ONE_HOUR)) {
            return refreshAndGetToken();
        }
        return globalToken;
    }

}
