/*
 * Turns a gam response into either a normal return or an exception, and can schedule a delayed
 * re-login on a background thread. handleResponse returns only when the result message is
 * "success". An already-login code becomes a LoginRepeatException whose key depends on the agent
 * type. Any other code becomes a GamRuntimeException, after a retry is first scheduled when the
 * code is retryable and NEED_RETRY is set. The retry waits five minutes and then calls
 * LoginLifeCycleManager.login with null credentials, so the stored account is used.
 */
package com.huawei.mateinfo.agent.service.login;

import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.exception.GamRuntimeException;
import com.huawei.mateinfo.agent.exception.LoginRepeatException;
import com.huawei.mateinfo.agent.util.AgentThreadTool;
import com.huawei.mateinfo.ipa.common.agent.AgentType;
import com.huawei.mateinfo.ipa.common.utils.ThreadUtils;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gam响应处理器
 *
 */
public class GamResponseHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(GamResponseHandler.class);

    private static ExecutorService gamConnectionRetry;

    private static final long INTERVAL = TimeUnit.MINUTES.toMillis(5);

    /**
     * Starts false, so no retry is scheduled until setNeedRetry(true) has been called.
     */
    private static final AtomicBoolean NEED_RETRY = new AtomicBoolean();

    /**
     * 根据响应码处理响应
     *
     * @param gamResponseMessage 响应实体
     */
    public static void handleResponse(GamResponseMessage<?> gamResponseMessage) {
        if ("success".equals(gamResponseMessage.getResultMessage())) {
            return;
        }

        String errorCode = gamResponseMessage.getErrorCode();
        String desc = gamResponseMessage.getDesc();
        LOGGER.error("Gam response error:" + desc);
        if (GamResponseErrorCode.ALREADY_LOGIN.getErrorCode().equals(errorCode)) {
            // 异地登录，抛登录冲突异常
            if (RPAConfiguration.getAgentType().equals(AgentType.STUDIO.getKey().toLowerCase(Locale.US))) {
                throw new LoginRepeatException("connection.message.studio.login.repeat");
            } else {
                throw new LoginRepeatException("connection.message.agent.login.repeat");
            }
        }

        // 重试并抛异常
        if (GamResponseErrorCode.getRetryList().contains(errorCode) && NEED_RETRY.get()) {
            // Scheduling is asynchronous: this returns at once and the GamRuntimeException below
            // is still thrown to the caller.
            retryLogin();
        }

        // 其他错误，抛gam错误异常
        throw new GamRuntimeException(errorCode, desc);
    }

    /**
     * 重新登录
     */
    public static void retryLogin() {
        // Only one retry executor runs at a time; further calls are ignored until stopRetry shuts
        // it down or its retry attempt starts.
        if (!Objects.isNull(gamConnectionRetry) && !gamConnectionRetry.isShutdown()) {
            return;
        }

        ExecutorService executor = AgentThreadTool.newSingleThreadPool("Gam-Connection-Retry");
        gamConnectionRetry = executor;
        executor.execute(() -> {
            LOGGER.info("After 5 min,retry connect to gam.");
            ThreadUtils.sleep(INTERVAL);
            // Shutting the executor down before logging in lets a failing login, which reaches
            // handleResponse again, pass the guard above and schedule the next five-minute wait
            // (300,000 ms). Retries therefore chain while the code stays retryable and NEED_RETRY
            // is true.
            executor.shutdown();
            if (NEED_RETRY.get()) {
                LOGGER.info("Start retry connect to gam.");
                LoginLifeCycleManager.login(null, null);
            }
        });
    }

    /**
     * 停止尝试
     */
    public static void stopRetry() {
        if (!Objects.isNull(gamConnectionRetry) && !gamConnectionRetry.isShutdown()) {
            // Cleared before interrupting the thread, so a task that wakes early sees false and
            // skips the login.
            NEED_RETRY.set(false);
            gamConnectionRetry.shutdownNow();
        }
    }

    /**
     * 设置是否需要重试
     *
     * @param needRetry 是否需要重试
     */
    public static void setNeedRetry(boolean needRetry) {
        GamResponseHandler.NEED_RETRY.set(needRetry);
    }
}
