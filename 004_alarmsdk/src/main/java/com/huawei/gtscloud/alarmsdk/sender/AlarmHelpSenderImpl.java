/*
 * Uploads one local help file over HTTPS to the alarm center's help path, authenticating with a
 * token obtained through SenderBase. sendHelpFile checks the file and the token, posts the file,
 * then lets checkHttpCode map the HTTP status to SUCCESS, FAILED or CONTINUE. A client error other
 * than 400 or 404 refreshes the token and schedules an asynchronous resend, and an IOException
 * also schedules one unless retry times is zero. The boolean returned reflects only the first
 * attempt, because resends run on the shared thread pool and their result never reaches the
 * caller.
 */
package com.huawei.gtscloud.alarmsdk.sender;

import com.huawei.gtscloud.alarmsdk.entity.AlarmConfig;
import com.huawei.gtscloud.alarmsdk.task.ResendAlarmHelpTask;
import com.huawei.gtscloud.alarmsdk.util.AlmSdkException;
import com.huawei.gtscloud.alarmsdk.util.BusinessTools;
import com.huawei.gtscloud.alarmsdk.util.HttpResponseDAO;
import com.huawei.gtscloud.alarmsdk.util.SendAlarmThreadPoolManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 【描述】：告警压缩包上报
 */
public class AlarmHelpSenderImpl extends SenderBase implements AlarmHelpSender
{
    private static final Logger LOGGER = LoggerFactory.getLogger(AlarmHelpSenderImpl.class);

    /**
     * Package-private, so callers get instances through AlarmSenderFactory, which fills in default
     * refresh-token info first.
     */
    AlarmHelpSenderImpl(SenderConfig senderConfig, AlarmConfig alarmConfig)
            throws AlmSdkException
    {
        super(senderConfig, alarmConfig);
    }

    /**
     * 告警上报
     */
    @Override
    public boolean sendHelpFile(String fileName)
    {
        // Checks the file before any token request, so a bad path costs no network call.
        if (!BusinessTools.isValidFile(fileName))
        {
            LOGGER.error("Help file:{} , is not exist or readable! please check...", fileName);
            return false;
        }

        // An empty token ends the call here without attempting the upload.
        final String token = getToken();
        if (StringUtils.isEmpty(token))
        {
            LOGGER.error("Get token failed! please check...");
            return false;
        }

        // The map is mutable and is passed to the resend task, so checkHttpCode can swap in a
        // refreshed token that the resend will then use.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("X-Auth-Token", token);

        final String url = "https://" + alarmUrl.getAlarmCenter() + alarmUrl.getHelpUrl();
        final File file = new File(fileName);
        try
        {
            LOGGER.warn("alarm url is:{}", url);
            HttpResponseDAO httpResponseDAO = HTTP_CLIENT_TOOL_V2.post(url, headers, file);

            String result = checkHttpCode(fileName, headers, url, httpResponseDAO);
            // Only a 5xx status produces CONTINUE; SUCCESS and FAILED are final for this call.
            if (!"CONTINUE".equals(result))
            {
                return "SUCCESS".equals(result);
            }

            // On the 5xx path the method logs and returns false without scheduling any resend.
            LOGGER.warn("Send alarmHelp:{} failed, httpcode:{}, response message:{}. try to refresh token and resend alarmHelp...",
                    fileName,
                    httpResponseDAO.getHttpCode(),
                    httpResponseDAO.getResponseBody());
            return false;
        }
        catch (IOException e)
        {
            // A configured retry count of zero turns off the asynchronous resend after an I/O
            // failure.
            if (0 == retryInfo.getTimes())
            {
                LOGGER.error("Send alarmHelp:{} failed, exception:{}, skip try to resend alarm.",
                        fileName,
                        e.getMessage());
            }
            else
            {
                LOGGER.warn("Send alarmHelp:{} failed, wait and retry...", fileName);
                // The resend runs on another thread, so this call still returns false even if that
                // resend later succeeds.
                retrySendFstAlarm(fileName, url, headers);
            }
        }
        return false;
    }

    /**
     * Hands the file, URL, shared retryInfo, headers and HTTP client to a ResendAlarmHelpTask on
     * the shared pool and returns at once.
     */
    private void retrySendFstAlarm(String fileName, String url, Map<String, String> headers)
    {


        // 提交任务
        SendAlarmThreadPoolManager.submitTask(new ResendAlarmHelpTask(fileName,
                url,
                retryInfo,
                headers,
                HTTP_CLIENT_TOOL_V2));
    }

    /**
     * Any status below 400 gives SUCCESS. 400 and 404 give FAILED with no retry, and the remaining
     * 4xx codes refresh the token and resend. Everything from 500 upward gives CONTINUE. For
     * example, 401 with a successful refresh schedules a resend and still returns FAILED.
     */
    private String checkHttpCode(String fileName, Map<String, String> headers, String url, HttpResponseDAO httpResponseDAO)
    {
        //200–399 is success, 400–499 is clientFailed, 500–599 is serverFailed
        if (httpResponseDAO.getHttpCode() < 400 )
        {
            LOGGER.info("Send alarmHelp:{} success, httpcode:{}.",
                    fileName,
                    httpResponseDAO.getHttpCode());
            return "SUCCESS";
        }

        if (httpResponseDAO.getHttpCode() == 400 || httpResponseDAO.getHttpCode() == 404)
        {
            LOGGER.error("Send alarmHelp:{} failed, httpcode:{}, response message:{}.",
                    fileName,
                    httpResponseDAO.getHttpCode(),
                    httpResponseDAO.getResponseBody());
        }
        else if (httpResponseDAO.getHttpCode() < 500)
        {
            LOGGER.warn("Send alarmHelp:{} failed, httpcode:{}, response message:{}. try to refresh token and resend alarmHelp...",
                    fileName,
                    httpResponseDAO.getHttpCode(),
                    httpResponseDAO.getResponseBody());

            final String newToken = refreshAndGetToken();
            if (StringUtils.isEmpty(newToken))
            {
                LOGGER.error("Refresh and get token failed! ");
                return "FAILED";
            }

            // Overwrites the token in the same map that sendHelpFile built, so the resend task
            // carries the new token.
            headers.put("X-Auth-Token", newToken);
            retrySendFstAlarm(fileName, url, headers);
        }
        else
        {
            return "CONTINUE";
        }

        return "FAILED";
    }
}
