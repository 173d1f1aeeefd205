/*
 * Holds the sending setup that alarm senders build on. The constructor takes credentials,
 * endpoints, the retry policy and the token refresh policy from a SenderConfig, fills missing or
 * out-of-range values with defaults, and builds the HTTP client from the alarm config's SSL
 * context. Subclasses call getToken before a request. It returns the cached token while that token
 * is younger than the refresh interval, and otherwise calls refreshAndGetToken to ask the IAM host
 * for a new one. Both token methods are synchronized on the instance, so globalToken and
 * lastRefreshMillis change under one lock.
 */
package com.huawei.gtscloud.alarmsdk.sender;

import com.huawei.gtscloud.alarmsdk.entity.AlarmConfig;
import com.huawei.gtscloud.alarmsdk.entity.AlarmUrl;
import com.huawei.gtscloud.alarmsdk.entity.RefreshTokenInfo;
import com.huawei.gtscloud.alarmsdk.entity.RetryInfo;
import com.huawei.gtscloud.alarmsdk.entity.UserKey;
import com.huawei.gtscloud.alarmsdk.util.AlarmConstants;
import com.huawei.gtscloud.alarmsdk.util.AlmSdkException;
import com.huawei.gtscloud.alarmsdk.util.HttpClientToolV2;
import com.huawei.gtscloud.alarmsdk.util.SignerTool;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 发送基类，提供token的获取和刷新
 */
public class SenderBase {

    private static final Logger logger = LoggerFactory.getLogger(SenderBase.class);

    // alm业务信息
    protected UserKey userKey;

    // Http url集合
    protected AlarmUrl alarmUrl;

    // 重试信息
    protected RetryInfo retryInfo;

    // Token刷新信息
    protected RefreshTokenInfo refreshTokenInfo;

    // projectName
    private final String projectName;

    // 全局保存的token
    private String globalToken = null;

    // 上次刷新时间
    private long lastRefreshMillis = 0L;

    // SDK内HttpClientToolV2对象，可以在启动时指定CA证书，用于连接HTTPS服务端；
    protected HttpClientToolV2 HTTP_CLIENT_TOOL_V2;

    /**
     * Result labels made available to subclasses.
     */
    protected static final String SUCCESS = "SUCCESS";
    protected static final String FAILED = "FAILED";
    protected static final String CONTINUE = "CONTINUE";

    /**
     * constructor of SenderBase
     * @param senderConfig senderConfig
     * @param alarmConfig alarmConfig
     * @throws AlmSdkException: init exception
     */
    SenderBase(SenderConfig senderConfig, AlarmConfig alarmConfig) throws AlmSdkException {
        // The config objects are kept by reference, so the defaults set below are written into the
        // caller's SenderConfig objects. A null alarmUrl, retryInfo or refreshTokenInfo fails at
        // its first getter call.
        userKey = senderConfig.getUserKey();
        alarmUrl = senderConfig.getAlarmUrl();
        retryInfo = senderConfig.getRetryInfo();
        refreshTokenInfo = senderConfig.getRefreshTokenInfo();
        // alarmUrl默认值
        if (alarmUrl.getIamHost() == null) {
            // Only null triggers a default here; an empty string is kept as given.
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
        // projectName默认值
        projectName = senderConfig.getProjectName() == null ? "kube-system" : senderConfig.getProjectName();

        // 重试默认值，interval: 10, time: 3
        if (retryInfo.getInterval() <= 0 || retryInfo.getInterval() > 60) {
            // Out-of-range values are replaced, not clamped: an interval of 0 or 90 becomes 10,
            // while 60 stays 60. The unit is seconds, because the retry tasks sleep interval *
            // 1000 ms.
            retryInfo.setInterval(10);
        }
        if (retryInfo.getTimes() < 0 || retryInfo.getTimes() > 10) {
            // Zero is in range and is kept, which makes the retry tasks send nothing; -1 or 11
            // becomes 3.
            retryInfo.setTimes(3);
        }

        // Token刷新默认值，interval：6
        if (refreshTokenInfo.getInterval() <= 0 || refreshTokenInfo.getInterval() > 12) {
            // The unit is hours, since getToken multiplies by MILLIS_IN_ONE_HOUR; 0 or 13 becomes
            // 6, and 12 stays 12.
            refreshTokenInfo.setInterval(6);
        }

        // 初始化 HTTP request工具
        HTTP_CLIENT_TOOL_V2 = HttpClientToolV2.getInstance(alarmConfig.getCommonConfig().getSslContext());

    }

    /**
     * @return return new token from aksk
     */
    protected synchronized String refreshAndGetToken() {
        logger.info("refreshAndGetToken");
        // A null or empty token leaves the cached token and its timestamp untouched, but it is
        // still returned, so callers must check it.
        String token = SignerTool.getTokenByAksk(userKey, alarmUrl.getIamHost(), projectName, HTTP_CLIENT_TOOL_V2);
        if (StringUtils.isNotEmpty(token)) {
            globalToken = token;
            lastRefreshMillis = System.currentTimeMillis();
        }
        return token;
    }

    /**
     * @return return refreshed token or new token if not init
     */
    protected synchronized String getToken() {
        logger.info("getToken");
        // The token is null until a fetch succeeds, because a failed refresh never stores its
        // result; each call keeps retrying the IAM host until one works.
        if (globalToken == null) {
            return refreshAndGetToken();
        } else {
            // Interval hours times 3600000 ms; with the default 6 this is 21600000 ms. The long
            // constant keeps the product from overflowing int.
            if (System.currentTimeMillis() > lastRefreshMillis + refreshTokenInfo.getInterval() * AlarmConstants.MILLIS_IN_ONE_HOUR) {
                return refreshAndGetToken();
            } else {
                // Example: refreshed at time t with interval 6, the same token is returned until t
                // + 21600000 ms and refreshed on the first call after that.
                return globalToken;
            }
        }
    }
}
