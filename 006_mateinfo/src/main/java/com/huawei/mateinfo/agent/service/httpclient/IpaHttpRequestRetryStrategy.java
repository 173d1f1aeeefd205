/*
 * Decides whether a failed request is retried, using a one-second interval from the parent
 * strategy. No-response and socket errors are retried for any request. Other I/O errors go to the
 * parent's rules, under which URIs listed in RequestUrlManager's URL map count as idempotent.
 */
package com.huawei.mateinfo.agent.service.httpclient;

import com.huawei.mateinfo.agent.spi.RequestUrlManager;

import java.io.IOException;
import java.net.SocketException;

import org.apache.hc.client5.http.impl.DefaultHttpRequestRetryStrategy;
import org.apache.hc.core5.http.HttpRequest;
import org.apache.hc.core5.http.NoHttpResponseException;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.apache.hc.core5.util.TimeValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IpaHttpRequestRetryStrategy extends DefaultHttpRequestRetryStrategy {
    private static final Logger LOGGER = LoggerFactory.getLogger(IpaHttpRequestRetryStrategy.class);

    private static IpaHttpRequestRetryStrategy INSTANCE = new IpaHttpRequestRetryStrategy();

    private int maxRetries = 2;

    private IpaHttpRequestRetryStrategy() {
        super(2, TimeValue.ofSeconds(1L));
    }

    public static IpaHttpRequestRetryStrategy getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean retryRequest(final HttpRequest request, final IOException exception, final int execCount,
                                final HttpContext context) {

        // execCount counts the attempts made so far: failures at 1 and 2 may retry, and a failure
        // at 3 stops, so there are at most three attempts.
        if (execCount > this.maxRetries) {
            return false;
        }

        // 当出现noHttpResponseException或socketException时 需要进行重试
        if (exception instanceof NoHttpResponseException || exception instanceof SocketException) {
            return true;
        }

        return super.retryRequest(request, exception, execCount, context);
    }

    @Override
    protected boolean handleAsIdempotent(HttpRequest request) {
        // 定义的消息地址，可以认为是幂等的。
        if (RequestUrlManager.getInstance().getUrlMap().values().contains(request.getRequestUri())) {
            return true;
        }
        return super.handleAsIdempotent(request);
    }
}
