/*
 * Retries releasing an asset package as a POST of two package bodies plus a project id body. Each
 * attempt first sleeps retryInfo's interval in seconds, so even the first resend is delayed. The
 * loop stops on the first response with a status below 400, after the configured number of
 * attempts, or on an interrupt. Error statuses and IO errors are only logged, and the loop moves
 * on to the next attempt.
 */
package com.huawei.gtscloud.alarmsdk.task;

import com.huawei.gtscloud.alarmsdk.entity.RetryInfo;
import com.huawei.gtscloud.alarmsdk.util.HttpClientToolV2;
import com.huawei.gtscloud.alarmsdk.util.HttpResponseDAO;

import java.io.IOException;
import java.util.Map;

import org.apache.hc.client5.http.entity.mime.ContentBody;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retries releasing an asset package.
 */
public class AgainReleaseAssetPackageTask implements Runnable {
    private static final Logger logger = LoggerFactory.getLogger(AgainReleaseAssetPackageTask.class);

    /**
     * scenePkg and itemPkg must be non-null, because every log line reads their file names.
     */
    private final ContentBody scenePkg;
    private final ContentBody itemPkg;
    private final ContentBody projectId;
    private final String url;
    private final Map<String, String> headers;
    private final RetryInfo retryInfo;
    private final HttpClientToolV2 httpClientToolV2;

    public AgainReleaseAssetPackageTask(ContentBody scenePkg, ContentBody itemPkg, ContentBody projectId, String url,
        RetryInfo retryInfo, Map<String, String> headers, HttpClientToolV2 httpClientToolV2) {
        this.scenePkg = scenePkg;
        this.itemPkg = itemPkg;
        this.projectId = projectId;
        this.url = url;
        this.retryInfo = retryInfo;
        this.headers = headers;
        this.httpClientToolV2 = httpClientToolV2;
    }

    @Override
    public void run() {
        // With zero or negative times, nothing is sent.
        if (retryInfo.getTimes() < 1) {
            logger.info(" Retry release assetPackage: {},{},retryInfo times is {},so skip retry!!", scenePkg.getFilename(), itemPkg.getFilename(),retryInfo.getTimes());
            return;
        }
        for (int i = 0; i < retryInfo.getTimes(); i++) {
            try {
                // With SenderBase's default interval of 10, each attempt waits 10000 ms before
                // posting.
                Thread.sleep(retryInfo.getInterval() * 1000);
                HttpResponseDAO res = httpClientToolV2.post(url, headers, scenePkg, itemPkg, projectId);
                // Any status below 400, including redirects, counts as success and ends the task.
                if (res.getHttpCode() < 400) {
                    logger.info("Release assetPackage: {},{} success! httpcode:{}, response message:{}.", scenePkg.getFilename(), itemPkg.getFilename(),
                        res.getHttpCode(), res.getResponseBody());
                    return;
                } else {
                    logger.error("Release assetPackage: {},{} failed, httpcode:{}, response message:{}.", scenePkg.getFilename(), itemPkg.getFilename(), res.getHttpCode(),
                        res.getResponseBody());
                }

            } catch (IOException e) {
                // Example with times 3: an IO error at i 0 logs 2 remaining and at i 1 logs 1
                // remaining; at i 2 it logs an error with the exception message.
                if (i < retryInfo.getTimes() - 1) {
                    logger.warn("Release assetPackage: {},{} failed, wait and retry, {} times remains.", scenePkg.getFilename(),  itemPkg.getFilename(), retryInfo.getTimes() - 1 - i);
                } else {
                    logger.error("Release assetPackage: {},{} failed, {}!", scenePkg.getFilename(), itemPkg.getFilename(), e.getMessage());
                }
            } catch (InterruptedException e) {
                // An interrupt during the sleep or the request abandons all remaining attempts.
                logger.error("Release assetPackage: {},{} failed, {}!", scenePkg.getFilename(), itemPkg.getFilename(), e.getMessage());
                return;
            }
        }
    }
}
