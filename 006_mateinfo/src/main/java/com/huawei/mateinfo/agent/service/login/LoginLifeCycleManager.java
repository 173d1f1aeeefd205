/*
 * Manages the agent's gam session: it registers the device, logs in for an access token, refreshes
 * that token every two hours and logs out. login first calls register, which stores the tenant and
 * the client id and secret. It then posts the account to the access-token URL, stores the returned
 * authorization in ACCESS_TOKEN and restarts the refresh loop. The token, the refresh flags and
 * the tokenRefresh executor are static state shared by caller threads and the refresh thread. Each
 * request uses its own check-connection client under a fresh UUID key, released in a finally
 * block, and HTTP and agent errors are rethrown through ConnectionErrorHelper.
 */
package com.huawei.mateinfo.agent.service.login;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.mateinfo.agent.config.HttpUrlHolder;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClient;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.agent.service.settings.ConnectionSettingService;
import com.huawei.mateinfo.agent.util.AgentThreadTool;
import com.huawei.mateinfo.common.ConnectionErrorHelper;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;
import com.huawei.mateinfo.ipa.common.utils.ThreadUtils;
import com.huawei.mateinfo.ipa.runtime.http.HttpRuntimeException;
import com.huawei.mateinfo.sdk.common.context.ContextManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 登录生命周期管理器
 *
 */
