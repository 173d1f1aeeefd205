package com.huawei.mateinfo.agent.service.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mateinfo.agent.TestAgent;
import com.huawei.mateinfo.agent.config.HttpUrlHolder;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.exception.LoginRepeatException;
import com.huawei.mateinfo.agent.service.heartbeat.CommonHeartbeatRunner;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.agent.service.settings.ConnectionSettingService;
import com.huawei.mateinfo.agent.util.AgentThreadTool;
import com.huawei.mateinfo.ipa.common.agent.LoginType;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;
import com.huawei.mateinfo.sdk.common.context.ContextManager;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.mc.ManagementCenterStandIn;

/**
 * User login against the management center stand-in, with the agent in user login mode.
 */
class LoginLifeCycleManagerTest {
    private ManagementCenterStandIn standIn;

    @BeforeEach
    void userMode() throws Exception {
        standIn = TestAgent.start();
        // Saving the user account puts the agent in user login mode. The cached client is then
        // dropped so the next one is built for that mode.
        ConnectionSettingService.getInstance().saveUserInfo(TestAgent.USER, TestAgent.USER_PASSWORD);
        AgentHttpClientFactory.resetHttpClient();
    }

    @AfterEach
    void machineMode() {
        // Restores machine login, because the other tests share this JVM-wide agent and expect it.
        LoginLifeCycleManager.stopRefresh();
        ConnectionSettingService.getInstance().saveLoginType(LoginType.MACHINE_LOGIN.getType());
        AgentHttpClientFactory.resetHttpClient();
    }

    @Test
    void registerLoginCallWithTokenAndLogout() throws Exception {
        LoginLifeCycleManager.login(TestAgent.USER, TestAgent.USER_PASSWORD);
        assertTrue(StringUtils.isNotBlank(LoginLifeCycleManager.getAccessToken()));
        // The user's tenant, not the machine account's, which shows the value came from the user
        // login.
        assertEquals("Tenant Two", RPAConfiguration.getString("user.tenantName"));

        // With the user's token the heartbeat answer carries the user's tenant.
        String heartbeat = AgentHttpClientFactory.getHttpClient().sendJsonRequest(HttpUrlHolder.heartbeatUrl(), "{}");
        assertEquals("Tenant Two", JsonUtils.parseObject(heartbeat, new CommonHeartbeatRunner.HeartbeatResponseType())
            .getResult().getTenantName());

        LoginLifeCycleManager.logout(TestAgent.USER);
        // Logout leaves an empty token, not null.
        assertEquals("", LoginLifeCycleManager.getAccessToken());
        // The server must hold no session once logout has run.
        assertEquals("[]", standIn.admin("GET", "/sessions", Map.of(), null));
    }

    @Test
    void loginFromASecondDeviceNeedsForceLogin() {
        LoginLifeCycleManager.login(TestAgent.USER, TestAgent.USER_PASSWORD);
        // A new imei makes the next login come from a second device.
        RPAConfiguration.updateConfig("rpa.imei", "second-device");
        assertThrows(LoginRepeatException.class,
            () -> LoginLifeCycleManager.login(TestAgent.USER, TestAgent.USER_PASSWORD));
        // Makes the next login a forced one. It is cleared in finally so it cannot leak into later
        // logins on this thread.
        ContextManager.getCustomContext().set("isForceLogin", "true");
        try {
            LoginLifeCycleManager.login(TestAgent.USER, TestAgent.USER_PASSWORD);
        } finally {
            ContextManager.getCustomContext().clear("isForceLogin");
        }
        LoginLifeCycleManager.logout(TestAgent.USER);
    }

    @Test
    void repeatedLoginsKeepOneRefreshLoopUntilStopRefresh() throws Exception {
        // Id of a thread created now; the lookup assumes threads created later get larger ids.
        long before = new Thread(() -> { }).getId();
        LoginLifeCycleManager.login(TestAgent.USER, TestAgent.USER_PASSWORD);
        Thread first = refreshLoopAfter(before);
        // a second login while online, as a retry or the settings check makes it
        LoginLifeCycleManager.login(TestAgent.USER, TestAgent.USER_PASSWORD);
        // The second login must start a new loop and end the first one, so only one loop is left.
        Thread second = refreshLoopAfter(first.getId());
        first.join(10_000);
        assertFalse(first.isAlive());
        // stopRefresh must end the remaining loop within the 10 seconds of join.
        LoginLifeCycleManager.stopRefresh();
        second.join(10_000);
        assertFalse(second.isAlive());
        LoginLifeCycleManager.logout(TestAgent.USER);
    }

    /** The thread running the token refresh loop that was started after the thread of the given id. */
    private static Thread refreshLoopAfter(long threadId) throws InterruptedException {
        // Polls 200 times with 50 ms between tries, about 10 seconds, before giving up.
        for (int i = 0; i < 200; i++) {
            // The match relies on the method-name prefix lambda$refreshToken in the stack, so
            // renaming refreshToken breaks this lookup.
            Optional<Thread> loop = Thread.getAllStackTraces().entrySet().stream()
                .filter(e -> e.getKey().getId() > threadId && Arrays.stream(e.getValue())
                    .anyMatch(frame -> frame.getMethodName().startsWith("lambda$refreshToken")))
                .map(Map.Entry::getKey).findFirst();
            if (loop.isPresent()) {
                return loop.get();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no token refresh loop");
    }

    @Test
    void failedTokenRefreshClearsTheRefreshFlag() throws Exception {
        // An unknown client id makes the refresh request fail.
        RPAConfiguration.updateEncryptConfig("rpa.client.id", "unknown-client");
        // startRefresh is private, so it is called through reflection.
        Method startRefresh = LoginLifeCycleManager.class.getDeclaredMethod("startRefresh");
        startRefresh.setAccessible(true);
        // on a thread named like the refresh loop's, as the program runs it
        ExecutorService refresher = AgentThreadTool.newSingleThreadPool("Token-Refresh");
        Future<?> refresh = refresher.submit(() -> startRefresh.invoke(null));
        ExecutionException e = assertThrows(ExecutionException.class, refresh::get);
        refresher.shutdown();
        // The first cause is the InvocationTargetException from Method.invoke. The second cause is
        // the exception startRefresh threw.
        assertTrue(e.getCause().getCause() instanceof AgentRuntimeException);
        // The failure must leave the flag cleared so a later refresh can start.
        assertFalse(LoginLifeCycleManager.isRefresh());
    }
}