public class LoginLifeCycleManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(LoginLifeCycleManager.class);

    /**
     * Null before the first login and after register clears it, and an empty string after logout;
     * logout and the refresh loop treat both as no token, through isBlank.
     */
    private static final AtomicReference<String> ACCESS_TOKEN = new AtomicReference<>();

    private static ExecutorService tokenRefresh;

    // 刷新token
    private static final long REFRESH_TOKEN_INTERVAL = TimeUnit.HOURS.toMillis(2);

    // 是否正在刷新token
    private static final AtomicBoolean IS_REFRESH = new AtomicBoolean();

    // 是否需要刷新token
    private static final AtomicBoolean NEED_REFRESH = new AtomicBoolean();

    /**
     * 注册
     *
     * @param userAccount 用户名
     * @param userPass  密码
     */
    public static void register(String userAccount, String userPass) {
        // 注册首先清空access_token
        ACCESS_TOKEN.set(null);

        // 生成请求
        RegisterRequest registerRequest = buildRegisterRequest(userAccount, userPass);
        // A fresh UUID key gives this call its own check-connection client, which the finally
        // block clears even when the request fails.
        String clientKey = UUID.randomUUID().toString();
        AgentHttpClient agentHttpClient = AgentHttpClientFactory.getCheckConnClient(clientKey);
        try {
            String response = agentHttpClient.sendJsonRequest(HttpUrlHolder.registerUrl(),
                    JsonUtils.toString(registerRequest));
            GamResponseMessage<RegisterResponse> responseMsg =
                    JsonUtils.parseObject(response, new TypeReference<GamResponseMessage<RegisterResponse>>() {
                    });
            // 处理响应
            GamResponseHandler.handleResponse(responseMsg);
            // 记录租户信息
            String tenantId = responseMsg.getResult().getUserInfo().getTenantId();
            // The tenant name is saved as null here; login later overwrites the pair with the name
            // found in the tenant list.
            ConnectionSettingService.getInstance().saveUserTenant(tenantId, null);

            // 记录client信息
            String clientId = responseMsg.getResult().getClientId();
            String clientSecret = responseMsg.getResult().getClientSecret();
            ConnectionSettingService.getInstance().saveClient(clientId, clientSecret);
        } catch (HttpRuntimeException e) {
            if (e.getCode() == 404) {
                // MC服务端不支持本能力 抛出自定义异常
                throw new AgentRuntimeException("connection.message.mc.not.suport.user.login", e);
            } else {
                throw ConnectionErrorHelper.getErrorException(e);
            }
        } catch (AgentRuntimeException e) {
            LOGGER.error("Error occur when sending register request", e);
            throw ConnectionErrorHelper.getErrorException(e);
        } finally {
            // Runs on every path, including the 404 branch, so no client stays registered under
            // this key.
            AgentHttpClientFactory.clearCheckConnClient(clientKey);
        }
    }

    private static RegisterRequest buildRegisterRequest(String userAccount, String userPass) {
        // The device id is created only once. When rpa.imei is blank, a UUID with its hyphens
        // removed (32 hex characters) is generated and written back through updateConfigs, so
        // later registrations send the same value.
        String imei = RPAConfiguration.getString("rpa.imei");
        if (StringUtils.isBlank(imei)) {
            imei = UUID.randomUUID().toString().replaceAll("-", "");
            Map<String, Object> params = new HashMap<>();
            params.put("rpa.imei", imei);
            RPAConfiguration.updateConfigs(params);
        }

        RegisterRequest registerRequest = new RegisterRequest();
        registerRequest.setImei(imei);
        // For example, an rpa.agentId of 7 gives the app name rpa-agent-7.
        registerRequest.setAppName("rpa-agent-" + RPAConfiguration.getString("rpa.agentId"));
        registerRequest.setUserAccount(userAccount);
        registerRequest.setPassword(userPass);
        return registerRequest;
    }

    /**
     * 使用用户名和密码登录
     *
     * @param userAccount 用户名
     * @param userPass  密码
     */
    public static void login(String userAccount, String userPass) {
        // 判断是否需要用户登录
        if (!RPAConfiguration.isUserLogin()) {
            // With user login disabled the method does nothing: no registration, no token and no
            // refresh loop.
            return;
        }

        // Stored credentials are read only when both arguments are empty, as on the automatic
        // retry that passes null, null; if just one is empty, the pair is used as given.
        if (StringUtils.isEmpty(userAccount) && StringUtils.isEmpty(userPass)) {
            userAccount = RPAConfiguration.getString("rpa.user.account");
            userPass = RPAConfiguration.getDecryptString("rpa.user.password");
        }

        // 注册设备信息等
        register(userAccount, userPass);

        // 生成请求
        LoginRequest loginRequest =
                buildLoginRequest(userAccount, userPass, Boolean.parseBoolean(ContextManager.getCustomContext().get("isForceLogin")));

        // 获取accesstoken
        String httpClientKey = UUID.randomUUID().toString();
        AgentHttpClient agentHttpClient = AgentHttpClientFactory.getCheckConnClient(httpClientKey);
        try {
            String response = agentHttpClient
                    .sendJsonRequest(HttpUrlHolder.accessTokenUrl(), JsonUtils.toString(loginRequest));
            GamResponseMessage<LoginResponse> responseMsg =
                    JsonUtils.parseObject(response, new TypeReference<GamResponseMessage<LoginResponse>>() {
                    });
            // 处理响应
            GamResponseHandler.handleResponse(responseMsg);
            // Runs only after handleResponse has returned, that is on success, so a pending retry
            // is cancelled only once a login has gone through.
            GamResponseHandler.stopRetry();
            // 保存其他信息
            saveTenantUserName(responseMsg);

            // 记录token
            String authorization = responseMsg.getResult().getAuthorization();
            ACCESS_TOKEN.set(authorization);
            // 启动刷新token定时任务
            NEED_REFRESH.compareAndSet(false, true);
            // Restarts the loop, so the first refresh happens two hours after this login.
            refreshToken();
        } catch (HttpRuntimeException | AgentRuntimeException e) {
            LOGGER.error("Error occur when sending login request", e);
            throw ConnectionErrorHelper.getErrorException(e);
        } finally {
            AgentHttpClientFactory.clearCheckConnClient(httpClientKey);
        }
    }

    /**
     * isForceLogin comes from Boolean.parseBoolean on the context value, so it is false unless
     * that value is "true", ignoring case.
     */
    private static LoginRequest buildLoginRequest(String userAccount, String userPass, Boolean isForceLogin) {
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setClientId(RPAConfiguration.getDecryptString("rpa.client.id"));
        loginRequest.setClientSecret(RPAConfiguration.getDecryptString("rap.client.secret"));
        loginRequest.setUserAccount(userAccount);
        loginRequest.setPassword(userPass);
        loginRequest.setForceLogin(isForceLogin);
        return loginRequest;
    }

    /**
     * Picks the name of the first tenant whose id equals the user's tenant id, skipping tenants
     * with a null id; with no match the name stays null. For example, a tenantId of t1 and a list
     * [t2, t1] saves t1 with the second tenant's name.
     */
    private static void saveTenantUserName(GamResponseMessage<LoginResponse> responseMsg) {
        String tenantId = responseMsg.getResult().getUserInfo().getTenantId();
        String tenantName = null;
        for (Tenant tenant : responseMsg.getResult().getTenantList()) {
            if (!Objects.isNull(tenant.getTenantId()) && tenant.getTenantId().equals(tenantId)) {
                tenantName = tenant.getTenantName();
                break;
            }
        }
        ConnectionSettingService.getInstance().saveUserTenant(tenantId, tenantName);
    }

    /**
     * 注销用户
     *
     * @param userAccount 用户名
     */
    public static void logout(String userAccount) {
        // 判断是否有token
        if (StringUtils.isBlank(getAccessToken())) {
            // A null or empty token means there is no session to end, so no request is sent; this
            // also makes a second logout do nothing.
            return;
        }
        // 判断是否需要用户登录
        if (!RPAConfiguration.isUserLogin()) {
            return;
        }

        if (StringUtils.isEmpty(userAccount)) {
            userAccount = RPAConfiguration.getString("rpa.user.account");
        }

        LogoutRequest logoutRequest = new LogoutRequest();
        logoutRequest.setClientId(RPAConfiguration.getDecryptString("rpa.client.id"));
        logoutRequest.setClientSecret(RPAConfiguration.getDecryptString("rap.client.secret"));
        logoutRequest.setUserAccount(userAccount);

        String httpClientKey = UUID.randomUUID().toString();
        AgentHttpClient agentHttpClient = AgentHttpClientFactory.getCheckConnClient(httpClientKey);
        try {
            String response = agentHttpClient
                    .sendJsonRequest(HttpUrlHolder.logoutUrl(), JsonUtils.toString(logoutRequest));
            GamResponseMessage<LogoutResponse> responseMsg =
                    JsonUtils.parseObject(response, new TypeReference<GamResponseMessage<LogoutResponse>>() {
                    });
            // 处理响应
            GamResponseHandler.handleResponse(responseMsg);
            GamResponseHandler.stopRetry();
            // Set to empty rather than null. The refresh loop keeps running but skips the refresh
            // while the token is blank, until a later login sets a new token.
            ACCESS_TOKEN.set("");
        } catch (HttpRuntimeException | AgentRuntimeException e) {
            LOGGER.error("Error occur when sending logout request", e);
            throw ConnectionErrorHelper.getErrorException(e);
        } finally {
            AgentHttpClientFactory.clearCheckConnClient(httpClientKey);
        }
    }

    /**
     * Called from login after each successful token fetch. It runs the refresh on its own
     * single-thread executor, so the caller returns at once.
     */
    public static void refreshToken() {
        // The earlier loop is stopped (its interrupted thread leaves the loop), so repeated
        // logins keep a single refresh loop running.
        if (!Objects.isNull(tokenRefresh)) {
            tokenRefresh.shutdownNow();
        }
        tokenRefresh = AgentThreadTool.newSingleThreadPool("Token-Refresh");
        tokenRefresh.execute(() -> {
            while (NEED_REFRESH.get() && !Thread.currentThread().isInterrupted()) {
                // The wait comes before the first refresh: 2 hours is 7,200,000 ms after the loop
                // starts.
                ThreadUtils.sleep(REFRESH_TOKEN_INTERVAL);
                if (StringUtils.isBlank(getAccessToken())) {
                    continue;
                }
                // Checked again because stopRefresh or a new refreshToken call may have run during
                // the two-hour sleep.
                if (NEED_REFRESH.get() && !Thread.currentThread().isInterrupted()) {
                    try {
                        startRefresh();
                    } catch (RuntimeException e) {
                        LOGGER.error("Refresh token failed, retrying after the next interval", e);
                    }
                }
            }
        });
    }

    private static void startRefresh() {
        // 生成用户名密码为空的请求，刷新的同时不影响用户对其他机器人访问
        LoginRequest request = new LoginRequest();
        request.setClientId(RPAConfiguration.getDecryptString("rpa.client.id"));
        request.setClientSecret(RPAConfiguration.getDecryptString("rap.client.secret"));
        request.setUserAccount("");
        request.setPassword("");
        request.setForceLogin(Boolean.parseBoolean(ContextManager.getCustomContext().get("isForceLogin")));
        // 获取accesstoken
        String httpClientKey = UUID.randomUUID().toString();
        // Callers can poll isRefresh() to see a refresh in progress. The flag is reset in the
        // finally block, also when the request throws.
        IS_REFRESH.compareAndSet(false, true);
        try {
            AgentHttpClient agentHttpClient = AgentHttpClientFactory.getCheckConnClient(httpClientKey);
            String response = agentHttpClient
                    .sendJsonRequest(HttpUrlHolder.accessTokenUrl(), JsonUtils.toString(request));
            GamResponseMessage<LoginResponse> responseMsg =
                    JsonUtils.parseObject(response, new TypeReference<GamResponseMessage<LoginResponse>>() {
                    });
            // 处理响应
            GamResponseHandler.handleResponse(responseMsg);
            // 记录token
            String authorization = responseMsg.getResult().getAuthorization();
            // Only the token is replaced here; unlike login, a refresh neither saves tenant data
            // nor cancels a retry.
            ACCESS_TOKEN.set(authorization);
        } catch (HttpRuntimeException | AgentRuntimeException e) {
            LOGGER.error("Error occur when sending refresh token request", e);
            // An exception thrown here is caught by the refresh loop, which tries again after the next interval.
            throw ConnectionErrorHelper.getErrorException(e);
        } finally {
            AgentHttpClientFactory.clearCheckConnClient(httpClientKey);
            IS_REFRESH.compareAndSet(true, false);
        }
    }

    /**
     * 获取access token
     *
     */
    public static String getAccessToken() {
        // Read without locking from any thread; the value may be null, empty or a token.
        return ACCESS_TOKEN.get();
    }

    /**
     * 是否在刷新token
     *
     */
    public static boolean isRefresh() {
        // True only while startRefresh is running its request, from just before the client is
        // fetched until its finally block.
        return IS_REFRESH.get();
    }

    /**
     * 停止刷新
     */
    public static void stopRefresh() {
        if (!Objects.isNull(tokenRefresh) && !tokenRefresh.isShutdown()) {
            // Cleared before interrupting, so a loop that wakes sees false at either check and
            // ends. When the executor is already shut down, nothing changes, including
            // NEED_REFRESH.
            NEED_REFRESH.set(false);
            tokenRefresh.shutdownNow();
        }
    }
}
